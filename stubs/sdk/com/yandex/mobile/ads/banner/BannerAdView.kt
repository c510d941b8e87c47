// Stand-in for Yandex Mobile Ads' BannerAdView (not served by any registry here): an empty view.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View

class BannerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
