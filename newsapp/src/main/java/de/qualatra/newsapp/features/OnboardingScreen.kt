/*
 * Checks the stored onboarding flag and shows a dialog that suspends its caller until the user
 * clicks, dismisses or cancels it. Each of these paths ends in finish, which stores the flag and
 * resumes the coroutine. Cancelling the coroutine dismisses the dialog.
 */
package de.qualatra.newsapp.features

import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.OneTimeAction
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * True until storeFirstLaunchWithNavigationBar(true) has been committed.
 */
fun shouldShowOnboarding(context: Context): Boolean {
    val shouldShow =
        !FirstLaunchLogicStorage.invoke(context = context).isFirstLaunchWithNavigationBar()
    return shouldShow
}

suspend fun showOnboarding(context: Context) = suspendCancellableCoroutine<Unit> { cont ->
    environment.log("showOnboarding called")
    val dialogLayoutView =
        LayoutInflater.from(context).inflate(R.layout.onboarding_dialog, null, false)

    // Guards against finishing twice, e.g. on click followed by the resulting dismiss.
    val finish = OneTimeAction {
        // The flag is stored before resuming, so code that runs after showOnboarding returns sees
        // shouldShowOnboarding as false.
        FirstLaunchLogicStorage.invoke(context = context).storeFirstLaunchWithNavigationBar(true)
        cont.resume(Unit)
    }

    val alert = MaterialAlertDialogBuilder(context, R.style.DialogTheme)
        .setView(dialogLayoutView)
        .setCancelable(true)
        .setOnDismissListener {
            environment.log("showOnboarding dismissed")
            finish()
        }
        .setOnCancelListener {
            environment.log("showOnboarding cancelled")
            finish()
        }
        .show()
    // A tap anywhere on the layout closes the dialog, and finish may also be reached through the
    // dismiss listener.
    dialogLayoutView.setOnClickListener {
        environment.log("showOnboarding clicked")
        alert.dismiss()
        finish()
    }
    cont.invokeOnCancellation {
        environment.log("showOnboarding coroutine cancelled")
        alert.dismiss()
    }
}
