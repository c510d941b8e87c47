// Stand-in for Firebase Auth's FirebaseUser (not served by any registry here): an in-memory user
// whose ID tokens are made locally.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.atomic.AtomicLong

class FirebaseUser(val uid: String, val isAnonymous: Boolean) {
    private val tokenCount = AtomicLong()

    /**
     * forceRefresh ignored; Firebase caches tokens.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult("anon.$uid.${tokenCount.incrementAndGet()}"))
}
