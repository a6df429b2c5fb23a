/*
 * Declares the focus operations that AudioUtil delegates to: one subclass builds an
 * AudioFocusRequest on Android 8.0 and later, the other uses the older listener-based AudioManager
 * calls.
 */
package de.velbefen.android.generic.ui.view.video.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;

abstract class AbstractAudioHelper {

    /**
     * Returns the result of the underlying AudioManager focus request.
     */
    abstract int requestAudioFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener, AudioAttributes audioAttributes);

    abstract int abandonAudioFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener);

    abstract AudioAttributes getAudioAttributes();

}
