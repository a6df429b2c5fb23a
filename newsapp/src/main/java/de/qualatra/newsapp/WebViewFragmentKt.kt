/*
 * Shows a sign-in dialog and suspends the caller until the user picks a button. Sign in returns
 * the entered user name and password as a pair, and Cancel returns null. If the coroutine is
 * cancelled first, the dialog is dismissed.
 */
@file:JvmName("WebViewFragmentKt")

package de.qualatra.newsapp

import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun showAuthenticationDialog(context: Context): Pair<String, String>? = suspendCancellableCoroutine { continuation ->

    val authView = LayoutInflater.from(context)
            .inflate(R.layout.webview_auth_dialog, null, false)

    // The dialog is not cancelable, so back presses and outside taps cannot close it, and only the
    // two buttons resume the continuation.
    val alert = MaterialAlertDialogBuilder(context)
            .setView(authView)
            .setCancelable(false)
            .setTitle("Sign in")
            .setPositiveButton("Sign in") { _, _ ->
                continuation.resume(
                        Pair(
                                authView.findViewById<TextInputLayout>(R.id.auth_dialog_user).editText!!.text.toString(),
                                authView.findViewById<TextInputLayout>(R.id.auth_dialog_password).editText!!.text.toString()
                        )
                )
            }.setNegativeButton("Cancel") { _, _ ->
                continuation.resume(null)
            }
            .show()

    continuation.invokeOnCancellation {
        // dismiss alert if the coroutine is cancelled
        alert.dismiss()
    }
}
