/*
 * Hooks an activity implements for VideoOrientationActivityHelper: called after fullscreen
 * changes, on resume and play-button broadcasts and on handler orientation events, with
 * VAHCanLeaveFullScreen checked before leaving fullscreen.
 */
package de.velbefen.android.generic.videoOrientationActivityHelper;

import android.os.Bundle;

public interface VideoOrientationActivityHelperInterface {

    void VAHOnVideoToFullScreen();

    void VAHOnVideoLeavesFullscreen();
    
    void VAHOnResumed(int adViewPosition, Bundle extras);

    void VAHOnVideoPlayButtonTapped();


    void VAHOrientationChangeListenerVideoToFullscreen(int requestedOrientation);

    void VAHOrientationChangeListenerVideoLeaveFullscreen(int requestedOrientation);

    void VAHOrientationChangeListenerOrientationChanged(int requestedOrientation);

    boolean VAHCanLeaveFullScreen();

}
