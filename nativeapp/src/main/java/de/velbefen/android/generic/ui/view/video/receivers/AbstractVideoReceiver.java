/*
 * Base for video broadcast receivers: it reads and checks the requested screen orientation from
 * the intent, then passes it with the intent to the subclass.
 */
package de.velbefen.android.generic.ui.view.video.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public abstract class AbstractVideoReceiver extends BroadcastReceiver {
    public static final String EXTRAS_REQUESTED_ORIENTATION = "VideoBroadcastReceiver.EXTRAS_REQUESTED_ORIENTATION";
    public static final int NOT_SET = -1;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra counts as landscape.
        int requestedOrientation = intent.getIntExtra(EXTRAS_REQUESTED_ORIENTATION, Configuration.ORIENTATION_LANDSCAPE);
        // Only values greater than ORIENTATION_LANDSCAPE throw; anything at or below it, including
        // negative values, is passed on unchecked.
        if (requestedOrientation > Configuration.ORIENTATION_LANDSCAPE) {
            throw new RuntimeException("There is something bloody wrong in here, only Configuration.ORIENTATION_* are allowed, instead " + requestedOrientation + " came. It is probably ActivityInfo.SCREEN_ORIENTATION constant but there must not be send into video receiver!"); // EXTRAS_REQUESTED_ORIENTATION trvdite pouze konstanty do receiveru.
        }
        onReceive(requestedOrientation, intent);
    }

    protected abstract void onReceive(int requestedOrientation, Intent intent);

    public abstract void registerReceiver(Context context);
}
