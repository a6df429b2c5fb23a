/*
 * Extends the generic section list with its own row types: getItemViewType maps layout types to
 * view types counted up from 6000. getHolderByItemViewType builds the matching holders, plus
 * holders for a few of the superclass's numeric types, and gives each new holder the viewport size
 * and search-page flag before creating its view. getItemViewType also works through a queue of
 * pagination points and notifies the listener when the position at the head is requested. The
 * remaining overrides decide dividers, row backgrounds and long-click support for each layout
 * type.
 */
package de.qualatra.base.brigitte.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderGridDoubleColumn;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.adapters.sectionHolders.AdsSpecialHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.BookmarkDoubleHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.BookmarkRecipeHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.DividerHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.GalleryHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.HeadlineHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.HorizontallyScrolledTeaserListHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.ImgTopHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.InlineVideoHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.LeftAlignedHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.RankingListHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.RecipeHolder;
import de.qualatra.base.brigitte.adapters.sectionHolders.SearchHeadlineHolder;

import java.util.LinkedList;

public class BrigitteSectionAdapter extends SectionAdapter {

    /**
     * Base of this adapter's view types; both switches use the same offsets, so SEARCH_HEADLINE
     * maps to 6011 in each.
     */
    private static final int BASE_VIEW_TYPE = 6000;
    /**
     * Positions still to be reported, consumed from the head. Only the head is compared, so a
     * later point is not checked until every point before it has been consumed, and a point fires
     * only when getItemViewType is asked for exactly that position.
     */
    private LinkedList<Integer> paginationPoints = new LinkedList<>();
    private OnPaginationPointReachedListener onPaginationListener;

    public BrigitteSectionAdapter(Activity activity, GlideFragment fragment, int viewPortWidth, int
            viewPortHeight, GujMenuItem menuItem, DeepLinkHelper deepLinkHelper, int id, AdvertPageHelper
                                          advertPageHelper, boolean isOnHomePage, int columnCount) {
        super(activity, fragment, viewPortWidth, viewPortHeight, menuItem, deepLinkHelper, id, advertPageHelper,
                isOnHomePage, columnCount);
    }

    @Override
    public int getItemViewType(int pos) {
        // When items is null or the position is out of range, the method returns view type 1 and
        // skips the pagination check.
        if (items == null || pos >= items.size()) {
            return 1;
        }

        // The head is removed before notifying, so each point fires once even if its view type is
        // requested again; it is removed even when no listener is set.
        if (paginationPoints.size() > 0 && paginationPoints.getFirst() == pos) {
            paginationPoints.removeFirst();
            if (onPaginationListener != null) {
                onPaginationListener.onPointReached(pos);
            }
        }

        // For example, BRIGITTE_RANKING_LIST yields 6007, and layout types not listed fall back to
        // the superclass mapping.
        switch (items.get(pos).getKey().layoutType) {
            case BRIGITTE_IMG_TOP:
                return BASE_VIEW_TYPE;
            case ADS_SPECIAL:
                return BASE_VIEW_TYPE + 1;
            case BOOKMARK_DOUBLE:
                return BASE_VIEW_TYPE + 2;
            case BOOKMARK_RECIPE:
                return BASE_VIEW_TYPE + 3;
            case LIST_LEFT_ALIGNED_ITEM:
                return BASE_VIEW_TYPE + 4;
            case DIVIDER:
                return BASE_VIEW_TYPE + 5;
            case GALLERY:
                return BASE_VIEW_TYPE + 6;
            case BRIGITTE_RANKING_LIST:
                return BASE_VIEW_TYPE + 7;
            case BRIGITTE_IMG_TOP_VIDEO:
                return BASE_VIEW_TYPE + 8;
            case VIDEO_INNER:
                return BASE_VIEW_TYPE + 9;
            case SEARCH_HEADLINE:
                return BASE_VIEW_TYPE + 11;
            case BRIGITTE_RECIPE:
                return BASE_VIEW_TYPE + 12;
            default:
                return super.getItemViewType(pos);
        }
    }

    /**
     * This empty override keeps SectionAdapter's own extra-padding step from running for this
     * adapter.
     */
    @Override
    protected void setExtraPadding() {
        // nothing to do
    }

