// Stand-in for Google Mobile Ads' AdView (not served by any registry here): a banner view that
// never receives an ad and so stays empty, measuring 0 when wrapped.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
        // No ad is ever served, so there is nothing to show.
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
    }
}
