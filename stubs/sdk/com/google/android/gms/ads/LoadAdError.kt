// Stand-in for Google Mobile Ads' LoadAdError (not served by any registry here): why a load failed.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String)
