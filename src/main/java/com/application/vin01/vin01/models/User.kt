package com.application.vin01.vin01.models

import android.content.Context
import android.util.Log
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult

class User {
    var mUser: FirebaseUser?

    init {
        mUser = FirebaseAuth.getInstance().currentUser
        Log.d("user anonim", mUser?.isAnonymous.toString())

        if (mUser == null) {
            // With no signed-in user the constructor starts an anonymous sign-in but does not
            // wait, so mUser stays null until the listener runs.
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {

                            mUser = FirebaseAuth.getInstance().currentUser
                        } else {
                            // If sign in fails, log the error.
                            Log.w("task", "signInAnonymously:failure", task.exception)
                        }
                    }
        }
    }

    /**
     * Запрос id-токена текущего пользователя с принудительным обновлением
     * @param taskResult результат запроса на получение ключа, токен в случае success
     */
    private fun auth(taskResult: (Task<GetTokenResult>) -> Unit) {
        // getIdToken(true) forces a refresh from the server. Without mUser (the anonymous sign-in
        // not done yet, or failed) the current user is read again, and with none a failed task is
        // handed on, so the callback always fires.
        ((mUser ?: FirebaseAuth.getInstance().currentUser)?.getIdToken(true)
            ?: Tasks.forException(IllegalStateException("No signed-in user"))).addOnCompleteListener {
            taskResult(it)
        }
    }

    /**
     * Запрос на получение токена
     * @param Result результат запроса, при false сообщение об ошибке, при true токен
     */
    fun getToken(Result: (result: Boolean, token: String) -> Unit) {
        auth {
            Log.d("task", "get from auth")
            if (it.isSuccessful) {
                val res = it.result
                if (res == null) {
                    Log.d("task", "empty result")
                    Result(false, it.exception?.localizedMessage.orEmpty())
                    return@auth
                }
                Log.d("task", "get token " + res.token)
                // A successful result with no token throws here instead of reporting false.
                Result(true, res.token!!)
            } else {
                // If sign in fails, log the error.
                Log.w("task", "signInAnonymously:failure", it.exception)
                Result(false, it.exception?.localizedMessage.orEmpty())
            }
        }
    }

    fun isAnonymous(): Boolean {
        // Throws if called before the anonymous sign-in has set mUser, or after it failed.
        return mUser!!.isAnonymous
    }

    fun isAuth() : Boolean{
        // Re-reads the current user so a sign-in or sign-out made elsewhere is seen.
        mUser = FirebaseAuth.getInstance().currentUser
        return mUser != null
    }

    /**
     * Выход из аккаунта
     * @param context
     * @param Result выход выполнен
     */
    fun logOut(context: Context, Result: (result: Boolean) -> Unit) {
        AuthUI.getInstance()
                .signOut(context)
                .addOnCompleteListener{
                    // Reports true even when signOut fails, since the task outcome is not checked.
                    Result(true)
                }
    }
}
