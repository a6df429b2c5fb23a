/*
 * Builds the player page. It waits for the cached SDK text from ScSdkCache, substitutes it into
 * the bundled smartplay/index.html template with String.format, and hands the result to the
 * listener.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;

import androidx.annotation.NonNull;

class ScIndexHtmlGenerator {
    static void generateIndexHtml(
            @NonNull Context context,
            @NonNull final Listener listener
    ) {
        ScSdkCache.getSDK(context, new ScSdkCache.SdkCacheListener() {
            @Override
            public void onSdkAvailable(@NonNull String cachedSDK) {
                // The template is used as a format string, so its first %s receives the SDK text
                // and any literal percent sign in it must be written as %%.
                listener.onIndexHtmlAvailable(
                        String.format(
                                AssetReaderHelper.readFile(context, "smartplay/index.html"),
                                cachedSDK
                        )
                );
            }
        });
    }

    interface Listener {
        void onIndexHtmlAvailable(@NonNull final String indexHtml);
    }

}
