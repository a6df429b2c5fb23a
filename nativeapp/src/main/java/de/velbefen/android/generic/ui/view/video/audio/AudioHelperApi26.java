/*
 * Handles audio focus through the AudioFocusRequest API available from Android 8.0 (API 26). Each
 * focus request builds and stores a request object, and abandoning releases that stored object, so
 * both calls must be made on the same instance.
 */
package de.velbefen.android.generic.ui.view.video.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.O)
class AudioHelperApi26 extends AbstractAudioHelper {

    /**
     * Holds the most recent request; each requestAudioFocus call replaces it, and it is null
     * before any request and after a granted abandon.
     */
    private AudioFocusRequest audioFocusRequest;

    @RequiresApi(api = Build.VERSION_CODES.O)
    AudioHelperApi26() {
        // no op
    }

    @Override
    int requestAudioFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener, AudioAttributes audioAttributes) {
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAcceptsDelayedFocusGain(false)
                .setAudioAttributes(audioAttributes)
                .setOnAudioFocusChangeListener(listener)
                .setWillPauseWhenDucked(false)
                .build();

        return manager.requestAudioFocus(audioFocusRequest);
    }

    @Override
    int abandonAudioFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener) {
        // Nothing was requested, or it was already released, so there is nothing to give up.
        if (audioFocusRequest == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }

        int status = manager.abandonAudioFocusRequest(audioFocusRequest);

        // On failure the request is kept, so a later abandon can try to release it again.
        if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // successfully abandoned - remove audio focus request
            audioFocusRequest = null;
        }

        return status;
    }

    @Override
    AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
    }

}
