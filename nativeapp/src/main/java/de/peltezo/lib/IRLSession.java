package de.peltezo.lib;

import android.content.Context;

import de.peltezo.lib.utils.IRLogger;

/**
 * The measurement session of the app: initialised with the app's key, started when an activity
 * starts and terminated when the last one stops. This build measures locally only; nothing is sent
 * to a measurement server.
 */
public class IRLSession {
    private static final String TAG = IRLSession.class.getName();

    private static String apiKey;
    private static boolean running;

    public static void initIRLSession(Context context, String apiKey, boolean debug) {
        IRLSession.apiKey = apiKey;
        IRLogger.setDebug(debug);
    }

    public static void startSession() {
        if (!running) {
            running = true;
            IRLogger.logDebugMessage(TAG, "Session started, key: " + apiKey);
        }
    }

    public static void terminateSession() {
        if (running) {
            running = false;
            IRLogger.logDebugMessage(TAG, "Session terminated, key: " + apiKey);
        }
    }
}
