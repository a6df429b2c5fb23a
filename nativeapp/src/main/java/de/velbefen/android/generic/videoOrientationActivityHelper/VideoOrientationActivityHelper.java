/*
 * Coordinates an activity's requested screen orientation with video playback and fullscreen state.
 * Input arrives two ways: broadcasts handled by the ActivityReceiver built in the constructor, and
 * calls from the orientation listener through the VideoOrientationHandlerInterface installed in
 * setOnOrientationChangedListener. Both paths end in videoToFullscreen, videoLeaveFullscreen or
 * requestOrientation, which set the activity's orientation, update the listener's fullscreen flag,
 * call the activity's VAH hooks and send replies through IntentUtil. The listener holds the
 * fullscreen, ignore and per-video playing state, while the helper keeps only the last requested
 * orientation and two flags. The listener must be set before any lifecycle or receiver callback
 * uses it; activityOnStart and activityOnStop register and unregister the receiver, and
 * activityOnDestroy disables and drops the listener.
 */
package de.velbefen.android.generic.videoOrientationActivityHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.ui.view.video.OrientationChangedListener;
import de.velbefen.android.generic.ui.view.video.receivers.ActivityReceiver;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

/**
 * T must be both an Activity and a VideoOrientationActivityHelperInterface, so one object takes
 * both platform calls and the VAH hooks.
 */
public class VideoOrientationActivityHelper<T extends Activity & VideoOrientationActivityHelperInterface> {
    /**
     * Set by setOnOrientationChangedListener and nulled in activityOnDestroy; every method and
     * receiver callback that dereferences it needs it set in between.
     */
    private ActivityOrientationChangedListener orientationChangedListener;
    /**
     * Set true only by pauseVideoPlayback when paused in fullscreen, and cleared only through
     * setIsPausedOnVideoFullScreen.
     */
    private boolean isPausedOnVideoFullScreen;

    /**
     * Updated by paused, resumed, finished and the setter; started and startButtonTapped leave it
     * unchanged.
     */
    private boolean isVideoPlaying;

    /**
     * Last value handed to activity.setRequestedOrientation, used to skip repeats; starting at -1
     * means a first request of -1 is skipped too.
     */
    private int lastRequestedOrientation = -1;

    protected final T activity;

    private ActivityReceiver broadcastReceiver;

