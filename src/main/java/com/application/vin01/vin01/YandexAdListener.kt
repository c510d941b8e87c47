/*
 * Listens to the Yandex interstitial created in HomeActivity.loadAds and loads a new ad each time
 * one is dismissed, so the next opening of the results dialog can show one; all other events are
 * ignored.
 */
package com.application.vin01.vin01

import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

class YandexAdListener(private val activity: HomeActivity) : InterstitialAdEventListener {
    override fun onAdLoaded() {}

    override fun onAdFailedToLoad(p0: AdRequestError) {}

    override fun onAdShown() {}

    override fun onAdDismissed() {
        val adRequest = AdRequest.Builder().build()
        activity.mInterstitialAdYandex.loadAd(adRequest)
    }

    override fun onLeftApplication() {}

    override fun onReturnedToApplication() {}

}