    @Override
    public AbstractRowHolder getHolderByItemViewType(ViewGroup parent, int viewType) {
        View view;
        AbstractRowHolder holder;
        // Each case inflates the layout its holder names; both bookmark types share the
        // double-column grid layout.
        switch (viewType) {
            case BASE_VIEW_TYPE:
                view = inflater.inflate(ImgTopHolder.getLayoutResId(), parent, false);
                holder = new ImgTopHolder(view, isHomePage);
                break;
            case BASE_VIEW_TYPE + 1:
                view = inflater.inflate(AdsSpecialHolder.getLayoutResId(), parent, false);
                holder = new AdsSpecialHolder(view);
                break;
            case BASE_VIEW_TYPE + 2:
                view = inflater.inflate(RowHolderGridDoubleColumn.getLayoutResId(), parent, false);
                holder = new BookmarkDoubleHolder(view);
                break;
            case BASE_VIEW_TYPE + 3:
                view = inflater.inflate(RowHolderGridDoubleColumn.getLayoutResId(), parent, false);
                holder = new BookmarkRecipeHolder(view);
                break;
            case BASE_VIEW_TYPE + 4:
                view = inflater.inflate(LeftAlignedHolder.getLayoutResId(), parent, false);
                holder = new LeftAlignedHolder(view);
                break;
            case BASE_VIEW_TYPE + 5:
                view = inflater.inflate(DividerHolder.getLayoutResId(), parent, false);
                holder = new DividerHolder(view);
                break;
            case BASE_VIEW_TYPE + 6:
                view = inflater.inflate(GalleryHolder.getLayoutResId(), parent, false);
                holder = new GalleryHolder(view, isHomePage);
                break;
            case BASE_VIEW_TYPE + 7:
                view = inflater.inflate(RankingListHolder.getLayoutResId(), parent, false);
                holder = new RankingListHolder(view);
                break;
            // Video image-top rows use the same layout and holder as plain image-top rows, under
            // their own view type.
            case BASE_VIEW_TYPE + 8:
                view = inflater.inflate(ImgTopHolder.getLayoutResId(), parent, false);
                holder = new ImgTopHolder(view, isHomePage);
                break;
            case BASE_VIEW_TYPE + 9:
                view = inflater.inflate(InlineVideoHolder.getLayoutResId(false), parent, false);
                holder = new InlineVideoHolder(view, fragmentId);
                break;
            // This class's getItemViewType does not produce these numeric types; they come from
            // the superclass mapping and get local holders here.
            case 2:
            case 22:
                view = inflater.inflate(HeadlineHolder.getLayoutResId(), parent, false);
                holder = new HeadlineHolder(view);
                break;
            case 21:
                view = inflater.inflate(HorizontallyScrolledTeaserListHolder.getLayoutResId(), parent, false);
                holder = new HorizontallyScrolledTeaserListHolder(view);
                break;
            case BASE_VIEW_TYPE + 11:
                view = inflater.inflate(SearchHeadlineHolder.getLayoutResId(), parent, false);
                holder = new SearchHeadlineHolder(view);
                break;
            case BASE_VIEW_TYPE + 12:
                view = inflater.inflate(RecipeHolder.getLayoutResId(), parent, false);
                holder = new RecipeHolder(view);
                break;
            default:
                return super.getHolderByItemViewType(parent, viewType);
        }
        // This shared setup runs only for holders built in this switch, because the default branch
        // returns the superclass holder directly.
        holder.setViewPortSize(viewPortWidth, viewPortHeight);
        holder.setIsOnSearchPage(isSearchPage);
        holder.createView(view, advertPageHelper);
        return holder;
    }

    /**
     * No row gets a divider of its own here: the current row's flag is cleared and false is
     * returned. A divider is set only on the previous row when a run of LIST_DOUBLE_COLUMN rows
     * ends, so double, double, headline marks the second double.
     */
    @Override
    protected boolean placeDivider(boolean isSectionHeader, RowHelper rowHelper, RowHelper last, int nextRow) {
        rowHelper.hasDivider = false;
        if (last != null) {
            if (last.layoutType == GujSectionEntry.Type.LIST_DOUBLE_COLUMN
                    && rowHelper.layoutType != GujSectionEntry.Type.LIST_DOUBLE_COLUMN) {
                last.hasDivider = true;
            }
        }
        return false;
    }

    /**
     * Horizontally scrolled teaser lists get their own selector drawable, and every other layout
     * type gets section_selector.
     */
    @Override
    protected void setBackground(GujSectionEntry.Type layoutType, RowHelper rowHelper) {
        switch (layoutType) {
            case HORIZONTALLY_SCROLLED_TEASER_LIST:
                rowHelper.backgroundDrawableResId = R.drawable.section_horizontally_scrolled_item_selector;
                break;
            default:
                rowHelper.backgroundDrawableResId = R.drawable.section_selector;
                break;
        }
    }

    /**
     * The listed layouts turn long clicks on; every other layout, such as DIVIDER, ADS_SPECIAL or
     * VIDEO_INNER, has them set to false explicitly.
     */
    @Override
    protected void setHasOnItemLongClickListener(GujSectionEntry.Type layoutType, RowHelper rowHelper) {
        switch (layoutType) {
            case BRIGITTE_IMG_TOP:
            case BOOKMARK_DOUBLE:
            case BOOKMARK_RECIPE:
            case LIST_LEFT_ALIGNED_ITEM:
            case GALLERY:
            case BRIGITTE_RANKING_LIST:
            case BRIGITTE_IMG_TOP_VIDEO:
            case LIST_DOUBLE_COLUMN:
                rowHelper.hasOnItemLongClickListener = true;
                break;
            default:
                rowHelper.hasOnItemLongClickListener = false;
                break;
        }
    }

    /**
     * Appends to the end of the queue without sorting or a duplicate check, so a point lower than
     * the current head waits until the head is consumed.
     */
    public void addPaginationPoint(int num) {
        paginationPoints.add(num);
    }

    /**
     * Replacing the listener or setting it to null leaves the queued points as they are.
     */
    public void setOnPaginationPointReachedListener(OnPaginationPointReachedListener onPaginationListener) {
        this.onPaginationListener = onPaginationListener;
    }

    /**
     * Callback that receives the position whose view type was requested.
     */
    public interface OnPaginationPointReachedListener {
        void onPointReached(int num);
    }
}
