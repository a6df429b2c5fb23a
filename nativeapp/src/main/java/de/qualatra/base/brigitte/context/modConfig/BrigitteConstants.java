/*
 * Adds the privacy-policy and imprint page addresses used for sharing to the generic constants.
 */
package de.qualatra.base.brigitte.context.modConfig;

import de.qualatra.android.generic.context.Constants;

public class BrigitteConstants extends Constants {

    public static final String PRIVACY_SHARING_URL = "https://www.magazine.example/mobile/service/datenschutz-app-1223108/";
    public static final String IMPRINT_SHARING_URL = "https://www.magazine.example/mobile/service/impressum-mobil-1092979/";
}
