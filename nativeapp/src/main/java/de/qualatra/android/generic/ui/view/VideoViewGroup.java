/*
 * Video item view built on the generic base VideoViewGroup. It picks a StandardVideoAdapter for
 * video section entries and loads preview images with Glide. It switches the preview's play icon
 * and text overlay as playback starts, finishes or is cancelled, and sends analytics events
 * through AppContext. Tracking hangs off playbackInitialized, which installs a play/pause listener
 * per item, and startTracked makes the start events fire once per initialization. A custom
 * drawable state supports an inverted colour mode.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.video.GujVideoViewGroupInterface;
import de.qualatra.android.generic.ui.view.video.StandardVideoAdapter;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;
import de.velbefen.android.generic.ui.view.video.AbstractVideoAdapter;
import de.velbefen.android.generic.ui.view.video.ResizableVideoSurfaceView;
import de.velbefen.android.generic.ui.view.video.VideoViewGroupItemInterface;
import de.velbefen.android.generic.util.Log;

public class VideoViewGroup extends de.velbefen.android.generic.ui.view.video.VideoViewGroup<GujVideoViewGroupInterface> implements InvertableLayoutInterface {

    public final static String VIDEO_EXTRAS_VIDEO_ID = "VIDEO_EXTRAS_VIDEO_ID";
    /**
     * Extra drawable state merged in while inverted, so selectors can style the inverted look.
     */
    private final static int[] STATE_INVERTED = {R.attr.state_inverted};

    /**
     * Preview image with an overlay icon. It shows the large video icon when idle or finished, and
     * the icon is cleared when playback fails to load.
     */
    protected IconPresetSizeImageView mainImage;
    /**
     * When true, the text over the preview is hidden once playback starts or resumes, and shown
     * again on cancel.
     */
    protected boolean hideTextOnPlay = false;

    protected GlideRequests glideRequests;
    private boolean inverted = false;
    private boolean isIndexpage;

    public VideoViewGroup(Context context) {
        super(context);
    }

    public VideoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public VideoViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void afterConstructorInit() {
        // Starts in the app-wide inverted mode. invertColours can change it later.
        inverted = AppContext.isInInvertedColoursMode();
        mainImage = (IconPresetSizeImageView) findViewById(R.id.image);
    }

    public void initialize(GujSectionEntry.Type sectionEntryType, Activity activity, GlideRequests glideRequests, GujVideoViewGroupInterface gujVideoViewGroupInterface, int listPosition) {
        this.glideRequests = glideRequests;
        // The base is initialized again only for a different item or when no adapter exists yet,
        // so rebinding the same item keeps the current player.
        if (getItem() != gujVideoViewGroupInterface || adapter == null) {
            AbstractVideoAdapter adapter = createAdapter(sectionEntryType, activity);
            super.initialize(adapter, activity, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After playback completes, the preview shows the large video icon again.
                    mainImage.setIconType(IconPresetSizeImageView.IconType.VIDEO_LARGE);
                }
            }, AppContext.imageCache(), gujVideoViewGroupInterface, listPosition);
        }
    }

    /**
     * VIDEO and VIDEO_INNER share the standard adapter. Any other type logs an error and returns
     * null.
     */
    protected final AbstractVideoAdapter createAdapter(GujSectionEntry.Type type, Activity activity) {
        switch (type) {
            case VIDEO_INNER:
            case VIDEO:
                return new StandardVideoAdapter(activity);
            default:
                Log.error("Unknown type, cannot initialize adapter.");
                return null;
        }
    }

    @Override
    protected void updateMainImage(VideoViewGroupItemInterface item) {
        // Each image refresh restores the play icon. If text is enabled, it calls
        // setShowMainImageText(true), which hides the text again while a video is playing or about
        // to play and hideTextOnPlay is set.
        showMainImagePlayIcon();
        if (this.showMainImageText) {
            setShowMainImageText(true);
        }
        super.updateMainImage(item);
    }

    protected void showMainImagePlayIcon() {
        mainImage.setIconType(IconPresetSizeImageView.IconType.VIDEO_LARGE);
    }

    @Override
    protected void playbackFailedLoadMissingData() {
        mainImage.clearIcon();
        super.playbackFailedLoadMissingData();
    }

    @Override
    protected void playbackInitialized(VideoViewGroupItemInterface item) {
        super.playbackInitialized(item);

        // Text is hidden right away only for non-looping playback that is running or about to
        // start, so looping videos keep their text.
        if (showMainImageText && hideTextOnPlay && adapter.isOrWillBePlaying() && !adapter.isLooping()) {
            hideTextOnPlay();
        }

        // Tracking is installed only for items of GujVideoViewGroupInterface; other items get no
        // play/pause listener here.
        if (item != null && item instanceof GujVideoViewGroupInterface) {
            final GujVideoViewGroupInterface videoItem = (GujVideoViewGroupInterface) item;
            // Reset for each initialization, so the next real resume counts as a new start.
            startTracked = false;
            final String trackableName = videoItem.getTrackableName();
            adapter.setOnPlayPauseListener(new ResizableVideoSurfaceView.OnPlayPauseListener() {
                @Override
                public void onResume(String title, String currentAds, int currentPosition, int totalDuration, boolean fastResumed) {
                    // Fast resumes send nothing and skip the text hiding. The first non-fast
                    // resume sends the START events once, and every non-fast resume sends PLAY.
                    if (!startTracked && !fastResumed) {
                        startTracked = true;
                        trackVideoStart(videoItem);
                    }
                    if (fastResumed) {
                        return;
                    }
                    VideoViewGroup.this.onResume();
                    AppContext.ga().video(GA.VideoEvent.PLAY, trackableName);
                }

                @Override
                public void onPauseUser(int currentPositionSeconds) {
                    //nothing to do here
                }

                @Override
                public void onPause() {
                    // PAUSE is sent only after a start has been tracked, so pauses before the
                    // first real play send no event.
                    if (!startTracked) {
                        return;
                    }
                    AppContext.ga().video(GA.VideoEvent.PAUSE, trackableName);
                }

                @Override
                public void onSeekStart(String title, String currentAds, int currentPosition, int totalDuration) {
                    if (!adapter.isLooping()) {
                    }
                }

                @Override
                public void onSeekEnd(String title, String currentAds, int currentPositionSeconds, int totalDuration, boolean fastResumed) {
                    if (!adapter.isLooping()) {
                    }
                }

                @Override
                public void onFinished(int currentPositionSeconds) {
                    // END is sent whether or not a start was tracked. onPlaybackFinished then
                    // restores the preview through updateMainImage.
                    AppContext.ga().video(GA.VideoEvent.END, trackableName);
                    onPlaybackFinished();
                }

                @Override
                public void onPlayCanceled() {
                    onPlaybackCancelled();
                }
            });
        }
    }

    protected void onResume() {
        if (hideTextOnPlay) {
            hideTextOnPlay();
        }
    }

    protected void onPlaybackFinished() {
        updateMainImage(getItem());
    }

    protected void onPlaybackCancelled() {
        // Text reappears only if it was enabled and hideTextOnPlay would have hidden it.
        if (showMainImageText) {
            if (hideTextOnPlay) {
                mainImageTextRoot.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Set once the START events for the current item have been sent. The pause handler reads it
     * too.
     */
    private boolean startTracked;

    /**
     * Call GA events when starting playback
     *
     * @param item the item
     */
    private void trackVideoStart(GujVideoViewGroupInterface item) {
        // Order: allow the next view to be tracked, let the item send its own event, then send
        // videoPlay when a topic exists, the index-page navigation event, and finally the START
        // video event.
        AppContext.ga().setCanTrackNextView();
        item.trackGa();
        if (item.getTopic() != null) {
            AppContext.iol().videoPlay(item.getTopic(), item.getChannel());
        }
        if (isIndexpage) {
            AppContext.ga().navigationExtended(
                    new GA.ExtendedNavEvent(GA.ExtendedNavEvent.Action.TAP,
                            GA.ExtendedNavEvent.LinkType.PLAY_VIDEO, GA.ExtendedNavEvent.Location.INDEXPAGE));
        }
        AppContext.ga().video(GA.VideoEvent.START, item.getTrackableName());
    }

    /**
     * Hide any custom colored text headline etc. on play
     */
    public void setHideTextOnPlay(boolean hideTextOnPlay) {
        this.hideTextOnPlay = hideTextOnPlay;
    }

    /**
     * Hide any custom colored text headline etc. on play
     */
    protected void hideTextOnPlay() {
        mainImageTextRoot.setVisibility(GONE);
    }

    @Override
    public void setShowMainImageText(boolean showMainImageText) {
        super.setShowMainImageText(showMainImageText);
        // After the base applies the flag, text is hidden again if playback is running or pending,
        // so enabling text during play does not show it.
        if (hideTextOnPlay) {
            if (adapter.isOrWillBePlaying()) {
                hideTextOnPlay();
            }
        }
    }

    @Override
    protected void showImage(String imagePath, PresetSizeImageView imageView) {
        Log.debug("video - VideoViewGroup - showImage(), src: " + imagePath);
        // A null path clears any pending Glide load for the view and shows the configured
        // placeholder with its scale type. Otherwise Glide loads the path into the view.
        if (imagePath == null) {
            glideRequests.clear(imageView);
            imageView.setScaleType(AppContext.modConfig().getImagePlaceholderScaleType());
            imageView.setImageResource(AppContext.modConfig().getImagePlaceholderResId());
        } else {
            glideRequests.load(imagePath).into(imageView);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so STATE_INVERTED fits when merged.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (inverted) {
            mergeDrawableStates(drawableState, STATE_INVERTED);
        }
        return drawableState;
    }

    /* Inverted colors interface */
    @Override
    public void invertColours(boolean invert) {
        // The drawable state is refreshed only on an actual change.
        if (this.inverted != invert) {
            this.inverted = invert;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isInverted() {
        return inverted;
    }

    public void setIsIndexpage(boolean isIndexpage) {
        this.isIndexpage = isIndexpage;
    }
}
