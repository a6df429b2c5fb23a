/*
 * Extends the resizable video view so that a video starting in fullscreen first requests an
 * interstitial by broadcast and, after it completes, a post-roll request under the same stream id.
 * Per-video progress lives in videoItem flags (pre-roll requested, post-roll requested,
 * interstitial disabled, loop used). onPrepared and onClickedDuringLoop set these flags, and
 * controlsEnabled reads them to decide whether the user may control playback.
 * onStopNextVideoPreparation clears the pre-roll flag so that a later prepare can ask again.
 */
package de.qualatra.android.generic.ui.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import de.qualatra.android.generic.advert.AbstractAdRollUrlBuilder;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.ui.view.video.ResizableVideoSurfaceView;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

public class GujResizableVideoSurfaceView extends ResizableVideoSurfaceView {

    public static final String RESUME_VIDEO_BROADCAST_EXTRAS_INTERSTITIAL_FAILED = "RESUME_VIDEO_BROADCAST_EXTRAS_INTERSTITIAL_FAILED";

    private String videoGroupId;

    /**
     * Set only by showInterstitial, so a post-roll is requested only for a playback that already
     * had a pre-roll request and therefore has a videoGroupId.
     */
    private boolean canShowPostRoll;

    public GujResizableVideoSurfaceView(Context context) {
        super(context);
    }

    public GujResizableVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GujResizableVideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        Log.debug("Interstitial onPrepared()");

        // When no interstitial is requested, the item is marked interstitial-disabled only if no
        // pre-roll was requested and no other video is playing; that flag is one way
        // controlsEnabled becomes true.
        if (canShowInterstitial()) {
            Log.debug("Interstitial onPrepared() 2");
            showInterstitial();
        } else {
            if (videoItem != null && !videoItem.getPreRollRequested() && !videoItem.isOtherVideoPlaying()) {
                onInterstitialDisabled();
            }
        }
    }

    private boolean canShowInterstitial() {
        Log.debug("(nextStartMustBeFullscreen " + nextStartMustBeFullscreen +
                " || configuration.startAlwaysInFullscreen "+configuration.startAlwaysInFullscreen +
                " || shouldPlayFullscreenOnLandscape(getContext().getResources().getConfiguration().orientation) "+
                shouldPlayFullscreenOnLandscape(getContext().getResources().getConfiguration().orientation) +
                ") && AppContext.getAdvertHelper().showVideoPreRolls() " +  AppContext.getAdvertHelper().showVideoPreRolls());
        // All three parts must hold: a fullscreen start is due (forced, configured or by landscape
        // orientation), no pre-roll was requested yet for this item, and the advert helper allows
        // pre-rolls.
        return (nextStartMustBeFullscreen || configuration.startAlwaysInFullscreen ||
                shouldPlayFullscreenOnLandscape(getContext().getResources().getConfiguration().orientation)) && !videoItem.getPreRollRequested() &&
                AppContext.getAdvertHelper().showVideoPreRolls();
    }

    @Override
    protected void onStopNextVideoPreparation() {
        videoItem.setPreRollRequested(false);
        videoItem.setPlaybackOngoing(false);
        super.onStopNextVideoPreparation();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        // The postRollRequested flag keeps a repeated completion from sending a second post-roll
        // request.
        if (canShowPostRoll && !videoItem.getPostRollRequested()) {
            showPostRoll();
        }
    }

    @Override
    public boolean controlsEnabled() {
        // Controls stay locked while a pre-roll is still due, and for a looping configuration
        // until the loop has been used; for example, pre-rolls on, not yet requested and not
        // disabled gives false.
        return (!AppContext.getAdvertHelper().showVideoPreRolls() || videoItem.getPreRollRequested() || videoItem.getInterstitialDisabled()) &&
                (!configuration.loop || videoItem.getLoopUsed());
    }

    private void showInterstitial() {
        Log.debug("videoCycle - GujResizableVideoSurfaceView - showInterstitial()");
        // The view goes fullscreen and pauses before the request is broadcast, and each
        // interstitial gets a fresh stream id that showPostRoll later reuses.
        fullScreenDoResize();
        pause();
        this.videoGroupId = AbstractAdRollUrlBuilder.generateUniqueStreamId();
        IntentUtil.broadcastVideoRequestInterstitial(getContext(), videoGroupId, 0, videoItem.getVideoLength());
        videoItem.setPreRollRequested(true);
        nextStartMustBeFullscreen = true;
        canShowPostRoll = true;
    }

    private void showPostRoll() {
        Log.debug("videoCycle - GujResizableVideoSurfaceView - showPostRoll()");
        IntentUtil.broadcastVideoRequestInterstitial(getContext(), videoGroupId, 2, videoItem.getVideoLength());
        videoItem.setPostRollRequested(true);
    }

    private void onInterstitialDisabled() {
        videoItem.setInterstitialDisabled();
    }

    @Override
    protected void onClickedDuringLoop() {
        if (!isVolumeMuted()) {
            requestAudioFocus();
        }
        if (AppContext.getAdvertHelper().showVideoPreRolls() && !videoItem.getPreRollRequested()) {
            showInterstitial();
        } else {
            goFullscreen(getResources().getConfiguration().orientation);
        }

        // Restarts the video from the beginning after either branch.
        seekTo(0);
    }

    @Override
    protected boolean trackVideoPlaybackResumedOnPrepared() {
        // Returns the inverse of canShowInterstitial, the same check onPrepared uses to decide
        // whether to pause for an interstitial.
        return !canShowInterstitial();
    }

}
