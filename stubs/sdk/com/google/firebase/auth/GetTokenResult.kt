// Stand-in for Firebase Auth's GetTokenResult (not served by any registry here): holds an ID token.
package com.google.firebase.auth

class GetTokenResult(val token: String?)
