/*
 * Builds a settings screen by inflating rows one after another into a single root container and
 * wiring each row's click to a preference in AppContext. The rows are an optional reading-list
 * toggle, an inverted-colours toggle and a feedback mail button, with a hook for subclasses to add
 * push notification rows first. Each row is found by taking the root's last child right after its
 * inflate, so a row must be filled before the next one is added. While alive, the activity is
 * registered with AppContext as invertable, and on a colour change it walks the whole view tree to
 * recolour each view that supports it.
 */
package de.qualatra.android.generic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.interfaces.InvertableActivityInterface;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.tracking.IOL;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;
import de.velbefen.android.generic.util.IntentUtil;

public class SettingsActivity extends ActionBarIconOverlayActivity implements InvertableActivityInterface {

    /**
     * Container that every settings row and divider is inflated into; setTexts and
     * applyColoursChange both start from it.
     */
    protected ViewGroup root;
    protected UiComponentContext uiComponentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen views are reported to both tracking helpers before any layout is set.
        trackView();

        setContentView(R.layout.settings_activity);

        AppContext.modConfig().getActionBarHelper(this);
        initializeActionBarOnlyBackButton(false, getString(R.string.settings));

        // The root must be looked up before inflateContent, since every row is attached to it.
        root = (ViewGroup) findViewById(R.id.root);
        inflateContent(LayoutInflater.from(this));

        // Registered so AppContext can call applyColoursChange on this screen; onDestroy removes
        // it again.
        AppContext.registerInvertableActivity(this);

        // Created last in onCreate, and onStart and the later lifecycle callbacks rely on it being
        // set.
        uiComponentContext = new UiComponentContext(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.removeInvertableActivity(this);
    }

    /**
     * Row order on screen follows the call order here; the reading-list row is added only when the
     * reading_list_enabled boolean resource is true.
     */
    protected void inflateContent(LayoutInflater li) {
        inflatePushNotifications(li);

        if (getResources().getBoolean(R.bool.reading_list_enabled)) {
            inflateReadingList(li);
        }
        inflateInverseMode(li);
        inflateFeedback(li);
    }

    protected void inflatePushNotifications(LayoutInflater li) {
        // Subclasses may add a push notification row here.
    }

    protected void inflateReadingList(LayoutInflater li) {
        // Inflating with attachToRoot true appends the row to root, and setTexts then finds it as
        // the root's last child, so the divider must only be added after setTexts.
        li.inflate(R.layout.settings_row_checkbox, root, true);
        final ViewGroup back = setTexts(R.string.pref_reading_list_title, R.string.pref_reading_list_desc);

        final CheckBox check = getCheck(back);
        // The checkbox starts from the stored preference; each tap on the whole row toggles it and
        // writes the new state back.
        check.setChecked(AppContext.prefs().canReadingListSaveLocally());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check.toggle();
                AppContext.prefs().setReadingListSaveLocally(check.isChecked());
            }
        });

        li.inflate(R.layout.settings_row_divider, root, true);
    }

    protected void inflateInverseMode(LayoutInflater li) {
        li.inflate(R.layout.settings_row_checkbox, root, true);
        final ViewGroup back = setTexts(R.string.pref_inverse_mode_title, R.string.pref_inverse_mode_desc);

        final CheckBox check = getCheck(back);
        check.setChecked(AppContext.isInInvertedColoursMode());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check.toggle();
                AppContext.setInvertedColoursMode(check.isChecked());
            }
        });

        // When the app cannot invert colours the row is hidden, but the divider below it is still
        // added.
        if (!AppContext.canAppInvertColours()) {
            back.setVisibility(View.GONE);
        }

        li.inflate(R.layout.settings_row_divider, root, true);
    }

    protected void inflateFeedback(LayoutInflater li) {
        li.inflate(R.layout.settings_row_button, root, true);
        setTexts(R.string.pref_feedback_title, R.string.pref_feedback_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.mail(SettingsActivity.this,
                        getString(R.string.pref_feedback_subject),
                        getString(R.string.pref_feedback_body),
                        getString(R.string.pick_mail_app),
                        getString(R.string.settings_feedback_email));
            }
        });
    }

    /**
     * Relies on rows being appended: with three children it returns the child at index 2, the most
     * recently inflated row.
     */
    protected ViewGroup getChildRoot(ViewGroup parent) {
        return (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
    }

    protected TextView getTitle(ViewGroup row) {
        return (TextView) row.findViewById(R.id.title);
    }

    protected TextView getDesc(ViewGroup row) {
        return (TextView) row.findViewById(R.id.desc);
    }

    protected CheckBox getCheck(ViewGroup row) {
        return (CheckBox) row.findViewById(R.id.check);
    }

    /**
     * Must be called right after a row is inflated; it fills that row's title and description and
     * returns the row so callers can attach a listener or find its checkbox.
     */
    protected ViewGroup setTexts(int titleRes, int descRes) {
        ViewGroup back = getChildRoot(root);

        TextView title = getTitle(back);
        title.setText(titleRes);

        TextView desc = getDesc(back);
        desc.setText(descRes);
        return back;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home button is handled: it is tracked as an action bar back and
        // closes the screen, while any other item returns false.
        if (item.getItemId() == android.R.id.home) {
            trackBack(GA.NavigationEvent.BUTTON_ACTION_BAR_BACK);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void applyColoursChange(boolean inverse) {
        // Skipped entirely when inversion is unsupported, matching the hidden inverse-mode row.
        if (!AppContext.canAppInvertColours()) {
            return;
        }
        applyColourChange();
        applyColours(root, inverse);
    }

    /**
     * Recursive walk: a view implementing InvertableLayoutInterface is recoloured through it,
     * otherwise a CustomTypeFaceTextView is; children of any ViewGroup are visited either way, so
     * nested rows all switch.
     */
    private void applyColours(View v, boolean inverse) {
        if (v != null) {
            // handle the current view
            if (v instanceof InvertableLayoutInterface) {
                ((InvertableLayoutInterface) v).invertColours(inverse);
            } else if (v instanceof CustomTypeFaceTextView) {
                ((CustomTypeFaceTextView) v).invertColours(inverse);
            }

            // traverse the view hierarchy
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View child = ((ViewGroup) v).getChildAt(i);
                    applyColours(child, inverse);
                }
            }
        }
    }

    private void trackView() {
        AppContext.ga().trackView(GA.Type.MENU.getValue(), GA.Type.MENU.getValue(),
                null, "Settings", null);
        AppContext.iol().viewAppeared(this, IOL.ContentType.B, IOL.Category.EXTERNAL.getValue());
    }

    private void trackBack(GA.NavigationEvent navEvent) {
        AppContext.ga().navigation(navEvent, "Settings");
    }


    @Override
    protected void onStart() {
        super.onStart();
        uiComponentContext.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiComponentContext.onActivityResume();
        AppContext.modConfig().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiComponentContext.onActivityPause();
        AppContext.modConfig().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiComponentContext.onActivityStop();
    }

    @Override
    public void onBackPressed() {
        // Hardware back is tracked before super finishes the activity.
        trackBack(GA.NavigationEvent.BUTTON_HARDKEY_BACK);
        super.onBackPressed();
    }
}
