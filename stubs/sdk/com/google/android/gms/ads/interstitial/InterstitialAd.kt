// Stand-in for Google Mobile Ads' InterstitialAd (not served by any registry here): no ad is ever
// served, so every load reports "No fill" at once.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {
    private var callback: FullScreenContentCallback? = null

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    abstract fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Fails synchronously; the real SDK calls back asynchronously.
            callback.onAdFailedToLoad(LoadAdError(3, "No fill"))
        }
    }
}
