/*
 * Medium row for bookmarked entries. assignImage is routed to a BookmarkRowHolderHelper, which
 * loads from the cache, the bookmark database or the stored URL.
 */
package de.qualatra.android.generic.adapters.sectionHolders.bookmarks;

import android.graphics.Point;
import android.view.View;

import de.qualatra.android.generic.adapters.sectionHolders.RowHolderMedium;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class RowHolderBookmark extends RowHolderMedium {

    private final BookmarkRowHolderHelper helper;

    public RowHolderBookmark(View root) {
        super(root);
        // The helper keeps this holder so it can call handleNoImages when no image is found.
        this.helper = new BookmarkRowHolderHelper(this);
    }

    @Override
    public void assignImage(GlideRequests glideRequests, PresetSizeImageView image, GujSectionEntry entry, Point size) {
        helper.assignImage(image, entry, size, glideRequests);
    }
}
