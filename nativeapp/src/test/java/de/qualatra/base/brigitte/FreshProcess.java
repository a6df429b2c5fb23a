package de.qualatra.base.brigitte;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.firebase.FirebaseInAppMessaging;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

/**
 * A new process for each test: Robolectric keeps the app's static state between the tests of one JVM, and the
 * Application's setup refuses a second factory. Use with {@code @LazyApplication(ON)} and as the outer rule, so that
 * this runs before the Application is created; it runs again after the test, for the next test's Application.
 */
public class FreshProcess extends ExternalResource {
    @Override
    protected void after() {
        try {
            before();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected void before() throws Throwable {
        Field factory = AppContext.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
        Object messaging = FirebaseInAppMessaging.getInstance();
        for (String name : new String[]{"trackArticleCount", "articlesRead"}) {
            Field field = FirebaseInAppMessaging.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(messaging, field.getType() == boolean.class ? (Object) false : (Object) 0);
        }
    }
}
