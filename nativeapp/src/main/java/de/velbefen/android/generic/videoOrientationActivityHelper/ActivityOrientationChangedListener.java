/*
 * Declares the contract the video helper uses to drive an orientation listener: enable and disable
 * it, read and set its fullscreen, playing and ignore-orientation state, and hand it the
 * VideoOrientationHandlerInterface it calls back into.
 */
package de.velbefen.android.generic.videoOrientationActivityHelper;

public interface ActivityOrientationChangedListener {
    void enable();

    void disable();

    int getLastPlayedVideoViewPosition();

    boolean ignoreOrientationChange();

    void setIgnoreOrientationChange();

    boolean isVideoInFullscreen();

    void setVideoInFullscreen(boolean videoInFullscreen);

    boolean shouldSwitchLayoutsAfterOrientationChange();

    boolean isCurrentOrientationLandscape(); // true if current orientation is landscape, false otherwise

    void setVideoIsPlaying(boolean isPlaying, int videoViewPosition);

    void videoHasStarted(int videoViewPosition, boolean isPlaying);

    void videoHasFinished();

    void setVideoOrientationHandlerListener(VideoOrientationHandlerInterface listener);
}
