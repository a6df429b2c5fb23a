/*
 * A full-screen dialog for choosing which URL one URL type uses. It offers fixed live, staging and
 * editable custom rows; DETAIL also gets a "same as section" row, and some types get extra staging
 * URLs from a string array. Each row's index is its position in the options list. Tapping a row
 * records that index and moves the check mark, and confirming stores the index and the chosen URL
 * in Staging. For MENU, confirming then restarts the app.
 */
package de.qualatra.android.generic.debug;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ArrayRes;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.Staging;
import de.qualatra.android.generic.ui.view.AbstractButton;
import de.qualatra.android.generic.ui.view.SternButton;
import de.qualatra.android.generic.util.LayoutUtil;
import de.velbefen.android.generic.util.IntentUtil;

import java.util.LinkedList;

public class StagingDialog extends Dialog {
    private LinkedList<Holder> options;
    private Staging.UrlType type;
    /**
     * The index of the checked row; it is also the position in options that confirm reads.
     */
    private int selected;

    public StagingDialog(Context context, Staging.UrlType type, String live, String debug, @ArrayRes int additionalArrayResId) {
        // API 23 and above get the translucent full-screen theme; older versions get the opaque
        // one.
        super(context, AppContext.getOsVersion() >= 23
                ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_NoTitleBar_Fullscreen);

        this.type = type;
        selected = Staging.getSelectedOption(type);

        setContentView(R.layout.dialog_staging);
        setTitle("Change " + type.getName() + " URL:");

        options = new LinkedList<>();
        // Each holder's index must equal its position in options, because setChecked and confirm
        // match rows by position.
        int index = 0;

        // The order is fixed: live is 0, staging is 1 and custom is 2.
        options.add(new Holder((ViewGroup) findViewById(R.id.dialog_staging_live), live, Staging.BuildType.LIVE, index++));
        options.add(new Holder((ViewGroup) findViewById(R.id.dialog_staging_debug), debug, Staging.BuildType.STAGING, index++));
        options.add(new Holder((ViewGroup) findViewById(R.id.dialog_staging_custom), Staging.getCustomUrl(type),
                Staging.BuildType.CUSTOM, index++));

        ViewGroup additionalOptionsRoot = (ViewGroup) findViewById(R.id.additional_options);
        // A resource id of 0 means no extra URLs.
        String[] additionalUrls = additionalArrayResId == 0 ? null : getContext().getResources().getStringArray(additionalArrayResId);
        LayoutInflater inflater = getLayoutInflater();

        // For DETAIL, index 3 is a row showing the current FEED URL; confirm saves null as the URL
        // for it.
        if (this.type == Staging.UrlType.DETAIL) {
            ViewGroup additionalOptionRoot = inflateAdditionalOption(inflater, additionalOptionsRoot);
            Holder option = new Holder(additionalOptionRoot, Staging.getUrl(Staging.UrlType.FEED), Staging.BuildType.ADDITIONAL, index++);
            option.name = "Keep the url same as for section: ";
            options.add(option);
        }

        if (additionalUrls != null) {
            for (String url : additionalUrls) {
                ViewGroup additionalOptionRoot = inflateAdditionalOption(inflater, additionalOptionsRoot);
                // Extra URLs are tagged STAGING and start at index 4 for DETAIL and at index 3
                // otherwise.
                options.add(new Holder(additionalOptionRoot, url, Staging.BuildType.STAGING, index++));
            }
        }

        init(context, type);
    }

    public StagingDialog(Context context, Staging.UrlType type) {
        // Live URLs come from the app prefs, staging URLs and extra URL arrays from resources,
        // chosen by type.
        this(context, type, getDefaultLiveUrl(type), getDefaultDebugUrl(context, type), getDefaultAdditionalUrlResId(type));
    }

    private static String getDefaultLiveUrl(Staging.UrlType type) {
        return AppContext.prefs().getDefaultLiveUrl(type);
    }

    private static String getDefaultDebugUrl(Context context, Staging.UrlType type) {
        switch (type) {
            case MENU:
                return context.getString(R.string.url_dev_menu);
            case FEED:
            case DETAIL:
                return context.getString(R.string.url_dev_section);
            default:
                return "";
        }
    }

