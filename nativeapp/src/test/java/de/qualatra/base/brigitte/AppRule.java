package de.qualatra.base.brigitte;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.ContentProvider;

import androidx.test.core.app.ApplicationProvider;

import de.qualatra.stubserver.StubServer;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * The stand-in server on the port the URL settings name, and the manifest's content providers, which Android creates
 * when the app's process starts (Robolectric does not).
 */
public class AppRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        // Crashlytics, finding no platform handler behind its own, would exit the test JVM on an exception in a
        // background thread; such exceptions are printed instead, as a plain JVM does.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.err.println("Uncaught in " + thread + ": " + e));
        server = StubServer.start(8765);
        Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            @SuppressWarnings("unchecked")
            Class<ContentProvider> type = (Class<ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
    }

    @Override
    protected void after() {
        server.stop();
        // The process ends: the next test's Application must not find this one's factory (static state).
        try {
            Field factory = de.qualatra.android.generic.context.AppContext.class.getDeclaredField("factory");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
