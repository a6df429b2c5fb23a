/*
 * Static entry points for activity resume and pause and for exception reports, called for example
 * from FragmentUtil and StandardVideoAdapter; each body is empty, so calls have no effect.
 */
package de.qualatra.android.generic.util;

import android.app.Activity;

public class AppCenterTrackingHelper {

    public static void onResume(Activity activity) {
        // not implemented
    }

    public static void onPause(Activity activity) {
        // not implemented
    }

    public static void sendExceptionToHockey(Throwable throwable) {
        // not implemented
    }

    public static void sendExceptionToHockey(String link, Throwable throwable) {
        // not implemented
    }

    public static void sendExceptionToHockey(String article) {
        // not implemented
    }
}
