/*
 * Shows a dialog laid out as a vertical list of rows, similar to a context menu, without a title.
 * Each row is inflated by addItem into root and carries a Holder tag keyed by a string.
 * findAndUpdateItem later finds every row with that key and sets its icon, text and click
 * listener. onCreateView must run before addItem, since root is null until then. The window width
 * is the display width minus a margin, set on resume and again on configuration change, with the
 * height wrapping the content.
 */
package de.qualatra.android.generic.dialogFragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;

public class ContextMenuLikeDialogFragment extends DialogFragment {

    /**
     * Null until onCreateView inflates it; findAndUpdateItem returns early while it is null.
     */
    protected ViewGroup root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.context_menu_like_dialog_fragment, container, false);
        // The title feature is removed here, before DialogFragment puts the returned view into the
        // dialog window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the width follows the current display width.
        getDialog().getWindow().setLayout(getWindowWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private int getWindowWidth() {
        // With a display width of 1080 px and a margin of 48 px, the window is 1032 px wide.
        return AppContext.getDisplayWidth() - getResources().getDimensionPixelSize(R.dimen.column3OuterMargin);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDialog().getWindow().setLayout(getWindowWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void addItem(String tag, LayoutInflater inflater) {
        // Inflating with attachToRoot true returns root, so the new row is read back as root's
        // last child.
        inflater.inflate(R.layout.context_menu_like_dialog_fragment_row, root, true);
        ViewGroup child = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        TextView text = child.findViewById(R.id.text);
        ImageView icon = child.findViewById(R.id.icon);
        // The Holder tag lets rows be found by their string key later without keeping extra
        // references.
        child.setTag(new Holder(tag, icon, text, child));
    }

    public void findAndUpdateItem(String tag, @DrawableRes int icon, @StringRes int text, View.OnClickListener listener) {
        if (root == null) {
            return;
        }
        // Every child with a matching key is updated, not just the first. Each child of root is
        // expected to carry a Holder from addItem, and tag must be non-null.
        for (int i = 0; i < root.getChildCount(); i++) {
            Holder holder = (Holder) root.getChildAt(i).getTag();
            //noinspection ConstantConditions
            if (tag.equals(holder.tag)) {
                updateItem(holder, icon, text, listener);
            }
        }
    }

    private void updateItem(Holder holder, @DrawableRes int icon, @StringRes int text, View.OnClickListener listener) {
        holder.icon.setImageResource(icon);
        holder.text.setText(text);
        holder.root.setOnClickListener(listener);
    }

    /**
     * Keeps a row's key and its icon, text and root views together so an update needs no further
     * view lookups.
     */
    public static class Holder {
        public String tag;
        public ImageView icon;
        public TextView text;
        public ViewGroup root;

        public Holder(String tag, ImageView icon, TextView text, ViewGroup root) {
            this.tag = tag;
            this.icon = icon;
            this.text = text;
            this.root = root;
        }
    }
}
