// Stand-in for the ad SDK's native-ad loader; the real ad SDK is not served on Maven Central.
// There is no ad server here: the loader puts the plain "Anzeige" placeholder into the ad layout.
package de.qualatra.ems.mobile.sdk.autonative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.ems.mobile.sdk.util.SdkLog;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;

public class AutoNativeLoader {

    public AutoNativeLoader(AutoNativeConfig config, Context context, View adLayout) {
        SdkLog.d("native ad request " + config.adUnit + " pos " + config.position + " tile " + config.tile);
        if (adLayout instanceof ViewGroup) {
            ((ViewGroup) adLayout).addView(GuJEMSAdView.createPlaceholder(context));
        }
    }
}
