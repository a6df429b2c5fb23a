/*
 * Lets the device rotate a video between sensor landscape and sensor portrait while it plays or is
 * fullscreen. Otherwise it hands orientation back to the user setting, so that layouts may switch.
 * Rotation is ignored entirely while an interstitial or a pre-roll is open.
 */
package de.qualatra.android.generic.ui.view.video;

import android.content.Context;
import android.content.pm.ActivityInfo;

import de.qualatra.android.generic.advert.AdvertUtil;
import de.velbefen.android.generic.util.Log;

public class LandscapeSupportingOrientationChangedListener extends GuJOrientationChangedListener {

    public LandscapeSupportingOrientationChangedListener(Context context) {
        super(context);
    }

    @Override
    public boolean shouldSwitchLayoutsAfterOrientationChange() {
        Log.debug("videoCycle - LandscapeSupportingOrientationChangedListener - shouldSwitchLayoutsAfterOrientationChange(), videoIsPlaying: "+videoIsPlaying +", videoInFullscreen: "+videoInFullscreen);
        return !videoIsPlaying && !videoInFullscreen;
    }

    @Override
    public void deviceOrientationChanged(int orientation) {
        Log.debug("LandscapeSupportingOrientationChangedListener - deviceOrientationChanged");
        // Returning early makes no orientation request at all while an ad is open.
        if (AdvertUtil.interstitialOpen || AdvertUtil.isPrerollOpen()) {
            Log.debug("LandscapeSupportingOrientationChangedListener - deviceOrientationChanged() - interstitial opened, skip");
            return;
        }
        if (videoIsPlaying || videoInFullscreen) {
            int requestedOrientation = isLandscape(orientation) ?
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            // Sets the ignore flag before asking the handler to rotate.
            setIgnoreOrientationChange();
            handler.orientationChanged(requestedOrientation);
            Log.debug("videoCycle - LandscapeSupportingOrientationChangedListener - deviceOrientationChanged(), video is playing.");
        } else {
            if (handler != null) {
                // With no video playing or in fullscreen, rotation follows the user's setting;
                // this is also the case in which shouldSwitchLayoutsAfterOrientationChange returns
                // true.
                handler.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

}
