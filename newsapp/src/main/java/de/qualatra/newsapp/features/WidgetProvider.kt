/*
 * Builds each home-screen widget's list and wires its refresh button and row clicks, then handles
 * the broadcasts those clicks send. onUpdate creates one RemoteViews per widget id. It binds the
 * list to StackWidgetService, points the refresh button back at this provider, and installs a
 * click template for list rows. onReceive then either opens a tapped row's link in MainActivity
 * or, for a refresh, asks AppWidgetManager to mark that widget's list data as changed.
 */
package de.qualatra.newsapp.features

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import de.qualatra.newsapp.MainActivity
import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

class WidgetProvider : AppWidgetProvider() {

    companion object {
        private const val REFRESH_ACTION = "refresh_action"
        const val ACTION_OPEN_LINK = "open_link_action"
        const val EXTRA_LINK = "link_extra"
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        log(environment, "Widget onUpdate")

        for (widgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_layout)
            setupRemoteAdapter(context, widgetId, views)
            setupRefreshAction(context, widgetId, views)
            setupListItemClickAction(context, widgetId, views)

            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }
    private fun setupRemoteAdapter(context: Context, widgetId: Int, rv: RemoteViews) {
        // Create intent to start the remote-adapter
        val intent = Intent(context, StackWidgetService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // Putting the intent's own URI into its data makes the intent differ per widget id,
            // because extras are ignored when intents are compared; without it, widgets could
            // share one adapter.
            data = Uri.parse(this.toUri(Intent.URI_INTENT_SCHEME))
        }
        rv.setRemoteAdapter(R.id.widget_listview, intent)
    }

    private fun setupRefreshAction(context: Context, widgetId: Int, rv: RemoteViews) {
        val intent = Intent(context, WidgetProvider::class.java).apply {
            action = REFRESH_ACTION
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        }
        // The current time, truncated to Int, is used as the request code, so each setup gets its
        // own PendingIntent instead of replacing another widget's.
        val pendingIntent = PendingIntent.getBroadcast(context, System.currentTimeMillis().toInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        rv.setOnClickPendingIntent(R.id.widget_refresh, pendingIntent)
    }

    private fun setupListItemClickAction(context: Context, widgetId: Int, rv: RemoteViews) {

        val intent = Intent(context, WidgetProvider::class.java).apply {
            action = ACTION_OPEN_LINK
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // The request code here is always 0, so this per-widget data URI is what keeps each
            // widget's template separate.
            data = Uri.parse(this.toUri(Intent.URI_INTENT_SCHEME))
        }

        // Need MUTABLE since OS will fill EXTRA_LINK
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        // A tapped row sends this broadcast with its fill-in extras merged in, and onReceive
        // handles it as ACTION_OPEN_LINK.
        rv.setPendingIntentTemplate(R.id.widget_listview, pendingIntent)

    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        log(environment, "onReceive $intent extras ${intent.extras?.keySet()?.joinToString()}")
        when(intent.action) {
            ACTION_OPEN_LINK -> {
                val activityIntent =  Intent(context, MainActivity::class.java).apply {
                    data = Uri.parse(intent.getStringExtra(EXTRA_LINK))
                    // NEW_TASK is needed because the activity is started from a broadcast receiver
                    // context rather than from an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(activityIntent)
            }
            REFRESH_ACTION -> {
                // A missing id falls back to 0. Notifying marks widget_listview's data as stale,
                // so its adapter loads the data again.
                val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
                val manager = AppWidgetManager.getInstance(context)
                manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_listview)
            }
        }
    }

}