    private static int getDefaultAdditionalUrlResId(Staging.UrlType type) {
        switch (type) {
            case FEED:
            case DETAIL:
                // FEED maps to the section array and DETAIL to the detail array; any other type
                // gets 0, so no extra rows.
                return type == Staging.UrlType.FEED ? R.array.url_additional_section : R.array.url_additional_detail;
            default:
                return 0;
        }
    }

    private ViewGroup inflateAdditionalOption(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.dialog_staging_item, root, true);
        // With attachToRoot true, inflate returns the parent, so the new row is fetched as its
        // last child.
        return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
    }

    @SuppressLint("ResourceAsColor")
    private void init(final Context context, final Staging.UrlType type) {
        for (final Holder option : options) {
            initItems(option);
        }

        SternButton confirm = (SternButton) findViewById(R.id.confirm);
        confirm.setInnerType(AbstractButton.InnerType.DARK);
        confirm.setTextColor(R.color.sternDimGrey);
        confirm.resize(LayoutUtil.getColumnWidthInPx(LayoutUtil.GridType.COLUMN1, AppContext.getDisplayWidth(), context.getResources()), .5f);

        // MENU changes take effect only after a restart, so its button saves and then restarts the
        // app.
        switch (type) {
            case MENU:
                confirm.setText("Save & restart");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                        IntentUtil.restartApp(StagingDialog.this.getOwnerActivity());
                    }
                });
                break;

            default:
                confirm.setText("Save changes");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                    }
                });
                break;
        }
    }

    private void initItems(final Holder holder) {
        ((TextView) holder.root.findViewById(R.id.headline)).setText(holder.name);
        TextView subheadline = (TextView) holder.root.findViewById(R.id.subheadline);
        subheadline.setText(holder.url);

        // Only the custom row's subheadline is an EditText; touching it selects the row and
        // returns false so the field still gets focus and the cursor.
        if (holder.type == Staging.BuildType.CUSTOM) {
            EditText editText = (EditText) subheadline;
            editText.setText(Staging.getCustomUrl(type));
            editText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setChecked(holder.index);

                    return false;
                }
            });
        } else {
            subheadline.setTextIsSelectable(true);
        }

        // The initial check mark follows the stored selection, which the constructor also copied
        // into selected.
        boolean isChecked = Staging.getSelectedOption(type) == holder.index;
        holder.root.findViewById(R.id.checked).setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChecked(holder.index);
            }

        });
    }

    private void setChecked(int index) {
        selected = index;

        int holderIndex = 0;
        for (Holder holder : options) {
            // Rows are counted by list position, so each holder's index must match its position.
            holder.root.findViewById(R.id.checked).setVisibility(
                    index == holderIndex++ ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void confirm() {
        Staging.setSelectedOption(type, selected);
        // The selected index must be within options; rows come only from options, so a stored
        // index from a longer list would fail here.
        Holder selectedHolder = options.get(selected);
        String selectedUrl;

        if (selectedHolder.type == Staging.BuildType.CUSTOM) {
            // The typed text is saved both as the custom URL and as the active URL.
            selectedUrl = ((EditText) selectedHolder.root.findViewById(R.id.subheadline)).getText().toString();

            Staging.setCustomUrl(type, selectedUrl);

        } else if (selectedHolder.type == Staging.BuildType.ADDITIONAL && type == Staging.UrlType.DETAIL && selected == 3) {
            selectedUrl = null;
        } else {
            selectedUrl = ((TextView) selectedHolder.root.findViewById(R.id.subheadline)).getText().toString();
        }

        Staging.setUrl(type, selectedUrl);
        dismiss();
    }

    private static class Holder {
        ViewGroup root;
        String url;
        Staging.BuildType type;
        int index;
        String name;

        public Holder(ViewGroup root, String url, Staging.BuildType type, int index) {
            this.root = root;
            this.url = url;
            this.type = type;
            this.index = index;
            // The default headline is taken from the build type; the DETAIL "same as section" row
            // replaces it.
            this.name = type.getName() + " URL:";
        }
    }
}
