package de.qualatra.android.generic;

/**
 * Pager adapters of the main activities: they hand the activity's start and stop on to their
 * current page and name their pages for tracking.
 */
public interface MainActivityPagerAdapterInterface {

    /**
     * Called from the activity's onStart.
     */
    void onStart();

    /**
     * Called from the activity's onStop.
     */
    void onStop();

    /**
     * @return the screen name of the page at this position, or null outside the pages
     */
    String getTrackableNameOfFragment(int position);

    /**
     * Tracks the view of the page at this position.
     */
    void trackFragment(int position);
}
