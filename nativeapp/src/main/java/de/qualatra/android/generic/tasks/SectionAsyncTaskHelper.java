/*
 * Turns a section's entries into rows for a SectionAsyncTask, where each row pairs a RowHelper
 * with its list of entries and every new row is created through the task's createRow. The task
 * calls into this helper for button rows after lists, entry validation, advert rows and list items
 * whose layout comes from a parent entry; handleParentTypeInheritingListItems reports back through
 * an AsyncTaskHelperTransporter whether the parent was placed and at which index scanning resumes.
 * The url stored by onUrlSet is passed on when LIST children are validated. The remaining hooks
 * (postRefactorData, onTopAdRowCreated, alterUrl and others) do nothing or pass their input
 * through, so subclasses can change single steps.
 */
package de.qualatra.android.generic.tasks;

import de.qualatra.android.generic.adapters.SectionAdapter.RowHelper;
import de.qualatra.android.generic.advert.SternAdvert.AdPosition;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer.AdUnitCode;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.GujSectionEntry.Type;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.velbefen.android.generic.util.Log;

import java.util.AbstractMap;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

public class SectionAsyncTaskHelper {


    /**
     * Owning task; every row this helper builds is created through it, and its homepage flag and
     * url are read from it.
     */
    protected final SectionAsyncTask sectionAsyncTask;

    private String url;

    /**
     * Package-private and set only through setRefactorLandscapeData; the landscape subclass reads
     * it to decide whether rows are regrouped.
     */
    boolean refactorLandscapeData;

    public SectionAsyncTaskHelper(SectionAsyncTask sectionAsyncTask) {
        this.sectionAsyncTask = sectionAsyncTask;
    }

    public void onUrlSet(String url) {
        this.url = url;
    }

    void setRefactorLandscapeData(boolean refactorLandscapeData) {
        this.refactorLandscapeData = refactorLandscapeData;
    }

    /**
     * Only VIDEO, LIST_DOUBLE_COLUMN, LIST and LIST_BLOGS entries that carry a linkUrl get a
     * BUTTON row holding the entry itself. Any other type, or a null linkUrl, adds nothing.
     */
    protected void parseButton(GujSectionEntry entry, RowHelper lastRowHelper, List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> rows) {
        switch (entry.type) {
            case VIDEO:
            case LIST_DOUBLE_COLUMN:
            case LIST:
            case LIST_BLOGS:
                final String linkUrl = entry.linkUrl;
                // if a linkUrl is attached to the list create a link button row for jumping to the full listing page only for certain list item types
                if (linkUrl != null) {
                    final RowHelper rowHelper = new RowHelper(Type.BUTTON);
                    rowHelper.isLastWithinBox = true;
                    // The BUTTON row is created in rows before the style is copied, so it exists
                    // even when lastRowHelper is null.
                    List<GujSectionEntry> row = sectionAsyncTask.createRow(rows, rowHelper);
                    row.add(entry);
                    if (lastRowHelper != null) {
                        rowHelper.teaserStyle = lastRowHelper.teaserStyle;
                        /*
                         * if now a button is attached to the list, the last entry of the
                         * list gets the flag isLast unset
                         */
                        lastRowHelper.isLastWithinBox = false;
                    }
                }
                break;
        }
    }

