/*
 * Renders a section page as RecyclerView rows. Each row is a pair of a RowHelper, which holds
 * layout state, and the list of entries shown in that row. setItems and addItems pass new rows
 * through onNewItemsPre. That step drops page headers, creates or refreshes banners, assigns
 * action bar names, dividers, backgrounds and long-click flags. onNewItemsPost then computes
 * neighbour-dependent padding over the whole list and notifies the RecyclerView. getItemViewType
 * turns a row's layout type into an integer code, getHolderByItemViewType turns that code into a
 * holder, and onBindViewHolder fills it. The flattened-list helpers expose only the content
 * entries, in row order, with matching index arithmetic.
 */
package de.qualatra.android.generic.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.SectionFragmentOnItemLongClickHelper;
import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderAdvert;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderAdvertSectionBottom;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderAdvertSectionMiddle;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderButton;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderGridDoubleColumn;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderHeadline;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderHtmlWidget;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderIframe;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderMedia;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderMedium;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderProgressBar;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderRecoExplanation;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderSection;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderStageLarge;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderStaggeredStandard;
import de.qualatra.android.generic.adapters.sectionHolders.RowHolderText;
import de.qualatra.android.generic.adapters.sectionHolders.bookmarks.RowHolderBookmark;
import de.qualatra.android.generic.advert.AdvertCacheUtil;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.advert.RowHelperAdvertInterface;
import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.firebase.FirebaseInAppMessaging;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.velbefen.android.generic.util.Log;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generic item type is the row pair itself, so getItem(position) returns the RowHelper together
 * with its entries rather than a single entry.
 */
public class SectionAdapter extends AbstractRecyclerViewAdapter<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>, AbstractRowHolder> implements SectionFragmentOnItemLongClickHelper.ItemsAdapter {
   
   /**
    * When true, binding a bottom advert row fires the in-app messaging trigger for reaching the
    * end of the home page.
    */
   protected final boolean isHomePage;
   protected OnSectionItemClickListener onSectionItemClickListener;
   protected boolean isSearchPage;
   private OnItemLongClickListener onItemLongClickListener;
   protected int viewPagerPosition;
   /**
    * Starts as an empty reference until setRecyclerView is called; iframe and HTML widget holders
    * created before then receive null from recycler.get().
    */
   protected WeakReference<EnhancedRecyclerView> recycler = new WeakReference<>(null);
   private GlideRequests glide;
   protected int viewPortWidth;
   protected int viewPortHeight;
   
   protected GujMenuItem menuItem;
   
   private boolean isRatgeber;
   protected boolean isStaggeredGridLayoutInCurrentOrientation;
   protected boolean isStaggeredGridLayoutInPortrait;
   protected boolean isStaggeredGridLayoutInLandscape;
   private int staggeredColumnCount;
   /**
    * Derived by countStaggeredImageWidth from viewPortWidth and staggeredColumnCount; stays at its
    * previous value when that computation is skipped.
    */
   protected int staggeredImageWidth;
   
   protected final DeepLinkHelper deepLinkHelper;
   /**
    * Replaced with a fresh instance on every onNewItemsPre call, so binding-time banner creation
    * always uses the cache built for the latest batch.
    */
   private AdvertCacheUtil advertCache;
   protected final int fragmentId;
   
   protected AdvertPageHelper advertPageHelper;
   /**
    * Holds the rows as they were passed in, taken before onNewItemsPre removes page headers. The
    * RowHelper objects are shared with items, so per-row changes made later appear in both lists.
    */
   protected List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> originalItems;
   
   /**
    * The Glide request manager is taken from the fragment once here and reused for every bind.
    */
   public SectionAdapter(Activity activity, GlideFragment fragment, int viewPortWidth, int viewPortHeight, GujMenuItem menuItem, DeepLinkHelper deepLinkHelper, int viewPagerPosition, AdvertPageHelper advertPageHelper, boolean isHomePage, int fragmentId) {
      super(activity);
      this.glide = fragment.getGlide();
      this.viewPortWidth = viewPortWidth;
      this.viewPortHeight = viewPortHeight;
      this.viewPagerPosition = viewPagerPosition;
      this.menuItem = menuItem;
      this.deepLinkHelper = deepLinkHelper;
      this.advertPageHelper = advertPageHelper;
      this.isHomePage = isHomePage;
      this.fragmentId = fragmentId;
   }

   /**
    * Returns false here, so banners are created for the whole batch when items are set. A subclass
    * returning true moves banner creation into onBindViewHolder instead.
    */
   protected boolean loadBannersJustInTime() {
      return false;
   }
   
   public GujMenuItem getMenuItem() {
      return menuItem;
   }
   
   public void setMenuItem(GujMenuItem menuItem) {
      this.menuItem = menuItem;
   }
   