    public VideoOrientationActivityHelper(T activity) {
        this.activity = activity;

        // These callbacks run on broadcasts received between activityOnStart and activityOnStop
        // and reach the same paths as the orientation handler, but without its auto-rotation
        // check.
        broadcastReceiver = new ActivityReceiver() {
            @Override
            public void requestOrientationChange(int orientation) {
                // The received orientation goes through
                // configurationOrientationToActivityOrientation before reaching
                // requestOrientation.
                int requestedOrientation = OrientationChangedListener.configurationOrientationToActivityOrientation(orientation);
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received - requestOrientationChange(), orientation:" + requestedOrientation);
                requestOrientation(requestedOrientation);
            }

            @Override
            public void fullscreen(int orientation, int videoViewPosition) {
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received - fullscreen(), orientation: " + orientation);
                int requestedOrientation = OrientationChangedListener.configurationOrientationToActivityOrientation(orientation);
                videoToFullscreen(requestedOrientation);
                // The ignore flag is set after the switch to fullscreen, and the reply carries the
                // received orientation unconverted together with the received position.
                orientationChangedListener.setIgnoreOrientationChange();

                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast send - fullscreenOrientationChanged, orientation:" + orientation + ", videoViewPosition: " + orientationChangedListener.getLastPlayedVideoViewPosition());
                IntentUtil.broadcastRequestFullscreenOrientationChanged(activity, orientation, videoViewPosition);
            }

            @Override
            public void fullscreenInvalidate(int orientation, Bundle extras) {
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received - fullscreenInvalidate(), orientation: " + orientation);
                int requestedOrientation = OrientationChangedListener.configurationOrientationToActivityOrientation(orientation);
                // Here the ignore flag is set before leaving fullscreen, the reverse of
                // fullscreen(), and the reply forwards the received extras.
                orientationChangedListener.setIgnoreOrientationChange();
                videoLeaveFullscreen(requestedOrientation);

                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast send - fullscreenInvalidateOrientationChanged, orientation:" + orientation);
                IntentUtil.broadcastRequestFullscreenInvalidateOrientationChanged(activity, orientation, extras);
            }

            @Override
            public void started(int videoViewPosition, boolean loops) {
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received - started()");
                // Playing is passed as !loops, so a looping video is reported as started but not
                // playing.
                orientationChangedListener.videoHasStarted(videoViewPosition, !loops);
            }

            @Override
            public void paused(int videoViewPosition) {
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received - paused(), videoViewPosition: " + videoViewPosition);
                orientationChangedListener.setVideoIsPlaying(false, videoViewPosition);
                isVideoPlaying = false;
            }

            @Override
            public void resumed(int videoViewPosition, Bundle extras) {
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received 0 - resumed(), videoViewPosition: " + videoViewPosition);
                // The activity hook runs before any state is updated; extras must be non-null, and
                // a missing looping key reads as false, so the video counts as playing.
                activity.VAHOnResumed(videoViewPosition, extras);
                boolean isplaying = !extras.getBoolean("extras_video_is_looping");
                orientationChangedListener.setVideoIsPlaying(isplaying, videoViewPosition);
                isVideoPlaying = isplaying;
            }

            @Override
            public void finished() {
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received - finished()");
                orientationChangedListener.videoHasFinished();
                isVideoPlaying = false;
            }

            @Override
            public void startButtonTapped(int videoViewPosition, boolean videoIsInFullscreen) {
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received - startButtonTapped(), videoViewPosition: " + videoViewPosition);
                // A tap while in fullscreen records not playing, otherwise playing, at the given
                // position.
                orientationChangedListener.setVideoIsPlaying(!videoIsInFullscreen, videoViewPosition);
                activity.VAHOnVideoPlayButtonTapped();
            }

            @Override
            public void requestInterstitial(String action, int videoId, String adUnitId) {
                Log.debug("videoCycle - MainActivity (ActivityReceiver) - broadcast received - requestInterstitial(), iden: " + System.identityHashCode(this));
                // Qualified with the outer class because ActivityReceiver has its own
                // requestInterstitial, so an unqualified call would invoke this method again.
                VideoOrientationActivityHelper.this.requestInterstitial(action, videoId, adUnitId);
            }
        };
    }

    /**
     * Pairs with activityOnStop; stopping without a prior start makes unregisterReceiver throw
     * IllegalArgumentException.
     */
    public void activityOnStart() {
        broadcastReceiver.registerReceiver(activity);
    }

    /**
     * Needs the listener set, since pauseVideoPlayback dereferences it.
     */
    public void activityOnPause() {
        pauseVideoPlayback();
    }

