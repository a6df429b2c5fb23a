/*
 * Shows an update dialog that cannot be cancelled when the installed version name is below the
 * required minimum. evaluateAppUpdate reads the version through getVersionNumber, compares it with
 * isVersionLessThan, which rests on compareToVersion, and fills the AlertDialog from
 * UpdateInformation. The update button opens updateURL and leaves the dialog open.
 */
package de.qualatra.newsapp.features

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

fun Activity.evaluateAppUpdate(updateInformation: UpdateInformation?) {
    if(updateInformation == null) return

    // A null version name, from a missing package or an unset name, shows no dialog.
    getVersionNumber(this)?.let { currentVersion ->
        if(currentVersion.isVersionLessThan(updateInformation.minVersion)) {

            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(updateInformation.title)
            alertDialogBuilder.setMessage(updateInformation.message)
            // The null listener is replaced once the dialog is shown, so this button does not
            // dismiss the dialog.
            alertDialogBuilder.setPositiveButton(updateInformation.updateButtonTitle, null)
            updateInformation.continueButtonTitle?.let { continueButtonTitle ->
                alertDialogBuilder.setNegativeButton(continueButtonTitle) { dialog, _ -> dialog.dismiss() }
            }
            val alertDialog: AlertDialog = alertDialogBuilder.create()

            alertDialog.setOnShowListener {
                // Buttons exist only after the dialog is shown, and a listener set directly on the
                // button skips AlertDialog's automatic dismiss.
                val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                button.setOnClickListener {
                    val browserIntent =
                        Intent(Intent.ACTION_VIEW,
                            Uri.parse(updateInformation.updateURL))
                    startActivity(browserIntent)
                }
            }

            // With back and outside taps blocked, only the continue button, when a title is given,
            // closes the dialog.
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }
}

/**
 * For example "1.9" against "1.10" gives -1, so this returns true.
 */
fun String.isVersionLessThan(targetVersion: String): Boolean =
    compareToVersion(targetVersion) < 0

/**
 * Parts are compared one by one after padding, as numbers where both are numbers, else as text,
 * case-insensitively. For example, "1.2" against "1.2.0" becomes "1.2.0" against "1.2.0", giving 0,
 * and "8.12" is above "8.9".
 */
fun String.compareToVersion(targetVersion: String): Int {
    var versions = split(".")
    var targets = targetVersion.split(".")
    val diff = versions.size - targets.size
    // Pad the shorter version with zero parts so both have the same length
    if (diff != 0) {
        val padding = List(Math.abs(diff)) { "0" }
        if (diff <= 0) versions = versions + padding
        if (diff >= 0) targets = targets + padding
    }
    // A part that is not a whole number on either side makes that pair compare as text; "10"
    // against "9a" compares '1' with '9' and gives a negative result.
    return versions.zip(targets) { part, target ->
        part.toIntOrNull()?.let { number -> target.toIntOrNull()?.let { number.compareTo(it) } }
            ?: part.compareTo(target, ignoreCase = true)
    }.firstOrNull { it != 0 } ?: 0
}

fun getVersionNumber(context: Context): String? {
    var version: String? = null
    try {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        version = pInfo.versionName

    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return version
}
