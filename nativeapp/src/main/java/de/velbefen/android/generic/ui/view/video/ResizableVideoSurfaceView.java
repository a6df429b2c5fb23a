/*
 * Plays one VideoItem at a time through this VideoView. setItemToBePlayed sets the URI and starts,
 * and willPlay stays true until onPrepared applies mute, loop, seek position and audio focus.
 * pause, release and completion store the position and the ongoing flag in VideoConfig, so the
 * next start continues there. Fullscreen is two steps: goFullscreen only broadcasts a request, and
 * the registered receiver later calls fullScreenDoResize. That method re-parents the view via
 * moveTo, which saves resumePosition and prepares the player again so onPrepared can seek back.
 * The receiver is registered on attach and dropped on detach, except while moveTo is re-parenting.
 */
package de.velbefen.android.generic.ui.view.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import de.velbefen.android.generic.app.Constants;
import de.velbefen.android.generic.ui.view.video.audio.AudioUtil;
import de.velbefen.android.generic.ui.view.video.receivers.AbstractVideoReceiver;
import de.velbefen.android.generic.ui.view.video.receivers.VideoViewReceiver;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.ViewUtil;

/**
 * Video surface of a list item or article. It plays a VideoItem inline, or as a muted loop preview
 * when the configuration asks for one, and goes fullscreen by moving itself into the activity's
 * decor view. Fullscreen is negotiated with the activity through broadcasts (see
 * VideoOrientationActivityHelper): the view asks with BROADCAST_REQUEST_FULLSCREEN and resizes when
 * BROADCAST_REQUEST_FULLSCREEN_ORIENTATION_CHANGED comes back. Started, paused, resumed and
 * finished playback is broadcast as well; playback state per video is kept in VideoConfig.
 */
public class ResizableVideoSurfaceView extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface OnPlayPauseListener {
        /**
         * currentPosition and totalDuration arrive in whole seconds here, as notifyResumed divides
         * the player's milliseconds by 1000.
         */
        void onResume(String title, String currentAds, int currentPosition, int totalDuration, boolean fastResumed);

        void onPauseUser(int currentPositionSeconds);

        void onPause();

        void onSeekStart(String title, String currentAds, int currentPosition, int totalDuration);

        void onSeekEnd(String title, String currentAds, int currentPositionSeconds, int totalDuration, boolean fastResumed);

        void onFinished(int currentPositionSeconds);

