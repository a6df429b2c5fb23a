/*
 * Holds optional opener, closer and bumper media URLs and turns them, plus an ad tag URL, into an
 * object-literal string that the controller hands to the ad view as its ad URL.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public class ScAdVariants {
    @Nullable
    private final String opener;
    @Nullable
    private final String closer;
    @Nullable
    private final String bumper;

    public ScAdVariants(
            @Nullable final String opener,
            @Nullable final String closer,
            @Nullable final String bumper
    ) {
        this.opener = opener;
        this.closer = closer;
        this.bumper = bumper;
    }

    /**
     * Null or empty variants are left out, and each present one ends with a comma before the final
     * tag entry. E.g. only bumper "b.mp4" gives {bumper: { progressive: 'b.mp4' },tag: '...'},
     * where the tag URL has its macros resolved and cache busting appended by ScAdView.
     */
    public String createRequestForUrl(@NonNull final String url, @NonNull final Context context) {
        final StringBuilder variantsJson = new StringBuilder();
        variantsJson.append("{");
        if (opener != null && !opener.isEmpty()) {
            variantsJson.append("opener: { progressive: '").append(opener).append("' },");
        }
        if (closer != null && !closer.isEmpty()) {
            variantsJson.append("closer: { progressive: '").append(closer).append("' },");
        }
        if (bumper != null && !bumper.isEmpty()) {
            variantsJson.append("bumper: { progressive: '").append(bumper).append("' },");
        }
        variantsJson.append("tag: '").append(
                ScAdView.appendCacheBustingToUrl(
                        ScAdView.resolveAdMakros(url, context)
                )
        ).append("'}");
        return variantsJson.toString();
    }
}
