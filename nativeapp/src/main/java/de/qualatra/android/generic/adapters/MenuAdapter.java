/*
 * Builds the rows of a navigation menu from GujMenuItem entries and tracks which row is
 * highlighted. getItemViewType maps each item's type to a holder-type constant. getView creates
 * the matching Holder only for a fresh row, tags the holder onto the view, and then fills and
 * refreshes it on every bind. A tap goes from a row's RowHolderOnClickListener back into
 * onItemSelected. That method records the row and sub-item in currentItemRowAndItem, redraws the
 * list and notifies the OnMenuItemSelectedListener. setTitleColorAndStyle reads the same point
 * during fillData to colour titles.
 */
package de.qualatra.android.generic.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideApp;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.tasks.AdTrackingAsyncTask;
import de.qualatra.android.generic.util.AppCenterTrackingHelper;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This is an adapter for all kinds of menu
 */
public class MenuAdapter extends AbstractListAdapter<GujMenuItem> {

	/**
	 * Receives a tapped item together with the adapter's current point, which can name a different
	 * row than the tapped one when highlightOtherElement redirected the highlight.
	 */
	public interface OnMenuItemSelectedListener {
		void onMenuItemSelected(GujMenuItem item, Point currentItemRowAndItem);
	}

    /**
     * Base of all row holders. One holder is created per inflated row, stored as the row's tag and
     * reused when the row is recycled. createView must assign root, because newView calls
     * setBackground right afterwards and setBackground reads the theme from root's context.
     */
    public static abstract class Holder {
        /**
         * Colour mode last applied to this row's texts; refreshState compares it with the app-wide
         * mode so texts are inverted only when the mode changes.
         */
        protected boolean inverted;
        public ViewGroup root;
        protected MenuAdapterHolderHelper helper;

        public abstract View createView(LayoutInflater inflater);

        public View newView(LayoutInflater inflater) {
            View v = createView(inflater);
            setBackground();

            return v;
        }

        /**
         * Resolves the theme attribute menu_selector with references followed, so resourceId is
         * the final drawable that is set as the row background.
         */
        protected void setBackground() {
            TypedValue out = new TypedValue();
            root.getContext().getTheme().resolveAttribute(R.attr.menu_selector, out, true);
            root.setBackgroundResource(out.resourceId);
        }

        /**
         * Called on every bind, including binds of recycled rows, so an implementation must reset
         * every view state that an earlier item may have changed.
         */
        public abstract void fillData(GujMenuItem item, MenuAdapter adapter, int position, GlideRequests glideRequests);

        /**
         * No-op by default; getView calls it after each fillData.
         */
        public void refreshState() {}

        public void setHelper(MenuAdapterHolderHelper helper) {
            this.helper = helper;
        }
    }

    public static class SponsorHolder extends Holder {

        public ImageView logo;
        public CustomTypeFaceTextView title;
        public CustomTypeFaceTextView subTitle;

        @Override
        @SuppressLint("InflateParams")
        public View createView(LayoutInflater inflater) {
            root = (ViewGroup) inflater.inflate(R.layout.navigation_sponsor_row, null);
            logo = (ImageView) root.findViewById(R.id.logo);
            title = (CustomTypeFaceTextView) root.findViewById(R.id.title);
            subTitle = (CustomTypeFaceTextView) root.findViewById(R.id.subtitle);
            return root;
        }

        @Override
        public void fillData(GujMenuItem item, MenuAdapter adapter, int position, GlideRequests glideRequests) {
            // With no image URL, any pending load into the logo is cleared and the logo is
            // collapsed, so a recycled row does not keep the previous sponsor's logo.
            if (!TextUtils.isEmpty(item.imageUrl)) {
				glideRequests.load(item.imageUrl).into(logo);
                logo.setVisibility(View.VISIBLE);
            } else {
				glideRequests.clear(logo);
                logo.setVisibility(View.GONE);
            }
            title.setText(item.title == null ? "" : item.title);
            // Sub-item 0 is used because a sponsor row has a single entry, so its title takes the
            // highlight colour only when the current point is (position, 0).
            adapter.setTitleColorAndStyle(title, position, 0);
            subTitle.setText(item.subtitle != null ? item.subtitle : "");
            // This runs on every bind of the row, not only on the first one.
            if (!TextUtils.isEmpty(item.blindAdspaceId)) {
                IntentUtil.sendBlindId(item.blindAdspaceId);
            }
            // A new listener is created on each bind, so a recycled row reports the position it
            // currently shows.
            root.setOnClickListener(new RowHolderOnClickListener(item, adapter, position, 0));
        }

