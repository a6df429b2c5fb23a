/*
 * Runs a full-screen video ad roll in its own activity. onCreate maps the roll-type extra to pre-,
 * mid- or post-roll, builds the ad URL from the video group ids and the parsed video length, and
 * hands that URL to the ScAdView. It then starts a timeout that closes the activity unless the ad
 * starts in time. The ScListener callbacks start playback, cancel the timeout on start, and finish
 * on end or capping. The overridden finish() tears down the ad view and timeout and resets the
 * shared preroll flags, whether the exit comes from the callbacks, the timeout or the back key.
 */
package de.qualatra.android.generic.advert;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.tracking.GA;
import de.velbefen.android.generic.interfaces.AppLifecycle;
import de.velbefen.android.generic.ui.view.video.VideoConfig;
import de.velbefen.android.generic.ui.view.video.audio.AudioUtil;
import de.velbefen.android.generic.util.Log;
import de.zenvotor.mobileSDK.ScAdInfo;
import de.zenvotor.mobileSDK.ScAdView;
import de.zenvotor.mobileSDK.ScListener;

import java.lang.ref.WeakReference;

public class VideoActivity extends Activity implements AppLifecycle, ScListener {

    static final String matrix =
            "behaviourMatrix : { init: { collapsed: false, paused: false, muted: false }, onScreen:"
                    + " { muted: false }, offScreen: { paused: false, muted: true }, onClick: { "
                    + "paused: true, muted: false } }";

    public static boolean leftByBackButton;

    /**
     * Fallback length for parseVideoLength, in the same seconds unit it computes.
     */
    private static final int DEFAULT_LENGTH = 60;

    private UiComponentContext uiComponentContext;

