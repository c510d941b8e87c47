// Stand-in for Yandex Mobile Ads' AdRequestError (not served by any registry here): why a load failed.
package com.yandex.mobile.ads.common

class AdRequestError(val code: Int, val description: String)