    public void activityOnStop() {
        activity.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Null-safe; afterwards any method using the listener throws NullPointerException until a new
     * one is set.
     */
    public void activityOnDestroy() {
        if (orientationChangedListener != null) {
            orientationChangedListener.disable();
        }
        orientationChangedListener = null;
    }

    /**
     * A null argument throws on the next line, and a previous listener is replaced without being
     * disabled; enable() is called only after the handler is installed.
     */
    public void setOnOrientationChangedListener(ActivityOrientationChangedListener orientationChangedListener) {
        this.orientationChangedListener = orientationChangedListener;
        this.orientationChangedListener.setVideoOrientationHandlerListener(new VideoOrientationHandlerInterface() {
            @Override
            public void videoToFullscreen(int requestedOrientation) {
                // Each handler method returns at once when auto-rotation is off, so no orientation
                // request, broadcast or activity hook happens.
                if (!GenericAppContext.isAutoRotationOn()) {
                    Log.warn("videoCycle - MainActivity - orientationListener - Auto rotation is off, no rotation for you.");
                    return;
                }

                Log.debug("videoCycle - MainActivity - orientationListener - broadcast send - broadcastRequestFullscreenOrientationChanged");
                // Passes -1 instead of requestedOrientation, so the default fullscreen orientation
                // is used and requestedOrientation only reaches the activity hook; the broadcast
                // with the fixed value 2 and the last played position is sent even when already
                // fullscreen.
                VideoOrientationActivityHelper.this.videoToFullscreen(-1);

                IntentUtil.broadcastRequestFullscreenOrientationChanged(activity, 2, VideoOrientationActivityHelper.this.orientationChangedListener.getLastPlayedVideoViewPosition());

                activity.VAHOrientationChangeListenerVideoToFullscreen(requestedOrientation);
            }

            @Override
            public void videoLeaveFullscreen(int requestedOrientation) {
                if (!GenericAppContext.isAutoRotationOn()) {
                    Log.warn("videoCycle - MainActivity - orientationListener - Auto rotation is off, no rotation for you.");
                    return;
                }

                Log.debug("videoCycle - MainActivity - orientationListener - broadcast send - broadcastRequestFullscreenInvalidateOrientationChanged");
                // Unlike videoToFullscreen, the requested orientation is used, and the broadcast
                // is sent even if videoLeaveFullscreen declined to leave.
                VideoOrientationActivityHelper.this.videoLeaveFullscreen(requestedOrientation);
                IntentUtil.broadcastRequestFullscreenInvalidateOrientationChanged(activity, 1);
                activity.VAHOrientationChangeListenerVideoLeaveFullscreen(requestedOrientation);
            }

            @Override
            public void orientationChanged(int requestedOrientation) {
                if (!GenericAppContext.isAutoRotationOn()) {
                    Log.warn("videoCycle - MainActivity - orientationListener - Auto rotation is off, no rotation for you.");
                    return;
                }

                // Goes through the handler's setRequestedOrientation, which repeats the
                // auto-rotation check before requestOrientation.
                setRequestedOrientation(requestedOrientation);

                // The broadcast carries the value converted by
                // activityOrientationToConfigurationOrientation, while the activity hook gets the
                // unconverted one.
                int requestedOrientationValueWithConstants = OrientationChangedListener.activityOrientationToConfigurationOrientation(requestedOrientation);
                Log.debug("videoCycle - MainActivity - orientationListener - broadcast send - broadcastRequestOrientationChange, requestedOrientation: " + requestedOrientationValueWithConstants);
                IntentUtil.broadcastOrientationChanged(activity, requestedOrientationValueWithConstants);
                activity.VAHOrientationChangeListenerOrientationChanged(requestedOrientation);
            }

            @Override
            public void setRequestedOrientation(int requestedOrientation) {
                if (!GenericAppContext.isAutoRotationOn()) {
                    Log.warn("videoCycle - MainActivity - orientationListener - Auto rotation is off, no rotation for you.");
                    return;
                }

                Log.debug("MainActivity - orientationListener - setRequestedOrientation(), requestedOrientation: " + requestedOrientation);
                requestOrientation(requestedOrientation);
            }

        });
        orientationChangedListener.enable();
    }

    /**
     * Example: requests 6, 6, 1, 6 call activity.setRequestedOrientation three times, with 6, 1,
     * 6. Only this method updates the cache, so an orientation set elsewhere leaves it stale and a
     * matching later request is still skipped.
     */
    private void requestOrientation(int orientation) {
        Log.verbose("broadcast - MainActivity - setRequestedOrientation() 0, orientation: " + orientation);
        if (orientation != lastRequestedOrientation) {
            Log.debug("broadcast - MainActivity - setRequestedOrientation() 1, orientation: " + orientation);
            lastRequestedOrientation = orientation;
            activity.setRequestedOrientation(orientation);
        }
    }


    /**
     * Broadcasts the pause and marks the last played position not playing whether or not
     * fullscreen; isVideoPlaying is not changed here.
     */
    public void pauseVideoPlayback() {
        Log.debug("videoCycle - MainActivity - broadcast sent - pauseVideoPlayback()");
        IntentUtil.broadcastRequestVideoPause(activity);

        orientationChangedListener.setVideoIsPlaying(false, orientationChangedListener.getLastPlayedVideoViewPosition());

        // Only a pause in fullscreen records isPausedOnVideoFullScreen and sets the ignore flag.
        if (orientationChangedListener.isVideoInFullscreen()) {
            Log.debug("videoCycle - MainActivity - pauseVideoPlayback(), is in fullscreen.");
            isPausedOnVideoFullScreen = true;
            orientationChangedListener.setIgnoreOrientationChange();
        } else {
            Log.debug("videoCycle - MainActivity - pauseVideoPlayback(), video is not in fullscreen, do nothing.");
        }
    }

    public void stopVideoPlayback(int videoId) {
        IntentUtil.broadcastRequestVideoStop(activity, videoId);
    }

    @SuppressLint("NewApi")
    private void videoToFullscreen(int requestedOrientation) {
        Log.debug("videoCycle - MainActivity - videoToFullscreen()");

        // Already fullscreen means nothing happens, so repeated requests leave orientation and the
        // activity untouched.
        if (!orientationChangedListener.isVideoInFullscreen()) {
            Log.debug("videoCycle - MainActivity - videoToFullscreen() - video not in fullscreen, go there.");
            int newOrientation;
            if (requestedOrientation == -1) {
                // no explicit orientation given: use sensor landscape
                newOrientation = 6;
            } else {
                newOrientation = requestedOrientation;
            }
            // The orientation is requested before the fullscreen flag is set and the activity hook
            // runs.
            requestOrientation(newOrientation);

            orientationChangedListener.setVideoInFullscreen(true);
            activity.VAHOnVideoToFullScreen();
        } else {
            Log.debug("videoCycle - MainActivity - videoToFullscreen() - video in fullscreen already, do nothing.");
        }
    }

    private void videoLeaveFullscreen(int requestedOrientation) {
        // The log calls VAHCanLeaveFullScreen as well, so the hook runs twice per call and should
        // answer the same both times.
        Log.debug("videoCycle - MainActivity - videoLeaveFullscreen(), requestedOrientation: " + requestedOrientation + ", orientationChangedListener.isVideoInFullscreen(): " + orientationChangedListener.isVideoInFullscreen() + ", activity.VAHCanLeaveFullScreen(): " + activity.VAHCanLeaveFullScreen());

        // Both conditions are required; this method never clears the fullscreen flag, which is
        // left to setIsVideoInFullScreen.
        if (orientationChangedListener.isVideoInFullscreen() && activity.VAHCanLeaveFullScreen()) {
            Log.debug("videoCycle - MainActivity - videoLeaveFullscreen(), video in fullscreen and interstitial not in progress, leave the fullscreen.");
            requestOrientation(requestedOrientation);
            activity.VAHOnVideoLeavesFullscreen();
        } else {
            Log.debug("videoCycle - MainActivity - videoLeaveFullscreen(), video not in fullscreen or interstitial in progress, so do not leave fullscreen.");
        }
    }

    /**
     * This and the accessors below delegate to the listener and share its non-null precondition.
     */
    public boolean isCurrentOrientationLandscape() {
        return orientationChangedListener.isCurrentOrientationLandscape();
    }

    public void setIsVideoInFullScreen(boolean fullscreen) {
        orientationChangedListener.setVideoInFullscreen(fullscreen);
    }

    public boolean isVideoInFullscreen() {
        return orientationChangedListener.isVideoInFullscreen();
    }

    public void ignoreOrientationChange() {
        orientationChangedListener.setIgnoreOrientationChange();
    }

    public boolean isOrientationChangeIgnored() {
        return orientationChangedListener.ignoreOrientationChange();
    }

    public boolean shouldSwitchLayoutsAfterOrientationChange() {
        return orientationChangedListener.shouldSwitchLayoutsAfterOrientationChange();
    }

    /**
     * Does nothing here; being protected, a subclass can override it to act on requestInterstitial
     * broadcasts.
     */
    protected void requestInterstitial(String action, int videoViewPosition, String adUnitId) {

    }

    public boolean isPausedOnVideoFullScreen() {
        return isPausedOnVideoFullScreen;
    }

    public void setIsPausedOnVideoFullScreen(boolean boolValue) {
        isPausedOnVideoFullScreen = boolValue;
    }

    public void setIsVideoPlaying(boolean value) {
        isVideoPlaying = value;
    }

    public boolean isVideoPlaying() {
        return isVideoPlaying;
    }
}
