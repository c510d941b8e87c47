// Stand-in for Firebase Auth's AuthResult (not served by any registry here): the signed-in user.
package com.google.firebase.auth

class AuthResult(val user: FirebaseUser?)
