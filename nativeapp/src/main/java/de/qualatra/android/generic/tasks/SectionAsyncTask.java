/*
 * Parses a section's JSON response into a flat list of rows, each pairing a RowHelper layout
 * descriptor with the entries that row displays. extendedPostDoInBackground deserializes the bytes
 * into a GujSection, passes it through overridable hooks and the mod config, then refactorData
 * walks the nested entry tree recursively to emit headline rows, one row per teaser, and ad rows
 * for middle adverts. The helper from the app factory takes part at each step: it rewrites the
 * URL, retypes and validates entries, consumes list items, adds extra rows, refines the result and
 * builds ad rows. Top banner, explanatory text and bottom ad rows are then placed according to
 * page and the chained flags, which are read during parsing.
 */
package de.qualatra.android.generic.tasks;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import de.qualatra.android.generic.adapters.SectionAdapter.RowHelper;
import de.qualatra.android.generic.advert.SternAdvert.AdPosition;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.AdIdsContainer.AdUnitCode;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.GujSectionEntry.Type;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;
import de.qualatra.android.generic.tasks.SectionAsyncTaskHelper.AsyncTaskHelperTransporter;
import de.velbefen.android.generic.tasks.AbstractAsyncTaskInterface;
import de.velbefen.android.generic.tasks.HttpAsyncTaskConfiguration.Builder;
import de.velbefen.android.generic.util.Log;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

/**
 * HttpAsyncTask per Section
 */

