/*
 * Turns the app's video fullscreen and non-fullscreen broadcasts into calls to two empty hooks
 * that subclasses override, passing the list position carried in the intent.
 */
package de.velbefen.android.generic.ui.view.video.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import de.velbefen.android.generic.app.Constants;

public class FragmentReceiver extends AbstractVideoReceiver {

    @Override
    protected void onReceive(int requestedOrientation, Intent intent) {
        if (Constants.BROADCAST_VIDEO_VIEW_RESIZED_TO_FULLSCREEN.equals(intent.getAction())) {
            // The position falls back to NOT_SET (-1) when the intent lacks the extra.
            viewResizedToFullscreen(intent.getIntExtra("extras_list_position", NOT_SET));
        } else if (Constants.BROADCAST_VIDEO_VIEW_RESIZED_TO_NON_FULLSCREEN.equals(intent.getAction())) {
            viewResizedToNonFullscreen(intent.getIntExtra("extras_list_position", NOT_SET));
        }
    }

    public void viewResizedToFullscreen(int position) {

    }

    public void viewResizedToNonFullscreen(int position) {

    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BROADCAST_VIDEO_VIEW_RESIZED_TO_FULLSCREEN);
        filter.addAction(Constants.BROADCAST_VIDEO_VIEW_RESIZED_TO_NON_FULLSCREEN);
        // Registered as not exported, so other apps cannot deliver to it; it listens for both
        // resize actions.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

}
