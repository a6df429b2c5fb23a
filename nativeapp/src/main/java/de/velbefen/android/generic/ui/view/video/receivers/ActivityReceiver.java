/*
 * Turns the activity-level video broadcasts into calls on overridable hooks, reading each action's
 * extras with fixed defaults. registerReceiver must run first: it builds an IntentFilter of the
 * nine handled actions and registers this instance as not exported, so broadcasts from other apps
 * are not delivered. Each incoming intent then reaches onReceive with the requested orientation.
 * There the action is compared against the constants in turn, and only the first match is
 * dispatched. An action that matches no branch is dropped without a call.
 */
package de.velbefen.android.generic.ui.view.video.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import de.velbefen.android.generic.app.Constants;

/**
 * Dispatches the activity-level video broadcasts to no-op hooks that subclasses override as
 * needed.
 */
public class ActivityReceiver extends AbstractVideoReceiver {

    @Override
    protected void onReceive(int requestedOrientation, Intent intent) {
        // The constant is the receiver of equals, so an intent with a null action matches no
        // branch instead of throwing.
        if (Constants.BROADCAST_REQUEST_FULLSCREEN.equals(intent.getAction())) {
            // Without the extra, the position is NOT_SET (-1).
            fullscreen(requestedOrientation, intent.getIntExtra("extras_list_position", NOT_SET));
        } else if (Constants.BROADCAST_REQUEST_FULLSCREEN_INVALIDATE.equals(intent.getAction())) {
            // getBundleExtra yields null when the extra is absent, so overrides must accept a null
            // bundle.
            fullscreenInvalidate(requestedOrientation, intent.getBundleExtra("extras"));
        } else if (Constants.BROADCAST_VIDEO_STARTED.equals(intent.getAction())) {
            // The looping flag defaults to false when absent.
            started(intent.getIntExtra("extras_list_position", NOT_SET), intent.getBooleanExtra("extras_video_is_looping", false));
        } else if (Constants.BROADCAST_VIDEO_PLAY_BUTTON_TAPPED.equals(intent.getAction())) {
            // Uses the same keys and defaults as the started branch.
            startButtonTapped(intent.getIntExtra("extras_list_position", NOT_SET), intent.getBooleanExtra("extras_video_is_looping", false));
        } else if (Constants.BROADCAST_VIDEO_PAUSED.equals(intent.getAction())) {
            paused(intent.getIntExtra("extras_list_position", NOT_SET));
        } else if (Constants.BROADCAST_REQUEST_ORIENTATION_CHANGE.equals(intent.getAction())) {
            // Only the requested orientation is passed on; no extras are read for this action.
            requestOrientationChange(requestedOrientation);
        } else if (Constants.BROADCAST_VIDEO_RESUMED.equals(intent.getAction())) {
            // Both the position and the bundle fall back to the missing-extra defaults, NOT_SET
            // and null.
            resumed(intent.getIntExtra("extras_list_position", NOT_SET), intent.getBundleExtra("extras"));
        } else if (Constants.BROADCAST_VIDEO_FINISHED.equals(intent.getAction())) {
            // This action carries nothing that is read here.
            finished();
        } else if (Constants.BROADCAST_VIDEO_REQUEST_INTERSTITIAL.equals(intent.getAction())) {
            // The string extras may be null; the type defaults to 0.
            requestInterstitial(intent.getStringExtra("EXTRAS_AD_ROLL_VIDEO_GROUP_ID"), intent.getIntExtra("EXTRAS_ADD_ROLL_TYPE", 0), intent.getStringExtra("EXTRAS_AD_ROLL_VIDEO_LENGTH"));
        }
    }

    /**
     * Must list every action handled in onReceive; an action not in the filter never arrives. The
     * caller must later call Context.unregisterReceiver with this instance.
     */
    public void registerReceiver(Context context) {
        // Nine actions, one per branch of onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BROADCAST_REQUEST_FULLSCREEN);
        filter.addAction(Constants.BROADCAST_REQUEST_FULLSCREEN_INVALIDATE);
        filter.addAction(Constants.BROADCAST_REQUEST_ORIENTATION_CHANGE);
        filter.addAction(Constants.BROADCAST_VIDEO_PAUSED);
        filter.addAction(Constants.BROADCAST_VIDEO_STARTED);
        filter.addAction(Constants.BROADCAST_VIDEO_RESUMED);
        filter.addAction(Constants.BROADCAST_VIDEO_FINISHED);
        filter.addAction(Constants.BROADCAST_VIDEO_REQUEST_INTERSTITIAL);
        filter.addAction(Constants.BROADCAST_VIDEO_PLAY_BUTTON_TAPPED);
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, and ContextCompat applies the
        // flag where the platform supports it.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Hooks below do nothing by default; override only those the screen needs.
     */
    public void fullscreen(int requestedOrientation, int position) {

    }

    public void fullscreenInvalidate(int requestedOrientation, Bundle extras) {

    }

    public void started(int position, boolean isLooping) {

    }

    public void startButtonTapped(int position, boolean isLooping) {

    }

    public void paused(int position) {

    }

    public void requestOrientationChange(int requestedOrientation) {

    }

    public void resumed(int position, Bundle extras) {

    }

    public void finished() {

    }

    public void requestInterstitial(String adRollViewId, int type, String videoLength) {

    }

}
