package de.zenvotor.mobileSDK;

import androidx.annotation.Nullable;

/**
 * A callback for delivering a return value.
 */
public interface ScValueCallback<T> {
    /**
     * Invoked when the value is ready.
     */
    void onReceiveValue(@Nullable T value);
}