        void onPlayCanceled();
    }

    /**
     * Asked to start playback of the item again, e.g. after a tap on the released surface.
     */
    public interface OnStartRequestedListener {
        void onStartRequested();
    }

    /**
     * Lets an outer component refuse a start, e.g. while its page is not visible.
     */
    public interface OuterPlaybackController {
        /**
         * Returning false makes setItemToBePlayed report onPlayCanceled and return before any
         * state changes.
         */
        boolean canStartPlayback();
    }

    public interface ResizableVideoSurfaceViewListener {
        /**
         * Playback of an item is being prepared.
         */
        void onPrepare();

        /**
         * The surface was released and shows nothing any more.
         */
        void onRelease();
    }

    /**
     * One video to play. Its playback flags live in VideoConfig, keyed by video id and navigation
     * id, so they outlast the view.
     */
    public static abstract class VideoItem {
        /**
         * Configuration.ORIENTATION_* of the screen when playback was requested.
         */
        public int initialOrientation;

        public abstract String getSrc();

        public abstract String getArticleId();

        public abstract String getVideoHeadline();

        public abstract String getVideoLength();

        public abstract String getAdUnit();

        public abstract String getVideoId();

        public abstract int getWidth();

        public abstract int getHeight();

        public abstract int getOriginalVideoWidth();

        public abstract int getOriginalVideoHeight();

        public abstract int getNavigationId();

        public boolean getPreRollRequested() {
            // Reads and writes of these flags go through the VideoConfig singleton keyed by video
            // id and navigation id; setters also pass the article id.
            return VideoConfig.INSTANCE.getVideoPreRollRequested(getVideoId(), getNavigationId());
        }

        public void setPreRollRequested(boolean value) {
            VideoConfig.INSTANCE.setPreRollRequested(getVideoId(), getNavigationId(), getArticleId(), value);
        }

        public boolean getPostRollRequested() {
            return VideoConfig.INSTANCE.getVideoPostRollRequested(getVideoId(), getNavigationId());
        }

        public void setPostRollRequested(boolean value) {
            VideoConfig.INSTANCE.setPostRollRequested(getVideoId(), getNavigationId(), getArticleId(), value);
        }

        public boolean getInterstitialDisabled() {
            return VideoConfig.INSTANCE.getInterstitialDisabled(getVideoId(), getNavigationId());
        }

        public void setInterstitialDisabled() {
            VideoConfig.INSTANCE.setInterstitialDisabled(getVideoId(), getNavigationId(), getArticleId());
        }

        public boolean isPlaybackOngoing() {
            return VideoConfig.INSTANCE.getPlaybackOngoing(getVideoId(), getNavigationId());
        }

        public void setPlaybackOngoing(boolean value) {
            VideoConfig.INSTANCE.setPlaybackOngoing(getVideoId(), getNavigationId(), value, getArticleId());
        }

        public boolean getLoopUsed() {
            return VideoConfig.INSTANCE.getLoopUsed(getVideoId(), getNavigationId());
        }

        public void setLoopUsed(boolean value) {
            VideoConfig.INSTANCE.setLoopUsed(getVideoId(), getNavigationId(), getArticleId(), value);
        }

        /**
         * true while another video than this one plays.
         */
        public boolean isOtherVideoPlaying() {
            // Compares the current item's video id in VideoConfig, so a second view holding the
            // same video id does not count as another video.
            return VideoConfig.INSTANCE.getAnyPlaybackOngoing()
                    && !VideoConfig.INSTANCE.getCurrentVideoItem().matchVideoId(getVideoId());
        }
    }

    /**
     * How a view plays: fullscreen rules, autoplay and the loop preview (start and length in
     * milliseconds).
     */
    public static class VideoSurfaceViewConfiguration {
        /**
         * When false, landscape playback must be fullscreen; see shouldPlayFullscreenOnLandscape.
         */
        public boolean isLandscapeInlineAllowed;
        public boolean isPortraitFullscreenAllowed;
        public boolean startAlwaysInFullscreen;
        public boolean landscapePlaybackAlwaysGoesFullscreen;
        public boolean autoPlayOnWifi;
        public boolean loop;
        /**
         * loopLength of zero or less leaves wrapping to the player's own looping over the whole
         * clip; a positive length makes loopCheck jump back.
         */
        public int loopStartPosition;
        public int loopLength;

        public VideoSurfaceViewConfiguration() {
        }

        /**
         * Field-by-field copy, so later edits to other do not reach this configuration.
         */
        public VideoSurfaceViewConfiguration(VideoSurfaceViewConfiguration other) {
            isLandscapeInlineAllowed = other.isLandscapeInlineAllowed;
            isPortraitFullscreenAllowed = other.isPortraitFullscreenAllowed;
            startAlwaysInFullscreen = other.startAlwaysInFullscreen;
            landscapePlaybackAlwaysGoesFullscreen = other.landscapePlaybackAlwaysGoesFullscreen;
            autoPlayOnWifi = other.autoPlayOnWifi;
            loop = other.loop;
            loopStartPosition = other.loopStartPosition;
            loopLength = other.loopLength;
        }
    }

    /**
     * Milliseconds between loop-end checks, so a loop can run up to about this long past its end
     * before the jump back.
     */
    private static final long LOOP_CHECK_INTERVAL = 200;

    protected VideoSurfaceViewConfiguration configuration = new VideoSurfaceViewConfiguration();
    protected VideoItem videoItem;
    /**
     * The next start goes fullscreen whatever the configuration says.
     */
    protected boolean nextStartMustBeFullscreen;

    /**
     * Identifies this view in every broadcast it sends; the receiver also accepts requests
     * carrying NOT_SET.
     */
    private int listPosition = AbstractVideoReceiver.NOT_SET;
    private boolean fullscreenDisabled;
    private boolean fullscreen;
    private boolean looping;
    private boolean muted;
    /**
     * True from a start request until onPrepared, pause or release, covering the time the player
     * is still preparing; isOrWillBePlaying relies on it.
     */
    private boolean willPlay;
    /**
     * Result of the last focus request; abandonAudioFocus gives focus up only when this is true.
     */
    private boolean audioFocusRequested;
    /**
     * Position to continue from once the player was prepared again, e.g. after the move into
     * fullscreen recreated the surface; -1 when none.
     */
    private int resumePosition = -1;
    /**
     * True only while moveTo removes and re-adds the view, so the detach that causes is not
     * treated as leaving the window.
     */
    private boolean moving;

    private RelativeLayout videoSurfaceWrapper;
    private RelativeLayout overlay;
    private View anchorView;
    private View progressView;
    /**
     * inlineParent, inlineIndex and inlineLayoutParams record the inline slot in
     * fullScreenDoResize so leaving fullscreen restores the same place and size.
     */
    private ViewGroup inlineParent;
    private int inlineIndex;
    private ViewGroup.LayoutParams inlineLayoutParams;

    private MediaPlayer.OnCompletionListener onCompletionListener;
    private OnPlayPauseListener onPlayPauseListener;
    private OnStartRequestedListener onStartRequestedListener;
    private OuterPlaybackController outerPlaybackController;
    private ResizableVideoSurfaceViewListener videoViewListener;

    private final VideoViewReceiver receiver = new VideoViewReceiver() {
        @Override
        public void fullscreenOrientationChanged(int requestedOrientation, int position) {
            // Only the view whose list position matches, or any view when the position is NOT_SET,
            // moves into fullscreen.
            if (videoItem != null && !fullscreen && (position == listPosition || position == NOT_SET)) {
                fullScreenDoResize();
            }
        }

        @Override
        public void fullscreenInvalidateOrientationChanged(int requestedOrientation, Bundle data) {
            if (fullscreen) {
                leaveFullscreenResize();
            }
        }

        @Override
        public void fullscreenInvalidateToUnknownOrientation(Bundle data) {
            if (fullscreen) {
                leaveFullscreenResize();
            }
        }

        @Override
        public void orientationChanged(int requestedOrientation) {
            // Rotating while playing inline goes fullscreen only if the configuration forbids
            // landscape inline playback or always wants fullscreen there.
            if (videoItem != null && isPlaying() && !fullscreen && shouldPlayFullscreenOnLandscape(requestedOrientation)) {
                goFullscreen(requestedOrientation);
            }
        }

        @Override
        public void requestVideoStop(int videoId) {
            // The id in the stop request is compared with the item's navigation id.
            if (videoItem != null && videoItem.getNavigationId() == videoId) {
                release();
            }
        }

        @Override
        public void requestVideoPause() {
            if (videoItem != null && isPlaying()) {
                pause();
            }
        }

        @Override
        public void requestVideoStart() {
            // Only a view without an item, for example one that was released, asks its listener to
            // start again.
            if (onStartRequestedListener != null && videoItem == null) {
                onStartRequestedListener.onStartRequested();
            }
        }
    };
    private boolean receiverRegistered;

    private final Runnable loopCheck = new Runnable() {
        @Override
        public void run() {
            // Example: start 1000 and length 5000 make any check at position 6000 or later seek
            // back to 1000.
            if (looping && configuration.loopLength > 0
                    && getCurrentPosition() >= configuration.loopStartPosition + configuration.loopLength) {
                seekTo(configuration.loopStartPosition);
            }
            if (looping) {
                // Reposts itself while looping; release and fullScreenDoResize remove pending
                // runs.
                postDelayed(this, LOOP_CHECK_INTERVAL);
            }
        }
    };

    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only permanent loss pauses; transient losses are ignored, and muted playback keeps
            // running.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && isPlaying() && !muted) {
                pause();
            }
        }
    };

    public ResizableVideoSurfaceView(Context context) {
        super(context);
        init();
    }

    public ResizableVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResizableVideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The super setters register this view itself, because the overridden
        // setOnCompletionListener only stores an outer listener that onCompletion calls after its
        // own work.
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // focus is taken through AudioUtil, and not at all for the muted loop
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
    }

    // region setup

    public void configure(VideoSurfaceViewConfiguration configuration) {
        // Keeps the reference, so later changes to the passed object take effect on the next
        // decision.
        this.configuration = configuration;
    }

    /**
     * @param videoSurfaceWrapper the inline frame the video is sized to
     * @param overlay             the container of this view
     * @param anchorView          the view fullscreen playback fills, the activity's decor view
     */
    public void setRequiredViews(RelativeLayout videoSurfaceWrapper, RelativeLayout overlay, View anchorView) {
        this.videoSurfaceWrapper = videoSurfaceWrapper;
        this.overlay = overlay;
        this.anchorView = anchorView;
    }

    public void updateAnchorViewSize(int width, int height) {
        if (videoSurfaceWrapper != null) {
            // Sets only the inline frame's size; without a wrapper the call does nothing.
            ViewUtil.setWidthAndHeight(videoSurfaceWrapper, width, height);
        }
    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    public void setFullscreenDisabled(boolean fullscreenDisabled) {
        // When true, goFullscreen and shouldPlayFullscreenOnLandscape both refuse fullscreen.
        this.fullscreenDisabled = fullscreenDisabled;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public int getListPosition() {
        return listPosition;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        // Stored instead of passed on; the player's own completion listener stays this view.
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener onPlayPauseListener) {
        this.onPlayPauseListener = onPlayPauseListener;
    }

    public void setOnStartRequestedListener(OnStartRequestedListener onStartRequestedListener) {
        this.onStartRequestedListener = onStartRequestedListener;
    }

    public void setOuterPlaybackController(OuterPlaybackController outerPlaybackController) {
        this.outerPlaybackController = outerPlaybackController;
    }

    public void setVideoViewListener(ResizableVideoSurfaceViewListener videoViewListener) {
        this.videoViewListener = videoViewListener;
    }

    // endregion

    // region playback

    /**
     * Starts the item: as muted loop preview when the configuration loops and the loop was not used
     * yet, otherwise with sound, fullscreen when required.
     *
     * @param width  inline width of the video
     * @param height inline height of the video
     */
    public void setItemToBePlayed(VideoItem item, int width, int height) {
        if (outerPlaybackController != null && !outerPlaybackController.canStartPlayback()) {
            if (onPlayPauseListener != null) {
                onPlayPauseListener.onPlayCanceled();
            }
            return;
        }
        // Switching to a different item releases the old one first; starting the same item again
        // skips the release.
        if (videoItem != null && videoItem != item) {
            release();
        }
        videoItem = item;
        // Registers as the current view; release clears this only if no other view took it
        // meanwhile.
        VideoConfig.INSTANCE.videoView = this;
        // The preview plays once per item: after fullscreen marks the loop used, later starts play
        // with sound.
        looping = canLoop() && !item.getLoopUsed();
        willPlay = true;
        // Cleared so onPrepared falls back to the position saved in VideoConfig.
        resumePosition = -1;
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
        }
        if (videoViewListener != null) {
            videoViewListener.onPrepare();
        }
        Log.debug("video - ResizableVideoSurfaceView - setItemToBePlayed(), src: " + item.getSrc() + ", loop: " + looping);

        setVideoURI(Uri.parse(item.getSrc()));
        // start is given before preparation; VideoView begins playing once prepared, and willPlay
        // covers the gap.
        start();
        item.setPlaybackOngoing(true);
        broadcastVideoStarted();

        int orientation = getResources().getConfiguration().orientation;
        // A loop preview never starts fullscreen; nextStartMustBeFullscreen is consumed only when
        // fullscreen is requested.
        if (!looping && (nextStartMustBeFullscreen || configuration.startAlwaysInFullscreen
                || shouldPlayFullscreenOnLandscape(orientation))) {
            nextStartMustBeFullscreen = false;
            goFullscreen(orientation);
        }
    }

    public boolean canLoop() {
        return configuration != null && configuration.loop;
    }

    public boolean isOrWillBePlaying() {
        return willPlay || isPlaying();
    }

    public boolean isVolumeMuted() {
        return muted;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Whether playback in the given Configuration.ORIENTATION_* has to be fullscreen.
     */
    public boolean shouldPlayFullscreenOnLandscape(int orientation) {
        // Portrait always gives false. Landscape gives true when not disabled and either landscape
        // always goes fullscreen or inline landscape is not allowed; with inline allowed and no
        // always flag it gives false.
        return configuration != null && orientation == Configuration.ORIENTATION_LANDSCAPE && !fullscreenDisabled
                && (configuration.landscapePlaybackAlwaysGoesFullscreen || !configuration.isLandscapeInlineAllowed);
    }

    /**
     * Whether a tap may pause and resume the video.
     */
    public boolean controlsEnabled() {
        // Subclasses return false to make taps on normal playback do nothing.
        return true;
    }

    /**
     * Whether onPrepared reports the start as a resume to the play/pause listener.
     */
    protected boolean trackVideoPlaybackResumedOnPrepared() {
        return true;
    }

    public boolean requestAudioFocus() {
        // True only when AudioUtil granted focus.
        audioFocusRequested = AudioUtil.INSTANCE.requestAudioFocus(audioFocusChangeListener);
        return audioFocusRequested;
    }

    private void abandonAudioFocus() {
        if (audioFocusRequested) {
            audioFocusRequested = false;
            AudioUtil.INSTANCE.abandonFocus(audioFocusChangeListener);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs on every prepare, including the one moveTo triggers after re-parenting.
        willPlay = false;
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
        // The preview is always silent, and normal playback always gets full volume.
        muted = looping;
        mp.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        if (looping) {
            // The player loops natively only without a loop length; with one, loopCheck does the
            // wrapping.
            mp.setLooping(configuration.loopLength <= 0);
            if (configuration.loopStartPosition > 0) {
                seekTo(configuration.loopStartPosition);
            }
            // Removing first keeps a single check chain when the player prepares again.
            removeCallbacks(loopCheck);
            post(loopCheck);
        } else if (videoItem != null) {
            // A position saved by moveTo wins over the one in VideoConfig; -1 means none was
            // saved, and 0 means no seek.
            int position = resumePosition >= 0 ? resumePosition
                    : VideoConfig.INSTANCE.getVideoLastPos(videoItem.getVideoId(), videoItem.getNavigationId());
            resumePosition = -1;
            if (position > 0) {
                seekTo(position);
            }
            // Focus is taken only for playback with sound.
            requestAudioFocus();
        }
        if (trackVideoPlaybackResumedOnPrepared()) {
            notifyResumed(false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion of the preview is not reported as finished playback.
        if (looping) {
            return;
        }
        // Integer division: 95500 ms becomes 95 seconds.
        int seconds = getDuration() / 1000;
        if (videoItem != null) {
            videoItem.setPlaybackOngoing(false);
            // Resetting to 0 makes the next start of this video begin at the beginning.
            VideoConfig.INSTANCE.setVideoLastPos(videoItem.getVideoId(), 0);
        }
        abandonAudioFocus();
        if (fullscreen) {
            // Only asks the activity; the view moves back when the invalidate answer reaches the
            // receiver.
            requestLeaveFullscreen();
        }
        if (onPlayPauseListener != null) {
            onPlayPauseListener.onFinished(seconds);
        }
        sendBroadcast(new Intent(Constants.BROADCAST_VIDEO_FINISHED));
        if (onCompletionListener != null) {
            // The outer listener runs last, after state, focus and broadcasts were handled.
            onCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.error("video - ResizableVideoSurfaceView - playback error " + what + "/" + extra
                + (videoItem != null ? ", src: " + videoItem.getSrc() : ""));
        // Releasing clears videoItem, so later taps are ignored until a new item is set.
        release();
        // handled: no system error dialog
        return true;
    }

    /**
     * Pauses playback and remembers the position for the next start of this video.
     */
    @Override
    public void pause() {
        super.pause();
        willPlay = false;
        if (videoItem != null) {
            // Stored in milliseconds under the video id alone, while the playback flags also use
            // the navigation id.
            VideoConfig.INSTANCE.setVideoLastPos(videoItem.getVideoId(), getCurrentPosition());
            videoItem.setPlaybackOngoing(false);
            if (onPlayPauseListener != null) {
                onPlayPauseListener.onPause();
            }
            Intent intent = new Intent(Constants.BROADCAST_VIDEO_PAUSED);
            intent.putExtra(Constants.EXTRAS_LIST_POSITION, listPosition);
            sendBroadcast(intent);
        }
    }

    private void resumePlayback() {
        // Tap resume: continues the paused player in place and reports it as not fast resumed.
        start();
        if (videoItem != null) {
            videoItem.setPlaybackOngoing(true);
        }
        notifyResumed(false);
    }

    private void notifyResumed(boolean fastResumed) {
        if (videoItem == null) {
            return;
        }
        if (onPlayPauseListener != null) {
            onPlayPauseListener.onResume(videoItem.getVideoHeadline(), videoItem.getAdUnit(),
                    getCurrentPosition() / 1000, getDuration() / 1000, fastResumed);
        }
        // The looping flag travels in a nested Bundle under EXTRAS here, unlike the started
        // broadcast, which puts it on the intent directly.
        Intent intent = new Intent(Constants.BROADCAST_VIDEO_RESUMED);
        intent.putExtra(Constants.EXTRAS_LIST_POSITION, listPosition);
        Bundle extras = new Bundle();
        extras.putBoolean(Constants.EXTRAS_VIDEO_IS_LOOPING, looping);
        intent.putExtra(Constants.EXTRAS, extras);
        sendBroadcast(intent);
    }

    /**
     * Called when the item stops before its player was prepared.
     */
    protected void onStopNextVideoPreparation() {
        willPlay = false;
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
    }

    /**
     * A tap on the muted loop preview: playback continues fullscreen from the start.
     */
    protected void onClickedDuringLoop() {
        // goFullscreen only sends the request; the preview ends when fullScreenDoResize runs, and
        // moveTo then captures this position 0.
        goFullscreen(getResources().getConfiguration().orientation);
        seekTo(0);
    }

    /**
     * Stops playback and frees the player; the surface shows nothing until the next item.
     */
    public void release() {
        // Stops loop checks before the player stops.
        removeCallbacks(loopCheck);
        if (videoItem != null) {
            // Before preparation there is no position worth saving; a playing video saves its
            // position for the next start.
            if (willPlay) {
                onStopNextVideoPreparation();
            } else if (isPlaying()) {
                VideoConfig.INSTANCE.setVideoLastPos(videoItem.getVideoId(), getCurrentPosition());
            }
            videoItem.setPlaybackOngoing(false);
        }
        stopPlayback();
        abandonAudioFocus();
        // Both asks the activity to leave fullscreen and moves the view back right away, so the
        // view is inline again even without an answer.
        if (fullscreen) {
            requestLeaveFullscreen();
            leaveFullscreenResize();
        }
        willPlay = false;
        looping = false;
        muted = false;
        videoItem = null;
        // Another view may already have registered itself as current; only this view's own entry
        // is cleared.
        if (VideoConfig.INSTANCE.videoView == this) {
            VideoConfig.INSTANCE.videoView = null;
        }
        if (videoViewListener != null) {
            videoViewListener.onRelease();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on ACTION_UP, but consumes every event so the UP arrives; without an item taps
        // do nothing.
        if (event.getActionMasked() != MotionEvent.ACTION_UP || videoItem == null) {
            return true;
        }
        if (looping) {
            onClickedDuringLoop();
        } else if (controlsEnabled()) {
            if (isPlaying()) {
                pause();
                // A user pause additionally reports onPauseUser, after pause already reported
                // onPause.
                if (onPlayPauseListener != null) {
                    onPlayPauseListener.onPauseUser(getCurrentPosition() / 1000);
                }
            } else {
                resumePlayback();
            }
        }
        return true;
    }

    // endregion

    // region fullscreen

    /**
     * Asks the activity for fullscreen in the given Configuration.ORIENTATION_*; the view resizes
     * once the activity answers.
     */
    public void goFullscreen(int orientation) {
        // Already fullscreen or disabled: no request is sent.
        if (fullscreenDisabled || fullscreen) {
            return;
        }
        // Portrait is requested only for portrait with portrait fullscreen allowed; any other
        // value, undefined included, requests landscape.
        int requested = orientation == Configuration.ORIENTATION_PORTRAIT && configuration.isPortraitFullscreenAllowed
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = new Intent(Constants.BROADCAST_REQUEST_FULLSCREEN);
        intent.putExtra(AbstractVideoReceiver.EXTRAS_REQUESTED_ORIENTATION, requested);
        intent.putExtra(Constants.EXTRAS_LIST_POSITION, listPosition);
        sendBroadcast(intent);
    }

    private void requestLeaveFullscreen() {
        Intent intent = new Intent(Constants.BROADCAST_REQUEST_FULLSCREEN_INVALIDATE);
        // Leaving always asks for portrait, with an empty extras Bundle.
        intent.putExtra(AbstractVideoReceiver.EXTRAS_REQUESTED_ORIENTATION, Configuration.ORIENTATION_PORTRAIT);
        intent.putExtra(Constants.EXTRAS, new Bundle());
        sendBroadcast(intent);
    }

    /**
     * Moves the view into the anchor view (the decor view), filling it. A loop preview turns into
     * normal playback with sound.
     */
    protected void fullScreenDoResize() {
        // Without a ViewGroup anchor and a ViewGroup parent the view stays inline, and fullscreen
        // stays false.
        if (fullscreen || !(anchorView instanceof ViewGroup) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        // Fullscreen ends the preview and marks the loop used; the prepare that moveTo starts then
        // sees looping false, so it plays with sound and takes audio focus.
        if (looping) {
            looping = false;
            removeCallbacks(loopCheck);
            if (videoItem != null) {
                videoItem.setLoopUsed(true);
            }
        }
        inlineParent = (ViewGroup) getParent();
        inlineIndex = inlineParent.indexOfChild(this);
        inlineLayoutParams = getLayoutParams();
        // Index -1 appends the view last, so it is drawn above the decor view's other children.
        moveTo((ViewGroup) anchorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT), -1);
        setBackgroundColor(Color.TRANSPARENT);
        fullscreen = true;
        Intent intent = new Intent(Constants.BROADCAST_VIDEO_VIEW_RESIZED_TO_FULLSCREEN);
        intent.putExtra(Constants.EXTRAS_LIST_POSITION, listPosition);
        sendBroadcast(intent);
    }

    private void leaveFullscreenResize() {
        if (!fullscreen) {
            return;
        }
        // Cleared before moving, so repeated invalidations return early.
        fullscreen = false;
        // Without a saved parent the view stays where it is, but the resize broadcast is still
        // sent.
        if (inlineParent != null) {
            moveTo(inlineParent, inlineLayoutParams, inlineIndex);
        }
        Intent intent = new Intent(Constants.BROADCAST_VIDEO_VIEW_RESIZED_TO_NON_FULLSCREEN);
        intent.putExtra(Constants.EXTRAS_LIST_POSITION, listPosition);
        sendBroadcast(intent);
    }

    /**
     * Re-parents the view. The surface is recreated on the way, so the player prepares again and
     * continues from the current position.
     */
    private void moveTo(ViewGroup parent, ViewGroup.LayoutParams params, int index) {
        // The position is taken before removal recreates the surface; willPlay keeps
        // isOrWillBePlaying true until the new prepare.
        if (videoItem != null && (isPlaying() || willPlay)) {
            resumePosition = getCurrentPosition();
            willPlay = true;
        }
        // Brackets the remove and add so onDetachedFromWindow neither unregisters the receiver nor
        // releases playback.
        moving = true;
        ((ViewGroup) getParent()).removeView(this);
        parent.addView(this, index, params);
        moving = false;
        // Setting the URI again prepares the player anew; onPrepared seeks to resumePosition and
        // sets it back to -1.
        if (resumePosition >= 0 && videoItem != null) {
            setVideoURI(Uri.parse(videoItem.getSrc()));
            start();
        }
    }

    // endregion

    private void sendBroadcast(Intent intent) {
        // Setting the package limits delivery to receivers of this app.
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    private void broadcastVideoStarted() {
        Intent intent = new Intent(Constants.BROADCAST_VIDEO_STARTED);
        intent.putExtra(Constants.EXTRAS_LIST_POSITION, listPosition);
        intent.putExtra(Constants.EXTRAS_VIDEO_IS_LOOPING, looping);
        sendBroadcast(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps the re-attach after moveTo from registering the receiver a second time,
        // since the detach during the move did not unregister it.
        if (!receiverRegistered) {
            receiver.registerReceiver(getContext());
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window outside moveTo drops the receiver and releases any item, so nothing
        // keeps playing unseen.
        if (!moving) {
            if (receiverRegistered) {
                getContext().unregisterReceiver(receiver);
                receiverRegistered = false;
            }
            if (videoItem != null) {
                release();
            }
        }
        super.onDetachedFromWindow();
    }
}