    private TimeOutHandler timeOutHandler;
    private ScAdView prerollView;
    private View progress;
    private AbstractAdRollUrlBuilder.AdRollType adRollType;
    /**
     * Set once onStartCallback fires; until then dispatchTouchEvent swallows all touches.
     */
    boolean videoStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);
        progress = findViewById(R.id.progress);
        uiComponentContext = new UiComponentContext(this);
        uiComponentContext.onCreate();
        AdvertUtil.setPrerollOpen(true);
        AdvertUtil.startVideoAfterInterstitialEnds.set(true);
        // An extra of 1 gives mid-roll and 2 gives post-roll; anything else, including a missing
        // extra (default 0), is a pre-roll and first resets the last-preroll-with-sound flag.
        switch (getIntent().getIntExtra("EXTRAS_ADD_ROLL_TYPE", 0)) {
            case 1:
                adRollType = AbstractAdRollUrlBuilder.AdRollType.MID_ROLL;
                break;
            case 2:
                adRollType = AbstractAdRollUrlBuilder.AdRollType.POST_ROLL;
                break;
            default:
                adRollType = AbstractAdRollUrlBuilder.AdRollType.PRE_ROLL;
                AudioUtil.INSTANCE.setLastPreRollWithSound(false);
                break;
        }

        String videoGroupIds =
                getIntent().getStringExtra("EXTRAS_AD_ROLL_VIDEO_GROUP_ID");
        int videoLength = parseVideoLength(
                getIntent().getStringExtra("EXTRAS_AD_ROLL_VIDEO_LENGTH"));

        String adUnit = AppContext.getAdRollUrlBuilder().getUrl(adRollType, videoGroupIds,
                videoLength, AppContext.getDisplayWidth(), AppContext.getDisplayHeight());

        // An empty URL closes the activity after 500 ms and returns before prerollView and
        // timeOutHandler are set, so finish() skips their teardown.
        if (TextUtils.isEmpty(adUnit)) {
            Log.error("adverts", "Ad unit is null, finish");

            progress.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 500);

            return;
        }

        Log.debug("adverts", String.format(
                "videoCycle - VideoActivity - broadcast sent - requestInterstitial() - "
                        + "interstitial allowed & interstitial requested: %s", adUnit));

        prerollView = (ScAdView) findViewById(R.id.video);
        prerollView.setAdURL(adUnit);
        prerollView.addListener(this);

        // TimeOutHandler holds only a weak reference to this activity; run() schedules the timeout
        // check.
        timeOutHandler = new TimeOutHandler(this);
        timeOutHandler.run();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Before the video starts this returns true, consuming every touch; afterwards touches are
        // dispatched normally.
        return !videoStarted || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPrefetchComplete(@NonNull final ScAdView view) {
        Log.debug("adverts", "Ads preroll video - onPrefetch()");
    }

    @Override
    public void onStartCallback(@NonNull final ScAdView view) {
        Log.debug("adverts", "Ads preroll video - onStart()");
        // Only pre-rolls record that the last pre-roll played with sound.
        if (adRollType == AbstractAdRollUrlBuilder.AdRollType.PRE_ROLL) {
            AudioUtil.INSTANCE.setLastPreRollWithSound(true);
        }
        AudioUtil.INSTANCE.requestAudioFocusIfNotHeld();
        AppContext.ga().preRoll(GA.PrerollEvent.FULLSCREEN);
        AppContext.ga().preRoll(GA.PrerollEvent.START);
        videoStarted = true;
        progress.setVisibility(View.GONE);
        resumePlayback();
        // Starting counts as success, so the pending timeout is cancelled and will not close the
        // activity.
        onPreRollSuccess();
    }

    @Override
    public void onEndCallback(@NonNull final ScAdView view) {
        Log.debug("adverts", "Ads preroll video - onEnd()");
        AppContext.ga().preRoll(GA.PrerollEvent.FINISH);
        interstitialFinished();
    }

    @Override
    public boolean onClickThru(@NonNull final ScAdView view, @Nullable final String url) {
        Log.debug("adverts", "Ads preroll video - onClickThru()");
        return false;
    }

    @Override
    public void onCappedCallback(@NonNull final ScAdView view) {
        Log.debug("adverts", "Ads preroll video - onCapped()");
        interstitialFinished();
    }

    @Override
    public void onEventCallback(@NonNull final ScAdView view, @NonNull final ScAdInfo info) {
        // Playback is resumed again when the SDK reports that an ad slot has started.
        if (info.getType() == ScAdInfo.Type.ON_AD_SLOT_STARTED) {
            resumePlayback();
        }

        Log.debug("adverts", "Ads preroll video - onEvent(): " + info.getType());
    }

    private void resumePlayback() {
        if (prerollView != null) {
            prerollView.play();
        }
    }

    private void interstitialFinished() {
        finish();
    }

    private void onPreRollSuccess() {
        if (timeOutHandler != null) {
            timeOutHandler.cancel();
            timeOutHandler = null;
        }
    }

    @Override
    public void finish() {
        // End, capping and timeout can each call finish(); the null checks and nulling of fields
        // make a repeated call skip the view and handler teardown.
        if (prerollView != null) {
            final ViewGroup providerContainer = (ViewGroup) prerollView.getParent();

            if (providerContainer != null) {
                providerContainer.removeView(prerollView);
            }

            prerollView.removeListener(this);
            prerollView.destroyAd();
            prerollView = null;
        }

        if (timeOutHandler != null) {
            timeOutHandler.cancel();
            timeOutHandler = null;
        }

        // Resets the shared flags so the rest of the app no longer treats a preroll as shown or
        // open.
        VideoConfig.INSTANCE.setPreRollShown(false);
        AdvertUtil.setPrerollOpen(false);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        uiComponentContext.onDestroy();
        uiComponentContext.unbind();
        VideoConfig.INSTANCE.setPreRollShown(false);
        AppContext.refWatcher().watch(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AudioUtil.INSTANCE.keepAudioFocusIfHeld();
        uiComponentContext.onActivityStart();
    }

    @Override
    public void onResume() {
        uiComponentContext.onActivityResume();
        // Resumes the ad if it exists; before onCreate has set prerollView, this does nothing.
        resumePlayback();
        super.onResume();
    }

    @Override
    public void onPause() {
        uiComponentContext.onActivityPause();
        if (prerollView != null) {
            prerollView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AudioUtil.INSTANCE.abandonFocus(null);
        uiComponentContext.onActivityStop();
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onReturnBackTo() {

    }

    @Override
    public void onBackPressed() {
        leftByBackButton = true;
        // Clears the flag that onCreate set, and marks the exit as coming from the back key.
        AdvertUtil.startVideoAfterInterstitialEnds.set(false);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppContext.isLandscape(true);
    }

    /**
     * The timeout runs TIMEOUT ms after run(). cancel() only sets a flag and leaves the posted
     * callback in place, so onTimeout checks that flag and whether the activity is still reachable
     * before logging a timeout and finishing.
     */
    private static class TimeOutHandler extends Handler {

        /**
         * Timeout in milliseconds.
         */
        private static final long TIMEOUT = 7500;

        private WeakReference<VideoActivity> videoActivity;
        private boolean cancelled;

        private TimeOutHandler(final VideoActivity activity) {
            videoActivity = new WeakReference<VideoActivity>(activity);
        }

        public void run() {
            this.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onTimeout();
                }
            }, TIMEOUT);
        }

        private void onTimeout() {
            if (!cancelled) {
                VideoActivity activity = videoActivity.get();
                if (activity != null) {
                    AppContext.ga().preRoll(GA.PrerollEvent.TIMEOUT);
                    activity.finish();
                }
            }
        }

        private void cancel() {
            cancelled = true;
        }
    }

    private int parseVideoLength(final String lengthString) {
        // Expects "h:m:s" and returns seconds: "01:02:03" gives 3600 + 120 + 3 = 3723. Null,
        // empty, text with other than three parts such as "5:00", or a non-numeric part all give
        // DEFAULT_LENGTH.
        if (!TextUtils.isEmpty(lengthString)) {
            String[] splittedString = lengthString.split(":");
            if (splittedString.length != 3) {
                return DEFAULT_LENGTH;
            }

            try {
                return Integer.parseInt(splittedString[0]) * 3600 + Integer
                        .parseInt(splittedString[1]) * 60 + Integer.parseInt(splittedString[2]);
            } catch (NumberFormatException nfe) {
                return DEFAULT_LENGTH;
            }
        }

        return DEFAULT_LENGTH;
    }
}
