/*
 * Two-column section row for bookmarks: image loading goes through the bookmark helper, and after
 * the normal bind both column titles are hidden.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.adapters.sectionHolders.bookmarks.BookmarkRowHolderHelper;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;

public class BookmarkDoubleHolder extends DoubleColumnHolder {

    /**
     * The helper is built with this holder so it can load images on its behalf.
     */
    private final BookmarkRowHolderHelper helper = new BookmarkRowHolderHelper(this);

    public BookmarkDoubleHolder(View root) {
        super(root);
    }

    @Override
    public void assignImage(GlideRequests imageManager, PresetSizeImageView imageView, GujSectionEntry model, Point imageSize) {
        // All image loading for this row is routed through the bookmark helper, using the same
        // image size.
        helper.assignImage(imageView, model, imageSize, imageManager);
    }

    @Override
    public void bindData(Activity activity, GlideRequests imageManager, List<GujSectionEntry> elements, SectionAdapter.RowHelper position, SectionAdapter.OnSectionItemClickListener onSectionItemClickListener, int listPosition) {
        super.bindData(activity, imageManager, elements, position, onSectionItemClickListener, listPosition);

        // Hiding runs after super.bindData, so it overrides whatever visibility the base bind gave
        // the titles.
        leftTitle.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
    }
}
