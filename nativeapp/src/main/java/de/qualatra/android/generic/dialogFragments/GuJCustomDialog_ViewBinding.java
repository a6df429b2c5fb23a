/*
 * Binds the four TextView fields of GuJCustomDialog by looking up their ids in a given view. By
 * default that view is the dialog window's decor view. unbind clears the fields and the target,
 * and a second unbind call fails.
 */
package de.qualatra.android.generic.dialogFragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.qualatra.android.generic.R;

public class GuJCustomDialog_ViewBinding implements Unbinder {
    private GuJCustomDialog target;

    @UiThread
    public GuJCustomDialog_ViewBinding(GuJCustomDialog target) {
        // Uses the decor view, so the lookup covers the content set through setContentView; that
        // call must happen first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuJCustomDialog_ViewBinding(GuJCustomDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view is not a TextView; the
        // quoted field name appears in that error.
        target.headline = Utils.findRequiredViewAsType(source, R.id.guj_custom_dialog_headline, "field 'headline'",
                TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.guj_custom_dialog_description, "field 'description'",
                TextView.class);
        target.confirm = Utils.findRequiredViewAsType(source, R.id.guj_custom_dialog_button_confirm, "field 'confirm'",
                TextView.class);
        target.cancel = Utils.findRequiredViewAsType(source, R.id.guj_custom_dialog_button_cancel, "field 'cancel'",
                TextView.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        GuJCustomDialog target = this.target;
        // A second unbind throws IllegalStateException because the target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.headline = null;
        target.description = null;
        target.confirm = null;
        target.cancel = null;
    }
}
