package de.qualatra.newsapp.features

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import arrow.core.Either
import arrow.core.flatMap

import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.buildUrl
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.logError

/**
 * Builds the widget's list rows from items fetched from remoteConfig's base and widget URLs.
 */
class StackRemoteViewsFactory(
    private val context: Context,
    intent: Intent,
    private val remoteConfig: Config
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Replaced only after a fetch that succeeds with at least one item, so a failed or empty fetch
     * keeps the rows already shown.
     */
    private val widgetItems = mutableListOf<WidgetItem>()

    // Handle initial setup when the widget is created
    override fun onCreate() {
        log(environment, "Widget onCreate")
    }

    // Reload the widget items when the data set changed
    override fun onDataSetChanged() {
        log(environment, "Widget onDataSetChanged")

        val baseUrl = remoteConfig.baseUrl
        val widgetUrl = remoteConfig.widgetUrl

        // An empty result is turned into an error so that it goes down the same path as a failed
        // fetch or parse.
        fetchWidgetItems(baseUrl, widgetUrl)
            .flatMap { body ->
                toWidgetItems(body, baseUrl)
            }.flatMap { widgetItems ->
                if (widgetItems.isNotEmpty()) Either.Right(widgetItems)
                else Either.Left(Exception("Widget didn't load any articles!"))
            }.fold(
                {
                    // Handle error
                    logError(environment, "Widget fetched failed!", it)
                }, {
                    // Store the fetched items
                    log(environment, "Widget fetched")
                    // Cleared and refilled in place rather than reassigned, because the list is a
                    // val.
                    widgetItems.clear()
                    widgetItems.addAll(it)
                }
            )
    }

    // Handle resource cleanup when the widget is destroyed
    override fun onDestroy() {
        log(environment, "Widget onDestroy")
        widgetItems.clear()
    }

    // Return the number of available items
    override fun getCount(): Int {
        val count = widgetItems.size
        log(environment, "Widget getCount: ${widgetItems.size}")
        return count
    }

    override fun getViewAt(position: Int): RemoteViews {

        // position must be in 0 until getCount(), otherwise this throws.
        val item = widgetItems[position]

        log(environment, "Widget getViewAt $position $item")

        // Create view for this adapter position
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_item)

        // Fill text views
        remoteViews.setTextViewText(R.id.kicker, item.kicker)
        remoteViews.setTextViewText(R.id.headline, item.headline)
        remoteViews.setTextViewText(R.id.footer, item.footer)


        // Load image from url
        val bitmap = item.image.fetchBitmap()
        // A failed fetch gives a null bitmap, which is passed on as null.
        remoteViews.setImageViewBitmap(R.id.image, bitmap?.rounded(context))

        // Fill intent
        val intent = Intent().also { intent ->
            intent.putExtra(
                "link_extra",
                if (item.linkUrl.startsWith("http")) item.linkUrl
                else buildUrl(remoteConfig.baseUrl, item.linkUrl)
            )
        }
        // Links starting with "http" (including https) are kept as they are. Others are resolved
        // against baseUrl.
        remoteViews.setOnClickFillInIntent(R.id.widget_item, intent)

        log(environment, "Widget Loading view $position")
        return remoteViews
    }

    // No need for a loading view
    override fun getLoadingView(): RemoteViews? = null

    // Only one view type is used
    override fun getViewTypeCount() = 1


    // Return the row ID of the position in the list
    override fun getItemId(position: Int) = position.toLong()

    // The ID of an item is its position
    override fun hasStableIds() = true

}
