/*
 * Shares one audio focus hold among several callers through an app-wide singleton. Each granted
 * request raises a counter and each abandonFocus lowers it, so the system focus is released only
 * when the last holder leaves. A single internal listener is registered with the system and
 * forwards every focus change to all listeners that callers have added. Focus calls go to a
 * version-specific helper chosen once in the constructor.
 */
package de.velbefen.android.generic.ui.view.video.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import de.velbefen.android.generic.app.GenericAppContext;

import java.util.HashSet;
import java.util.Set;

public enum AudioUtil {
    INSTANCE;

    /**
     * Number of current holders; it only grows on a granted request or through
     * keepAudioFocusIfHeld.
     */
    private int requestCounter = 0;
    private boolean lastPreRollWithSound = false;

    /**
     * Set when INSTANCE is first used, so GenericAppContext.context() must already return a
     * Context by then.
     */
    protected AudioManager audioManager = (AudioManager) GenericAppContext.context().getSystemService(Context.AUDIO_SERVICE);

    private GenericOnAudioFocusChangeListener listener = new GenericOnAudioFocusChangeListener();
    private AbstractAudioHelper helper;
    private AudioAttributes audioAttributes;
    private Set<AudioManager.OnAudioFocusChangeListener> onAudioFocusChangeListeners;

    AudioUtil() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            helper = new AudioHelperApi26();
        } else {
            helper = new AudioHelperLegacy();
        }

        // Built once and reused for every request; on the legacy path below Lollipop it is null.
        audioAttributes = helper.getAudioAttributes();
        onAudioFocusChangeListeners = new HashSet<>();
    }

    /**
     * The same instance is passed to the helper for every request and abandon, which lets the
     * legacy API pair them by listener.
     */
    private class GenericOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            for (AudioManager.OnAudioFocusChangeListener listener : onAudioFocusChangeListeners) {
                listener.onAudioFocusChange(focusChange);
            }
        }

    }

    public boolean requestAudioFocus() {
        return requestAudioFocus(null);
    }

    public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        boolean focus = helper.requestAudioFocus(audioManager, listener, audioAttributes) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        if (focus) {
            requestCounter++;
        }

        // The listener is stored even when focus was denied, and the HashSet keeps any listener
        // only once.
        if (onAudioFocusChangeListener != null) {
            onAudioFocusChangeListeners.add(onAudioFocusChangeListener);
        }

        return focus;
    }

    public boolean requestAudioFocusIfNotHeld() {
        // When focus is already held this returns true without counting another holder, unlike
        // keepAudioFocusIfHeld.
        return requestCounter > 0 || requestAudioFocus();
    }

    public boolean requestAudioFocusIfNotHeld(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        if (onAudioFocusChangeListener != null) {
            onAudioFocusChangeListeners.add(onAudioFocusChangeListener);
        }

        return requestCounter > 0 || requestAudioFocus();
    }

    public void keepAudioFocusIfHeld() {
        if (requestCounter > 0) {
            requestCounter++;
        }
    }

    /**
     * The listener is removed at once; focus is released only when the count reaches zero. For
     * example, after two grants the first call returns early and the second releases.
     */
    public void abandonFocus(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        // The counter never drops below zero, so an abandon with no holders still reaches the
        // helper and asks the system to release.
        if (requestCounter > 0) {
            requestCounter--;
        }

        onAudioFocusChangeListeners.remove(onAudioFocusChangeListener);
        if (requestCounter > 0) {
            return;
        }

        helper.abandonAudioFocus(audioManager, listener);
    }

    public void addOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        onAudioFocusChangeListeners.add(onAudioFocusChangeListener);
    }

    public boolean isMusicActive() {
        return audioManager.isMusicActive();
    }

    public void setLastPreRollWithSound(boolean lastPreRollWithSound) {
        this.lastPreRollWithSound = lastPreRollWithSound;
    }

    public boolean getLastPreRollWithSound() {
        return lastPreRollWithSound;
    }

}
