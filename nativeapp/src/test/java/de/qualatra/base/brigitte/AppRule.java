package de.qualatra.base.brigitte;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.ContentProvider;

import androidx.test.core.app.ApplicationProvider;

import de.qualatra.stubserver.StubServer;

import de.qualatra.android.generic.firebase.FirebaseInAppMessaging;
import de.qualatra.android.generic.tasks.MenuAsyncTask;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.ToastQueueHandler;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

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
        endProcess();
    }

    /**
     * The process ends: Robolectric keeps the app's static state between tests, so the next test's Application would
     * find this one's factory (which its setup refuses), share lock, toast times, counters and per-process flags.
     */
    private static void endProcess() {
        try {
            staticField(de.qualatra.android.generic.context.AppContext.class, "factory").set(null, null);
            ((AtomicBoolean) staticField(IntentUtil.class, "shareBeingProcessed").get(null)).set(false);
            ((Map<?, ?>) staticField(ToastQueueHandler.class, "toastTracker").get(null)).clear();
            FirebaseInAppMessaging messaging = FirebaseInAppMessaging.getInstance();
            staticField(FirebaseInAppMessaging.class, "trackArticleCount").set(messaging, false);
            staticField(FirebaseInAppMessaging.class, "articlesRead").set(messaging, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MenuAsyncTask.isAppDisabled = false;
        de.qualatra.base.brigitte.context.AppContext.sessionStartShowOnboarding = true;
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
