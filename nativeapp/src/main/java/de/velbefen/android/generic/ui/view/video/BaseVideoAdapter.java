/*
 * Implements the adapter by inflating a layout that holds a ResizableVideoSurfaceView and
 * forwarding nearly every call to that view. inflate must run first, since every forwarding method
 * dereferences videoView, which stays null until inflate sets it. disableFullscreen is the
 * exception: it stores its flag, so it can be called before inflation and the flag is applied once
 * the view is found. Playback goes from initPlayback, which records the orientation on the item,
 * to play. play either hands the item to the view or launches the source through IntentUtil on old
 * platform levels.
 */
package de.velbefen.android.generic.ui.view.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

public class BaseVideoAdapter<T> extends AbstractVideoAdapter<T> {

	/**
	 * Set only by inflate; null before that, so forwarding methods called earlier fail.
	 */
	private ResizableVideoSurfaceView videoView;

	/**
	 * Remembered so that a value set before inflate still reaches the view once it exists.
	 */
	private boolean disableFullscreen;

	public BaseVideoAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public void inflate(ViewGroup parent, LayoutInflater inflater) {
		// attachToRoot is true, so the layout joins parent and the video view can then be looked
		// up through parent.
		inflater.inflate(R.layout.video_adapter_base, parent, true);

		videoView = (ResizableVideoSurfaceView)parent.findViewById(R.id.video);
		// Applies any disableFullscreen call made before inflation.
		videoView.setFullscreenDisabled(disableFullscreen);
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
		videoView.setOnCompletionListener(onCompletionListener);

	}

	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public void setRequiredViews(RelativeLayout videoSurfaceWrapper, RelativeLayout overlay, View anchorView) {
		videoView.setRequiredViews(videoSurfaceWrapper, overlay, anchorView);
	}

	@Override
	public void disableFullscreen(boolean disable) {
		this.disableFullscreen = disable;

		// Before inflate the view does not exist yet; the stored flag is applied there later.
		if(null != videoView) {
			videoView.setFullscreenDisabled(disable);
		}
	}

	@Override
	public void setProgressView(View view) {
		videoView.setProgressView(view);
	}

	@Override
	public void setOnStartRequestedListener(ResizableVideoSurfaceView.OnStartRequestedListener listener) {
		videoView.setOnStartRequestedListener(listener);
	}

	@Override
	public void setListPosition(int position) {
		videoView.setListPosition(position);
	}

	@Override
	public int getListPosition() {
		return videoView.getListPosition();
	}

	@Override
	public void release() {
		videoView.release();
	}

	@Override
	public void updateAnchorViewSize(int changedWidth, int changedHeight) {
		videoView.updateAnchorViewSize(changedWidth, changedHeight);
	}

	@Override
	public void setOnPlayPauseListener(ResizableVideoSurfaceView.OnPlayPauseListener invokePlayButtonListener) {
		videoView.setOnPlayPauseListener(invokePlayButtonListener);
	}

	@Override
	public boolean initPlayback(ResizableVideoSurfaceView.VideoItem video, int anchorHeight, int listPosition, int listItemOrientation) {
		if(video != null) {

			// The orientation is written onto the item itself before the item is handed on for
			// playback.
			video.initialOrientation = listItemOrientation;

			play(video, anchorHeight, listPosition);
			return true;
		}
		return false;
	}

	protected void play(ResizableVideoSurfaceView.VideoItem video, int anchorHeight, int listPosition) {

		// Only platform levels above Gingerbread MR1 (API 10) play inside the view; for example,
		// on API 10 the else branch runs and the source goes to IntentUtil.video instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			Log.debug("Video - BaseVideoAdapter - play()");
			videoView.setItemToBePlayed(video, anchorHeight, listPosition);
		}
		else {
            // This branch never touches videoView, yet initPlayback still reports true.
            IntentUtil.video(activity, video.getSrc());
		}

	}

	@Override
	public boolean isVideoInFullscreen() {
		return videoView.isFullscreen();
	}

	@Override
	public void configure(ResizableVideoSurfaceView.VideoSurfaceViewConfiguration configuration) {
		videoView.configure(configuration);
	}

	@Override
	public void setOuterPlaybackController(ResizableVideoSurfaceView.OuterPlaybackController outerPlaybackController) {
		videoView.setOuterPlaybackController(outerPlaybackController);
	}

	@Override
	public void setVideoViewListener(ResizableVideoSurfaceView.ResizableVideoSurfaceViewListener listener) {
		videoView.setVideoViewListener(listener);
	}

	@Override
	// BaseVideoAdapter does nothing with this method
	public void getMissingDataToStartVideoPlayback(T itemFromAdapter, OnCompletionListener onCompletionListener, int currentSurfaceWidth, int currentSurfaceHeight, int view, int videoSrc) {

	}

	@Override
	public boolean isOrWillBePlaying() {
		return videoView.isOrWillBePlaying();
	}


	@Override
	public boolean isLooping() {
		// Looping is reported as whatever the view's canLoop returns.
		return videoView.canLoop();
	}

}
