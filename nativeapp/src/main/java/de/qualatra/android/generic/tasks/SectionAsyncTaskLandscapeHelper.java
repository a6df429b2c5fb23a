/*
 * Regroups already built portrait rows for landscape display, but only when refactorLandscapeData
 * is set; otherwise postRefactorData returns the same list. Regrouping writes into a new list, and
 * the abstract handleLandscapeTeasers decides what to do at each index. groupTeasers collects a
 * run of consecutive groupable teaser rows and hands it to the abstract createGroupedTeasers, and
 * createTripleTeaserRow merges up to three of those rows into one SMALL_TRIPLE row. Handlers
 * return the last index they consumed, and the loop then moves one past it.
 */
package de.qualatra.android.generic.tasks;

import de.qualatra.android.generic.adapters.SectionAdapter.RowHelper;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.GujSectionEntry.Type;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

public abstract class SectionAsyncTaskLandscapeHelper extends SectionAsyncTaskHelper {

    public SectionAsyncTaskLandscapeHelper(SectionAsyncTask sectionAsyncTask) {
        super(sectionAsyncTask);
    }

    protected boolean canRefactorDataForLandscape() {
        return refactorLandscapeData;
    }


    @Override
    protected List<SimpleEntry<RowHelper, List<GujSectionEntry>>> postRefactorData(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> refactoredData) {
        if (!canRefactorDataForLandscape()) {
            return refactoredData;
        }
        List<SimpleEntry<RowHelper, List<GujSectionEntry>>> ret = new ArrayList<SimpleEntry<RowHelper, List<GujSectionEntry>>>(refactoredData.size() * 2);
        // Computed once from the portrait rows so groupTeasers can tell whether a run begins at
        // the first content row.
        final int firstContentIndex = getFirstContentTeaserIndex(refactoredData);
        for (int i = 0; i < refactoredData.size(); i++) {
            // The handler returns the last portrait index it used; the loop's increment then moves
            // to the next unused row.
            i = handleLandscapeTeasers(refactoredData, ret, i, firstContentIndex);
        }
        return ret;
    }

    /**
     * Returns the index of the first row holding teaser content
     * (article or photo content), or 0 if there is none.
     *
     * @param portraitRows
     */
    protected int getFirstContentTeaserIndex(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> portraitRows) {
        // Returns 0 both when there is no content row and when the first row is content.
        int ret = 0;
        for (int i = 0; i < portraitRows.size(); i++) {
            if (isContentHolder(portraitRows.get(i).getKey())) {
                ret = i;
                break;
            }
        }
        return ret;
    }


    /**
     * Collects consecutive groupable rows starting at position and returns the index of the last
     * one taken. Example: rows 3 and 4 groupable and row 5 not, starting at 3, adds rows 3 and 4
     * and returns 4. The portrait rows are added to rows unchanged before the subclass builds its
     * grouped rows from them.
     */
    protected int groupTeasers(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> portraitRows, List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows, int position, int firstContentIndex) {
        List<SimpleEntry<RowHelper, List<GujSectionEntry>>> groupedTeasers = new ArrayList<SimpleEntry<RowHelper, List<GujSectionEntry>>>();

        final int startPosition = position;

        while(position < portraitRows.size()
                && isGroupableTeaser(portraitRows.get(position).getKey())) {
            groupedTeasers.add(portraitRows.get(position));
            position++;
        }
        position--; // we "falsely" iterated one more time incorporating a rowhelper that breaks... so decrease once
        rows.addAll(groupedTeasers);

        // let the subclass build the grouped rows
        createGroupedTeasers(rows, groupedTeasers, startPosition == firstContentIndex);
        return position;
    }

    protected abstract void createGroupedTeasers(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows, List<SimpleEntry<RowHelper, List<GujSectionEntry>>> groupedTeasers, boolean firstContentTeaser);

    /**
     * Builds one SMALL_TRIPLE row from the first entry of rows i, i+1 and i+2, skipping any past
     * the end. Its helper is a clone of row i's helper with the orientation set. Example: five
     * grouped rows with i=3 give a row with two entries.
     */
    protected void createTripleTeaserRow(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows, List<SimpleEntry<RowHelper, List<GujSectionEntry>>> groupedTeasersNew, int i, RowHelper.OrientationRestriction orientation) {
        RowHelper newTeasersRowHelper = groupedTeasersNew.get(i).getKey().clone();
        newTeasersRowHelper.orientation = orientation;
        newTeasersRowHelper.layoutType = Type.SMALL_TRIPLE;
        final List<GujSectionEntry> teasersRow = createRow(rows, newTeasersRowHelper);
        teasersRow.add(groupedTeasersNew.get(i).getValue().get(0));
        if (i + 1 < groupedTeasersNew.size()) {
            teasersRow.add(groupedTeasersNew.get(i + 1).getValue().get(0));
        }
        if (i + 2 < groupedTeasersNew.size()) {
            teasersRow.add(groupedTeasersNew.get(i + 2).getValue().get(0));
        }
    }

    /**
     * BLOG and VIDEO count as content in isContentHolder but are not groupable here, so they end a
     * run.
     */
    protected boolean isGroupableTeaser(RowHelper rowHelper) {
        switch (rowHelper.layoutType) {
            case LARGE:
            case MEDIUM:
            case MEDIUM_RIGHT:
            case SECTION:
            case SMALL:
            case SMALL_RIGHT:
            case EXTRA_SMALL:
            case EXTRA_SMALL_EVEN:
            case TEASER_RELATED:
            case GALA_LARGE_GALLERY:
            case TEXT:
                return true;
        }
        return false;
    }

    protected boolean isContentHolder(RowHelper rowHelper) {
        switch (rowHelper.layoutType) {
            case LARGE:
            case MEDIUM:
            case MEDIUM_RIGHT:
            case SECTION:
            case SMALL:
            case SMALL_RIGHT:
            case EXTRA_SMALL:
            case EXTRA_SMALL_EVEN:
            case TEASER_RELATED:
            case GALA_LARGE_GALLERY:
            case TEXT:
            case BLOG:
            case VIDEO:
                return true;
        }
        return false;
    }

    protected abstract int handleLandscapeTeasers(List<SimpleEntry<RowHelper, List<GujSectionEntry>>> portraitRows, List<SimpleEntry<RowHelper, List<GujSectionEntry>>> rows, int i, int firstContentIndex);
}