    /**
     * An entry is rejected in three cases: its type is null and the parent is not
     * LIST_DOUBLE_COLUMN; it is one of the listed teaser types with no articleType; or it is a
     * MY_GALA_EMPTY_HEADER. The url parameter is not read. Example: a null-typed child under a
     * LIST_DOUBLE_COLUMN parent passes the first check, skips the switch because its type is null,
     * and returns true.
     */
    protected boolean isGujSectionEntryValid(String url,
                                             final GujSectionEntry itm, RowHelper rowHelperParent) {

        if (itm.type == null &&
                (rowHelperParent == null || rowHelperParent.layoutType != Type.LIST_DOUBLE_COLUMN)) {
            Log.error("SectionAsyncTask - type is null or unknown.");
            return false;
        }

        // The type != null test is needed because a switch on a null enum throws
        // NullPointerException.
        if (itm.articleType == null && itm.type != null) {
            switch (itm.type) {
                case TEXT:
                case BLOG:
                case LARGE:
                case MEDIUM:
                case MEDIUM_RIGHT:
                case STARPORTRAIT:
                case SECTION:
                case SMALL:
                case SMALL_RIGHT:
                case EXTRA_SMALL:
                case EXTRA_SMALL_EVEN:
                case TEASER_RELATED:
                case GALA_LARGE_GALLERY:
                case GALLERY:
                case BRIGITTE_IMG_TOP:
                case BRIGITTE_IMG_TOP_VIDEO:
                case BRIGITTE_RECIPE:
                    Log.error(String.format("SectionAsyncTask - refactorData: unknown articleType for teaser: %s with id: %s.", itm.type, itm.contentId));
                    return false;
            }
        }
        if (itm.type == Type.MY_GALA_EMPTY_HEADER) {
            return false;
        }
        return true;
    }


    protected List<GujSectionEntry> createRow(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> refactoredData, RowHelper rowHelper) {
        return sectionAsyncTask.createRow(refactoredData, rowHelper);
    }

    /**
     * Passes toIndex to the task unchanged.
     */
    protected List<GujSectionEntry> createRow(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> refactoredData, RowHelper rowHelper, int toIndex) {
        return sectionAsyncTask.createRow(refactoredData, rowHelper, toIndex);
    }

    /**
     * Returns false when the helper has no task, instead of throwing.
     */
    protected boolean isHomepage() {
        return sectionAsyncTask != null && sectionAsyncTask.homepage;
    }


    /**
     * The advert row starts empty; all advert data lives in its RowHelper. A TOP row always gets
     * the keyword and is handed to onTopAdRowCreated. MIDDLE and BOTTOM rows get the keyword only
     * when the advert helper does not restrict keywords to the top banner. A null adPos throws
     * NullPointerException at the first switch.
     */
    protected SimpleEntry<RowHelper, List<GujSectionEntry>> createAdRow(AdUnitCode adUnitCode, String adKeyword, AdPosition adPos, SubNavigation subNavKey) {
        List<GujSectionEntry> row = new ArrayList<GujSectionEntry>();
        RowHelper advertHelper;
        Type advertType = null;
        switch (adPos) {
            case TOP:
                advertType = Type.ADVERT;
                break;
            case MIDDLE:
                advertType = Type.ADVERT_MIDDLE;
                break;
            case BOTTOM:
                advertType = Type.ADVERT_BOTTOM;
                break;
        }
        advertHelper = new RowHelper(advertType);
        advertHelper.adPos = adPos;
        switch (adPos) {
            case TOP:
                advertHelper.adUnitCode = adUnitCode;
                advertHelper.adKeyword = adKeyword;
                onTopAdRowCreated(advertHelper, subNavKey);
                break;
            case MIDDLE:
            case BOTTOM:
                advertHelper.adUnitCode = adUnitCode;
                if (!AppContext.getAdvertHelper().sendAdKeywordOnlyForTopBanner()) {
                    advertHelper.adKeyword = adKeyword;
                }
                break;
        }
        return new AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>(advertHelper, row);
    }

