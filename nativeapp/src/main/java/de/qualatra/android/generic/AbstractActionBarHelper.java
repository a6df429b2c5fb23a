package de.qualatra.android.generic;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.util.IntentUtil;

/**
 * Sets up the action bar of an {@link ActionBarIconOverlayActivity}: the app logo or a title as
 * custom view, and the navigation icon (drawer menu or back). Apps provide the layouts of logo and
 * title.
 */
public abstract class AbstractActionBarHelper {

    protected final ActionBarIconOverlayActivity activity;

    /**
     * Title last set through {@link #setActionBar(CharSequence)}; null while the logo is shown.
     */
    protected CharSequence title;

    /**
     * The view shown in the action bar: the logo or the title.
     */
    protected View customView;

    /**
     * Whether the custom view is centered in the action bar instead of placed at its start.
     */
    protected boolean showCustomViewCentered = true;

    /**
     * Whether the action bar shows no home logo of its own.
     */
    protected boolean removeHomeLogo = true;

    /**
     * Whether titles are shown as text; otherwise the logo stays in place of any title.
     */
    protected boolean showCustomText = false;

    private MainActivityInterface titleClickListener;

    public AbstractActionBarHelper(ActionBarIconOverlayActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets up the action bar with the drawer icon and the logo.
     *
     * @param showTitle whether the logo is shown
     * @param keepTitle whether a title already set stays in place
     */
    public void initializeActionBar(boolean showTitle, boolean keepTitle) {
        applyPageChangeInActionBar(activity.getToolbar(), true);
        if ((!keepTitle || title == null) && showTitle) {
            showCustomLogo();
        }
    }

    /**
     * Sets up the action bar with the back icon and the given title, or the logo if there is none.
     */
    public void initializeActionBarOnlyBackButton(boolean keepTitle, String customTitle) {
        applyPageChangeInActionBar(activity.getToolbar(), false);
        if (!keepTitle || title == null) {
            if (customTitle != null) {
                setActionBar(customTitle);
            } else {
                showCustomLogo();
            }
        }
    }

    protected abstract View inflateCustomLogo();

    protected abstract View inflateCustomTextView();

    /**
     * @return the drawable of the drawer icon, used when custom action bar icons are on
     */
    protected abstract int getMenuIconResId();

    protected boolean italicFont() {
        return true;
    }

    protected boolean canInvertColours() {
        return AppContext.canAppInvertColours();
    }

    /**
     * Inflates the layout and puts it into the action bar as its custom view.
     */
    protected View inflateCustomView(@LayoutRes int layoutResId) {
        Toolbar toolbar = activity.getToolbar();
        View view = LayoutInflater.from(activity).inflate(layoutResId, toolbar, false);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(!removeHomeLogo);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    showCustomViewCentered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL));
        }
        if (titleClickListener != null) {
            view.setOnClickListener(createTitleClickListener());
        }
        return view;
    }

    /**
     * Shows the logo in the action bar, inflating it if the title is shown instead.
     */
    protected void showCustomLogo() {
        if (customView == null || title != null) {
            title = null;
            customView = inflateCustomLogo();
        }
        if (customView != null) {
            customView.setVisibility(View.VISIBLE);
            IntentUtil.broadcastActionBarCustomLogoShown(activity);
        }
    }

    /**
     * Shows the title as text, or the logo when there is no title or the app shows no texts.
     */
    public void setActionBar(CharSequence title) {
        if (title == null || !showCustomText) {
            showCustomLogo();
            return;
        }
        if (customView == null || this.title == null) {
            customView = inflateCustomTextView();
        }
        this.title = title;
        if (customView instanceof TextView) {
            TextView textView = (TextView) customView;
            textView.setText(title);
            textView.setTypeface(textView.getTypeface(), italicFont() ? Typeface.ITALIC : Typeface.NORMAL);
        }
        customView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the drawer icon or the back icon as navigation icon of the toolbar.
     *
     * @param showMenuIcon true for the drawer icon, false for the back icon
     */
    public void applyPageChangeInActionBar(Toolbar toolbar, boolean showMenuIcon) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Without custom icons the drawer toggle draws the indicator itself; 0 is the theme's
        // back arrow.
        if (AppContext.prefs().getUseCustomActionBarIcons()) {
            actionBar.setHomeAsUpIndicator(showMenuIcon ? getMenuIconResId() : 0);
        }
    }

    public void showBackButton() {
        applyPageChangeInActionBar(activity.getToolbar(), false);
    }

    /**
     * Taps on the logo or title go to the main activity's logo handling.
     */
    public void setTitleTextOnClickListener(MainActivityInterface mainActivity) {
        this.titleClickListener = mainActivity;
        if (customView != null) {
            customView.setOnClickListener(createTitleClickListener());
        }
    }

    private View.OnClickListener createTitleClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleClickListener.onSternLogoClicked();
            }
        };
    }

    public void applyColoursChange() {
        if (canInvertColours() && customView instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface) customView).invertColours(AppContext.isInInvertedColoursMode());
        }
    }

    /**
     * Lays the custom view out again for the new action bar size.
     */
    public void onOrientationChanged() {
        if (customView != null) {
            customView.requestLayout();
        }
    }
}
