/*
 * Reuses the generic section item-click handling unchanged and only makes it create
 * BrigitteSectionEntry objects wherever it needs a new section item.
 */
package de.qualatra.base.brigitte;

import android.content.Context;

import de.qualatra.android.generic.SectionFragmentOnItemClickListener;
import de.qualatra.android.generic.SectionFragmentOnItemClickListenerInterface;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.base.brigitte.model.BrigitteSectionEntry;

public class BrigitteSectionFragmentOnItemClickListener extends SectionFragmentOnItemClickListener<GujSectionEntry> {

    /**
     * All parameters go straight to the generic listener, which keeps them.
     */
    public BrigitteSectionFragmentOnItemClickListener(
            SectionAdapter sectionAdapter,
            SectionFragmentOnItemClickListenerInterface fragmentInterface,
            UiComponentContext uiComponentContext,
            GujMenuItem menuItem,
            Context context) {
        super(sectionAdapter, fragmentInterface, uiComponentContext, menuItem, context);
    }

    @Override
    protected GujSectionEntry createNewSectionItem() {
        // Returned as a GujSectionEntry, so base code that fills it sees no difference, but the
        // instance has the app's own entry type.
        return new BrigitteSectionEntry();
    }
}
