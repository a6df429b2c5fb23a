/*
 * Handles audio focus on releases before Android 8.0 through the listener-based AudioManager
 * methods, which match a request and its abandon by the listener object.
 */
package de.velbefen.android.generic.ui.view.video.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

class AudioHelperLegacy extends AbstractAudioHelper {

    @Override
    int requestAudioFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener, AudioAttributes audioAttributes) {
        // The attributes argument is not used here; transient focus is asked for on the music
        // stream instead.
        return manager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    int abandonAudioFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener) {
        return manager.abandonAudioFocus(listener);
    }

    @Override
    AudioAttributes getAudioAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
        }
        // Below Lollipop the AudioAttributes class does not exist, so null is returned; the legacy
        // request never reads it.
        return null;
    }

}
