/*
 * Shows a full-screen dialog with a dimmed background, a headline, a description and confirm and
 * cancel buttons. Subclasses fill the texts through setTextsAndVisibility and react through the
 * onButtonClicked and onDismiss hooks. The confirm button reports true and the cancel button
 * reports false, and each then dismisses. Cancelling by back press or touch also reports false.
 * Every dismissal ends in onDismiss.
 */
package de.qualatra.android.generic.dialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;

public class GuJCustomDialog extends Dialog {

    @BindView(R.id.guj_custom_dialog_headline)
    TextView headline;
    @BindView(R.id.guj_custom_dialog_description)
    TextView description;
    @BindView(R.id.guj_custom_dialog_button_confirm)
    TextView confirm;
    @BindView(R.id.guj_custom_dialog_button_cancel)
    TextView cancel;

    public GuJCustomDialog(@NonNull Context context) {
        // Devices at OS version 23 or above get the translucent full-screen theme; older ones get
        // the opaque full-screen theme.
        super(context, AppContext.getOsVersion() >= 23 ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :
                android.R.style.Theme_NoTitleBar_Fullscreen);
        init();
    }

    private void init() {

        // Dims what lies behind the window to half; the flag is needed for dimAmount to take
        // effect.
        getWindow().getAttributes().dimAmount = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.guj_custom_dialog);
        // Binding must follow setContentView, because the views are looked up in the window, and
        // must precede the listener setup that uses them.
        ButterKnife.bind(this);
        setCancelable(true);

        confirm.setOnClickListener(view -> {
            onButtonClicked(true);
            dismiss();
        });

        cancel.setOnClickListener(view -> {
            // dismiss does not fire the cancel listener, so this click reports false only once.
            onButtonClicked(false);
            dismiss();
        });

        // This runs inside the constructor, so a subclass override runs before that subclass's own
        // field initialisers and constructor body.
        setTextsAndVisibility(headline, description, confirm, cancel);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back press or outside touch reports a negative result; the dismissal that
                // follows still reaches onDismiss.
                onButtonClicked(false);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GuJCustomDialog.this.onDismiss();
            }
        });
    }

    /**
     * Empty by default; override to set texts or hide views.
     */
    protected void setTextsAndVisibility(TextView headline, TextView description, TextView confirm, TextView cancel) {
    }

    protected void onButtonClicked(boolean positive) {
    }

    protected void onDismiss() {
    }
}
