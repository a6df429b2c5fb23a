package de.qualatra.android.generic.ui.view.video;

import android.content.Context;
import android.content.pm.ActivityInfo;

import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.ui.view.video.OrientationChangedListener;
import de.velbefen.android.generic.videoOrientationActivityHelper.ActivityOrientationChangedListener;
import de.velbefen.android.generic.videoOrientationActivityHelper.VideoOrientationHandlerInterface;

/**
 * Connects the base orientation listener to an activity-side handler. The handler is set through
 * setVideoOrientationHandlerListener and cleared in disable(), so it is null before the first set
 * and after disable.
 */
public class GuJOrientationChangedListener extends OrientationChangedListener implements ActivityOrientationChangedListener {


    protected VideoOrientationHandlerInterface handler;


    public GuJOrientationChangedListener(Context context) {
        super(context);
    }

    @Override
    public void setVideoOrientationHandlerListener(VideoOrientationHandlerInterface handler) {
        this.handler = handler;
    }

    @Override
    public void videoHasFinished() {
        setVideoIsPlaying(false, lastPlayedVideoViewPosition);
    }

    @Override
    public void videoHasStarted(int videoViewPosition, boolean isPlaying) {
        // The playing flag is passed through as the first argument; videoHasFinished always
        // passes false there and reuses lastPlayedVideoViewPosition.
        setVideoIsPlaying(isPlaying, videoViewPosition);
    }

    @Override
    public boolean ignoreOrientationChange() {
        return videoIgnoreOrientationChange;
    }

    /**
     * Determines if the current orientation is landscape mode.
     *
     * @return boolean
     */
    @Override
    public boolean isCurrentOrientationLandscape() {
        return AppContext.isLandscape();
    }

    @Override
    public void videoToFullscreen() {
        // Sensor landscape lets the device turn between both landscape sides while in fullscreen.
        handler.videoToFullscreen(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void videoLeaveFullscreen() {
        handler.videoLeaveFullscreen(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void disable() {
        // The handler reference is released before the base class stops listening.
        handler = null;
        super.disable();
    }

    /**
     * Whether the layouts for landscape and portrait mode should be switched after an orientation change.
     *
     * Always returns false.
     *
     * @return true if the layouts should be switched after an orientation change.
     */
    @Override
    public boolean shouldSwitchLayoutsAfterOrientationChange() {
        return false;
    }
}
