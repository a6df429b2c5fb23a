/*
 * Defines the contract for a video adapter that sits between a list host and a video surface,
 * parameterized by the list item type T. Subclasses get the host activity through the constructor.
 * They must implement view inflation, listener wiring, playback start and state queries. It also
 * declares its own completion callback type for fetching the item data that playback needs.
 */
package de.velbefen.android.generic.ui.view.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class AbstractVideoAdapter<T> {

	/**
	 * Host activity kept for subclasses; BaseVideoAdapter uses it to hand a video source to
	 * IntentUtil on older platform levels.
	 */
	protected final Activity activity;

	//internal interface
	public interface OnCompletionListener {
		/**
		 * Own callback type, distinct from the MediaPlayer.OnCompletionListener taken by
		 * setOnCompletionListener; it is only passed to getMissingDataToStartVideoPlayback.
		 */
		void onComplete(VideoViewGroupItemInterface videoPlayedItemInHolder);
	}

	public AbstractVideoAdapter(Activity activity) {
		this.activity = activity;
	}

	public abstract void inflate(ViewGroup parent, LayoutInflater inflater);

	public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

	public abstract int getCurrentPosition();

	public abstract void setRequiredViews(RelativeLayout videoSurfaceWrapper,
										  RelativeLayout overlay, View anchorView);

	public abstract void disableFullscreen(boolean disable);

	public abstract void setProgressView(View view);

	public abstract void setOnStartRequestedListener(ResizableVideoSurfaceView.OnStartRequestedListener listener);

	public abstract void setListPosition(int position);

	public abstract int getListPosition();

	public abstract void release();

	public abstract void updateAnchorViewSize(int changedWidth, int changedHeight);

	public abstract void setOnPlayPauseListener(ResizableVideoSurfaceView.OnPlayPauseListener invokePlayButtonListener);

	/**
	 * BaseVideoAdapter uses the last three arguments as anchor height, list position and the
	 * orientation stored on the item, and returns false for a null video without playing.
	 */
	public abstract boolean initPlayback(ResizableVideoSurfaceView.VideoItem video, int surfaceHeight, int src, int orientation);

	public abstract boolean isVideoInFullscreen();

	public abstract void configure(ResizableVideoSurfaceView.VideoSurfaceViewConfiguration configuration);

	public abstract void setOuterPlaybackController(ResizableVideoSurfaceView.OuterPlaybackController outerPlaybackController);

	public abstract void setVideoViewListener(ResizableVideoSurfaceView.ResizableVideoSurfaceViewListener listener);

	// BaseVideoAdapter does nothing with this method
	public abstract void getMissingDataToStartVideoPlayback(T itemFromAdapter, OnCompletionListener onCompletionListener, int currentSurfaceWidth, int currentSurfaceHeight, int view, int videoSrc);

	public abstract boolean isOrWillBePlaying();

	public abstract boolean isLooping();

}
