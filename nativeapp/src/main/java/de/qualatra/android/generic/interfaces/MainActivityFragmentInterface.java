/*
 * Lets the main activity give a hosted fragment its menu item and read it back. It also passes
 * orientation and back events to the fragment, asks whether the fragment is a section, and reaches
 * the fragment's advert page helper.
 */
package de.qualatra.android.generic.interfaces;

import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.model.GujMenuItem;

public interface MainActivityFragmentInterface {

    void setMenuItem(GujMenuItem menuItem);

    void onOrientationChanged(boolean orientationChanged);

    boolean isSection();

    boolean onGoBack();

    AdvertPageHelper getAdvertPageHelper();

    GujMenuItem getMenuItem();
}