public class SectionAsyncTask extends
        AbstractGujHttpAsyncTask<List<SimpleEntry<RowHelper, List<GujSectionEntry>>>> {

    /**
     * Section headline taken from the mod config after a successful parse; it stays null until
     * then and is not set when parsing throws.
     */
    protected String title = null;

    /**
     * Together with a non-null top ad unit code, decides whether a top banner row is inserted on
     * page 0.
     */
    private boolean isTopAdAllowed;

    /**
     * Bottom ads also need page > 0 or pagination switched off.
     */
    private boolean isBottomAdAllowed;

    /**
     * Shown as an EXPLANATION row on page 0 only, and only when non-empty.
     */
    private String explanatoryText = null;

    /**
     * Page 0 is the first page: only it gets the top banner and explanation rows.
     */
    private int page;

    /**
     * Only affects the cache period chosen in the constructor.
     */
    protected boolean homepage;

    /**
     * Only stored here and read back through isInvalid().
     */
    private boolean isInvalid;

    private boolean isPaginationUsed = false;

    private boolean isSearchPage;

    /**
     * Field initializers run before the constructor body, so the helper already exists when the
     * constructor calls alterUrl; it receives this instance before the constructor's assignments
     * have run.
     */
    private final SectionAsyncTaskHelper sectionAsyncTaskHelper = AppContext.factory().getSectionAsyncTaskHelper(this);

    /**
     * Constructor.
     * 
     * @param url the url
     * @param cacheable is cacheable
     * @param mInterface the interface
     * @param homepage is homepage
     * @param showProgressBar show progressbar
     * @param refactorLandscapeData refactor landscape layout data
     */
    public SectionAsyncTask(String url, boolean cacheable, AbstractAsyncTaskInterface mInterface,
            boolean homepage, boolean showProgressBar, boolean refactorLandscapeData) {
        // The task requests the helper's altered URL, while onUrlSet and the debug log below
        // receive the URL as passed in.
        setUrl(sectionAsyncTaskHelper.alterUrl(url));
        sectionAsyncTaskHelper.onUrlSet(url);
        sectionAsyncTaskHelper.setRefactorLandscapeData(refactorLandscapeData);

        this.homepage = homepage;
        Log.debug("open section: " + url);

        final Builder builder = AppContext.createDefaultHttpAsyncTaskConfigurationBuilder();
        // Clearing the cache on the builder makes this task's configuration carry no cache when
        // the caller asks for fresh data.
        if (!cacheable) {
            builder.setCache(null);
        }
        // Periods are in milliseconds: 60,000 (one minute) for the homepage, 180,000 (three
        // minutes) otherwise.
        builder.setCachePeriod(this.homepage ? (1 * 60 * 1000) : (3 * 60 * 1000));
        httpAsyncTaskConfiguration = builder.build();

        this.mInterface = mInterface;
        if (showProgressBar) {
            setShowProgressBar();
        }
    }

    /**
     * Each setter returns this so calls can be chained after the constructor.
     */
    public SectionAsyncTask setIsTopAdAllowed(boolean isTopAdAllowed) {
        this.isTopAdAllowed = isTopAdAllowed;
        return this;
    }

    public SectionAsyncTask setIsBottomAdAllowed(boolean isBottomAdAllowed) {
        this.isBottomAdAllowed = isBottomAdAllowed;
        return this;
    }

    public SectionAsyncTask setIsPaginationUsed(boolean isPaginationUsed) {
        this.isPaginationUsed = isPaginationUsed;
        return this;
    }

    /**
     * Not stored on the task; the flag lives in the helper.
     */
    public SectionAsyncTask setIsMyGala(boolean isMyGala) {
        sectionAsyncTaskHelper.setIsMyGala(isMyGala);
        return this;
    }

    public SectionAsyncTask setPage(int page) {
        this.page = page;
        return this;
    }

    public SectionAsyncTask setExplanatoryText(String explanation) {
        this.explanatoryText = explanation;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hook for subclasses, called right after deserialization and before the mod config's
     * postParseSection.
     */
    public void onRawSectionParsed(GujSection gujSection) {
        // do nothing
    }

    /**
     * Hook called after rows have been refined and before the helper's extraSectionParsing.
     */
    public void onTrackingInfoParsed(GujSection gujSection) {
        // do nothing
    }

    /**
     * Last hook, called after the title is set and just before the rows are returned.
     */
    public void postSectionParsed(GujSection gujSection) {
        // do nothing
    }

    @Override
    protected List<SimpleEntry<RowHelper, List<GujSectionEntry>>> extendedPostDoInBackground(byte[] response) {
        try {

            final ObjectMapper mapper = AppContext.getJacksonObjectMapper();
            final TypeFactory typeFactory = mapper.getTypeFactory();

            // The entry class comes from the factory, so the generic type GujSection<entryClass>
            // is built at runtime for Jackson to create the right entry subclass.
            final GujSection gujSection = (GujSection) mapper.readValue(response,
                    typeFactory.constructParametricType(GujSection.class, AppContext.factory()
                            .getSectionEntryClass()));

            onRawSectionParsed(gujSection);
            AppContext.modConfig().postParseSection(gujSection);

            final List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows = new ArrayList<SimpleEntry<RowHelper, List<GujSectionEntry>>>();

            final String adKeywords = gujSection.adKeywords;

            // Top-level call with no parent row; the returned row helper is not needed at this
            // level.
            refactorData(rows, gujSection.entries, null, adKeywords, gujSection.adIdsContainer);
            sectionAsyncTaskHelper.addExtraRows(rows, gujSection);

            // refinement
            final List<SimpleEntry<RowHelper, List<GujSectionEntry>>> refactoredRows = sectionAsyncTaskHelper
                    .postRefactorData(rows);

            // From here on only the helper's refined list is used; the original rows list is not
            // touched again.
            onTrackingInfoParsed(gujSection);
            sectionAsyncTaskHelper.extraSectionParsing(gujSection, refactoredRows);

            if (this.page == 0) {
                // The explanation goes in first and the top banner is inserted at the same index,
                // pushing the explanation down one, so the final order is banner then explanation;
                // e.g. with posTopBanner 2, banner lands at 2 and explanation at 3.
                final int posTopBanner = sectionAsyncTaskHelper.getTopBannerInsertPosition(refactoredRows);
                addRecoExplanatoryText(refactoredRows, posTopBanner);
                // adIdsContainer is dereferenced directly; if it is absent the resulting exception
                // is caught below and the helper's error result is returned.
                final AdUnitCode topAdUnitCode = gujSection.adIdsContainer.top;
                if (topAdUnitCode != null) {
                    // isSponsored runs whenever a top ad unit exists, even if the top banner
                    // itself is not allowed.
                    if (gujSection.head != null && gujSection.head.subNavigation != null) {
                        isSponsored(gujSection.head.subNavigation);
                    }
                    if (isTopAdAllowed) {
                        refactoredRows
                                .add(posTopBanner,
                                        createAdRow(topAdUnitCode, adKeywords,
                                                AdPosition.TOP,
                                                gujSection.head != null ? gujSection.head.subNavigation : null));
                    }
                }
            }

            // Example: with pagination used, page 0 gets no bottom ad and page 1 gets one appended
            // as the last row; without pagination every page qualifies.
            if ((this.page > 0 || !isPaginationUsed) && isBottomAdAllowed) {
                final AdUnitCode bottomAdUnitCode = gujSection.adIdsContainer.bottom;
                if (bottomAdUnitCode != null) {
                    refactoredRows.add(createAdRow(bottomAdUnitCode, adKeywords,
                            AdPosition.BOTTOM));
                }
            }

            this.title = AppContext.modConfig().getSectionHeadline(gujSection);

            postSectionParsed(gujSection);

            return refactoredRows;
        } catch (Exception e) {
            Log.error("Exception while parsing json", e);
            return sectionAsyncTaskHelper.onParsingError();
        }
    }

    /**
     * Walks one level of entries, appending rows to the shared list and recursing into children
     * with the current row helper as their parent. It returns the last row helper assigned at this
     * level, or null if none was, and the caller uses that for button and post-processing hooks.
     */
    private RowHelper refactorData(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows,
            List<GujSectionEntry> entries, RowHelper parent, String keywords, AdIdsContainer adIdsContainer) {
        List<GujSectionEntry> entriesOfRow = null;
        RowHelper rowHelper = null;
        RowHelper precedingLastRowHelper = parent;
        GujSectionEntry lastSectionEntry = null;
        // The loop index may be moved forward by the helper below, so entries can be consumed in
        // groups.
        for (int i = 0; i < entries.size(); i++) {
            final GujSectionEntry entry = entries.get(i);

            Log.debug("SectionAsyncTask - type: " + entry.type + ", headline: "
                    + entry.headline);

            // change entry type if needed
            sectionAsyncTaskHelper.onPreRefactoringItem(entry, lastSectionEntry);
            // onPreRefactoringItem may have changed entry.type, so every type check below uses the
            // refined type.
            Log.debug("SectionAsyncTask - refined type: " + entry.type);

            // Invalid entries are skipped without updating lastSectionEntry, so the next entry
            // still sees the last valid one as its predecessor.
            if (!sectionAsyncTaskHelper.isGujSectionEntryValid(url, entry, precedingLastRowHelper)) {
                Log.error("SectionAsyncTask - section entry is not valid.");
                continue;
            }

            // custom skipping of entries
            if (entry.type != Type.ADVERT_MIDDLE) {
                // When the helper claims the entry, the loop resumes after the index it returns
                // (the for-increment adds one), and the parent may be swapped for the rest of this
                // level.
                if (precedingLastRowHelper != null) {
                    final AsyncTaskHelperTransporter transporter = sectionAsyncTaskHelper
                            .handleParentTypeInheritingListItems(precedingLastRowHelper,
                                    rowHelper, entry, i, rows, entries);

                    if (transporter.isTrue()) {
                        i = transporter.getAnInt();
                        precedingLastRowHelper = transporter.getParentRowHelper();
                        lastSectionEntry = entry;
                        continue;
                    }
                }
            } else {
                // A middle advert becomes its own ad row built from the entry's middle unit code;
                // its children are never processed.
                final AdUnitCode middleAdUnitCode = entry.middle;
                rows.add(createAdRow(middleAdUnitCode, keywords, AdPosition.MIDDLE));
                Log.debug("SectionAsyncTask - ad created.");
                lastSectionEntry = entry;
                continue;
                // Warning!
                // break does NOT work here.
            }

            // add row with headline
            // if parent is not a box itself or otherwise handled
            switch (entry.type) {
                // List-like boxes add an optional headline row holding the box entry itself, then
                // create a row helper without a row, which becomes the parent passed to the box's
                // children.
                case LIST:
                case LIST_BLOGS:
                case LIST_DOUBLE_COLUMN:
                case LIST_LEFT_ALIGNED:
                case VIDEO:
                case BRIGITTE_RANKING_LIST:
                    if (!TextUtils.isEmpty(entry.headline)) {
                        // Row for Headline
                        final RowHelper headlineRowHelper = new RowHelper(
                                Type.SUBSECTION_HEADLINE);
                        headlineRowHelper.teaserStyle = entry.classNameTeaserType;
                        if (entry.type == Type.LIST_DOUBLE_COLUMN) {
                            // Marks the headline so it can be laid out for the two-column list
                            // below it.
                            headlineRowHelper.doubleColumn = true;
                        }
                        final List<GujSectionEntry> entriesOfHeadline = createRow(
                                rows, headlineRowHelper);
                        entriesOfHeadline.add(entry);
                    }

                    rowHelper = new RowHelper(entry.type);
                    rowHelper.teaserStyle = entry.classNameTeaserType;
                    if (!TextUtils.isEmpty(entry.getHeadline())) {
                        rowHelper.hasHeadline = true;
                    }
                    break;
                // Same pattern as the lists above, with a headline type specific to horizontally
                // scrolled lists.
                case HORIZONTALLY_SCROLLED_TEASER_LIST:
                    if (!TextUtils.isEmpty(entry.headline)) {
                        final List<GujSectionEntry> entriesOfHeadline = createRow(
                                rows,
                                new RowHelper(
                                        Type.HORIZONTALLY_SCROLLED_TEASER_LIST_HEADLINE));
                        entriesOfHeadline.add(entry);
                    }

                    // Row for HorizontallyScrolledTeaserList
                    rowHelper = new RowHelper(entry.type);
                    rowHelper.teaserStyle = entry.classNameTeaserType;
                    if (!TextUtils.isEmpty(entry.getHeadline())) {
                        rowHelper.hasHeadline = true;
                    }
                    break;
                default:
                    break;
            }

            switch (entry.type) {
                case VIDEO_INNER: {
                    // Video teasers inside a box carry the section's interstitial unit from the
                    // container.
                    entry.interstitial = adIdsContainer.interstitial;
                    break;
                }
                default:
                    break;
            }

            switch (entry.type) {
                case LARGE:

                    // A large teaser under a VIDEO parent breaks out with no row and leaves
                    // rowHelper unchanged; any other large teaser falls through and gets a row
                    // like the types below.
                    if (precedingLastRowHelper != null && precedingLastRowHelper.layoutType == Type.VIDEO) {
                        // a large teaser within a video box gets no row of its own
                        break;
                    }

                case VIDEO_INNER:
                case GALA_LARGE_GALLERY:
                case MEDIUM:
                case MEDIUM_RIGHT:
                case SMALL:
                case SMALL_RIGHT:
                case EXTRA_SMALL:
                case EXTRA_SMALL_EVEN:
                case TEXT:
                case MY_GALA_EMPTY_HEADER:
                case STARPORTRAIT:
                case BLOG:
                case GALLERY:
                case SECTION:

                case BRIGITTE_IMG_TOP:
                case BRIGITTE_IMG_TOP_VIDEO:
                case BRIGITTE_RECIPE:

                case TEASER_CAMPAIGN:
                case TEASER_RELATED:

                case IFRAME:
                case WIDGET_HTML:
                    // right now:
                    // assumption: all "children" of a box also inherit the type(design) of this parent box to their teasers.

                    // each teaser within a box (except for the header) has its own row
                    rowHelper = new RowHelper(entry.type);

                    // inherit parental teaserStyle if exists
                    if (precedingLastRowHelper != null) {
                        rowHelper.teaserStyle = precedingLastRowHelper.teaserStyle;
                        // Index of the entry within its parent's child list, set only for entries
                        // that have a parent.
                        rowHelper.positionWithinParent = i;
                    }

                    // add teaser as entry to row with new type
                    entriesOfRow = createRow(rows, rowHelper);
                    entriesOfRow.add(entry);
                    break;

                case PAGE_HEADER: {
                    // Page headers get a row without inheriting any parent style.
                    rowHelper = new RowHelper(entry.type);
                    entriesOfRow = createRow(rows, rowHelper);
                    entriesOfRow.add(entry);
                    break;
                }
                default:
                    break;
            }

            if (precedingLastRowHelper != null) {
                // Children of plain list boxes get first/last flags; rowHelper may still be the
                // previous entry's helper if this entry created none.
                switch (precedingLastRowHelper.layoutType) {
                    case LIST_LEFT_ALIGNED:
                    case LIST_BLOGS:
                    case LIST:
                        refactorDataAssignTeaserListItemsOrder(rowHelper, precedingLastRowHelper, i, entries);
                        break;
                    default:
                        break;
                }
            }

            // recursively call refactorData if the entry has children
            if (entry.entries != null) {
                Log.debug("SectionAsyncTask - teaserList has children, count: " + entry.entries.size());

                List<GujSectionEntry> middleAdsEntries = new ArrayList<GujSectionEntry>();
                switch (entry.type) {
                    case LIST_DOUBLE_COLUMN: {
                        // remove ads
                        for (int j = 0; j < entry.entries.size(); j++) {
                            if (entry.entries.get(j).type == Type.ADVERT_MIDDLE) {
                                middleAdsEntries.add(entry.entries.get(j));
                                // Decrementing j after removal keeps the following child from
                                // being skipped; e.g. [A, AD, B] removes AD at 1, j returns to 1
                                // and B is checked.
                                entry.entries.remove(j--);
                            }
                        }

                        // Applied after ads are removed, e.g. five teasers become four, so the
                        // two-column rows pair up evenly when the mod config asks for it.
                        if (AppContext.modConfig().filterOddTeasersForDoubleColumn() && (entry.entries.size() % 2) == 1) {
                            // remove last entry because we can't have a odd number of items in a double column list
                            entry.entries.remove(entry.entries.size() - 1);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // rowHelper becomes the last helper created among the children, or null if they
                // created none, and that value goes to the hooks below.
                rowHelper = refactorData(rows, entry.entries, rowHelper, keywords, adIdsContainer);
                if (middleAdsEntries.size() > 0) {
                    // the removed middle ads get their own rows after the list, without a parent
                    refactorData(rows, middleAdsEntries, null, keywords, adIdsContainer);
                }
            }

            // custom extra actions on parsed entry
            sectionAsyncTaskHelper.parseButton(entry, rowHelper, rows);
            // Runs after children were processed, so rows appended here follow the box's children.
            sectionAsyncTaskHelper.onPostRefactoringItem(entry, rowHelper, rows);

            // specify previous section entry to be used in the next iteration
            lastSectionEntry = entry;
        }
        return rowHelper;
    }

    /**
     * Only horizontally scrolled teaser lists are rejected, and only under a middle-advert parent;
     * every other type is accepted.
     */
    boolean isGujSectionEntryValidByParentType(Type type, Type parentType) {
        switch (type) {
            case HORIZONTALLY_SCROLLED_TEASER_LIST:
                return parentType != Type.ADVERT_MIDDLE;
            default:
                return true;
        }
    }

    /**
     * Sets box position flags on a child's row helper; nothing happens when no helper exists.
     * Example: three children of a list with a headline: index 0 gets isFirstWithinBox and
     * isFirstWithinBoxWithHeadline, index 2 gets isLastWithinBox, and all three get
     * isWithinBoxWithHeadline.
     */
    void refactorDataAssignTeaserListItemsOrder(RowHelper rowHelper,
            RowHelper parentRowHelper, int i, List<GujSectionEntry> entries) {
        if (rowHelper != null) {
            rowHelper.isWithinBoxWithHeadline = parentRowHelper.hasHeadline;

            // mark the first or last entry in the outer list
            final boolean isFirstItem = i == 0;
            if (isFirstItem) {
                rowHelper.isFirstWithinBox = true;

                if (parentRowHelper.hasHeadline) {
                    rowHelper.isFirstWithinBoxWithHeadline = true;
                }
            }
            // mark the most bottom item in the outer list
            if (i + 1 == entries.size()) {
                rowHelper.isLastWithinBox = true;
            }
        }
    }

    List<GujSectionEntry> createRow(
            List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows, RowHelper rowHelper) {
        // -1 means append at the end.
        return createRow(rows, rowHelper, -1);
    }

    /**
     * Creates an empty row, appends it or inserts it at index, and returns its live entry list for
     * the caller to fill.
     */
    List<GujSectionEntry> createRow(
            List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows,
            RowHelper rowHelper,
            int index) {
        final List<GujSectionEntry> entriesOfRow = new ArrayList<GujSectionEntry>();
        SimpleEntry<RowHelper, List<GujSectionEntry>> simpleEntry = new SimpleEntry<RowHelper, List<GujSectionEntry>>(
                rowHelper, entriesOfRow);
        if (index == -1) {
            rows.add(simpleEntry);
        } else {
            rows.add(index, simpleEntry);
        }
        return entriesOfRow;
    }

    private SimpleEntry<RowHelper, List<GujSectionEntry>> createAdRow(AdUnitCode adUnitCode,
            String keywords, AdPosition adPosition) {
        return createAdRow(adUnitCode, keywords, adPosition, null);
    }

    private SimpleEntry<RowHelper, List<GujSectionEntry>> createAdRow(AdUnitCode adUnitCode,
            String keywords, AdPosition adPosition, SubNavigation subNavigation) {
        // Ad row construction is left entirely to the helper; the three-argument form passes no
        // subnavigation.
        return sectionAsyncTaskHelper.createAdRow(adUnitCode, keywords, adPosition, subNavigation);
    }

    /**
     * Marks this section as invalid.
     * 
     * @param isInvalid true if this section shall be marked as invalid
     */
    public void setIsInvalid(boolean isInvalid) {
        this.isInvalid = isInvalid;
    }

    /**
     * Indicates whether this object is marked as invalid.
     * 
     * @return true if this section is marked as invalid
     */
    protected boolean isInvalid() {
        // Protected getter, so only subclasses and this package can read the flag.
        return isInvalid;
    }

    public SectionAsyncTask setIsSearchPage(boolean isSearchPage) {
        this.isSearchPage = isSearchPage;
        return this;
    }

    public boolean isSearchPage() {
        return isSearchPage;
    }

    private void addRecoExplanatoryText(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows, int index) {
        // Null or empty text adds no row; otherwise a synthetic EXPLANATION entry holding the text
        // is inserted at index.
        if (!TextUtils.isEmpty(explanatoryText)) {
            RowHelper rowHelper = new RowHelper(Type.EXPLANATION);
            GujSectionEntry explanatoryTextEntry = new GujSectionEntry(Type.EXPLANATION);
            explanatoryTextEntry.headline = explanatoryText;
            createRow(rows, rowHelper, index).add(explanatoryTextEntry);
        }
    }

    /**
     * Called with the head's subnavigation when a top ad unit exists; does nothing here, so
     * subclasses can react.
     */
    public void isSponsored(SubNavigation subNavigation) {
        // stub
    }
}
