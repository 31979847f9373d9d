/*
 * Signs in anonymously with Firebase and hands a freshly fetched ID token to an AuthCallback.
 * signIn starts the sign-in, and its completion handler checks the task, reads the current user
 * and requests the token, so the token or a failure reaches the callback from a listener.
 */
package app.auth

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult

class FirebaseAuthHelper private constructor() {

    fun signIn(listener: AuthCallback) {
        // Each call fetches the FirebaseAuth instance and passes it on so the handler can read the
        // signed-in user.
        val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
        mAuth.signInAnonymously().addOnCompleteListener { task:Task<AuthResult> ->
            handleSignInResult(mAuth = mAuth, listener = listener, task = task)
        }
    }

    companion object {

        /**
         * Created eagerly with the companion; getInstance always returns this one object.
         */
        private val instance: FirebaseAuthHelper = FirebaseAuthHelper()

        fun getInstance(): FirebaseAuthHelper = instance

        private fun handleSignInResult(mAuth: FirebaseAuth, listener: AuthCallback, task: Task<AuthResult>) {
            // A failed sign-in skips the token fetch and reports onFailure straight away.
            if(task.isSuccessful) {
                Log.v("FirebaseLogin", "signInAnonymously:success")
                val user:FirebaseUser? = mAuth.currentUser
                // Passing true forces a fresh token. With no current user, or if the token fetch
                // fails, listener gets onFailure.
                user?.getIdToken(true)?.addOnSuccessListener { result ->
                    notifyToken(listener = listener, result = result)
                }?.addOnFailureListener { listener.onFailure() } ?: listener.onFailure()
            } else {
                Log.v("FirebaseLogin", "signInAnonymously:failure")
                listener.onFailure()
            }
        }

        private fun notifyToken(listener: AuthCallback, result: GetTokenResult) {
            // The token may be null and is forwarded unchanged.
            listener.onSuccess(token = result.token)
        }
    }
}
