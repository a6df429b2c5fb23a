/*
 * Shows the rate-app prompt, with texts from string resources, and keeps at most one instance
 * reachable through a static weak reference. getInstance returns that instance until it is
 * collected or dismissed, and otherwise creates a new one. Either button stores the result in
 * preferences. Confirming also opens the market listing.
 */
package de.qualatra.android.generic.dialogFragments;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.util.IntentUtil;

import java.lang.ref.WeakReference;

public class RateAppDialog extends GuJCustomDialog {

    /**
     * A weak reference, so this static field does not keep the dialog or its context alive.
     */
    private static WeakReference<RateAppDialog> dialog;

    /**
     * Synchronized so concurrent callers share one instance. The context is used only when a new
     * dialog has to be created.
     */
    public synchronized static RateAppDialog getInstance(Context context) {
        RateAppDialog dialog;
        if (RateAppDialog.dialog == null || ((dialog = RateAppDialog.dialog.get()) == null)) {
            dialog = new RateAppDialog(context);
            RateAppDialog.dialog = new WeakReference<>(dialog);
        }
        return dialog;
    }

    private RateAppDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void setTextsAndVisibility(TextView headline, TextView description, TextView confirm, TextView cancel) {
        headline.setText(R.string.dialog_rate_headline);
        description.setText(R.string.dialog_rate_text);
        confirm.setText(R.string.dialog_rate_button_rate);
        cancel.setText(R.string.dialog_rate_button_cancel);
    }

    @Override
    protected void onButtonClicked(boolean positive) {
        AppContext.prefs().onRateDialogResult(positive);

        if (positive) {
            // Dev builds use a fixed package name from resources instead of the app's own package.
            String appPackageName = AppContext.isDev() ? getContext().getString(R.string.dialog_rate_debug_static_package_name) :
                    AppContext.context().getPackageName();
            IntentUtil.market(this.getContext(), appPackageName);
        }
    }

    @Override
    protected void onDismiss() {
        // Clearing the reference makes the next getInstance build a fresh dialog.
        dialog = null;
    }
}
