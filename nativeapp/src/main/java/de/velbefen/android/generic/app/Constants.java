/*
 * Shared keys for intent extras, app-wide broadcast action names and a priority scale. Most extras
 * keys are plain literals. Every broadcast action, and the request-code and result keys, are
 * prefixed with the running app's package name, so each app using this code gets its own distinct
 * action strings.
 */
package de.velbefen.android.generic.app;

public class Constants {

    /**
     * Read when the class is initialized. The package-prefixed constants are not compile-time
     * constants, so the first use of any of them runs
     * GenericAppContext.context().getPackageName(), which must succeed at that point. The literal
     * strings and ints are compile-time constants copied into callers, so using them does not
     * trigger this call.
     */
    public static final String PACKAGE_NAME = GenericAppContext.context()
            .getPackageName();
    /**
     * Distinct int codes for the pre-, mid- and post-roll positions: 0, 1 and 2. Code that
     * compares roll types must use these values.
     */
    public static final int EXTRAS_AD_ROLL_TYPE_PRE_ROLL = 0;
    public static final int EXTRAS_AD_ROLL_TYPE_MID_ROLL = 1;
    public static final int EXTRAS_AD_ROLL_TYPE_POST_ROLL = 2;

    /**
     * Plain literal keys are the same in every app that includes this class, unlike the
     * package-prefixed names below.
     */
    public static final String EXTRAS = "extras"; // extras for intents
    public static final String EXTRAS_VIDEO_ID = "extras_video_id"; // extras for intents
    public static final String EXTRAS_VIDEO_IS_LOOPING = "extras_video_is_looping"; // extras for intents
    public static final String EXTRAS_AD_ROLL_TYPE = "EXTRAS_ADD_ROLL_TYPE"; // extras for intents
    public static final String EXTRAS_AD_ROLL_VIDEO_LENGTH =
            "EXTRAS_AD_ROLL_VIDEO_LENGTH"; // extras for intents
    public static final String EXTRAS_AD_ROLL_VIDEO_GROUP_ID =
            "EXTRAS_AD_ROLL_VIDEO_GROUP_ID"; // extras for intents
    public static final String EXTRAS_LIST_POSITION =
            "extras_list_position"; // extras for intents
    /**
     * For a package named a.b, this action reads a.b.BROADCAST_REQUEST_FULLSCREEN. Senders and
     * receivers must both use the constant, not the bare suffix, for the actions to match.
     */
    public static final String BROADCAST_REQUEST_FULLSCREEN = PACKAGE_NAME
            + ".BROADCAST_REQUEST_FULLSCREEN"; // action for broadcasts

    public static final String BROADCAST_REQUEST_FULLSCREEN_INVALIDATE =
            PACKAGE_NAME + ".BROADCAST_REQUEST_FULLSCREEN_INVALIDATE";

    public static final String
            BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_TO_UNKNOWN_ORIENTATION =
            PACKAGE_NAME + ".BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_TO_UNKNOWN_ORIENTATION";

    public static final String BROADCAST_REQUEST_FULLSCREEN_ORIENTATION_CHANGED =
            PACKAGE_NAME + ".BROADCAST_REQUEST_FULLSCREEN_ORIENTATION_CHANGED";

    public static final String
            BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_ORIENTATION_CHANGED =
            PACKAGE_NAME + ".BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_ORIENTATION_CHANGED";

    public static final String BROADCAST_VIDEO_VIEW_RESIZED_TO_FULLSCREEN =
            PACKAGE_NAME + ".BROADCAST_VIDEO_VIEW_RESIZED_TO_FULLSCREEN";

    public static final String BROADCAST_VIDEO_VIEW_RESIZED_TO_NON_FULLSCREEN =
            PACKAGE_NAME + ".BROADCAST_VIDEO_VIEW_RESIZED_TO_NON_FULLSCREEN";

    public static final String BROADCAST_VIDEO_REQUEST_INTERSTITIAL =
            PACKAGE_NAME + ".BROADCAST_VIDEO_REQUEST_INTERSTITIAL";

    // intent action
    public static final String BROADCAST_REQUEST_ORIENTATION_CHANGE =
            PACKAGE_NAME + ".BROADCAST_REQUEST_ORIENTATION_CHANGE";
    // intent action
    public static final String BROADCAST_ORIENTATION_CHANGED =
            PACKAGE_NAME + ".BROADCAST_ORIENTATION_CHANGED";
    // intent action
    public static final String BROADCAST_VIDEO_STARTED =
            PACKAGE_NAME + ".BROADCAST_VIDEO_STARTED";
    public static final String BROADCAST_VIDEO_PLAY_BUTTON_TAPPED =
            PACKAGE_NAME + ".BROADCAST_VIDEO_PLAY_BUTTON_TAPPED";
    // intent action
    public static final String BROADCAST_VIDEO_PAUSED =
            PACKAGE_NAME + ".BROADCAST_VIDEO_PAUSED";
    // intent action
    public static final String BROADCAST_VIDEO_RESUMED =
            PACKAGE_NAME + ".BROADCAST_VIDEO_RESUMED";
    // intent action
    public static final String BROADCAST_VIDEO_FINISHED =
            PACKAGE_NAME + ".BROADCAST_VIDEO_FINISHED";

    // intent action
    public static final String BROADCAST_REQUEST_VIDEO_START =
            PACKAGE_NAME + ".BROADCAST_REQUEST_VIDEO_START";

    // intent action
    public static final String BROADCAST_REQUEST_VIDEO_PAUSE =
            PACKAGE_NAME + ".BROADCAST_REQUEST_VIDEO_PAUSE";

    //intent action
    public static final String BROADCAST_REQUEST_VIDEO_STOP =
            PACKAGE_NAME + ".BROADCAST_REQUEST_VIDEO_STOP";

    // intent action
    public static final String BROADCAST_PERMISSIONS_ALLOWANCE_CHANGED =
            PACKAGE_NAME + ".BROADCAST_PERMISSIONS_ALLOWANCE_CHANGED";

    /**
     * Unlike the other extras keys, this key and EXTRAS_RESULT also carry the package prefix.
     */
    public static final String EXTRAS_REQUEST_CODE =
            PACKAGE_NAME + ".EXTRAS_REQUEST_CODE";

    public static final String EXTRAS_RESULT =
            PACKAGE_NAME + ".EXTRAS_RESULT";

    public static final String BROADCAST_CONNECTION_READY =
            PACKAGE_NAME + ".BROADCAST_CONNECTION_READY";

    /**
     * Declared from lowest to highest, so ordinal() and compareTo follow priority: ULTRA_LOW is 0
     * and ULTRA_HIGH is 4. Reordering the constants changes every comparison.
     */
    public static enum Priority {
        ULTRA_LOW, LOW, NORMAL, HIGH, ULTRA_HIGH;
    }

}
