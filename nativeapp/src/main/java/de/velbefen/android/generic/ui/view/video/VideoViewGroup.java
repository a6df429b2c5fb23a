/*
 * Shows a video teaser (main image, kicker and headline) and hands playback to an
 * AbstractVideoAdapter. Construction inflates the base layout plus an optional extra layout and
 * binds the child views. initialize wires the adapter to the surface container, anchor, progress
 * bar and listeners, applies a configuration, shows the item and may auto-start playback on Wi-Fi.
 * Starting requires a nonzero navigation id set through setNavigationId; if the adapter cannot
 * start, missing data is loaded first. Completion or release hides the surface and restores
 * tap-to-play, and disablePlayback turns taps and start requests into calls to a supplied
 * listener.
 */
package de.velbefen.android.generic.ui.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.cache.ImageCache;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Util;

import java.lang.ref.WeakReference;

public class VideoViewGroup<T extends VideoViewGroupItemInterface> extends LinearLayout {

    /**
     * Defaults to the display width and two thirds of it; passed to the adapter and the item to
     * size the video and the image.
     */
    protected int inlineWidth;
    protected int inlineHeight;
    protected PresetSizeImageView mainImage;
    /**
     * Null until initialize, so methods that call into the adapter, such as
     * setOuterPlaybackController, only work afterwards.
     */
    protected AbstractVideoAdapter adapter;
    protected boolean showMainImageText;
    protected TextView kicker;
    protected boolean hideKicker;
    protected TextView headline;
    protected boolean hideHeadline;
    protected ViewGroup mainImageTextRoot;
    /**
     * Either supplied through setConfiguration or created with defaults on first need, and kept
     * across later initialize calls.
     */
    protected ResizableVideoSurfaceView.VideoSurfaceViewConfiguration configuration;
    protected ImageCache.OnImageLoadedInterface onImageLoadedInterface;
    protected RelativeLayout backgroundVideoView;
    protected View.OnLongClickListener onLongClickListener;
    private RelativeLayout anchorView;
    private ImageCache imageCache;
    private ProgressBar progress;
    private boolean disableFullscreen;
    private boolean disablePlayback;
    private T item;

    public VideoViewGroup(Context context) {
        super(context);
        constructorInit(null);
    }

