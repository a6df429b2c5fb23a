package de.qualatra.android.generic.adapters;

import android.widget.ImageView;

import de.qualatra.android.generic.model.GujMenuItem;

public class MenuAdapterHolderHelper {

    /**
     * visibleImage may be null; any unused image is already hidden.
     */
    public void handleIcon(ImageView visibleImage, GujMenuItem menuItem) {
        // does nothing by default; subclasses show the icon
    }
}
