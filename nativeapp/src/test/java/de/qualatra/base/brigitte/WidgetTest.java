/*
 * Drives the home-screen widget under Robolectric. bindCollection clears the provider's static
 * alarm field, binds widget id 7 to the provider and delivers an update broadcast. It then builds
 * WidgetCollectionService and takes its RemoteViewsFactory through onCreate and onDataSetChanged,
 * idling the main looper after each step so that queued work has run. The three tests share
 * context and shadow, which only bindCollection assigns, so it must run before either is used.
 * They cover the loaded feed and a tap into the article, the path without a server along with the
 * refresh alarm, and the alarm across disable and a new update.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.DataHolder;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.widget.GuJAppWidgetProvider;
import de.qualatra.android.generic.widget.WidgetCollectionService;


import org.junit.Rule;
import org.robolectric.annotation.experimental.LazyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import de.qualatra.stubserver.StubServer;

/** The home-screen widget as Android runs it: update broadcast, its RemoteViews service, a tap on a teaser. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WidgetTest {
    /**
     * Provides app.server, which the second test stops and then restarts on port 8765.
     */
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Null until bindCollection runs; the tests read it after that call.
     */
    private Application context;
    /**
     * Shadow of the AppWidgetManager, used to bind the id and to inflate whatever RemoteViews the
     * provider last pushed for it.
     */
    private ShadowAppWidgetManager shadow;
    /**
     * Widget id that goes into the binding, the update and service intents and every getViewFor
     * lookup.
     */
    private static final int ID = 7;

    private RemoteViewsService.RemoteViewsFactory bindCollection() throws Exception {
        // a new process: the provider's alarm is scheduled anew
        java.lang.reflect.Field alarm = GuJAppWidgetProvider.class.getDeclaredField("regularUpdate");
        alarm.setAccessible(true);
        // The null receiver works only because regularUpdate is static.
        alarm.set(null, null);
        context = ApplicationProvider.getApplicationContext();
        shadow = shadowOf(AppWidgetManager.getInstance(context));
        // Without this binding, getViewFor(ID) would have no views to return for the provider's
        // updates.
        shadow.bindAppWidgetId(ID, new ComponentName(context, GuJAppWidgetProvider.class));
        // The explicit component sends the update straight to the provider's receiver, carrying
        // only id 7.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, GuJAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        // Runs the queued broadcast delivery before the service is created.
        shadowOf(Looper.getMainLooper()).idle();
        // The same intent both creates the service and is handed to onGetViewFactory, so the
        // factory sees EXTRA_APPWIDGET_ID 7.
        Intent service = new Intent(context, WidgetCollectionService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(WidgetCollectionService.class, service).create().get().onGetViewFactory(service);
        // onCreate then onDataSetChanged, which is the order the host uses before it reads a
        // collection.
        factory.onCreate();
        factory.onDataSetChanged();
        // Lets work that the load posts to the main thread run before the tests assert on the
        // widget's views.
        shadowOf(Looper.getMainLooper()).idle();
        return factory;
    }

    @Test
    public void widgetShowsTheFeedTeasersAndATapOpensTheArticle() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = bindCollection();
        // Inflates the views last applied to id 7, so the visibility checks reflect the state
        // after the load.
        View widget = shadow.getViewFor(ID);
        assertEquals(View.GONE, widget.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.no_connection).getVisibility());
        // five teasers of the stand-in's widget feed (the limit), the first one in the first cell
        assertEquals(5, factory.getCount());
        // Only a parent for apply; the returned item view is what gets checked.
        FrameLayout cell = new FrameLayout(context);
        View item = factory.getViewAt(0).apply(context, cell);
        assertEquals("Sommer im Garten: So blüht es bis zum Herbst", ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals("GARTEN", ((TextView) item.findViewById(R.id.kicker)).getText().toString());
        // wrap-around: the sixth cell shows the first teaser again
        View wrapped = factory.getViewAt(5).apply(context, cell);
        assertEquals("Sommer im Garten: So blüht es bis zum Herbst", ((TextView) wrapped.findViewById(R.id.title)).getText().toString());

        // a tap on the teaser: the launcher sends the collection's template filled in with the item's extras
        context.sendBroadcast(IntentUtil.getWidgetIntent(context, GuJAppWidgetProvider.CLICK_ACTION, ID,
                        GuJAppWidgetProvider.CustomIntentType.LIST_ITEM_CLICK)
                .putExtra(GuJAppWidgetProvider.ARTICLE_ID, "10000001")
                .putExtra(GuJAppWidgetProvider.ARTICLE_LINK_URL, "/leben/garten-im-sommer-10000001.html")
                .putExtra(GuJAppWidgetProvider.ARTICLE_TYPE, "standard"));
        // Delivers the click broadcast to the provider, which starts the activity checked next.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent off the shadow's queue, so a later call would not see it again.
        Intent launch = shadowOf(context).getNextStartedActivity();
        assertEquals(BrigitteMainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("10000001", launch.getStringExtra("extras_content_id"));
        // the launch activity hands the widget item on to the no-tabs activity as an article
        assertEquals(BrigitteMainActivityNoTabs.class.getName(), JobScreens.nextStarted(launch).getComponent().getClassName());
        // DataHolder is static, so the hand-on can be checked here after the activities have
        // started.
        assertEquals(DataHolder.Type.ARTICLE, DataHolder.type);
        assertEquals("10000001", ((GujSectionEntry) DataHolder.articleOpener.getData().get(0)).contentId);
    }

    @Test
    public void widgetWithoutServerAsksForTheNoConnectionLayoutAndRefreshLoadsAgain() throws Exception {
        // Stopped before binding, so the first feed load fails.
        app.server.stop();
        RemoteViewsService.RemoteViewsFactory factory = bindCollection();
        // No teasers when the load failed.
        assertEquals(0, factory.getCount());
        // The last broadcast sent, which the service uses to ask the provider for the
        // no-connection layout.
        Intent noConnection = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals(GuJAppWidgetProvider.REQUEST_NO_CONNECTION_LAYOUT, noConnection.getAction());

        // the periodic refresh: one alarm per period that carries the refresh action for the widget ids
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0);
        // The interval comes from a resource, so the period is set in resources and not in code.
        assertEquals(context.getResources().getInteger(R.integer.widget_update_period), alarm.getIntervalMs());
        // getSavedIntent reads the intent wrapped in the alarm's PendingIntent.
        assertEquals(GuJAppWidgetProvider.REFRESH_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());

        // server back, the refresh button: the provider shows the loading overlay, the service loads the feed
        app.server = StubServer.start(8765);
        // performClick on the inflated view fires the PendingIntent that the provider set on the
        // refresh button.
        shadow.getViewFor(ID).findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is up after the provider handles the click and before any reload.
        assertEquals(View.VISIBLE, shadow.getViewFor(ID).findViewById(R.id.loading).getVisibility());
        // The test starts the reload itself by calling onDataSetChanged.
        factory.onDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, factory.getCount());
        assertEquals(View.GONE, shadow.getViewFor(ID).findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void removingTheLastWidgetStopsThePeriodicRefreshAndANewWidgetGetsItAgain() throws Exception {
        // Only the alarm it schedules matters here; the factory goes unused.
        bindCollection();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // One alarm after the first update.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // removed in a later process, which holds no pending intent of the alarm
        java.lang.reflect.Field alarm = GuJAppWidgetProvider.class.getDeclaredField("regularUpdate");
        alarm.setAccessible(true);
        // With the field cleared, the disable path has no held PendingIntent to cancel with.
        alarm.set(null, null);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(context, GuJAppWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm is gone even so.
        assertEquals(0, alarms.getScheduledAlarms().size());
        // a widget added again in the same process
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, GuJAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        shadowOf(Looper.getMainLooper()).idle();
        // Back to exactly one alarm, so the update does not stack a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

}
