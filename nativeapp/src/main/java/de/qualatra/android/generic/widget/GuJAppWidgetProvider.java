/*
 * Drives a home-screen widget whose stacked collection is filled by WidgetCollectionService.
 * onUpdate rebuilds each widget's layout with a remote adapter, a click template and button
 * intents, and sets the loading overlay. On its first run in the process it also schedules a
 * repeating alarm that broadcasts REFRESH_ACTION. onReceive dispatches on the action: refresh
 * redraws with loading shown and makes the adapter reload, REFRESH_DONE from the service redraws
 * without loading, next and previous flip the stack, the no-connection request swaps in an offline
 * layout, and item clicks launch the article. The static regularUpdate keeps the alarm from being
 * scheduled twice per process and is cleared when the last widget goes.
 */
package de.qualatra.android.generic.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

/**
 * App widget showing a stack of article teasers with next, previous and refresh buttons.
 */
@SuppressLint("NewApi")
public class GuJAppWidgetProvider extends AppWidgetProvider {

    /**
     * Tags that mark the source of a widget intent; the service intent carries the tag's name
     * under CUSTOM_INTENT_TYPE.
     */
    public enum CustomIntentType {
        /**
         * Refresh action triggered by the repeating alarm
         */
        REGULAR_UPDATE,

        /**
         * Next, Previous or Refresh button (see {@link R.layout#widget})
         */
        BUTTON,

        LAUNCH,

        /**
         * Click on one list item of the widget stack to launch the related article
         */
        LIST_ITEM_CLICK,

        /**
         * Starts the {@link WidgetCollectionService} for a widget id
         */
        START_SERVICE,

        /**
         * Sent by the {@link WidgetCollectionService}, e.g. when data is there
         */
        UPDATE_FROM_SERVICE
    }

    /**
     * onReceive compares the incoming action with these strings using equals, so a broadcast must
     * carry exactly one of them to be handled.
     */
    public static String CUSTOM_INTENT_TYPE = "de.qualatra.android.generic.widget.CUSTOM_INTENT_TYPE";
    public static String NEXT_ACTION = "de.qualatra.android.generic.widget.NEXT_ACTION";
    public static String PREV_ACTION = "de.qualatra.android.generic.widget.PREV_ACTION";
    public static String REFRESH_ACTION = "de.qualatra.android.generic.widget.REFRESH_ACTION";
    public static String CLICK_ACTION = "de.qualatra.android.generic.widget.CLICK_ACTION";
    public static String REQUEST_NO_CONNECTION_LAYOUT = "de.qualatra.android.generic.widget.REQUEST_NO_CONNECTION_LAYOU";
    public static String REFRESH_DONE = "de.qualatra.android.generic.widget.REFRESH_DONE";
    /**
     * The article extras are put on each item's fill-in intent by the service and read back here
     * when CLICK_ACTION arrives.
     */
    public static String ARTICLE_ID = "de.qualatra.android.generic.widget.ARTICLE_ID";
    public static String ARTICLE_TYPE = "de.qualatra.android.generic.widget.ARTICLE_TYPE";
    public static String ARTICLE_LINK_URL = "de.qualatra.android.generic.widget.ARTICLE_LINK_URL";

    /**
     * Static for the process: non-null means this process already scheduled the alarm, and
     * onUpdate schedules only while it is null. A new process starts with null and schedules
     * again; setRepeating with a matching pending intent replaces the earlier alarm rather than
     * adding a second one.
     */
    private static PendingIntent regularUpdate;

    public GuJAppWidgetProvider() {
        super();
        Log.debug("Widget - Provider - construct");
    }

    /**
     * The platform calls onEnabled when the first instance of this widget is placed, not for each
     * instance.
     */
    @Override
    public void onEnabled(Context context) {
        Log.debug("Widget - onEnabled()");
        AppContext.ga().widgetAdded();
        super.onEnabled(context);
    }

    /**
     * One widgetRemoved report is made per deleted id, so removing two instances at once reports
     * twice.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.debug("Widget - onDeleted()");
        for (int widgetId : appWidgetIds) {
            AppContext.ga().widgetRemoved();
        }
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs after the last instance is removed. Clearing regularUpdate lets a later placement
     * schedule a new alarm; an empty id array still matches the scheduled intent because
     * pending-intent matching ignores extras.
     */
    @Override
    public void onDisabled(Context context) {
        Log.debug("Widget - onDisabled()");
        // regularUpdate is null when no onUpdate ran in this process, so the alarm's pending intent is built again.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getRegularUpdate(context, new int[0]));
        regularUpdate = null;
        super.onDisabled(context);
    }