    public VideoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructorInit(attrs);
    }

    @SuppressLint("NewApi")
    public VideoViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructorInit(attrs);
    }

    /**
     * main_image_text_root must exist in the inflated tree, because kicker and headline are looked
     * up on it without a null check. The view lookups run after both inflations, so they search
     * the whole tree, including the extra layout.
     */
    private void constructorInit(AttributeSet attrs) {
        int inflateLayoutResId = 0;
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.VideoViewGroup);

            inflateLayoutResId = attributes.getResourceId(R.styleable.VideoViewGroup_inflateLayoutResId, 0);

            // TypedArray instances are shared and must be recycled once their values have been
            // read.
            attributes.recycle();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.video_view_group, this, true);

        // inflate with attachToRoot true appends the layout's root as the last child, so this
        // picks up the view that was just inflated.
        ViewGroup root = (ViewGroup) getChildAt(getChildCount() - 1);
        if (inflateLayoutResId != 0) {
            ViewGroup mainContent = root.findViewById(R.id.main_content);

            inflater.inflate(inflateLayoutResId, mainContent != null ? mainContent : root, true);
        }
        mainImage = findViewById(R.id.image);

        mainImageTextRoot = findViewById(R.id.main_image_text_root);

        kicker = mainImageTextRoot.findViewById(R.id.video_kicker);
        headline = mainImageTextRoot.findViewById(R.id.video_headline);

        backgroundVideoView = findViewById(R.id.surface_background);
        anchorView = findViewById(R.id.anchor_view);
        progress = findViewById(R.id.progress_bar);

        inlineWidth = GenericAppContext.getDisplayWidth();
        // Example: a display width of 1080 gives 1080 × 0.6666667 = 720.00004, which truncates to
        // 720.
        inlineHeight = (int) (inlineWidth * 0.6666667F);

        afterConstructorInit();
    }

    /**
     * Subclass hook that runs once views are bound, before initialize, when no adapter exists yet.
     */
    protected void afterConstructorInit() {

    }

    public void setNavigationId(int navigationId) {
        this.navigationId = navigationId;
    }

    /**
     * Must be nonzero before any playback start, or initPlayback and playbackFailedLoadMissingData
     * throw a RuntimeException.
     */
    private int navigationId;

    /**
     * The fullscreen flag is passed before the adapter inflates, and the configuration is ensured
     * before configure. showItem releases any previous playback, so it must precede the auto-start
     * at the end. When playback is disabled, the teaser is still shown.
     */
    public void initialize(AbstractVideoAdapter adapter, Activity activity, MediaPlayer.OnCompletionListener onCompletionListener,
                           ImageCache imageCache, final T item, int position) {
        this.item = item;

        // A non-null adapter means this view was initialized before, so the old surface views are
        // cleared before the new adapter inflates into the container.
        if (this.adapter != null) {
            backgroundVideoView.removeAllViews();
        }
        this.adapter = adapter;
        this.imageCache = imageCache;
        this.adapter.disableFullscreen(disableFullscreen);
        this.adapter.inflate(backgroundVideoView, activity.getLayoutInflater());
        // Wrapped so that the caller's listener runs first and this view then resets to the teaser
        // state.
        this.adapter.setOnCompletionListener(new VideoOnCompletionListener(this, onCompletionListener));
        this.adapter.setRequiredViews(anchorView, backgroundVideoView, activity.getWindow().getDecorView());
        this.adapter.setProgressView(progress);
        // Start requests coming from the adapter are ignored while playback is disabled.
        this.adapter.setOnStartRequestedListener(new ResizableVideoSurfaceView.OnStartRequestedListener() {
            @Override
            public void onStartRequested() {
                if (disablePlayback) return;
                initPlayback(item);
            }
        });
        this.adapter.setListPosition(position);
        // onRelease returns to the teaser with tap-to-play; onPrepare shows the surface and
        // removes the image click so taps reach the video.
        this.adapter.setVideoViewListener(new ResizableVideoSurfaceView.ResizableVideoSurfaceViewListener() {
            @Override
            public void onRelease() {
                backgroundVideoView.setVisibility(GONE);
                setMainImageOnClickListener(item);
            }

            @Override
            public void onPrepare() {
                backgroundVideoView.setVisibility(VISIBLE);
                mainImage.setOnClickListener(null);
            }
        });

        initConfiguration();

        // The adapter gets the configuration before showItem and the auto-start run.
        adapter.configure(configuration);

        showItem(item);

        if (disablePlayback) return;

        initPlaybackConditionally();
    }


    /**
     * With auto-play, fullscreen start is switched off so playback stays inline, and the play-tap
     * broadcast is sent as for a real tap. Without it, looping is switched off. Neither change to
     * the configuration object is undone here.
     */
    public void initPlaybackConditionally() {
        if (disablePlayback) return;

        if (canInitPlaybackAfterVideoInit()) {
            configuration.startAlwaysInFullscreen = false;
            IntentUtil.broadcastVideoPlayButtonTapped(getContext(), adapter.getListPosition(), adapter.isLooping());
            initPlayback(item);
        } else {
            configuration.loop = false;
        }
    }

    private boolean canInitPlaybackAfterVideoInit() {
        // Both must hold: the flag copied when the configuration was built, and a Wi-Fi connection
        // at call time.
        return configuration.autoPlayOnWifi && Util.isWifiConnected(getContext());
    }

    /**
     * Nothing here turns playback back on. Image taps call the listener without a null check, so
     * pass a non-null listener if the image can be tapped.
     */
    public void disablePlayback(View.OnClickListener onDisabledPlaybackClickListener) {
        disablePlayback = true;
        this.onDisabledPlaybackClickListener = onDisabledPlaybackClickListener;
    }

    private View.OnClickListener onDisabledPlaybackClickListener;

    private void initConfiguration() {
        if (configuration == null) {
            configuration = getDefaultConfiguration();
        }
    }

    /**
     * Builds a new object from resources on each call. autoPlayOnWifi is copied from VideoConfig
     * at that moment, so later changes to VideoConfig do not reach an existing configuration.
     */
    public static ResizableVideoSurfaceView.VideoSurfaceViewConfiguration getDefaultConfiguration() {
        Resources resources = GenericAppContext.context().getResources();

        final ResizableVideoSurfaceView.VideoSurfaceViewConfiguration configuration = new ResizableVideoSurfaceView.VideoSurfaceViewConfiguration();
        configuration.isLandscapeInlineAllowed = resources.getBoolean(R.bool.is_landscape_inline_allowed);
        configuration.isPortraitFullscreenAllowed = resources.getBoolean(R.bool.is_portrait_fullscreen_allowed);
        configuration.startAlwaysInFullscreen = resources.getBoolean(R.bool.start_always_in_fullscreen);
        configuration.landscapePlaybackAlwaysGoesFullscreen = resources
                .getBoolean(R.bool.while_playing_change_to_landscape_always_goes_fullscreen);
        configuration.autoPlayOnWifi = VideoConfig.INSTANCE.getAutoPlayOnWifi();
        configuration.loop = resources.getBoolean(R.bool.video_cfg_loop);
        configuration.loopStartPosition = resources.getInteger(R.integer.video_cfg_loop_start_position);
        configuration.loopLength = resources.getInteger(R.integer.video_cfg_loop_length);

        return configuration;
    }

    /**
     * Takes effect for the adapter only if set before initialize, which is where configure is
     * called.
     */
    public void setConfiguration(ResizableVideoSurfaceView.VideoSurfaceViewConfiguration configuration) {
        this.configuration = configuration;
    }

    protected T getItem() {
        return item;
    }

    public void setOuterPlaybackController(ResizableVideoSurfaceView.OuterPlaybackController outerPlaybackController) {
        this.adapter.setOuterPlaybackController(outerPlaybackController);
    }

    public void setShowMainImageText(boolean showMainImageText) {
        this.showMainImageText = showMainImageText;
        mainImageTextRoot.setVisibility(showMainImageText ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the defaults first if needed, so the value survives initialize, though auto-play
     * later forces it to false.
     */
    public void setConfStartAlwaysInFullscreen(boolean startAlwaysInFullscreen) {
        initConfiguration();
        configuration.startAlwaysInFullscreen = startAlwaysInFullscreen;
    }

    /**
     * Affects only later setKicker calls; initialize refreshes the text through updateMainImage.
     */
    public void hideKicker() {
        hideKicker = true;
    }

    public void hideHeadline() {
        hideHeadline = true;
    }

    public void setKicker(String str) {
        setVideoText(kicker, str, hideKicker);
    }

    public void setHeadline(String str) {
        setVideoText(headline, str, hideHeadline);
    }

    /**
     * Null or empty text also hides the view; the text is still assigned while hidden.
     */
    protected final void setVideoText(@Nullable TextView view, @Nullable String str, boolean forceHide) {
        if (view != null) {
            view.setText(str);
            view.setVisibility(forceHide || TextUtils.isEmpty(str) ? GONE : VISIBLE);
        }
    }

    /**
     * Used by later showItem, image and playback calls only, not by anything already shown.
     */
    public void setSize(int width, int height) {
        inlineWidth = width;
        inlineHeight = height;
    }

    /**
     * Forwarded to the adapter only inside initialize, so it must be called before that.
     */
    public void disableFullscreen(boolean disableFullscreen) {
        this.disableFullscreen = disableFullscreen;
    }

    private void showItem(VideoViewGroupItemInterface item) {
        adapter.updateAnchorViewSize(inlineWidth, inlineHeight);

        updateMainImage(item);
    }

    /**
     * When playback is disabled, the tap goes to the disabled-playback listener with a null view
     * instead of starting.
     */
    protected void setMainImageOnClickListener(final T item) {
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disablePlayback) {
                    onDisabledPlaybackClickListener.onClick(null);
                    return;
                }
                IntentUtil.broadcastVideoPlayButtonTapped(getContext(), adapter.getListPosition(), adapter.isLooping());
                initPlayback(item);
            }
        });
    }

    /**
     * Runs both when a new item is shown and after completion; it releases the adapter and
     * restores the image tap and long-click handlers.
     */
    private void prepareForNewVideo() {
        //clean mess created by the last video
        adapter.release();
        backgroundVideoView.setVisibility(GONE);

        setMainImageOnClickListener(item);

        if (onLongClickListener != null) {
            mainImage.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Call this method to control long presses of the main image.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        // Stored so that prepareForNewVideo can reapply it; mainImage is null only before
        // constructorInit has bound it.
        this.onLongClickListener = onLongClickListener;
        if (mainImage != null) {
            mainImage.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Uses the item stored by initialize.
     */
    public final void initPlayback() {
        if (disablePlayback) return;

        initPlayback(item);
    }

    /**
     * Does not check disablePlayback itself; callers do. If the adapter reports failure, the path
     * falls back to loading missing data.
     */
    protected final void initPlayback(VideoViewGroupItemInterface item) {
        if (navigationId == 0)
            throw new RuntimeException("Video id is 0.");

        final ResizableVideoSurfaceView.VideoItem videoItem =
                item.getVideoItem(inlineWidth, inlineHeight, navigationId);
        boolean success = adapter.initPlayback(videoItem, inlineWidth, inlineHeight,
                getResources().getConfiguration().orientation);
        if (success) {
            playbackInitialized(item);
        } else {
            playbackFailedLoadMissingData();
        }
    }

    protected void playbackFailedLoadMissingData() {
        if (navigationId == 0)
            throw new RuntimeException("Video id is 0.");

        progress.setVisibility(View.VISIBLE);
        // Passes the stored item, not the argument given to initPlayback; the callback marks
        // playback as initialized once the data arrives.
        adapter.getMissingDataToStartVideoPlayback(item, new AbstractVideoAdapter.OnCompletionListener() {
            @Override
            public void onComplete(VideoViewGroupItemInterface item) {
                playbackInitialized(item);
            }
        }, inlineWidth, inlineHeight, getResources().getConfiguration().orientation, navigationId);
    }

    /**
     * Subclasses may override; the base version shows the surface and removes the image tap so it
     * cannot start a second playback.
     */
    protected void playbackInitialized(VideoViewGroupItemInterface item) {
        backgroundVideoView.setVisibility(VISIBLE);
        mainImage.setOnClickListener(null);
    }

    protected void updateMainImage(VideoViewGroupItemInterface item) {
        Log.debug("video - VideoViewGroup - updateMainImage(), imageHeight: " + inlineHeight);

        showImage(item.getVideoImageSrc(inlineWidth, inlineHeight), mainImage);

        setKicker(item.getVideoTeaserText());
        setHeadline(item.getVideoHeadline());

        // Runs last, so any previous playback is released only after the new teaser content is
        // set.
        prepareForNewVideo();
    }

    protected void showImage(String url, PresetSizeImageView view) {
        // A null URL leaves whatever image the view already shows.
        if (url != null) {
            imageCache.displayImage(url, view, onImageLoadedInterface);
        }
    }

    public void setOnImageLoadedListener(ImageCache.OnImageLoadedInterface onImageLoadedInterface) {
        this.onImageLoadedInterface = onImageLoadedInterface;
    }

    public View getAnchorView() {
        return anchorView;
    }

    /**
     * Same two-thirds ratio as in constructorInit; for example, 900 gives 600.
     */
    protected int getInlineHeight(int inlineWidth) {
        return (int) (inlineWidth * 0.6666667F);
    }

    /**
     * Static and holding the view weakly, so the player's listener does not keep the view alive.
     */
    private static class VideoOnCompletionListener implements MediaPlayer.OnCompletionListener {

        private WeakReference<VideoViewGroup> reference;
        private MediaPlayer.OnCompletionListener secondListener;

        private VideoOnCompletionListener(VideoViewGroup videoViewGroup, MediaPlayer.OnCompletionListener secondListener) {
            reference = new WeakReference<>(videoViewGroup);
            this.secondListener = secondListener;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (secondListener != null)
                secondListener.onCompletion(mp);

            VideoViewGroup viewGroup = reference.get();
            // The reset is skipped if the view has been collected or was never given an item.
            if (viewGroup != null && viewGroup.item != null) {
                viewGroup.prepareForNewVideo();
            }
        }
    }
}
