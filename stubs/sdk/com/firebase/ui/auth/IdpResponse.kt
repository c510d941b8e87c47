// Stand-in for FirebaseUI Auth's IdpResponse (not served by any registry here): reads the error
// carried by a sign-in result intent.
package com.firebase.ui.auth

import android.content.Intent

class IdpResponse(val error: Exception?) {
    companion object {
        @JvmStatic
        fun fromResultIntent(data: Intent?): IdpResponse? =
            if (data == null) null else IdpResponse(data.getSerializableExtra("error") as? Exception)
    }
}
