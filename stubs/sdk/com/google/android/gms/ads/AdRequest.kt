// Stand-in for Google Mobile Ads' AdRequest (not served by any registry here): carries no targeting.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
