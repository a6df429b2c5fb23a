package de.qualatra.base.brigitte.helpers;

import android.content.Intent;

import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.MainActivityInterface;

/**
 * Brigitte's deep link handling. The generic hosts cover Brigitte's links; the bookmark links
 * open the bookmarks screen, which starts on the cookbook tab.
 */
public class BrigitteDeepLinkHelper extends DeepLinkHelper {

    public BrigitteDeepLinkHelper(MainActivityInterface activityInterface, Intent intent,
                                  DeepLinkHelperListener deepLinkHelperListener) {
        super(activityInterface, intent, deepLinkHelperListener);
    }
}