        @Override
        public void refreshState() {
            if (inverted != AppContext.isInInvertedColoursMode()) {
                inverted = !inverted;
                title.invertColours(inverted);
                subTitle.invertColours(inverted);
            }
        }
    }

    /**
     * Standard text row with an optional icon on the left or the right. isFirst selects the
     * first-row layout, and canUseColorSelector decides whether the title colour follows the
     * highlight.
     */
    public static class CategoryHolder extends Holder {
        public CustomTypeFaceTextView title;
        public ImageView imageLeft;
        public ImageView imageRight;

        protected final boolean isFirst;
        private final boolean canUseColorSelector;

        public CategoryHolder(boolean isFirst, boolean canUseColorSelector) {
            super();
            this.isFirst = isFirst;
            this.canUseColorSelector = canUseColorSelector;
        }

        @Override
        @SuppressLint("WrongViewCast")
        public View createView(LayoutInflater inflater) {
            // getLayoutResId is overridable, which lets WebHolder inflate other layouts.
            // image_left or image_right may be missing from a layout, and handleHolderIcon allows
            // for either being null.
            root = (ViewGroup) inflater.inflate(getLayoutResId(), null);
            title = (CustomTypeFaceTextView) root.findViewById(R.id.title);
            imageLeft = (ImageView) root.findViewById(R.id.image_left);
            imageRight = (ImageView) root.findViewById(R.id.image_right);
            return root;
        }

        protected int getLayoutResId() {
            return isFirst ? R.layout.navigation_standard_row_first : R.layout.navigation_standard_row;
        }

        @Override
        public void fillData(GujMenuItem item, MenuAdapter adapter, int position, GlideRequests glideRequests) {
            handleHolderIcon(item);
            title.setText(item.title);
            // Without the colour selector the title keeps the colour set by its layout.
            if (canUseColorSelector) {
                adapter.setTitleColorAndStyle(title, position, 0);
            }
            root.setOnClickListener(new RowHolderOnClickListener(item, adapter, position, 0));
        }

        @Override
        public void refreshState() {
            if (inverted != AppContext.isInInvertedColoursMode()) {
                inverted = !inverted;
                title.invertColours(inverted);
            }
        }

        /**
         * With no icon, both images are hidden and the helper receives null. With a LEFT or
         * missing alignment, the left image is used if the layout has one, otherwise the right
         * one; any other alignment uses the right image. For example, a layout with only
         * image_right and a LEFT icon shows it on the right, and the null left entry is skipped.
         * Images that are not chosen are set to GONE, and showing the chosen one is left to the
         * helper.
         */
        protected void handleHolderIcon(GujMenuItem menuItem) {
            ImageView visibleImage;
            ImageView[] hiddenImage;
            if (menuItem.icon == null) {
                visibleImage = null;
                hiddenImage = new ImageView[] { imageLeft, imageRight };
            } else if (menuItem.iconAlign == null || menuItem.iconAlign == GujMenuItem.IconAlign.LEFT) {
                if (imageLeft != null) {
                    visibleImage = imageLeft;
                    hiddenImage = new ImageView[] { imageRight };
                } else {
                    visibleImage = imageRight;
                    hiddenImage = new ImageView[] { imageLeft };
                }
            } else {
                visibleImage = imageRight;
                hiddenImage = new ImageView[] { imageLeft };
            }
            for (ImageView toHide : hiddenImage) {
                if (toHide != null) {
                    toHide.setVisibility(View.GONE);
                }
            }
            // getView assigns helper before the first fillData. visibleImage is null when the item
            // has no icon.
            helper.handleIcon(visibleImage, menuItem);
        }
    }


