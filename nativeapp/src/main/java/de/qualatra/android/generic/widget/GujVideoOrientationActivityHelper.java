/*
 * Ties the shared video orientation helper to this app's advert handling. When a pre-roll
 * interstitial is requested and the advert helper allows video pre-rolls, it marks the pre-roll as
 * shown in VideoConfig and starts VideoActivity, passing the ad group id, type and length as
 * extras; otherwise the request does nothing.
 */
package de.qualatra.android.generic.widget;

import android.app.Activity;
import android.content.Intent;

import de.qualatra.android.generic.advert.VideoActivity;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.ui.view.video.VideoConfig;
import de.velbefen.android.generic.videoOrientationActivityHelper.VideoOrientationActivityHelper;
import de.velbefen.android.generic.videoOrientationActivityHelper.VideoOrientationActivityHelperInterface;

/**
 * The intersection bound lets the helper use the same instance as an Activity for building and
 * starting intents and through the helper interface.
 */
public class GujVideoOrientationActivityHelper<T extends Activity & VideoOrientationActivityHelperInterface> extends VideoOrientationActivityHelper<T> {


    public GujVideoOrientationActivityHelper(T activity) {
        super(activity);
    }

    @Override
    protected void requestInterstitial(String adRollVideoGroupId, int adRollType,
                                       String adRollVideoLength) {
        if (AppContext.getAdvertHelper().showVideoPreRolls()) {
            // The flag is set before the activity is started, so it is already raised by the time
            // VideoActivity runs.
            VideoConfig.INSTANCE.setPreRollShown(true);
            activity.startActivity(new Intent(activity, VideoActivity.class)
                    .putExtra("EXTRAS_AD_ROLL_VIDEO_GROUP_ID",
                            adRollVideoGroupId)
                    .putExtra("EXTRAS_ADD_ROLL_TYPE", adRollType)
                    .putExtra("EXTRAS_AD_ROLL_VIDEO_LENGTH",
                            adRollVideoLength));
        }
    }
}
