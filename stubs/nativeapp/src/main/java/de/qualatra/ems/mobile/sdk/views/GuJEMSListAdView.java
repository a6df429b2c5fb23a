// Stand-in for the ad SDK's banner view in lists; the real ad SDK is not served on Maven Central.
package de.qualatra.ems.mobile.sdk.views;

import android.content.Context;

public class GuJEMSListAdView extends GuJEMSAdView {

    public GuJEMSListAdView(Context context, String[] keywords, int position, boolean load) {
        super(context, keywords, null, position, load);
    }
}
