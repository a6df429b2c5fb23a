/*
 * Keeps two copies of a section list's processed rows, one for portrait and one for landscape, so
 * that an orientation change can swap data sets instead of rebuilding them. setItems and addItems
 * pass incoming rows through refactorItemsPreSetToParent to the parent adapter.
 * extendablePostSetItems then copies the processed items into the list for the current
 * orientation, once per load. onOrientationChange updates the viewport; when
 * useLandscapeSpecificData is true, it swaps in the stored set for the new orientation and lets
 * the subclass map the scroll position through getRowPositionAfterOrientationChange.
 */
package de.qualatra.android.generic.adapters;

import android.app.Activity;

import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapterLandscapeCommon extends SectionAdapter {

    protected final boolean isTablet;
    /**
     * Copies of items per orientation. Null means that orientation has no usable copy since the
     * last clear or append.
     */
    protected List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> sectionDataPortrait;
    protected List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> sectionDataLand;
    protected boolean isLandscape;
    /**
     * Set once the matching copy has been taken from processed items, and reset by every setItems
     * and addItems.
     */
    protected boolean landItemsProcessed;
    protected boolean portItemsProcessed;
    protected boolean containsOrientationSpecificRows;

    public SectionAdapterLandscapeCommon(Activity context, GlideFragment fragment, int viewPortWidth, int viewPortHeight, GujMenuItem currentMenuItem, DeepLinkHelper deepLinkHelper,
            int adjustHeight, AdvertPageHelper advertPageHelper, boolean shouldProcessLinks, int pageSize) {
        super(context, fragment, viewPortWidth, viewPortHeight, currentMenuItem, deepLinkHelper, adjustHeight, advertPageHelper, shouldProcessLinks, pageSize);
        isTablet = !AppContext.isPhone();
    }

    @Override
    public void clearItems() {
        sectionDataPortrait = null;
        sectionDataLand = null;
        super.clearItems();
    }

    @Override
    public void clearItems(int currentViewPortHeight, boolean refactorItemsOnOrientationChange) {
        sectionDataPortrait = null;
        sectionDataLand = null;
        super.clearItems(currentViewPortHeight, refactorItemsOnOrientationChange);
    }

    @Override
    public void setItems(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> sectionData) {
        isLandscape = AppContext.isLandscape();
        // Resetting the flags makes extendablePostSetItems take a fresh copy after the parent has
        // processed the new rows.
        landItemsProcessed = portItemsProcessed = false;
        super.setItems(refactorItemsPreSetToParent(sectionData, false));
    }

    @Override
    public void addItems(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> sectionData, boolean resetPage, int newPageNumber) {
        isLandscape = AppContext.isLandscape();
        // A trailing progress row is dropped from either copy before the next page is appended.
        removeProgressOnItemsAdded();
        // The other orientation's copy lacks the appended page, so it is discarded instead of
        // being swapped in later.
        if (isLandscape) {
            sectionDataPortrait = null;
        } else {
            sectionDataLand = null;
        }
        portItemsProcessed = landItemsProcessed = false;
        // isAdd is true for every page after page 0.
        super.addItems(refactorItemsPreSetToParent(sectionData, newPageNumber > 0), resetPage, newPageNumber);
    }

    private void removeProgressOnItemsAdded() {
        removeProgressFromListEnd(sectionDataPortrait);
        removeProgressFromListEnd(sectionDataLand);
    }

    private void removeProgressFromListEnd(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> list) {
        if (list != null && list.size() > 0 && list.get(list.size() - 1).getKey().layoutType == GujSectionEntry.Type.PROGRESS_BAR) {
            list.remove(list.size() - 1);
        }
    }

    @Override
    protected void extendablePostSetItems() {
        super.extendablePostSetItems();
        // In landscape with separate data the copy goes to sectionDataLand; in every other case it
        // goes to sectionDataPortrait. Each copy is taken only once per load, so later passes
        // through this method do not overwrite it.
        if (isLandscape && useLandscapeSpecificData()) {
            if (!landItemsProcessed) {
                landItemsProcessed = true;
                sectionDataLand = new ArrayList<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>>(items);
            }
        } else if (!portItemsProcessed) {
            portItemsProcessed = true;
            sectionDataPortrait = new ArrayList<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>>(items);
        }
    }

    @Override
    public int onOrientationChange(int index) {
        viewPortWidth = AppContext.getDisplayWidth();
        viewPortHeight = AppContext.getDisplayHeight();
        isLandscape = AppContext.isLandscape();

        if (!useLandscapeSpecificData()) {
            notifyDataSetChanged();
            return index;
        }
        return switchDataSet(isLandscape, index);
    }

    /**
     * A copy that was already processed replaces items directly and redraws. Otherwise it goes
     * through the parent's setItems to be processed, which skips this class's flag reset and
     * refactor step. When no copy exists for the new orientation, the index is returned unchanged
     * and the current rows stay.
     */
    private int switchDataSet(boolean isLandscape, int index) {
        if (isLandscape) {
            if (sectionDataLand != null) { 
                if (landItemsProcessed) {
                    items = new ArrayList<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>>(sectionDataLand);
                    notifyDataSetChanged();
                } else {
                    super.setItems(new ArrayList<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>>(sectionDataLand));
                }
                return getRowPositionAfterOrientationChange(index, true);
            }
            // no landscape version
            return index; 
        } else {
            // landscape -> portrait switch
            if (sectionDataPortrait != null) {
                if (portItemsProcessed) {
                    items = new ArrayList<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>>(sectionDataPortrait);
                    notifyDataSetChanged();
                } else {
                    super.setItems(new ArrayList<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>>(sectionDataPortrait));
                }
                return getRowPositionAfterOrientationChange(index, false);
            }
            // no portrait version
            return index;
        }
    }

    /**
     * Hook for subclasses to rearrange rows before the parent processes them; isAdd tells whether
     * they extend an existing list.
     */
    protected List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> refactorItemsPreSetToParent(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> results, boolean isAdd) {
        return results;
    }

    public abstract int getRowPositionAfterOrientationChange(int index, boolean select);

    /**
     * whether separate data sets are kept for landscape and portrait
     * 
     * @return
     */
    protected abstract boolean useLandscapeSpecificData();
}