   /**
    * Each code from getItemViewType selects a layout and a holder class; any code without a case
    * falls back to the double-column layout. Codes 8, 10 and 14 share the advert layout but get
    * different holder classes. The view is inflated against parent without attaching, as
    * RecyclerView requires.
    */
   @SuppressLint("InflateParams")
   public AbstractRowHolder getHolderByItemViewType(ViewGroup parent, int itemViewType) {
      View v;
      AbstractRowHolder holder;
      switch (itemViewType) {
         case 0: // large
            v = inflater.inflate(RowHolderStageLarge.getLayoutResId(), parent, false);
            holder = new RowHolderStageLarge(v);
            break;
         case 1: // double column
            v = inflater.inflate(RowHolderGridDoubleColumn.getLayoutResId(), parent, false);
            holder = new RowHolderGridDoubleColumn(v);
            break;
         case 2: // headline
            v = inflater.inflate(RowHolderHeadline.getLayoutResId(), parent, false);
            holder = new RowHolderHeadline(v);
            break;
         case 3: // medium
            v = inflater.inflate(RowHolderMedium.getLayoutResId(), parent, false);
            holder = new RowHolderMedium(v);
            break;
         case 4: // text
            v = inflater.inflate(RowHolderText.getLayoutResId(), parent, false);
            holder = new RowHolderText(v);
            break;
         case 5: // button
            v = inflater.inflate(RowHolderButton.getLayoutResId(), parent, false);
            holder = new RowHolderButton(v);
            break;
         case 6: // media
         case 13:
            v = inflater.inflate(RowHolderMedia.getLayoutResId(), parent, false);
            holder = new RowHolderMedia(v, fragmentId);
            break;
         case 8: // advert
            v = inflater.inflate(RowHolderAdvert.getLayoutResId(), parent, false);
            holder = new RowHolderAdvert(v);
            break;
         case 9: // iframe
            v = inflater.inflate(RowHolderIframe.getLayoutResId(), parent, false);
            holder = new RowHolderIframe(v, deepLinkHelper, recycler.get());
            break;
         case 10: // advert bottom
            v = inflater.inflate(RowHolderAdvert.getLayoutResId(), parent, false);
            holder = new RowHolderAdvertSectionBottom(v);
            break;
         case 12: // section
            v = inflater.inflate(R.layout.list_section_medium, parent, false);
            holder = new RowHolderSection(v);
            break;
         case 14: // advert middle
            v = inflater.inflate(RowHolderAdvert.getLayoutResId(), parent, false);
            holder = new RowHolderAdvertSectionMiddle(v);
            break;
         case 16: // bookmark
            v = inflater.inflate(R.layout.list_section_medium, parent, false);
            holder = new RowHolderBookmark(v);
            break;
         case 17: // html widget
            v = inflater.inflate(R.layout.list_section_iframe, parent, false);
            holder = new RowHolderHtmlWidget(v, deepLinkHelper, recycler.get());
            break;
         case 18: // progress bar
            v = inflater.inflate(R.layout.list_section_progress_bar, parent, false);
            holder = new RowHolderProgressBar(v);
            break;
         case 19: // staggered standard
            v = inflater.inflate(RowHolderStaggeredStandard.getLayoutResId(), parent, false);
            holder = new RowHolderStaggeredStandard(v);
            break;
         case 20: // explanation text
            v = inflater.inflate(RowHolderRecoExplanation.getLayoutResId(), parent, false);
            holder = new RowHolderRecoExplanation(v);
            break;
         default: // double column
            v = inflater.inflate(R.layout.list_section_double_column, parent, false);
            holder = new RowHolderGridDoubleColumn(v);
            break;
      }
      
      // Viewport size and search flag are set before createView so the holder can size and
      // configure its views during creation.
      holder.setViewPortSize(viewPortWidth, viewPortHeight);
      holder.setIsOnSearchPage(isSearchPage);
      
      holder.createView(v, advertPageHelper);

      return holder;
   }