    /**
     * Places a parent entry and possibly its children into refactoredData, based on the parent's
     * layout. In the returned transporter, true means the entry was handled, the int is the index
     * at which the caller continues, and the row helper is the one later children should use.
     */
    protected AsyncTaskHelperTransporter handleParentTypeInheritingListItems
            (final RowHelper rowHelper, final RowHelper parentRowHelper,
             final GujSectionEntry parentSectionEntry, final int positionWithinParent,
             final List<SimpleEntry<RowHelper, List<GujSectionEntry>>> refactoredData,
             List<GujSectionEntry> sectionEntries) {


        AsyncTaskHelperTransporter asyncTaskHelperTransporter = new AsyncTaskHelperTransporter(rowHelper);
        switch (rowHelper.layoutType) {
            case LIST:
            case LIST_DOUBLE_COLUMN:
                if (rowHelper.layoutType == Type.LIST_DOUBLE_COLUMN) {
                    // A double-column list at position 0 gets a row holding only the parent. The
                    // returned child helper (double column, inside a video box) is meant for the
                    // following entries, and the position stays at 0.
                    if (positionWithinParent == 0) {
                        createRow(refactoredData, rowHelper.clone()).add(parentSectionEntry);
                        RowHelper childRowHelper = rowHelper.clone();
                        childRowHelper.layoutType = Type.LIST_DOUBLE_COLUMN;
                        childRowHelper.isWithinVideoBox = true;
                        asyncTaskHelperTransporter.setBoolean(true).setInt(positionWithinParent).
                                setParentRowHelper(childRowHelper);
                        break;
                    }
                }
                // LIST, and a double-column list at a later position, get a row with the parent
                // plus the first valid child after it. Example: position 2, six entries, entry 3
                // invalid and entry 4 valid gives the row [parent, entry 4] and continues at 4.
                // With no valid child the index ends at 6, the list size.
                final RowHelper newTeaserListRowHelper1 = rowHelper.clone();
                final List<GujSectionEntry> teaserRow1 = createRow(refactoredData, newTeaserListRowHelper1);
                teaserRow1.add(parentSectionEntry);
                int newPositionWithinParent1 = positionWithinParent;
                boolean firstChildAdded1 = false;

                // ends on the index of the first valid child, or on the list size if there is none
                while (!firstChildAdded1) {
                    newPositionWithinParent1++;
                    if (newPositionWithinParent1 >= sectionEntries.size()) {
                        break;
                    }
                    final GujSectionEntry child = sectionEntries.get(newPositionWithinParent1);
                    if (isGujSectionEntryValid(url, child, rowHelper)) {
                        teaserRow1.add(child);
                        firstChildAdded1 = true;
                    }
                }


                sectionAsyncTask.refactorDataAssignTeaserListItemsOrder(newTeaserListRowHelper1, rowHelper, newPositionWithinParent1, sectionEntries);
                asyncTaskHelperTransporter.setBoolean(true).setInt(newPositionWithinParent1);
                break;
            // A slider takes every remaining entry that passes both validity checks, so the scan
            // always ends at the list size. Example: position 1 with five entries checks 2, 3 and
            // 4 and returns 5.
            case SIX_TEASER_SLIDER:
                final RowHelper newTeaserListRowHelper2 = rowHelper.clone();
                final List<GujSectionEntry> teaserRow2 = createRow(refactoredData, newTeaserListRowHelper2);
                teaserRow2.add(parentSectionEntry);
                int newPositionWithinParent2 = positionWithinParent + 1;
                while (newPositionWithinParent2 < sectionEntries.size()) {
                    final GujSectionEntry child = sectionEntries.get(newPositionWithinParent2);
                    if (isGujSectionEntryValid(sectionAsyncTask.getUrl(), child, rowHelper)
                            && sectionAsyncTask.isGujSectionEntryValidByParentType(rowHelper.layoutType, child.type)) {
                        teaserRow2.add(child);
                    }
                    newPositionWithinParent2++;
                }
                sectionAsyncTask.refactorDataAssignTeaserListItemsOrder(newTeaserListRowHelper2, rowHelper, newPositionWithinParent2, sectionEntries);
                asyncTaskHelperTransporter.setInt(newPositionWithinParent2).setBoolean(true);
                break;
            case BRIGITTE_RECIPE:
            case LIST_LEFT_ALIGNED_OFFSET:
                // A BRIGITTE_RECIPE or LIST_LEFT_ALIGNED parent is left to the caller by returning
                // false.
                if (parentSectionEntry.type == Type.BRIGITTE_RECIPE) {
                    asyncTaskHelperTransporter.setBoolean(false);
                    break;
                }
                if (parentSectionEntry.type == Type.LIST_LEFT_ALIGNED) {
                    asyncTaskHelperTransporter.setBoolean(false);
                    break;
                }
                RowHelper childRowHelper;
                if (rowHelper.layoutType == Type.LIST_LEFT_ALIGNED) {
                    childRowHelper = new RowHelper(getTeaserListLeftAlignedChildType(parentSectionEntry, positionWithinParent));
                    childRowHelper.parentLayoutType = rowHelper.layoutType;
                } else {
                    childRowHelper = new RowHelper(rowHelper.layoutType);
                }
                // The child row inherits the teaser style and keeps the parent's position, and
                // scanning continues at that same position.
                childRowHelper.teaserStyle = rowHelper.teaserStyle;
                childRowHelper.positionWithinParent = positionWithinParent;
                createRow(refactoredData, childRowHelper).add(parentSectionEntry);
                sectionAsyncTask.refactorDataAssignTeaserListItemsOrder(childRowHelper, rowHelper, positionWithinParent, sectionEntries);
                asyncTaskHelperTransporter.setInt(positionWithinParent).setBoolean(true);
                break;
            // Any other layout is reported as not handled, so the caller treats the entry on its
            // own.
            default:
                asyncTaskHelperTransporter.setBoolean(false);
        }
        return asyncTaskHelperTransporter;
    }


