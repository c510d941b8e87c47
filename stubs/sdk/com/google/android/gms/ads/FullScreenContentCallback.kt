// Stand-in for Google Mobile Ads' FullScreenContentCallback (not served by any registry here):
// no-op hooks for a full-screen ad being shown and dismissed.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdShowedFullScreenContent() {}
}
