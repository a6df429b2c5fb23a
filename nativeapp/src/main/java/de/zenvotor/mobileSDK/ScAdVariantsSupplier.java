/*
 * Supplies variant settings for a playback second, or null to use the plain ad URL.
 */
package de.zenvotor.mobileSDK;

import androidx.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public interface ScAdVariantsSupplier {
    @Nullable
    ScAdVariants getVariantForSecond(final long second);
}
