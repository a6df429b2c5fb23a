package de.qualatra.base.brigitte;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import de.qualatra.android.generic.context.modConfig.AbstractModConfig;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.context.modConfig.BrigitteModConfig;

public class BrigitteApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Android creates the content providers after this and before onCreate; the bookmark provider reads the mod config.
        AppContext.setModConfig(getModConfig());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.

            return;
        }

        FirebaseApp.initializeApp(this);
        // AppContext is initialized first because isDev() is queried right after it.
        AppContext.initialize(this, getModConfig());
        // Run LeakCanary only on dev builds. Otherwise, disable it
        RefWatcher refWatcher = AppContext.isDev() ? LeakCanary.install(BrigitteApplication.this) : RefWatcher.DISABLED;
        // A watcher is stored in every build. Non-dev builds get the disabled one.
        AppContext.setRefWatcher(refWatcher);
    }

    protected AbstractModConfig getModConfig() {
        return new BrigitteModConfig();
    }
}
