/*
 * Chooses the screen orientation when the device rotates. Nothing changes while an interstitial or
 * preroll advert is open. While a video plays or is fullscreen, the rotation is passed to the
 * handler as sensor landscape or sensor portrait. Otherwise the activity is held in sensor
 * portrait.
 */
package de.qualatra.base.brigitte.ui.view.video;

import android.content.Context;
import android.content.pm.ActivityInfo;

import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.ui.view.video.GuJOrientationChangedListener;
import de.velbefen.android.generic.util.Log;

public class BrigitteOrientationChangedListener extends
        GuJOrientationChangedListener {

    public BrigitteOrientationChangedListener(Context context) {
        super(context);
    }

    @Override
    public void deviceOrientationChanged(final int rotation) {
        Log.debug("LandscapeSupportingOrientationChangedListener - deviceOrientationChanged()");

        if (AdvertUtil.interstitialOpen || AdvertUtil.isPrerollOpen()) {
            Log.debug("LandscapeSupportingOrientationChangedListener - deviceOrientationChanged() - interstitial opened, skip");
            return;
        }

        // Playing or fullscreen videos follow the device rotation; otherwise stay in portrait
        if (videoIsPlaying || videoInFullscreen) {

            // Portrait is the default, so any rotation that isLandscape does not report stays
            // portrait.
            int neworientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

            if (isLandscape(rotation)) {
                neworientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }

            // The ignore flag is set before the handler is told, so it is already in place when
            // the handler acts on the new orientation.
            setIgnoreOrientationChange();
            handler.orientationChanged(neworientation);
            Log.debug("videoCycle - LandscapeSupportingOrientationChangedListener - deviceOrientationChanged, video is playing.");
        } else {
            // Sensor portrait still allows both upright and upside-down portrait.
            if (handler != null) {
                handler
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }
}
