// Stand-in for Firebase Crashlytics (not served by any registry here): writes keys, messages and
// exceptions to android.util.Log under the tag "Crashlytics".
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "key $key = $value")
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    /**
     * Only logs locally; Crashlytics uploads reports.
     */
    fun recordException(throwable: Throwable) {
        Log.e(TAG, "recorded exception", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
