// Stand-in for Yandex Mobile Ads' InterstitialAd (not served by any registry here): no ad is ever
// served, so every load reports "No fill" and the ad never becomes loaded.
package com.yandex.mobile.ads.interstitial

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError

class InterstitialAd(context: Context) {
    private var adUnitId: String? = null
    private var listener: InterstitialAdEventListener? = null

    val isLoaded: Boolean
        get() = false

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun setInterstitialAdEventListener(listener: InterstitialAdEventListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        // Reports failure inside this call; Yandex's SDK reports later.
        listener?.onAdFailedToLoad(AdRequestError(4, "No fill"))
    }

    fun show() {
        // Never loaded, so there is nothing to show.
    }
}
