/*
 * Wraps the system AudioManager to request and release permanent music-stream audio focus for one
 * listener.
 */
package de.velbefen.android.generic.helpers;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {

	private final AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;
	private final AudioManager mAM;

	public AudioFocusHelper(Context context,
			AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {

		mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.onAudioFocusChangeListener = onAudioFocusChangeListener;
	}

	public boolean requestFocus() {
		// Returns true only when the request result is granted.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(
				onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		// Releases focus for the same listener instance passed to the constructor.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(onAudioFocusChangeListener);
	}
}
