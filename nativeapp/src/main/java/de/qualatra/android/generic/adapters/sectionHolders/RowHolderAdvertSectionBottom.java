package de.qualatra.android.generic.adapters.sectionHolders;

import android.view.View;

/**
 * An extension of the advert abstract row holder class. The subclass definition is necessary since extending
 * the same row holder class must yield distinct view types.
 */
public class RowHolderAdvertSectionBottom extends RowHolderAdvert {

    /**
     * Behaves exactly like RowHolderAdvert; it adds no state or behaviour of its own.
     */
    public RowHolderAdvertSectionBottom(View root) {
        super(root);
    }

}