    /**
     * Every branch falls through to super.onReceive, so system broadcasts such as the standard
     * update and delete actions still reach onUpdate and onDeleted. A missing single id becomes
     * INVALID_APPWIDGET_ID.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug("Widget - onReceive(), intent: " + intent.toString());
        if (intent.getExtras() != null) {
            Log.debug("Widget - onReceive(), bookmarkExtras: " + intent.getExtras().toString());
            Log.debug("Widget - onReceive(), bookmarkExtras customIntentType: " + intent.getExtras().getString(CUSTOM_INTENT_TYPE));
        }

        String action = intent.getAction();
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        Log.debug("Widget - onReceive() - widgetId: " + widgetId);
        if (widgetIds != null) {
            for (int id : widgetIds) {
                Log.debug("Widget - onReceive() - widgetIds, id: " + id);
            }
        }
        // The three article extras come from the clicked item's fill-in intent, merged with the
        // template built in buildLayout.
        if (CLICK_ACTION.equals(action)) {
            Log.debug("Widget - onReceive() - click");
            IntentUtil.startLaunchActivityFromOutside(context, intent.getStringExtra(ARTICLE_ID), intent.getStringExtra(ARTICLE_LINK_URL), intent.getStringExtra(ARTICLE_TYPE));
        } else if (NEXT_ACTION.equals(action)) {
            Log.debug("Widget - onReceive() - next");
            RemoteViews layout = createRemoteViews(context, widgetId);
            layout.showNext(R.id.collection_view);
            appWidgetManager.partiallyUpdateAppWidget(widgetId, layout);
            AppContext.ga().navigation(GA.NavigationEvent.WIDGET_NEXT, "Widget");
        } else if (PREV_ACTION.equals(action)) {
            Log.debug("Widget - onReceive() - prev");
            RemoteViews layout = createRemoteViews(context, widgetId);
            layout.showPrevious(R.id.collection_view);
            appWidgetManager.partiallyUpdateAppWidget(widgetId, layout);
            AppContext.ga().navigation(GA.NavigationEvent.WIDGET_PREV, "Widget");
        } else if (REQUEST_NO_CONNECTION_LAYOUT.equals(action)) {
            Log.debug("Widget - onReceive() - no connection layout request.");
            appWidgetManager.partiallyUpdateAppWidget(widgetId, buildLayoutNoConnection(context, widgetId));
        } else if (REFRESH_ACTION.equals(action)) {
            Log.debug("Widget - onReceive() - start refresh");
            /* triggered by the regular update alarm and by the refresh button */
            onUpdate(context, appWidgetManager, widgetIds == null ? new int[]{widgetId} : widgetIds, true, true);
        } else if (REFRESH_DONE.equals(action)) {
            Log.debug("Widget - onReceive() - refresh done");
            onUpdate(context, appWidgetManager, new int[]{widgetId}, false, false);
        }
        super.onReceive(context, intent);
    }

    /**
     * Builds the base layout with the collection adapter and the button intents.
     *
     * @param context     context
     * @param appWidgetId widget id
     * @return the layout
     */
    private RemoteViews buildLayout(Context context, int appWidgetId) {
        RemoteViews layout = createRemoteViews(context, appWidgetId);

        // The remote adapter makes the system bind WidgetCollectionService; its factory reads the
        // widget id extra to choose that widget's cell-count setting.
        Intent serviceIntent = new Intent(context, WidgetCollectionService.class);
        serviceIntent.putExtra(CUSTOM_INTENT_TYPE, CustomIntentType.START_SERVICE.name());
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // the data makes the service intent distinct per widget id
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        layout.setRemoteAdapter(R.id.collection_view, serviceIntent);

        // The empty view is shown whenever the adapter reports zero items, for example after a
        // load that produced no items.
        layout.setEmptyView(R.id.collection_view, R.id.empty_view);

        // This template is combined with each item's fill-in intent, so a click arrives in
        // onReceive as CLICK_ACTION with the article extras.
        layout.setPendingIntentTemplate(R.id.collection_view,
                IntentUtil.getWidgetPendingIntent(context,
                        IntentUtil.getWidgetIntent(
                                context, CLICK_ACTION, appWidgetId, CustomIntentType.LIST_ITEM_CLICK)));

        // Each button gets its own action, which is how onReceive tells next, previous and refresh
        // apart.
        assignIntentToButton(context, appWidgetId, NEXT_ACTION, R.id.next, layout);
        assignIntentToButton(context, appWidgetId, PREV_ACTION, R.id.prev, layout);
        assignIntentToButton(context, appWidgetId, REFRESH_ACTION, R.id.refresh, layout);

        return layout;
    }

    /**
     * Every layout built here, full or offline, starts from a fresh instance of the widget layout,
     * so no view state carries over between updates.
     */
    protected RemoteViews createRemoteViews(Context context, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget);
    }

    private void assignIntentToButton(Context context, int appWidgetId, String action, int buttonId, RemoteViews layout) {
        layout.setOnClickPendingIntent(buttonId, IntentUtil.getWidgetPendingIntent(context,
                IntentUtil.getWidgetIntent(context, action, appWidgetId, CustomIntentType.BUTTON)));
    }

    /**
     * A system update shows the loading overlay but does not ask the adapter to reload.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        onUpdate(context, appWidgetManager, appWidgetIds, false, true);
    }

    /**
     * @param context          context
     * @param appWidgetManager appWidgetManager
     * @param appWidgetIds     widget id collection
     * @param isRegularUpdate  is regular update
     * @param showLoading      should show intermediate loading layout
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
                         boolean isRegularUpdate, boolean showLoading) {
        Log.debug("Widget - onUpdate()");

        // updateAppWidget replaces the whole layout, so the no_connection overlay is hidden on
        // every pass and the loading overlay is set as requested.
        for (int widgetId : appWidgetIds) {
            RemoteViews layout = buildLayout(context, widgetId);
            if (showLoading) {
                Log.debug("Widget - onUpdate() - show loading layout for widgetId: " + widgetId);
                layout.setViewVisibility(R.id.loading, View.VISIBLE);
            } else {
                Log.debug("Widget - onUpdate() - show base layout for widgetId: " + widgetId);
                layout.setViewVisibility(R.id.loading, View.GONE);
            }
            layout.setViewVisibility(R.id.no_connection, View.GONE);

            appWidgetManager.updateAppWidget(widgetId, layout);
        }

        // Only refreshes notify the adapter; the notify makes the factory run onDataSetChanged,
        // which fetches the feed again.
        if (isRegularUpdate) {
            Log.debug("Widget - onUpdate() - notify data set changed.");
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.collection_view);
        }

        // The ids passed on this first call become the extras of the alarm broadcast.
        if (regularUpdate == null) {
            regularUpdate = getRegularUpdate(context, appWidgetIds);
            AlarmManager alarmManager = (AlarmManager) AppContext.context().getSystemService(Context.ALARM_SERVICE);

            // Used as milliseconds: with a period of 60000 scheduled at time t, the first
            // broadcast comes at t + 60000 and then every 60000 after that.
            long updatePeriod = context.getResources().getInteger(R.integer.widget_update_period);

            // RTC does not wake the device, so an alarm due while it sleeps fires on the next
            // wake. A failure is only logged, and regularUpdate stays set, so this process does
            // not try to schedule again.
            try {
                alarmManager.setRepeating(AlarmManager.RTC, getUpdateTriggerTime(updatePeriod), updatePeriod, regularUpdate);
            } catch (IllegalStateException | SecurityException e) {
                Log.debug("Widget - reschedule update failed on device: " + Build.MANUFACTURER, e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.debug("Widget - onAppWidgetOptionsChanged(), bundle: " + newOptions.toString());
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * The alarm's pending intent has a fixed request code, so a later process builds the same one to cancel it.
     */
    private static PendingIntent getRegularUpdate(Context context, int[] appWidgetIds) {
        return PendingIntent.getBroadcast(context, 0, IntentUtil.getWidgetsIntent(context, REFRESH_ACTION, appWidgetIds,
                CustomIntentType.REGULAR_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * One full period from now, so the alarm does not fire again right after the update that
     * scheduled it.
     */
    protected long getUpdateTriggerTime(long period) {
        return System.currentTimeMillis() + period;
    }

    /**
     * Only the refresh button is wired and no adapter is set. onReceive applies this layout as a
     * partial update, so the collection and other buttons already in place stay bound.
     */
    protected RemoteViews buildLayoutNoConnection(Context context, int appWidgetId) {
        RemoteViews layout = createRemoteViews(context, appWidgetId);

        assignIntentToButton(context, appWidgetId, REFRESH_ACTION, R.id.refresh, layout);

        layout.setViewVisibility(R.id.no_connection, View.VISIBLE);
        layout.setViewVisibility(R.id.loading, View.GONE);

        return layout;
    }
}
