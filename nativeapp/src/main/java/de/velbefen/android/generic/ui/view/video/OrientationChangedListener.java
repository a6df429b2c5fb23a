package de.velbefen.android.generic.ui.view.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Follows the device rotation from the sensor (in steps of 0, 90, 180 and 270 degrees) and keeps
 * the video state the rotation depends on: whether a video plays, which list position played last,
 * and whether it is in fullscreen. By default a playing video goes fullscreen when the device turns
 * to landscape and leaves it when it turns back.
 */
public abstract class OrientationChangedListener extends OrientationEventListener {

    protected boolean videoIsPlaying;
    protected boolean videoInFullscreen;
    protected int lastPlayedVideoViewPosition = -1;
    /**
     * Set when the app itself changes the orientation; cleared by the next device rotation.
     */
    protected boolean videoIgnoreOrientationChange;

    /**
     * Last reported device rotation in degrees, -1 before the first one.
     */
    private int lastRotation = -1;

    public OrientationChangedListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // nearest quarter turn, e.g. 80 gives 90 and 350 gives 0
        int rotation = ((orientation + 45) / 90 % 4) * 90;
        if (rotation != lastRotation) {
            lastRotation = rotation;
            videoIgnoreOrientationChange = false;
            deviceOrientationChanged(rotation);
        }
    }

    /**
     * @param rotation device rotation in degrees: 0, 90, 180 or 270
     */
    public void deviceOrientationChanged(int rotation) {
        if (videoIsPlaying && !videoInFullscreen && isLandscape(rotation)) {
            videoToFullscreen();
        } else if (videoInFullscreen && !isLandscape(rotation)) {
            videoLeaveFullscreen();
        }
    }

    protected boolean isLandscape(int rotation) {
        return rotation == 90 || rotation == 270;
    }

    public abstract void videoToFullscreen();

    public abstract void videoLeaveFullscreen();

    public void setVideoIsPlaying(boolean isPlaying, int videoViewPosition) {
        videoIsPlaying = isPlaying;
        lastPlayedVideoViewPosition = videoViewPosition;
    }

    public int getLastPlayedVideoViewPosition() {
        return lastPlayedVideoViewPosition;
    }

    public void setIgnoreOrientationChange() {
        videoIgnoreOrientationChange = true;
    }

    public boolean isVideoInFullscreen() {
        return videoInFullscreen;
    }

    public void setVideoInFullscreen(boolean videoInFullscreen) {
        this.videoInFullscreen = videoInFullscreen;
    }

    /**
     * ActivityInfo.SCREEN_ORIENTATION_* to Configuration.ORIENTATION_*.
     */
    public static int activityOrientationToConfigurationOrientation(int activityOrientation) {
        switch (activityOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return Configuration.ORIENTATION_LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return Configuration.ORIENTATION_PORTRAIT;
            default:
                return Configuration.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Configuration.ORIENTATION_* to the sensor variant of ActivityInfo.SCREEN_ORIENTATION_*;
     * undefined gives SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public static int configurationOrientationToActivityOrientation(int configurationOrientation) {
        switch (configurationOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            case Configuration.ORIENTATION_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
