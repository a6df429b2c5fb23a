/*
 * Customises how a section's JSON is turned into adapter rows for this app. It filters entries by
 * link type and injects rows for a head iframe and a sponsored sub-navigation. It also retypes
 * recipe teasers and the children of left-aligned teaser lists, and appends a divider after the
 * last list item of a box. URL altering, extra rows and button parsing do nothing here, and a
 * parsing error returns null.
 */
package de.qualatra.base.brigitte.tasks;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tasks.SectionAsyncTask;
import de.qualatra.android.generic.tasks.SectionAsyncTaskHelper;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;

import java.util.AbstractMap;
import java.util.List;

public class BrigitteSectionAsyncTaskHelper extends SectionAsyncTaskHelper {

    public BrigitteSectionAsyncTaskHelper(SectionAsyncTask sectionAsyncTask) {
        super(sectionAsyncTask);
    }

    @Override
    protected boolean isGujSectionEntryValid(String entity, GujSectionEntry entry, SectionAdapter.RowHelper rowHelper) {
        if(!AppContext.link().isExternal(entry.linkUrl)) {
            if (entry.articleType == GujSectionEntry.ArticleType.EXTERNAL_LINK) {
                return false;
            }
        }

        return (entry.type != null && AppContext.link().isExternal(entry.linkUrl))
                || super.isGujSectionEntryValid(entity, entry, rowHelper);

    }

    @Override
    protected void extraSectionParsing(GujSection gujSection, List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> rows) {
        // Because of the cast, the head iframe must be a BrigitteSectionEntry at runtime. It gets
        // an IFRAME row requested at 0, and a fresh divider entry gets a DIVIDER row requested at
        // 1.
        if (gujSection.head != null && gujSection.head.iframe != null) {
            BrigitteSectionEntry iframe = (BrigitteSectionEntry) gujSection.head.iframe;
            iframe.type = GujSectionEntry.Type.IFRAME;
            createRow(rows, new SectionAdapter.RowHelper(GujSectionEntry.Type.IFRAME), 0).add(iframe);
            iframe = new BrigitteSectionEntry();
            iframe.type = GujSectionEntry.Type.DIVIDER;
            createRow(rows, new SectionAdapter.RowHelper(GujSectionEntry.Type.DIVIDER), 1).add(iframe);
        }

        // Sub-navigation data is copied into a new ADS_SPECIAL entry, so its headline, labels and
        // sponsors render as a row requested at 0.
        if (gujSection.head != null && gujSection.head.subNavigation != null) {
            BrigitteSectionEntry iframe = new BrigitteSectionEntry();
            iframe.type = GujSectionEntry.Type.ADS_SPECIAL;
            iframe.headline = gujSection.head.subNavigation.headline;
            iframe.adLabels = gujSection.head.subNavigation.adLabels;
            iframe.adSponsors = gujSection.head.subNavigation.adSponsors;
            createRow(rows, new SectionAdapter.RowHelper(GujSectionEntry.Type.ADS_SPECIAL), 0).add(iframe);
        }
    }

    @Override
    protected void onPreRefactoringItem(GujSectionEntry item, GujSectionEntry parent) {
        if (item.type == GujSectionEntry.Type.BRIGITTE_RECIPE && !sectionAsyncTask.isSearchPage()) {
            item.type = GujSectionEntry.Type.BRIGITTE_IMG_TOP;
        }

        super.onPreRefactoringItem(item, parent);
    }

    @Override
    protected GujSectionEntry.Type getTeaserListLeftAlignedChildType(GujSectionEntry item, int pos) {
        if (pos == 0) {
            switch (item.articleType) {
                case VIDEO:
                    return GujSectionEntry.Type.BRIGITTE_IMG_TOP_VIDEO;

                case PHOTO_SHOW:
                    return GujSectionEntry.Type.GALLERY;

                default:
                    return GujSectionEntry.Type.BRIGITTE_IMG_TOP;

            }
        } else {
            return GujSectionEntry.Type.LIST_LEFT_ALIGNED_ITEM;
        }
    }

    @Override
    protected void addExtraRows(List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> itemsMap, GujSection section) {
    }

    @Override
    protected void onPostRefactoringItem(GujSectionEntry item, SectionAdapter.RowHelper rowHelper, List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> itemsMap) {
        if ((item.type == GujSectionEntry.Type.LIST_LEFT_ALIGNED_ITEM || item.type == GujSectionEntry.Type.BRIGITTE_RANKING_LIST)
                && rowHelper != null && rowHelper.isLastWithinBox) {
            createRow(itemsMap, new SectionAdapter.RowHelper(GujSectionEntry.Type.DIVIDER));
        }
    }

    @Override
    protected String alterUrl(String url) {
        return url;
    }

    @Override
    protected void parseButton(GujSectionEntry sectionEntry, SectionAdapter.RowHelper rowHelper, List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> itemsMap) {

    }

    @Override
    protected List<AbstractMap.SimpleEntry<SectionAdapter.RowHelper, List<GujSectionEntry>>> onParsingError() {
        // do nothing
        return null;
    }
}
