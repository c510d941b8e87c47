// Stand-in for Yandex Mobile Ads' AdRequest (not served by any registry here): carries no targeting.
package com.yandex.mobile.ads.common

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