    /**
     * This class returns LIST_LEFT_ALIGNED for every position; the switch gives subclasses a place
     * to vary it per position.
     */
    protected GujSectionEntry.Type getTeaserListLeftAlignedChildType(GujSectionEntry section, int pos) {
        switch (pos) {
            case 0:
                return GujSectionEntry.Type.LIST_LEFT_ALIGNED;
            default:
                return GujSectionEntry.Type.LIST_LEFT_ALIGNED;
        }
    }


    /**
     * Returns the list unchanged; the landscape subclass overrides it to regroup rows.
     */
    protected List<SimpleEntry<RowHelper, List<GujSectionEntry>>> postRefactorData(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> refactoredData) {
        return refactoredData;
    }

    protected void onPostRefactoringItem(GujSectionEntry section, RowHelper rowHelper, List<SimpleEntry<RowHelper, List<GujSectionEntry>>> refactoredData) {
    }

    protected void onPreRefactoringItem(GujSectionEntry entry, GujSectionEntry firstEntry) {
    }

    /**
     * By default the top banner goes at index 0.
     */
    protected int getTopBannerInsertPosition(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> refactoredData) {
        return 0;
    }

    protected void onTopAdRowCreated(RowHelper advertRowHelper, SubNavigation subNavKey) {

    }

    /**
     * Returning null means this helper offers no fallback rows after a parsing error.
     */
    protected List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> onParsingError() {
        return null;
    }

    protected void addExtraRows(List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> rows, GujSection result) {

    }

    protected void extraSectionParsing(GujSection result, List<AbstractMap.SimpleEntry<RowHelper, List<GujSectionEntry>>> rows) {

    }

    protected String alterUrl(String url) {
        return url;
    }

    public void setIsMyGala(boolean myGala) {

    }

    /**
     * Mutable result of one handleParentTypeInheritingListItems call, filled through chained
     * setters. Until set, the flag is false, the position is 0 and the parent helper is the one
     * passed to the constructor.
     */
    public class AsyncTaskHelperTransporter {

        int position;
        boolean flag;
        RowHelper parentRowHelper;

        public AsyncTaskHelperTransporter(RowHelper rowHelper) {
            this.parentRowHelper = rowHelper;
        }


        AsyncTaskHelperTransporter setParentRowHelper(RowHelper rowHelper) {
            this.parentRowHelper = rowHelper;
            return this;
        }

        public AsyncTaskHelperTransporter setBoolean(boolean b) {
            this.flag = b;
            return this;
        }

        public AsyncTaskHelperTransporter setInt(int i) {
            this.position = i;
            return this;
        }

        public boolean isTrue() {
            return flag;
        }

        /**
         * Index from which the caller continues scanning entries.
         */
        int getAnInt() {
            return position;
        }

        RowHelper getParentRowHelper() {
            return parentRowHelper;
        }
    }
}
