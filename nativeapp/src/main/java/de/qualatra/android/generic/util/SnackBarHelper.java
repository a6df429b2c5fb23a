/*
 * Creates snackbars and keeps only the most recent one, so dismiss closes that one alone and does
 * nothing before the first is made.
 */
package de.qualatra.android.generic.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public enum SnackBarHelper {

    INSTANCE;

    private Snackbar snackbar;

    public Snackbar makeSnackBar(View parentView, CharSequence text, int duration) {
        snackbar = Snackbar.make(parentView, text, duration);
        return snackbar;
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }


}
