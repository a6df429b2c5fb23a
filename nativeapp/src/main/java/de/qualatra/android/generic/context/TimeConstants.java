package de.qualatra.android.generic.context;

/**
 * Class containing commonly used time constants
 */
public class TimeConstants {
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    public static final long DAY_IN_MILLIS   = 86400000L;
    /**
     * Seven days: 7 × 86,400,000.
     */
    public static final long WEEK_IN_MILLIS  = 604800000L;
}
