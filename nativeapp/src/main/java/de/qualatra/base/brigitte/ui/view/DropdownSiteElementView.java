package de.qualatra.base.brigitte.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.qualatra.android.generic.VerticalScrollFragmentHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;
import de.qualatra.android.generic.util.ParsingUtil;
import de.qualatra.base.brigitte.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A view inflating a list of expandable items.
 *
 */
public class DropdownSiteElementView extends LinearLayout {

    /**
     * Shared by all instances, loaded from resources on the first inflate and then reused.
     */
    private static Drawable iconCollapsed;
    private static Drawable iconExpanded;

    /**
     * Held weakly so this view does not keep the fragment helper or the activity alive.
     */
    private WeakReference<VerticalScrollFragmentHelper> fragHelper;
    private WeakReference<MainActivityInterface> activityInterface;

    private List<TextSliderContent> items;

    /**
     * Index of the expanded row. It starts at 0 because the first row is built expanded, and -1
     * means no row is expanded.
     */
    private int selected = 0;

    public DropdownSiteElementView(Context context) {
        super(context);
        init();
    }

    public DropdownSiteElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public DropdownSiteElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Set orientation to vertical.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Set the data to be displayed in the element.
     *
     * @param items         List containing the data
     * @param fragHelper    Reference to update VerticalScrollHelper
     * @param activity      Reference to determine TextView listener hax
     */
    public void setData(List<TextSliderContent> items, VerticalScrollFragmentHelper fragHelper,
                        MainActivityInterface activity) {
        // A null or empty list hides the element and keeps any earlier data and views.
        if (items != null && items.size() != 0) {
            this.items = items;
            this.fragHelper = new WeakReference<>(fragHelper);
            this.activityInterface = new WeakReference<>(activity);
            setVisibility(VISIBLE);
            inflate();
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Inflate the dropdowns.
     */
    private void inflate() {
        if (iconCollapsed == null || iconExpanded == null) {
            iconCollapsed = getResources().getDrawable(R.drawable.ic_dropdown_collapsed);
            iconExpanded = getResources().getDrawable(R.drawable.ic_dropdown_expanded);
        }

        // Old rows are cleared so that repeated setData calls do not append duplicates.
        removeAllViews();
        selected = 0;

        int count = 0;
        LayoutInflater li = LayoutInflater.from(getContext());
        for (TextSliderContent item : items) {
            // Only TEXT items become rows. count numbers only rows actually added, so pos matches
            // the row's child index.
            if (item.getType() == TextSliderContent.TextSliderContentType.TEXT) {
                inflate(li, item, count);
                count = getChildCount();
            }
        }
        // The closing divider is added only when at least one row was built; otherwise the element
        // is hidden.
        if (getChildCount() > 0) {
            li.inflate(R.layout.divider_full_dark, this, true /* attach to root */);
            requestLayout();

        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Create an expandable TextView containing a dropdown {@link DropdownRowHolder}.
     *
     * @param li   LayoutInflater
     * @param item Data object
     * @param pos  The dropdown items position to determine what should be toggled
     */
    private void inflate(LayoutInflater li, ContentHtml item, int pos) {
        LinearLayout ll = (LinearLayout) li.inflate(R.layout.detail_item_dropdown_row, this, false /* attach to root */);
        // Rows whose HTML text is empty are dropped and get no click listener.
        if (setRowData(ll, item, pos)) {
            ll.setOnClickListener(new DropdownOnClickListener(this, pos));
            addView(ll);
        }
    }

    /**
     * Set data to the dropdown row.
     * Returns false if no data to be displayed was found
     *
     * @param row  DropdownSiteElementView to be populated
     * @param item Data object
     * @param pos  The dropdown items position needed to determine which is expanded
     * @return T/F if data could be set
     */
    private boolean setRowData(ViewGroup row, ContentHtml item, int pos) {
        String htmlText = ParsingUtil.convertTags2Html(item);
        if (TextUtils.isEmpty(htmlText)) return false;

        DropdownRowHolder holder = new DropdownRowHolder(row);
        holder.title.setText(AppContext.link().fromHtml(item.headline));
        holder.text.setText(AppContext.link().fromHtml(htmlText));
        holder.text.setOnTouchListener(
                AppContext.factory().createOnTextWithLinksListener(getContext(), activityInterface.get(), false));
        // The row at position 0 starts expanded, which matches the initial value of selected.
        if (pos == 0) holder.expand();

        row.setTag(holder);
        return true;
    }

    private void onItemClicked(View v, int pos) {
        // Positions beyond the item list are ignored.
        if (pos >= items.size()) return;

        int prev = selected;
        // getChildAt(selected) treats a row's child index as its pos. Clicking the expanded row
        // collapses it; clicking any other row first collapses the current one.
        if (pos == selected) {
            ((DropdownRowHolder) getChildAt(selected).getTag()).collapse();
            selected = -1;
        } else {
            if (prev > -1) {
                ((DropdownRowHolder) getChildAt(selected).getTag()).collapse();
            }
            selected = pos;
            ((DropdownRowHolder) v.getTag()).expand();
        }
        // Expanding or collapsing changes this view's height. Layout is requested, and the scroll
        // helper, if still alive, recalculates heights.
        requestLayout();
        VerticalScrollFragmentHelper helper = fragHelper.get();
        if(helper != null)
            helper.updateHeights(true);
    }

    /**
     * Holds the recycled views of the dropdown rows.
     */
    private class DropdownRowHolder {
        /**
         * The holder is stored as the row's tag and read back in onItemClicked.
         */
        private ImageView icon;
        private TextView title;
        private TextView text;

        public DropdownRowHolder(ViewGroup root) {
            this.icon = (ImageView) root.findViewById(R.id.icon);
            this.title = (TextView) root.findViewById(R.id.title);
            this.text = (TextView) root.findViewById(R.id.text);
        }

        /**
         * Expand the Dropdown.
         */
        public void expand() {
            icon.setImageDrawable(iconExpanded);
            text.setVisibility(View.VISIBLE);
        }

        /**
         * Hide the text of the dropdown and show the collapsed icon.
         */
        public void collapse() {
            icon.setImageDrawable(iconCollapsed);
            text.setVisibility(View.GONE);
        }
    }

    /**
     * Encapsulating the on item click listener on dropdown rows.
     */
    private static class DropdownOnClickListener implements View.OnClickListener {

        final int pos;
        private WeakReference<DropdownSiteElementView> parent;

        /**
         * Holds the parent weakly, so a click after the parent was collected does nothing.
         */
        public DropdownOnClickListener(DropdownSiteElementView parent, int pos) {
            this.parent = new WeakReference<>(parent);
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            DropdownSiteElementView ele = parent.get();
            if (ele != null)
                ele.onItemClicked(v, pos);
        }
    }

}
