/*
 * Receives the result of HomeActivity.loadAd and stores the loaded AdMob interstitial in
 * mInterstitialAd, or clears that field on failure so nothing is shown.
 */
package com.application.vin01.vin01

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(private val activity: HomeActivity) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(p0: InterstitialAd) {
        activity.mInterstitialAd = p0
    }

    override fun onAdFailedToLoad(p0: LoadAdError) {
        activity.mInterstitialAd = null
    }
}