    /**
     * Category row that always allows the highlight colour and never uses the first-row layout;
     * isBottom selects the layout for contact, imprint and privacy items.
     */
    public static class WebHolder extends CategoryHolder {

        private final boolean isBottom;

        public WebHolder(boolean isBottom) {
            super(false, true);
            this.isBottom = isBottom;
        }

        @Override
        protected int getLayoutResId() {
            if (isBottom) {
                return R.layout.navigation_bottom_row;
            }
            return R.layout.navigation_standard_row;
        }
    }

    /**
     * Row without data; it is made non-clickable here, and isEnabled also reports it as disabled.
     */
    public static class DividerHolder extends Holder {

        @Override
        @SuppressLint("InflateParams")
        public View createView(LayoutInflater inflater) {
            root = (ViewGroup) inflater.inflate(R.layout.navigation_divider, null);
            root.setClickable(false);

            return root;
        }

        @Override
        public void fillData(GujMenuItem item, MenuAdapter adapter, int position, GlideRequests glideRequests) {
        }

    }

    public static class MarginHolder extends Holder {
        /**
         * Height from the inflated layout, kept so that a recycled row can return to it after
         * showing an item with a custom height.
         */
        private int originalHeight;
        private View inner;

        @Override
        @SuppressLint("InflateParams")
        public View createView(LayoutInflater inflater) {
            root = (ViewGroup) inflater.inflate(R.layout.navigation_dummy_margin, null);
            root.setClickable(false);
            inner = root.findViewById(R.id.inner);
            if (inner != null) {
                originalHeight = inner.getLayoutParams().height;
            }
            return root;
        }

        @Override
        public void fillData(final GujMenuItem item, MenuAdapter adapter, int position, GlideRequests glideRequests) {
            if (inner == null) {
                return;
            }
            // Posted so it runs after the row is attached and its layout params exist. A missing
            // configuration or a height of -1 restores the height from the layout.
            inner.post(new Runnable() {
                @Override
                public void run() {
                    if (item.rowConfiguration == null || item.rowConfiguration.height == -1) {
                        inner.getLayoutParams().height = originalHeight;
                    } else {
                        inner.getLayoutParams().height = item.rowConfiguration.height;
                    }
                    // Both the inner view and the row root request layout, so the list row picks
                    // up the new height.
                    inner.requestLayout();
                    root.requestLayout();
                }
            });
        }
    }

    /**
     * Holds the adapter only weakly, so a listener attached to a row view does not keep the
     * adapter alive; a click arriving after the adapter has been collected is ignored.
     */
    protected static class RowHolderOnClickListener implements View.OnClickListener {

        private WeakReference<MenuAdapter> adapter;
        private GujMenuItem menuItem;
        private int rowPosition;
        private int itemPosition;

        public RowHolderOnClickListener(GujMenuItem item, MenuAdapter adapter, int rowPosition, int itemPosition) {
            this.menuItem = item;
            this.rowPosition = rowPosition;
            this.itemPosition = itemPosition;
            this.adapter = new WeakReference<MenuAdapter>(adapter);
        }

        @Override
        public void onClick(View v) {
            MenuAdapter adapter = this.adapter.get();
            if (adapter != null) {
                // Passing true marks the call as a tap, which is the only case in which
                // onItemSelected notifies the listener.
                adapter.onItemSelected(menuItem, rowPosition, itemPosition, true);
            }
        }

    }

	/**
	 * Values returned by getItemViewType and switched on in getHolderByItemViewType; ListView
	 * recycles a row only into another row with the same value.
	 */
	public static final int HOLDER_TYPE_CATEGORY_FIRST = 1;
	public static final int HOLDER_TYPE_CATEGORY = 0;
	public static final int HOLDER_TYPE_SPONSOR = 2;
	public static final int HOLDER_TYPE_DIVIDER = 3;
	public static final int HOLDER_TYPE_WEB = 4;
	public static final int HOLDER_TYPE_BOTTOM_WEB = 5;
	public static final int HOLDER_TYPE_MARGIN = 6;
	public static final int HOLDER_TYPE_TRIPLE_LIST = 7;

