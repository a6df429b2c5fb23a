/*
 * Turns performance data collection on or off, except in dev builds and on one device model family
 * matched by manufacturer and model substrings, where toggle does nothing.
 */
package de.qualatra.android.generic.firebase;

import android.os.Build;

import com.google.firebase.perf.FirebasePerformance;

import de.qualatra.android.generic.context.AppContext;

/**
 * {@link FirebasePerformance}
 */
public class FirebasePerformanceHelper {

    public static void toggle(boolean enabled) {
        if (isAlwaysDisabled()){
            return;
        }

        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled);
    }

    private static boolean isAlwaysDisabled(){
        return AppContext.isDev()
            || (Build.MANUFACTURER.toLowerCase().contains("samsung")
                && Build.MODEL.toLowerCase().contains("galaxy tab a"));
    }
}
