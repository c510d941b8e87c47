// Stand-in for FirebaseUI Auth (not served by any registry here): sign-out through the in-memory
// FirebaseAuth.
package com.firebase.ui.auth

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {
    /**
     * Completes at once; FirebaseUI's signOut is asynchronous.
     */
    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().signOut()
        return Tasks.forResult<Void>(null)
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