    /**
     * Row (x) and sub-item (y) of the highlighted entry. An x below 0 means nothing is
     * highlighted, because isCurrent requires x >= 0.
     */
    protected Point currentItemRowAndItem;
    /**
     * When false, a tap still records the tapped position but skips the highlight rules and the
     * redraw.
     */
    protected boolean canHighlightItemsInternallyTapped;

    protected final int standardColor;
    protected final int highlightColor;

    private final OnMenuItemSelectedListener onMenuItemSelectedListener;

    private GlideRequests glideRequests;

    /**
     * Shared by every holder this adapter creates; subclasses supply a different one through
     * initHolderHelper.
     */
    protected MenuAdapterHolderHelper holderHelper;

	public MenuAdapter(Activity context, OnMenuItemSelectedListener onMenuItemSelectedListener) {
		super(context);
        currentItemRowAndItem = new Point(0, 0);
        canHighlightItemsInternallyTapped = true;
		this.glideRequests = GlideApp.with(context);
        // Both colours are read once here and reused by setTitleColorAndStyle on every bind.
        standardColor = context.getResources().getColor(R.color.menuItem);
        highlightColor = context.getResources().getColor(R.color.menuItemSelected);
		this.onMenuItemSelectedListener = onMenuItemSelectedListener;
        holderHelper = initHolderHelper();
	}

    /**
     * initialize the helper used in each created holder
     */
    protected MenuAdapterHolderHelper initHolderHelper() {
        return new MenuAdapterHolderHelper();
    }

    protected Holder getHolderByItemViewType(int position) {
        switch (getItemViewType(position)) {
        case HOLDER_TYPE_CATEGORY:
            return new CategoryHolder(false, true);
        case HOLDER_TYPE_CATEGORY_FIRST:
            return new CategoryHolder(true, true);
        case HOLDER_TYPE_SPONSOR:
            return new SponsorHolder();
        case HOLDER_TYPE_DIVIDER:
            return new DividerHolder();
        case HOLDER_TYPE_WEB:
            return new WebHolder(false);
        case HOLDER_TYPE_BOTTOM_WEB:
            return new WebHolder(true);
        case HOLDER_TYPE_MARGIN:
            return new MarginHolder();
        default:
            // Any other value, including HOLDER_TYPE_TRIPLE_LIST, falls back to a plain category
            // row.
            return new CategoryHolder(false, true); 
        }
    }

