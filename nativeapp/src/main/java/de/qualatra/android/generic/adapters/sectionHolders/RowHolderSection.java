/*
 * Medium row variant whose no-image handler removes the image view from the layout with View.GONE,
 * so the row takes no space for it.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.view.View;

import de.qualatra.android.generic.context.GlideRequests;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class RowHolderSection extends RowHolderMedium {

    public RowHolderSection(View root) {
        super(root);
    }

    @Override
    public void handleNoImages(PresetSizeImageView image, GlideRequests glideRequests) {
        image.setVisibility(View.GONE);
    }
}
