package de.peltezo.lib.utils;

import android.util.Log;

/**
 * Debug log of the measurement library; silent unless the session was initialised in debug mode.
 */
public class IRLogger {

    private static boolean debug;

    public static void setDebug(boolean debug) {
        IRLogger.debug = debug;
    }

    public static void logDebugMessage(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