    public int getStandardColor() {
        return standardColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;
        // Only a fresh row gets a new holder, helper and inflated view. A recycled row reuses its
        // tagged holder, which works because ListView only hands back a convertView with the same
        // view type.
        if (convertView == null) {
            holder = getHolderByItemViewType(position);
            holder.setHelper(holderHelper);
            view = createView(holder, position);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        holder.fillData(items.get(position), this, position, glideRequests);
        holder.refreshState();
        return view;
    }

    /**
     * Hook that lets subclasses wrap or replace the inflated row.
     */
    protected View createView(Holder holder, int position) {
        return holder.newView(inflater);
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position yields 0, the plain category type. With
        // getCategoryHolderFirstPosition returning 0, a category at row 0 gets
        // HOLDER_TYPE_CATEGORY_FIRST and one at row 3 gets HOLDER_TYPE_CATEGORY, while a divider
        // at row 0 stays HOLDER_TYPE_DIVIDER.
        if (items != null && position < items.size()) {
            switch (items.get(position).type) {
            case SPONSOR:
                return HOLDER_TYPE_SPONSOR;
            case WEBSITE:
                return HOLDER_TYPE_WEB;
            case DIVIDER:
                return HOLDER_TYPE_DIVIDER;
            case CONTACT:
            case IMPRINT:
            case PRIVACY:
                return HOLDER_TYPE_BOTTOM_WEB;
            case MARGIN:
                return HOLDER_TYPE_MARGIN;
            default:
                // category rows and all other types
                return position == getCategoryHolderFirstPosition() ? HOLDER_TYPE_CATEGORY_FIRST : HOLDER_TYPE_CATEGORY;
            }
        }
        return 0;
    }

    /**
     * Returns the position of the category row that gets the first-row layout.
     */
    protected int getCategoryHolderFirstPosition() {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
		// Divider and margin rows cannot be selected; onItemSelected also checks this before
		// notifying the listener.
		return (type != HOLDER_TYPE_DIVIDER) && (type != HOLDER_TYPE_MARGIN);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Some rows are disabled, so ListView must ask isEnabled for each row.
        return false;
    }

    public void setSelectedItem(Point rowAndItemPosition, boolean inverted) {
        // An x of -1 clears the highlight. Any other x selects the item at that row through
        // onItemSelected, which notifies the listener only when inverted is true. For triple-list
        // rows, y picks the entry inside the row's entries list.
        if (rowAndItemPosition.x == -1) {
            currentItemRowAndItem = new Point(-1, -1);
            notifyDataSetChanged();
        } else {
            try {
                if (getItemViewType(rowAndItemPosition.x) == HOLDER_TYPE_TRIPLE_LIST) {
                    GujMenuItem menuItem = (GujMenuItem) getItem(rowAndItemPosition.x);
                    onItemSelected(menuItem.entries.get(rowAndItemPosition.y), rowAndItemPosition.x, rowAndItemPosition.y, inverted);
                } else {
                    onItemSelected(getItem(rowAndItemPosition.x), rowAndItemPosition.x, rowAndItemPosition.y, inverted);
                }
            } catch (Exception e) {
                // An index or cast error is rethrown only in dev builds; otherwise it is
                // swallowed.
                if(AppContext.isDev()) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

	/**
	 * With autotrack true, an item matches when its dataUrl equals the given one, ignoring case,
	 * and only the first group of type ordinals is checked. With autotrack false, matchArticleSrc
	 * is used on the second group. The method returns false before redrawing when the list is
	 * null, when autotrack is set without a dataUrl, or when both dataUrl and contentId are null.
	 * The loop stops at the first match. Without a match the previous highlight stays, but the
	 * list is still redrawn.
	 */
	public boolean highlightCurrentMenuItem(GujMenuItem gujMenuItem, boolean autotrack) {
		if (items == null) {
			return false;
		}
        if (gujMenuItem.dataUrl == null) {
            if (autotrack) {
                return false;
            } else if (gujMenuItem.contentId == null) {
                return false;
            }
        }
		boolean itemFound = false;
		for (int i = 0; items != null && i < items.size() && !itemFound; i++) {
            GujMenuItem item = items.get(i);
            // item types are matched by their position in the type enum
            switch (item.type.ordinal()) {
            case 0:
            case 5:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // gujMenuItem.dataUrl is not null here, because the autotrack case without it
                // returned earlier; a null item.dataUrl simply does not match.
                if (autotrack && gujMenuItem.dataUrl.equalsIgnoreCase(item.dataUrl)) {
                    currentItemRowAndItem = new Point(i, 0);
                    itemFound = true;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                if (!autotrack && AppContext.link().matchArticleSrc(gujMenuItem, item)) {
					currentItemRowAndItem = new Point(i, 0);
                    itemFound = true;
                }
                break;
            default:
                break;
            }
        }
        notifyDataSetChanged();
        return itemFound;
	}

	/**
	 * 
	 * Highlight the selected item, or the element referenced by highlightOtherElement, and notify the listener.
	 * 
	 * @param item
	 * @param rowPosition
	 * @param itemPosition
	 * @param inverted
	 *            true when the item was tapped; only then the listener is notified.
	 */
	@SuppressLint("DefaultLocale")
    protected void onItemSelected(GujMenuItem item, int rowPosition, int itemPosition, boolean inverted) {
	    // A null item is reported and ignored, and the listener is not called.
	    if (item == null){
		    AppCenterTrackingHelper.sendExceptionToHockey(String.format("Warning - Menu Item is null on rowPosition %d and itemPosition %d", rowPosition, itemPosition), new RuntimeException());
            return;
        }
        // Click tracking fires on every selection, including programmatic ones from
        // setSelectedItem.
        this.trackAdSponsorsClick(item);
		// Programmatic selections, where inverted is false, always go through the highlight rules;
		// taps go through them only while internal highlighting is allowed.
		if (canHighlightItemsInternallyTapped || !inverted) {
			// YES forces the highlight, NO prevents it, and any other value defers to
			// canHighlightRow. For example, an item without an explicit setting on a sponsor row
			// only has its position stored, and no redraw happens.
			if (item.highlight == GujMenuItem.Highlight.YES || (item.highlight != GujMenuItem.Highlight.NO && canHighlightRow(rowPosition))) {
				// The highlight moves to the first row whose dataUrl equals highlightOtherElement,
				// at sub-item 0; if no row matches, the previous highlight stays.
				if (items != null && item.highlightOtherElement != null) {
					for (int i = 0; i < items.size(); i++) {
						GujMenuItem entry = items.get(i);
						if (item.highlightOtherElement.equals(entry.dataUrl)) {
							currentItemRowAndItem = new Point(i, 0);
							break;
						}
                    }
                } else {
                    currentItemRowAndItem = new Point(rowPosition, itemPosition);
                }
                notifyDataSetChanged();
            } else {
                // The position is stored without a redraw, so the visible colours change only at
                // the next rebind.
                currentItemRowAndItem = new Point(rowPosition, itemPosition);
            }
        } else {
            currentItemRowAndItem = new Point(rowPosition, itemPosition);
        }
		// The listener hears only taps on enabled rows, and it receives the point as it stands
		// after any redirection.
		if (onMenuItemSelectedListener != null && isEnabled(rowPosition) && inverted) {
			onMenuItemSelectedListener.onMenuItemSelected(item, currentItemRowAndItem);
		}
	}

    /**
     * set to false so that tapped items don't refresh the highlighting internally, e.g. when the highlighting is driven from outside this adapter.
     * 
     * @param canHighlight
     */
    public void setCanHighlightItemsInternallyTapped(boolean canHighlight) {
        this.canHighlightItemsInternallyTapped = canHighlight;
    }

    /**
     * Only category and web rows can take the highlight when an item does not set it explicitly.
     */
    protected boolean canHighlightRow(int rowPosition) {
        int type = getItemViewType(rowPosition);
        return type == HOLDER_TYPE_CATEGORY || type == HOLDER_TYPE_CATEGORY_FIRST || type == HOLDER_TYPE_WEB || type == HOLDER_TYPE_BOTTOM_WEB;
    }

    public void removeHighlight() {
        // An x of -1 makes isCurrent false for every row.
        currentItemRowAndItem = new Point(-1, 0);
        notifyDataSetChanged();
    }

    public void invertColours(boolean invertColours) {}

    public void setTitleColorAndStyle(CustomTypeFaceTextView title, int rowPosition, int itemPosition) {
        title.setTextColor(isCurrent(rowPosition, itemPosition) ? getHighlightColor() : getStandardColor());
    }

    public boolean isCurrent(int rowPosition, int itemPosition) {
        // Requiring x >= 0 means the cleared points (-1, -1) and (-1, 0) match no row.
        return currentItemRowAndItem != null && currentItemRowAndItem.x >= 0 && currentItemRowAndItem.x == rowPosition && currentItemRowAndItem.y == itemPosition;
    }

    private void trackAdSponsorsClick(GujMenuItem item) {
        if (!TextUtils.isEmpty(item.ad_tracking_click_url)) {
            // A background task is started for each selection of an item that carries a
            // click-tracking URL.
            new AdTrackingAsyncTask(item.ad_tracking_click_url).execute();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

}
