// Stand-in for Firebase Auth (not served by any registry here): anonymous sign-in kept in memory.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Completes at once, unlike Firebase's network sign-in.
     */
    fun signInAnonymously(): Task<AuthResult> {
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), true)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
