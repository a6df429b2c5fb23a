package de.qualatra.android.generic.context;

/**
 * Global settings that may be accessed/edited
 */
public class GlobalConfig {
    /**
     * Defaults to 0 until some caller sets it. The value is in milliseconds.
     */
    public static long htmlWidgetHeightUpdateIntervalMs;
}
