/*
 * Declares a fragment tracking action and a getter for the screen name.
 */
package de.qualatra.android.generic.interfaces;

public interface TrackableFragmentInterface {


    void trackFragment();

    String getScreenName();
}