   /**
    * The long-click listener is handed over only at creation, so changing it later does not reach
    * holders that already exist.
    */
   @Override
   public AbstractRowHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
      AbstractRowHolder holder = getHolderByItemViewType(parent, itemViewType);
      holder.setOnItemLongClickListener(onItemLongClickListener);
      return holder;
   }
   
   @Override
   public void onBindViewHolder(AbstractRowHolder holder, int position) {
      final AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>> entry = getItem(position);
      RowHelper rowHelper = entry.getKey();
      
      // In just-in-time mode, binding an advert row creates or refreshes its banner and also
      // prepares the next advert row below it ahead of scrolling.
      if (loadBannersJustInTime() && rowHelper.isAdvert()) {
         createBannerOrUpdateTime(position);
         createNextBanner(position + 1);
      }

      // Stores the adapter position so getAbsoluteViewPositionWithinRecycler reports where this
      // row currently sits.
      rowHelper.setPositionInSectionData(position);
      // Tagging the root view with its RowHelper lets code that only has the view recover the
      // row's layout data.
      holder.root.setTag(rowHelper);
      // Reapplied on every bind because updateDimensionsOnOrientationChange can change the
      // viewport after the holder was created.
      holder.setViewPortSize(viewPortWidth, viewPortHeight);
      
      fillView(holder, entry, position);
      
      if (isHomePage) {
         // A bound bottom advert on the home page means the list has been scrolled to its end.
         if (rowHelper.isAdvert() && rowHelper.adPos == SternAdvert.AdPosition.BOTTOM) {
            FirebaseInAppMessaging.getInstance().triggerHomepageReachedEnd();
         }
      }
   }
   
   /**
    * Protected hook so subclasses can change how a holder is filled; the default passes the
    * entries, the RowHelper, the click listener and the position.
    */
   protected void fillView(AbstractRowHolder h, AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>> entry, int position) {
      h.fillData(activity, glide, entry.getValue(), entry.getKey(), onSectionItemClickListener, position);
   }
   
   /**
    * Makes one pass over the batch, removing rows from the given list and mutating the RowHelpers
    * of the rows it keeps. position counts only kept rows and restarts at 0 on every call, so for
    * addItems it is the index within the new batch.
    */
   private void onNewItemsPre(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> items) {
      extendablePreSetItem(items);
      // getBannerLimit is 0 in this class; subclasses can raise it.
      advertCache = new AdvertCacheUtil(advertPageHelper, getBannerLimit());
      Iterator<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> it = items.iterator();
      
      boolean dividerPlaced = false;
      int position = 0;
      // Every row until the first subsection headline gets this default name. From a headline
      // onward, that row and all following rows get the headline text. Example: LARGE, HEADLINE
      // "Sport", MEDIUM yields default, "Sport", "Sport".
      String sectionName = activity.getString(R.string.default_section_name);
      RowHelper lastRowHelper = null;
      
      while (it.hasNext()) {
         AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>> entry = it.next();
         RowHelper rowHelper = entry.getKey();
         GujSectionEntry.Type layoutType = rowHelper.layoutType;
         
         switch (layoutType) {
            case PAGE_HEADER:
               // Removes the row through the iterator and skips the steps below, so position is
               // not advanced for it.
               it.remove();
               continue;
            case ADVERT:
            case ADVERT_MIDDLE:
            case ADVERT_BOTTOM:
               if (!loadBannersJustInTime()) {
                  // The final flag is true only when the currently active advert page is this
                  // adapter's page.
                  advertCache.createBannerOrUpdateTime(inflater, rowHelper, position, getBannerType(), AdvertUtil.getCurrentPage() == advertPageHelper);
               }
               break;
            case SUBSECTION_HEADLINE:
               // Requires a headline row to carry at least one entry; the first entry's headline
               // becomes the name for the rows that follow.
               sectionName = entry.getValue().get(0).headline;
               break;
         }
   
         rowHelper.actionBarName = sectionName;
         
         // The returned flag is fed into the next row's call, which is how a headline suppresses
         // the divider on the row after it.
         dividerPlaced = placeDivider(dividerPlaced, rowHelper, lastRowHelper, position);
         
         setBackground(layoutType, rowHelper);

         setHasOnItemLongClickListener(layoutType, rowHelper);

         position++;
         lastRowHelper = rowHelper;
      }
   }
   
   /**
    * Prepares only the first advert row found at or after startPosition. Example: binding an
    * advert at 5 with further adverts at 12 and 20 prepares only the one at 12.
    */
   private void createNextBanner(int startPosition) {
      for (int i = startPosition; i < getItemCount(); i++) {
         if (items.get(i).getKey().isAdvert()) {
            createBannerOrUpdateTime(i);
            break;
         }
      }
   }
   
   private void createBannerOrUpdateTime(int position) {
      // Unlike the batch path in onNewItemsPre, this always passes false for the current-page
      // flag.
      advertCache.createBannerOrUpdateTime(inflater, items.get(position).getKey(), position, getBannerType(), false);
   }
   
   protected SternAdvert.AdPageType getBannerType() {
      return SternAdvert.AdPageType.SECTION;
   }
   
   /**
    * -1 is the sentinel that selects a full data-set refresh instead of a range insert.
    */
   private void onNewItemsPost() {
      this.onNewItemsPost(-1, -1);
   }
   
   private void onNewItemsPost(int startPosition, int itemCount) {
      // Padding is recalculated over the entire list because each row's margins depend on its
      // neighbours, including rows across the seam between old and new batches.
      setExtraPadding();
      extendablePostSetItems();
      if (startPosition == -1) {
         notifyDataSetChangedWithAnimationPossible();
      } else {
         notifyItemRangeInserted(startPosition, itemCount);
      }
   }
   
   /**
    * originalItems takes a copy of the batch before header removal. The batch itself is then
    * processed in place, so the caller's list is modified.
    */
   public void addItems(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> items, boolean addProgressBarAtEnd, int positionInViewpager) {
      Log.debug("videoCycle - SectionAdapter - addItems()");
      if (this.originalItems == null) {
         this.originalItems = new ArrayList<>(items);
      } else {
         this.originalItems.addAll(items);
      }
      // Runs on the new batch alone before it is merged, so removed page headers never reach
      // items.
      onNewItemsPre(items);
   
      int startPosition = 0;
      
      if (this.items == null) {
         // On the first call the caller's list becomes the adapter's backing list without copying.
         this.items = items;
      } else {
         if (this.items.size() > 0) {
            GujSectionEntry.Type lastItemLayoutType = this.items.get(this.items.size() - 1).getKey().layoutType;
            // replace a trailing progress bar with the new items
            if (lastItemLayoutType == GujSectionEntry.Type.PROGRESS_BAR) {
               // A trailing loading row is removed before appending. It is announced at its old
               // index, which equals the size after removal.
               this.items.remove(this.items.size() - 1);
               notifyItemRemoved(this.items.size());
            }
            // Example: 10 rows ending in a progress bar leave 9 after removal, so startPosition is
            // 9. Adding 5 rows plus a new bar gives 15, and the insert notification covers 6 rows
            // from 9. An empty list keeps startPosition at 0.
            startPosition = this.items.size();
         }
         this.items.addAll(items);
      }

      if (addProgressBarAtEnd) {
         // Passes false because the range notification below already covers the appended bar.
         appendProgressBarItem(false);
      }
      
      onNewItemsPost(startPosition, this.items.size() - startPosition);
   }
   
   /**
    * Does nothing when items is null, empty, or already ends in a progress bar, so the list never
    * gets two trailing bars. The bar row carries an empty entry list.
    */
   public void appendProgressBarItem(boolean notify) {
      if (items != null
            && items.size() > 0
            && items.get(items.size() - 1).getKey().layoutType != GujSectionEntry.Type.PROGRESS_BAR) {
         items.add(new AbstractMap.SimpleEntry<>(new RowHelper(GujSectionEntry.Type.PROGRESS_BAR), new ArrayList<GujSectionEntry>()));
         if (notify) {
            notifyDataSetChanged();
         }
      }
   }
   
   @Override
   public void setItems(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> items) {
      // Both the original snapshot and the working list are copies, so header removal in
      // onNewItemsPre does not modify the caller's list. The snapshot is taken first and keeps
      // PAGE_HEADER rows.
      this.originalItems = new ArrayList<>(items);
      items = new ArrayList<>(items);
      onNewItemsPre(items);
      this.items = items;
      onNewItemsPost();
   }
   
   /**
    * Builds a new list with a clone of every RowHelper, so layout changes here leave the input
    * rows untouched. The entry lists themselves are shared, not copied. Page headers and inner
    * videos are dropped. Adverts and full-width types keep their layout, and every other row
    * becomes STAGGERED_STANDARD, which getItemViewType maps to code 19.
    */
   protected List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> prepareStaggeredItems
      (List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> items) {
      
      List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> ret = new ArrayList<>();
      Iterator<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> it = items.iterator();
      while (it.hasNext()) {
         AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>> entry = it.next();
         RowHelper rowHelper = entry.getKey().clone();
         GujSectionEntry.Type layoutType = rowHelper.layoutType;
         
         switch (layoutType) {
            case PAGE_HEADER:
            case VIDEO_INNER:
               continue;
            case ADVERT:
            case ADVERT_MIDDLE:
            case ADVERT_BOTTOM:
               ret.add(new AbstractMap.SimpleEntry<>(rowHelper, entry.getValue()));
               continue;
            case SUBSECTION_HEADLINE:
            case IFRAME:
            case BREAKING_NEWS:
            case HORIZONTALLY_SCROLLED_TEASER_LIST:
            case HORIZONTALLY_SCROLLED_TEASER_LIST_HEADLINE:
            case ADS_SPECIAL:
            case WIDGET_HTML:
               ret.add(new AbstractMap.SimpleEntry<>(rowHelper, entry.getValue()));
               continue;
            default:
               rowHelper.layoutType = GujSectionEntry.Type.STAGGERED_STANDARD;
               ret.add(new AbstractMap.SimpleEntry<>(rowHelper, entry.getValue()));
               continue;
         }
      }
      return ret;
   }

   /**
    * Returns null when there are no rows, when section or item is past the end, or when the row's
    * entry list is null.
    */
   @Override
   public GujSectionEntry getItem(int section, int item) {
      GujSectionEntry gujSectionEntry = null;
      if (items != null && section < items.size()) {
         final List<GujSectionEntry> sectionEntry = items.get(section).getValue();
         if (sectionEntry != null && item < sectionEntry.size()) {
            gujSectionEntry = sectionEntry.get(item);
         }
      }
      return gujSectionEntry;
   }
   
   /**
    * Returns true only for a headline, which tells the next row to skip its divider. Trace for
    * HEADLINE, MEDIUM, MEDIUM: the headline gets false and returns true, the first MEDIUM gets
    * false, and the second MEDIUM keeps the default true. The row at position 0 never gets a
    * divider, and neither does a button.
    */
   protected boolean placeDivider(boolean dividerPlaced, RowHelper rowHelper, RowHelper lastRowHelper, int position) {
      // check for dividers
      if (rowHelper.layoutType == GujSectionEntry.Type.SUBSECTION_HEADLINE) {
         // no divider for headlines
         rowHelper.hasDivider = false;

         return true; // do not place another
      } else if (dividerPlaced || position == 0) {
         // no divider at first item
         rowHelper.hasDivider = false;

         return false; // do not place another
      } else {
         // there was no preceding headline teaser
         if (rowHelper.layoutType == GujSectionEntry.Type.BUTTON) {
            rowHelper.hasDivider = false;
         }
         
         return false; // continue to search
      }
   }

   /**
    * No-op hook called for every kept row in onNewItemsPre; subclasses set
    * hasOnItemLongClickListener here.
    */
   protected void setHasOnItemLongClickListener(GujSectionEntry.Type layoutType, RowHelper rowHelper) {
   }

   /**
    * Sets either a background color or a drawable resource. It also sets greyType, which
    * setExtraPadding reads: -1 for headlines, -2 for light-grey buttons, 1 for other light-grey
    * rows, and 0 (unset) for everything else.
    */
   protected void setBackground(GujSectionEntry.Type layoutType, RowHelper rowHelper) {
      switch (layoutType) {
         case SUBSECTION_HEADLINE:
            rowHelper.backgroundColor = ContextCompat.getColor(activity, R.color.sternSmoke);
            rowHelper.greyType = -1; // we do want extra padding to the item preceding a gray section headline
            break;
         case BUTTON:
            if (rowHelper.teaserStyle == GujSectionEntry.TeaserStyle.LIGHT_GREY) {
               rowHelper.backgroundDrawableResId = R.drawable.gradient_smoke_lightsmoke;
               rowHelper.greyType = -2;
            } else {
               rowHelper.backgroundColor = ContextCompat.getColor(activity, android.R.color.white);
            }
            break;
         default:
            if (rowHelper.teaserStyle == GujSectionEntry.TeaserStyle.LIGHT_GREY) {
               rowHelper.backgroundDrawableResId = R.drawable.smoke_section_selector;
               rowHelper.greyType = 1;
            } else {
               rowHelper.backgroundDrawableResId = R.drawable.default_selector;
            }
            break;
      }
   }
   
   /**
    * Adds a small top margin where a grey run begins after a row that is neither a headline nor
    * grey. It adds a large bottom margin on the last non-button row of a box when a headline
    * follows. A row whose margins both come out zero keeps whatever extraPadding it already had.
    */
   protected void setExtraPadding() {
      
      RowHelper previousRowHelper = null;
      int count = 0;
      for (AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>> entry : items) {
         RowHelper rowHelper = entry.getKey();
         // After the increment, count is the index of the following row, so the last row gets a
         // null next row.
         RowHelper nextRowHelper = ++count < items.size() ? items.get(count).getKey() : null;
         int topMargin = 0;
         int bottomMargin = 0;
         
         // Example: a white MEDIUM (0) followed by a grey row (1) gives the grey row a top margin.
         // A grey row after a headline (-1) or after another grey row gets none.
         if (rowHelper.greyType == 1 && previousRowHelper != null && previousRowHelper.greyType != -1 && previousRowHelper.greyType != 1) {
            topMargin = activity.getResources().getDimensionPixelSize(R.dimen.verticalMarginS);
         }
         if (rowHelper.isLastWithinBox && rowHelper.layoutType != GujSectionEntry.Type.BUTTON && nextRowHelper != null && nextRowHelper.layoutType == GujSectionEntry.Type.SUBSECTION_HEADLINE && (rowHelper.greyType == 0 || nextRowHelper.greyType != 0)) {
            bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.verticalMarginL);
         }
         
         if (topMargin != 0 || bottomMargin != 0) {
            rowHelper.extraPadding = new Rect(0, topMargin, 0, bottomMargin);
         }
         
         previousRowHelper = rowHelper;
      }
   }
   
   @Override
   public long getItemId(int position) {
      // Every row reports the same id, 0.
      return 0;
   }
   
   /**
    * No-op hook that runs on each new batch before any other processing.
    */
   protected void extendablePreSetItem(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> items) {
   }
   
   /**
    * No-op hook that runs after padding is computed and before the RecyclerView is notified.
    */
   protected void extendablePostSetItems() {
   }
   
   /**
    * Drops both lists, so getItemCount-based loops and getItemViewType treat the adapter as empty.
    * Also deregisters this page's banners in portrait mode, then refreshes the whole view.
    */
   public void clearItems() {
      items = null;
      originalItems = null;
      AdvertUtil.deregisterBannersFromPage(advertPageHelper, true, false);
      notifyDataSetChanged();
   }
   
   /**
    * Same as clearItems(), but passes the given orientation on to banner deregistration.
    */
   public void clearItems(int position, boolean isLandscapeMode) {
      items = null;
      originalItems = null;
      AdvertUtil.deregisterBannersFromPage(advertPageHelper, true, isLandscapeMode);
      notifyDataSetChanged();
   }
   
   /**
    * Converts a (row index, entry index) pair into an index of getFlattenedList. Non-content rows
    * still advance the row counter, and non-content entries still advance the entry counter, but
    * neither adds to the flattened index. Example: row 1 holding a, b (BROWSER), c, with (1, 2)
    * meaning c, returns 1. Returns -1 when the pair is not found or points at a non-content entry.
    */
   public int getFlattenedItemPosition(int section, int item) {
      
      if (items == null) {
         return -1;
      }
      
      int sectionCounter = 0;
      int flattenedItemPosition = 0;
      for (AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>> itr : items) {
         if (!isContentItem(itr.getKey().layoutType)) {
            ++sectionCounter;
            continue;
         }
         int itemCounter = 0;
         for (GujSectionEntry gujSectionEntry : itr.getValue()) {
            if (isContentItemByArticleType(gujSectionEntry.getArticleType())) {
               if (sectionCounter == section && itemCounter == item) {
                  return flattenedItemPosition;
               }
               ++flattenedItemPosition;
            }
            ++itemCounter;
         }
         ++sectionCounter;
      }
      
      return -1;
   }
   
   public List<VerticalScrollItemInterface> getFlattenedList() {
      return getFlattenedList(this.items);
   }
   
   /**
    * Applies the same two filters in the same order as getFlattenedItemPosition, which keeps the
    * two index spaces in step. items must be non-null.
    */
   public static List<VerticalScrollItemInterface> getFlattenedList(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> items) {
      List<VerticalScrollItemInterface> flattenedList = new ArrayList<>();
      for (AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>> itr : items) {
         if (!isContentItem(itr.getKey().layoutType)) {
            continue;
         }
         for (GujSectionEntry gujSectionEntry : itr.getValue()) {
            if (!isContentItemByArticleType(gujSectionEntry.getArticleType())) {
               continue;
            }
            flattenedList.add(gujSectionEntry);
         }
      }
      return flattenedList;
   }
   
   /**
    * A missing article type counts as non-content. Browser, external link, category and star duel
    * entries are also excluded.
    */
   private static boolean isContentItemByArticleType(GujSectionEntry.ArticleType articleType) {
      if (articleType == null) {
         return false;
      }
      switch (articleType) {
         case BROWSER:
         case EXTERNAL_LINK:
         case CATEGORY:
         case STAR_DUEL:
            return false;
         default:
            return true;
      }
   }
   
   /**
    * Adverts, headlines, iframes, list headlines, buttons and branding rows are layout-only and
    * contribute no entries to the flattened list.
    */
   private static boolean isContentItem(GujSectionEntry.Type layoutType) {
      switch (layoutType) {
         case ADVERT:
         case ADVERT_MIDDLE:
         case ADVERT_BOTTOM:
         case SUBSECTION_HEADLINE:
         case IFRAME:
         case HORIZONTALLY_SCROLLED_TEASER_LIST_HEADLINE:
         case BUTTON:
         case BRANDING:
            return false;
         default:
            return true;
      }
   }
   
   @Override
   public int getItemViewType(int position) {
      // With no rows, or a position past the end, the code 1 (double column) is returned.
      if (items == null || position >= items.size()) {
         return 1;
      }
      // These codes must match the cases in getHolderByItemViewType. Codes 21 and 22 have no case
      // there, so those rows get the default double-column holder.
      switch (items.get(position).getKey().layoutType) {
         case LARGE:
            return 0;
         case LIST_DOUBLE_COLUMN:
            return 1;
         case SUBSECTION_HEADLINE:
            return 2;
         case MEDIUM:
            return 3;
         case TEXT:
            return 4;
         case BUTTON:
            return 5;
         case VIDEO_INNER:
         case VIDEO:
            return 6;
         case ADVERT:
            return 8;
         case IFRAME:
            return 9;
         case ADVERT_BOTTOM:
            return 10;
         case ADVERT_MIDDLE:
            return 14;
         case SECTION:
            return 12;
         case BOOKMARK:
            return 16;
         case WIDGET_HTML:
            return 17;
         case PROGRESS_BAR:
            return 18;
         case STAGGERED_STANDARD:
            return 19;
         case EXPLANATION:
            return 20;
         case HORIZONTALLY_SCROLLED_TEASER_LIST:
            return 21;
         case HORIZONTALLY_SCROLLED_TEASER_LIST_HEADLINE:
            return 22;
         default:
            return 1;
      }
   }
   
   public void setOnSectionItemClickListener(OnSectionItemClickListener l) {
      this.onSectionItemClickListener = l;
   }
   
   /**
    * Mutable per-row layout state, set up while items are processed and read by the holders during
    * binding. It also serves advert code, through the advert interface, and the recycler, through
    * the position interface.
    */
   public static class RowHelper implements Cloneable, RowHelperAdvertInterface, EnhancedRecyclerView.EnhancedRecyclerViewHolderInterface {
      
      public RowHelper(GujSectionEntry.Type layoutType) {
         super();
         this.layoutType = layoutType;
      }
      
      /**
       * Shallow copy: reference fields such as extraPadding and subNavigation stay shared with the
       * source row.
       */
      @Override
      public RowHelper clone() {
         try {
            return (RowHelper) super.clone();
         } catch (CloneNotSupportedException e) {
            return null;
         }
      }
      
      public enum OrientationRestriction {
         LANDSCAPE, PORTRAIT
      }
      
      @Override
      public String toString() {
         return "layoutType: " + layoutType + "; orientation: " + orientation;
      }
      
      public GujSectionEntry.Type parentLayoutType;
      public GujSectionEntry.Type layoutType;
      
      public boolean bannerExtraBottomMargin;
      public boolean isLastWithinBox;
      public boolean isFirstWithinBox;
      public boolean isFirstWithinBoxWithHeadline;
      public boolean isWithinBoxWithHeadline;
      public boolean hasHeadline;
      /**
       * Defaults to true; placeDivider only ever clears it.
       */
      public boolean hasDivider = true;
      public boolean hasOnItemLongClickListener;
      
      public boolean doubleColumn;
      public boolean isWithinVideoBox;
      
      public int backgroundColor;
      public int backgroundDrawableResId;
      
      public int imageWidth;
      public boolean belowBranding;
      public Rect extraPadding;
      public OrientationRestriction orientation;
      public String actionBarName;
      public GujSectionEntry.TeaserStyle teaserStyle;
      
      /**
       * Set by setBackground to -1, -2 or 1, or left at 0, and compared by setExtraPadding against
       * the neighbouring rows.
       */
      public int greyType;
      
      public AdIdsContainer.AdUnitCode adUnitCode;
      public String adKeyword;
      public int positionWithinParent;

      public SubNavigation subNavigation;
      
      /**
       * Stays -1 until the row is first bound in onBindViewHolder.
       */
      private int positionInSectionData = -1;
      
      public boolean isAdvert() {
         return layoutType == GujSectionEntry.Type.ADVERT ||
            layoutType == GujSectionEntry.Type.ADVERT_MIDDLE ||
            layoutType == GujSectionEntry.Type.ADVERT_BOTTOM;
      }
      
      void setPositionInSectionData(int positionInSectionData) {
         this.positionInSectionData = positionInSectionData;
      }
      
      @Override
      public int getAbsoluteViewPositionWithinRecycler() {
         return positionInSectionData;
      }
      
      public SternAdvert.AdPosition adPos;
      
      @Override
      public SternAdvert.AdPosition getAdPos() {
         return adPos;
      }
   
      @Override
      public SubNavigation getSubNavigation() {
         return subNavigation;
      }
   
      @Override
      public AdIdsContainer.AdUnitCode getAdUnitCode() {
         return adUnitCode;
      }
      
      @Override
      public String getAdKeyword() {
         return adKeyword;
      }
      
      @Override
      public String getSharingUrl() {
         // Section rows have no sharing URL.
         return null;
      }
   }
   
   public boolean isRatgeber() {
      return isRatgeber;
   }
   
   public void setRatgeber(boolean isRatgeber) {
      this.isRatgeber = isRatgeber;
   }
   
   public void setStaggeredGridLayoutOptionsOrientationNotDependant(boolean isStaggeredGridLayoutInPortrait, boolean isStaggeredGridLayoutInLandscape) {
      this.isStaggeredGridLayoutInPortrait = isStaggeredGridLayoutInPortrait;
      this.isStaggeredGridLayoutInLandscape = isStaggeredGridLayoutInLandscape;
   }
   
   public void setStaggeredGridLayoutOptionsOrientationDependant(boolean isStaggeredGridLayoutInCurrentOrientation, int staggeredColumnCount) {
      this.isStaggeredGridLayoutInCurrentOrientation = isStaggeredGridLayoutInCurrentOrientation;
      this.staggeredColumnCount = staggeredColumnCount;
      // Skipping the computation when the column count is zero or negative avoids dividing by
      // zero.
      if (isStaggeredGridLayoutInCurrentOrientation && staggeredColumnCount > 0) {
         countStaggeredImageWidth();
      }
   }
   
   /**
    * Example: a 1080 px viewport with a 8 px half gutter and 3 columns subtracts 2*8*3 = 48,
    * giving (1080 - 48) / 3 = 344. Integer division truncates any remainder.
    */
   private void countStaggeredImageWidth() {
      int ret = this.viewPortWidth;
      int margin = activity.getResources().getDimensionPixelSize(R.dimen.column12GutterHalf);
      int marginsSum = 2 * margin * this.staggeredColumnCount;
      ret -= marginsSum;
      ret = ret / this.staggeredColumnCount;
      this.staggeredImageWidth = ret;
   }
   
   /*
    * On SectionFragment, returns pager index of fragment to which position item click data should be passed.
    */
   public int onOrientationChange(int currentPagerPosition) {
      // In this class the returned pager index is always 0.
      updateDimensionsOnOrientationChange();
      return 0;
   }
   
   /**
    * Reads the current display size. Holders pick it up when they are created and again on their
    * next bind.
    */
   public void updateDimensionsOnOrientationChange() {
      viewPortWidth = AppContext.getDisplayWidth();
      viewPortHeight = AppContext.getDisplayHeight();
   }

   public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
      this.onItemLongClickListener = onItemLongClickListener;
   }
   
   public void setIsSearchPage() {
      this.isSearchPage = true;
   }
   
   public void setRecyclerView(EnhancedRecyclerView recyclerView) {
      // Held weakly so the adapter does not keep the RecyclerView alive. Only holders created
      // after this call receive it.
      this.recycler = new WeakReference<>(recyclerView);
   }
   
   /**
    * Passed to each new AdvertCacheUtil as its banner limit; subclasses override it.
    */
   protected int getBannerLimit() {
      return 0;
   }
   
   /**
    * No-op in this class.
    */
   public void notifyNewlyShown(){
   }
   
   public interface OnItemLongClickListener {
      
      void onItemLongClick(int fragmentPosition, int itemPosition);
   }
   
   /**
    * Ignores repeated taps. The two public overloads are final and pass through isClickValid
    * before calling the abstract five-argument method, which receives a null list and position 0.
    */
   public static abstract class OnSectionItemClickListener {
      
      private static final long CLICK_DELAY = 1000;

      private long lastClickAt = 0;

      /**
       * Rejects any click less than 1000 ms after the last accepted one. Rejected clicks do not
       * restart the window. Example: accepted at 0 ms, rejected at 600 ms, accepted at 1000 ms.
       */
      private boolean isClickValid() {
         if (System.currentTimeMillis() < lastClickAt + CLICK_DELAY) {
            return false;
         }
         lastClickAt = System.currentTimeMillis();
         return true;
      }

      public final void onSectionItemClick(int section, int item) {
         onSectionItemClick(section, item, null);
      }

      public final void onSectionItemClick(int section, int item, Bundle args) {
         if (isClickValid()) {
            onSectionItemClick(section, item, args, null, 0);
         }
      }
      
      /**
       * Stores navigation events under a key built from the section position and the relative
       * position.
       */
      private Map<String, GA.ExtendedNavEvent> navEventMap = new HashMap<>();
   
      abstract protected void onSectionItemClick(int section, int item, Bundle args, List<VerticalScrollItemInterface> list, int position);
      
      public void setNavigationEvent(GA.ExtendedNavEvent navEvent, int sectionPosition, int relativePosition) {
         navEventMap.put(getKey(sectionPosition, relativePosition), navEvent);
      }
      
      public boolean hasNavigationEvent(int sectionPosition, int relativePosition) {
         // A key mapped to null counts as having no event.
         return navEventMap.get(getKey(sectionPosition, relativePosition)) != null;
      }
      
      protected void trackExtendedNavEvent(int sectionPosition, int relativePosition) {
         // Passes whatever is stored, which is null if no event was set for that position.
         AppContext.ga().navigationExtended(navEventMap.get(getKey(sectionPosition, relativePosition)));
      }
      
      private static String getKey(int sectionPosition, int relativePosition) {
         // Example: section 3 and relative position 7 give the key "3|7".
         return String.format("%d|%d", sectionPosition, relativePosition);
      }
   }
}
