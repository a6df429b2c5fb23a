/*
 * Wraps Firebase Remote Config for the app. initialize obtains the shared instance, enables
 * developer mode in dev builds and loads in-app defaults from an XML resource. fetch depends on
 * the field that initialize sets, so it has to be called afterwards. It requests new values,
 * activates them on success and in every case passes the instance to configFetched.
 */
package de.qualatra.base.brigitte.context.firebase;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.firebase.AbstractRemoteConfig;
import de.qualatra.base.brigitte.R;

/**
 * Class to handle Firebase Remote Config
 */
public class BrigitteRemoteConfig extends AbstractRemoteConfig {

    /**
     * Null until initialize runs, so calling fetch first throws NullPointerException.
     */
    private FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    protected void initialize() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(AppContext.isDev())
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    @Override
    public void fetch(Activity activity) {
        // Fetched values are served from cache for up to an hour before a new network request is
        // made.
        long cacheExpiration = 3600; // 1 hour in seconds

        if (firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // With developer mode on, an expiration of 0 makes every fetch bypass the cache.
            cacheExpiration = 0;
        }

        // Binding the listener to the activity removes it when that activity stops, so
        // configFetched is then not called for that fetch.
        firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            firebaseRemoteConfig.activateFetched();
                        }
                        // Called on failure as well, so listeners still proceed with the defaults
                        // or the values activated earlier.
                        configFetched(firebaseRemoteConfig);
                    }
                });
    }
}
