/*
 * Robolectric test of the home-screen widget. It binds widget id 7 to WidgetProvider, sends the
 * update broadcast a host would send, then builds StackWidgetService's row factory for the same id
 * and checks the rows, the refresh button and a row tap. A tap is replayed by hand from the row's
 * fill-in intent, since no host runs here to merge it.
 */
package de.qualatra.newsapp

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.content.res.Resources
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.qualatra.newsapp.features.StackWidgetService
import de.qualatra.newsapp.features.WidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home-screen widget: started as the launcher's widget host starts it, fed by the teaser feed. */
@RunWith(AndroidJUnit4::class)
class WidgetJobTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun widgetListsTeasersRefreshesAndOpensRowLinks() {
        val app = Jobs.app
        val widgets = AppWidgetManager.getInstance(app)
        val provider = ComponentName(app, WidgetProvider::class.java)
        // Binding id 7 to the provider makes the update reach that id and lets getViewFor return
        // the views the provider set for it.
        shadowOf(widgets).bindAppWidgetId(7, provider)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        Jobs.idle()
        val widget = shadowOf(widgets).getViewFor(7)

        val adapterIntent = Intent(app, StackWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        // The service is created and its factory called directly in the order a host uses:
        // onCreate, then onDataSetChanged, which loads the rows before count is read.
        val rows = Robolectric.buildService(StackWidgetService::class.java, adapterIntent).create().get().onGetViewFactory(adapterIntent)
        rows.onCreate()
        rows.onDataSetChanged()
        assertEquals(5, rows.count)
        // Applied into a FrameLayout parent to get real views whose texts and image can be read.
        val row = rows.getViewAt(0).asCollectionRow().apply(app, FrameLayout(app))
        assertEquals("Garten", row.findViewById<TextView>(R.id.kicker).text)
        assertEquals("Sommer im Garten: So blüht es bis zum Herbst", row.findViewById<TextView>(R.id.headline).text)
        assertTrue(row.findViewById<TextView>(R.id.footer).text.startsWith("vor "))
        assertNotNull(row.findViewById<ImageView>(R.id.image).drawable)

        widget.findViewById<android.view.View>(R.id.widget_refresh).performClick()
        Jobs.idle()
        // The refresh button's pending intent must broadcast refresh_action carrying widget id 7.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "refresh_action" && it.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) == 7 })

        // A row tap: the host merges the row's fill-in intent into the list's template broadcast.
        val response = row.getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"))
        // The fill-in intent sits in the private mFillIntent field of the object kept under that
        // tag.
        val fillIn = response.javaClass.getDeclaredField("mFillIntent").apply { isAccessible = true }.get(response) as Intent
        // Merging it into an ACTION_OPEN_LINK broadcast to the provider plays the host's part; the
        // provider must then start MainActivity with the row's article URL as data.
        app.sendBroadcast(Intent(app, WidgetProvider::class.java).setAction(WidgetProvider.ACTION_OPEN_LINK).apply { fillIn(fillIn, 0) })
        Jobs.idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("http://localhost:8765/leben/garten-im-sommer-10000001.html", opened.dataString)
    }

    /** Marks a row as the widget host's list adapter does, so its fill-in intent is kept for taps. */
    private fun RemoteViews.asCollectionRow(): RemoteViews = apply {
        // Both the flag's value and addFlags are private to RemoteViews, so they are reached
        // through reflection.
        val flag = RemoteViews::class.java.getDeclaredField("FLAG_WIDGET_IS_COLLECTION_CHILD").apply { isAccessible = true }.getInt(null)
        RemoteViews::class.java.getDeclaredMethod("addFlags", Int::class.java).apply { isAccessible = true }.invoke(this, flag)
    }
}
