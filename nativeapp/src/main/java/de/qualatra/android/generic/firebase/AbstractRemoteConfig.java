/*
 * Applies fetched remote config values to app state. Subclasses create the config in initialize
 * and run the fetch in fetch, then pass the result to configFetched. configFetched turns the
 * autoplay key into one boolean that it writes to three places, stores or clears an override menu
 * URL and reports that choice, then sends the fetched keys and values as one joined string to
 * AppContext.ga().
 */
package de.qualatra.android.generic.firebase;

import android.app.Activity;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.ui.view.video.VideoConfig;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AbstractRemoteConfig {

    private static final String AUTOLOOP_KEY = "videoAutoplayLoop";
    private static final long AUTOLOOP_VALUE_TRUE = 1;
    private static final String URL_MENU_KEY = "urlMenu";
    private static final String URL_MENU_VALUE_DEFAULT = "default";

    /**
     * initialize runs inside this constructor, before a subclass's field initializers and
     * constructor body, so an implementation cannot rely on its own instance fields.
     */
    public AbstractRemoteConfig() {
        initialize();
    }

    protected abstract void initialize();

    public abstract void fetch(Activity activityContext);

    protected void configFetched(FirebaseRemoteConfig remoteConfig) {
        long lastFetchAutoLoop = remoteConfig.getLong(AUTOLOOP_KEY);
        Log.debug("RemoteConfig autoLoop: " + lastFetchAutoLoop);
        // Only the exact value 1 enables autoplay; a missing key reads as 0 through getLong, so it
        // disables it.
        boolean autoPlay = AUTOLOOP_VALUE_TRUE == lastFetchAutoLoop;
        AppContext.setVideoConfigurationAutoPlay(autoPlay);
        AppContext.prefs().setAutoPlay(autoPlay);
        VideoConfig.INSTANCE.setAutoPlayOnWifi(autoPlay);

        String lastFetchMenuUrl = remoteConfig.getString(URL_MENU_KEY);
        Log.debug("RemoteConfig menuUrl: " + lastFetchMenuUrl);

        // The match ignores case, so "Default" or "DEFAULT" also selects the bundled URL, and the
        // stored override is cleared to null.
        if (TextUtils.isEmpty(lastFetchMenuUrl)
            || URL_MENU_VALUE_DEFAULT.equals(lastFetchMenuUrl.toLowerCase())) {
            // fall back to the bundled menu url
            AppContext.ga().menuUrlFirebase(AppContext.context().getString(R.string.url_menu), true);
            AppContext.prefs().setFirebaseMenuUrl(null);
        } else {
            AppContext.ga().menuUrlFirebase(lastFetchMenuUrl, false);
            AppContext.prefs().setFirebaseMenuUrl(lastFetchMenuUrl);
        }

        trackAllKeyValuePairs(remoteConfig);
    }

    private void trackAllKeyValuePairs(FirebaseRemoteConfig remoteConfig) {
        String data = "";
        Set<String> allKeys = remoteConfig.getKeysByPrefix(null);

        if (allKeys != null && allKeys.size() > 0) {
            List<String> keys = new ArrayList<>(allKeys);
            Collections.sort(keys);

            for (String key : keys) {
                data += String.format("%s=%s|", key, remoteConfig.getValue(key).asString());
            }

            // Drops the trailing separator: keys a and b give "a=1|b=2|" and then "a=1|b=2"; with
            // no keys the empty string is reported instead.
            data = data.substring(0, data.length() - 1);
        }

        AppContext.ga().remoteConfigKeysAndValues(data);
    }
}
