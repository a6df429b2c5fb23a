/*
 * Turns the video-view broadcasts into calls on overridable hooks. registerReceiver registers this
 * instance, not exported, for the seven actions that onReceive handles. onReceive then checks the
 * action against each constant in order and calls the first matching hook with the extras it
 * reads. Because onReceive is final, subclasses steer behaviour only through the hooks, and an
 * unmatched action produces no call.
 */
package de.velbefen.android.generic.ui.view.video.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import de.velbefen.android.generic.app.Constants;

/**
 * Video-view side of the broadcasts; onReceive is final, so behaviour changes go in the hooks.
 */
public class VideoViewReceiver extends AbstractVideoReceiver {

    @Override
    protected final void onReceive(int requestedOrientation, Intent intent) {
        if (Constants.BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_TO_UNKNOWN_ORIENTATION.equals(intent.getAction())) {
            // The intent must carry extras, since getExtras() is read directly.
            fullscreenInvalidateToUnknownOrientation(intent.getExtras().getBundle("extras"));
        } else if (Constants.BROADCAST_REQUEST_FULLSCREEN_ORIENTATION_CHANGED.equals(intent.getAction())) {
            // The position falls back to NOT_SET when the extra is absent.
            fullscreenOrientationChanged(requestedOrientation, intent.getIntExtra("extras_list_position", NOT_SET));
        } else if (Constants.BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_ORIENTATION_CHANGED.equals(intent.getAction())) {
            // The same precondition on getExtras holds here; the nested bundle may still be null
            // if its key is missing.
            fullscreenInvalidateOrientationChanged(requestedOrientation, intent.getExtras().getBundle("extras"));
        } else if (Constants.BROADCAST_ORIENTATION_CHANGED.equals(intent.getAction())) {
            // Only the requested orientation is passed on.
            orientationChanged(requestedOrientation);
        } else if (Constants.BROADCAST_REQUEST_VIDEO_STOP.equals(intent.getAction())) {
            // A missing id arrives as -1.
            requestVideoStop(intent.getIntExtra("extras_video_id", -1));
        } else if (Constants.BROADCAST_REQUEST_VIDEO_PAUSE.equals(intent.getAction())) {
            String videoGroupId = intent.getStringExtra("extras_video_id");
            // A null or empty group id pauses this video; otherwise the other videos of that group
            // are paused.
            if (TextUtils.isEmpty(videoGroupId)) {
                // Example: an intent without the id extra, or with an empty string, takes this
                // branch.
                requestVideoPause();
            } else {
                // Reached only with a non-empty id, which matches the @NonNull on the hook.
                requestOtherVideosPause(videoGroupId);
            }
        } else if (Constants.BROADCAST_REQUEST_VIDEO_START.equals(intent.getAction())) {
            // No extras are read for a start request.
            requestVideoStart();
        }
    }

    /**
     * Overrides the base registerReceiver; the filter lists exactly the seven actions onReceive
     * dispatches.
     */
    @Override
    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_ORIENTATION_CHANGED);
        filter.addAction(Constants.BROADCAST_REQUEST_FULLSCREEN_ORIENTATION_CHANGED);
        filter.addAction(Constants.BROADCAST_REQUEST_FULLSCREEN_INVALIDATE_TO_UNKNOWN_ORIENTATION);
        filter.addAction(Constants.BROADCAST_ORIENTATION_CHANGED);
        filter.addAction(Constants.BROADCAST_REQUEST_VIDEO_STOP);
        filter.addAction(Constants.BROADCAST_REQUEST_VIDEO_PAUSE);
        filter.addAction(Constants.BROADCAST_REQUEST_VIDEO_START);
        // Registered as not exported, so broadcasts from other apps are not delivered; the caller
        // must unregister this instance later.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Hooks below are no-ops by default for subclasses to override.
     */
    public void fullscreenOrientationChanged(int requestedOrientation, int position) {

    }

    public void fullscreenInvalidateOrientationChanged(int requestedOrientation, Bundle data) {

    }

    public void orientationChanged(int requestedOrientation) {

    }

    public void fullscreenInvalidateToUnknownOrientation(Bundle data) {

    }

    public void requestVideoStop(int videoId) {

    }

    public void requestVideoStart() {

    }

    /**
     * onReceive never calls this with null or an empty string.
     */
    public void requestOtherVideosPause(@NonNull String videoGroupId) {

    }

    public void requestVideoPause() {

    }

}
