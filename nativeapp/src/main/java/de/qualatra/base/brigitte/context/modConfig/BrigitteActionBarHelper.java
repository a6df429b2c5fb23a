/*
 * Configures the toolbar for this app on top of the generic action-bar helper. It shows a logo
 * rather than a centred custom view, keeps the home logo, enables custom text and turns off italic
 * fonts and colour inversion. initializeActionBar inflates the logo, hides it and reveals it later
 * when a title is wanted. initializeActionBarOnlyBackButton shows either the given title or the
 * logo. Both leave the title alone when the caller asks to keep one and a title already exists.
 */
package de.qualatra.base.brigitte.context.modConfig;

import android.view.View;

import de.qualatra.android.generic.AbstractActionBarHelper;
import de.qualatra.android.generic.ActionBarIconOverlayActivity;
import de.qualatra.base.brigitte.R;

public class BrigitteActionBarHelper extends AbstractActionBarHelper {

    // region constructor

    public BrigitteActionBarHelper(ActionBarIconOverlayActivity sia) {
        super(sia);
        // These flags are assigned after super(sia), so they replace any values the base
        // constructor set.
        this.showCustomViewCentered = false;
        this.removeHomeLogo = false;
        this.showCustomText = true;
    }

    // endregion

    // region initialize action bar

    /*
     * (non-Javadoc)
     *
     * @see de.qualatra.android.generic.AbstractActionBarHelper#initializeActionBar(boolean, boolean)
     */
    @Override
    public void initializeActionBar(boolean showTitle, boolean keepTitle) {
        applyPageChangeInActionBar(activity.getToolbar(), true);
        // Title handling is redone unless the caller wants to keep the title and one is already
        // set.
        if (!keepTitle || title == null) {
            customView = inflateCustomLogo();
            // The logo starts invisible, and showCustomLogo is posted to the view's message queue,
            // so it runs on a later pass of the UI thread once the view has been attached.
            customView.setVisibility(View.INVISIBLE);
            if ((customView != null) && showTitle) {
                customView.post(new Runnable() {
                    @Override
                    public void run() {
                        showCustomLogo();
                    }
                });
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see de.qualatra.android.generic.AbstractActionBarHelper#initializeActionBarOnlyBackButton(boolean, String)
     */
    @Override
    public void initializeActionBarOnlyBackButton(boolean keepTitle, String customTitle) {
        applyPageChangeInActionBar(activity.getToolbar(), false);
        if (!keepTitle || title == null) {
            if (customTitle != null) {
                // A supplied custom title takes precedence over the logo.
                setActionBar(customTitle);
            } else {
                // The logo is shown right away and again through a post, so it is applied now and
                // once more after the view has been laid out.
                showCustomLogo();
                if ((customView != null)) {
                    customView.post(new Runnable() {
                        @Override
                        public void run() {
                            showCustomLogo();
                        }
                    });
                }
            }
        }
    }
    // endregion

    // region layout and inflate

    /*
     * (non-Javadoc)
     *
     * @see de.qualatra.android.generic.AbstractActionBarHelper#inflateCustomLogo()
     */
    @Override
    protected View inflateCustomLogo() {
        return inflateCustomView(R.layout.action_bar_logo);
    }

    /*
    * (non-Javadoc)
    *
    * @see de.qualatra.android.generic.AbstractActionBarHelper#inflateCustomTextView()
    */
    @Override
    protected View inflateCustomTextView() {
        return inflateCustomView(R.layout.action_bar_custom_title);
    }
    // endregion

    //region menu icons

    /*
     * (non-Javadoc)
     *
     * @see de.qualatra.android.generic.AbstractActionBarHelper#getMenuIconResId()
     */
    @Override
    protected int getMenuIconResId() {
        return R.drawable.ic_menu;
    }

    // endregion

    @Override
    protected boolean italicFont() {
        /*
         * Brigitte not using italic fonts
         */
        return false;
    }

    @Override
    protected boolean canInvertColours() {
        /*
         * Brigitte not inverting colours
         */
        return false;
    }
}
