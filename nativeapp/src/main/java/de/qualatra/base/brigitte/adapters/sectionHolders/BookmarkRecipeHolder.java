/*
 * Recipe section row for bookmarks that differs from RecipeHolder only in loading its images
 * through the bookmark helper.
 */
package de.qualatra.base.brigitte.adapters.sectionHolders;

import android.graphics.Point;
import android.view.View;

import de.qualatra.android.generic.adapters.sectionHolders.bookmarks.BookmarkRowHolderHelper;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class BookmarkRecipeHolder extends RecipeHolder  {

    /**
     * The helper is created per holder and receives this holder.
     */
    private final BookmarkRowHolderHelper helper = new BookmarkRowHolderHelper(this);

    public BookmarkRecipeHolder(View root) {
        super(root);
    }

    @Override
    public void assignImage(GlideRequests imageManager, PresetSizeImageView imageView, GujSectionEntry model, Point imageSize) {
        // Delegates with the arguments reordered to the helper's parameter order.
        helper.assignImage(imageView, model, imageSize, imageManager);
    }
}
