/*
 * Drives the bottom tabs, the top bar and the share action on the running MainActivity, checking
 * the stack of URLs and which tab is selected. It also builds NavigationBarRepositoryImpl directly
 * from an edited copy of the app's Config, to see how tab entries are filtered and ordered.
 */
package de.qualatra.newsapp

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.qualatra.newsapp.Jobs.tapLink
import de.qualatra.newsapp.common.Flavor
import de.qualatra.newsapp.features.Config
import de.qualatra.newsapp.features.navbar.NavigationBarRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext

/** Bottom tabs (navigation_bar_config.json), the top bar (bar_title_rules.json) and sharing the page. */
@RunWith(AndroidJUnit4::class)
class NavigationBarTest : AppHarness() {

    /**
     * Tab URLs carry tracking parameters, with the tab title as the campaign.
     */
    private fun tabUrl(path: String, title: String) =
        "$BASE$path?itm_source=androidApp&itm_medium=naviBottom&itm_campaign=$title"

    /**
     * Counts matching nodes; 2 for Horoskop means the tab label plus the top bar title.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun tabsNavigateAndTheTopBarFollowsTheBackStack() {
        start()
        compose.onNode(tab("Home")).assertIsSelected()
        // The start page shows no Back action in the top bar.
        assertEquals(0, compose.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().size)

        compose.onNode(tab("Horoskop")).performClick()
        idle()
        assertEquals(listOf(START, tabUrl("horoskop/", "Horoskop")), stack)
        compose.onNode(tab("Horoskop")).assertIsSelected()
        assertEquals(2, shown("Horoskop"))

        // System back leaves the tab page and selects Home again.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        compose.onNode(tab("Home")).assertIsSelected()

        compose.onNode(tab("Themen")).performClick()
        idle()
        compose.onNode(tab("Themen")).performClick()
        idle()
        // After two taps on Themen the stack holds only the Themen page, with no start page
        // beneath it.
        assertEquals(listOf(tabUrl("themen/", "Themen")), stack)

        webView.tapLink(BASE + "impressum.html")
        // A page reached by a link shows its title once, in the top bar, while the Themen tab
        // stays selected.
        assertEquals(1, shown("Impressum"))
        compose.onNode(tab("Themen")).assertIsSelected()
        compose.onNodeWithContentDescription("Share").performClick()
        idle()
        // Share starts a chooser that wraps a SEND intent whose text is the current page URL.
        started()!!.let {
            val sent = it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, BASE + "impressum.html"),
                listOf(it.action, sent.action, sent.getStringExtra(Intent.EXTRA_TEXT)))
        }
        webView.tapLink(BASE + "kontakt.html")
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // back on the kept Impressum screen, whose top-bar back goes one screen back
        compose.onNodeWithContentDescription("Back").performClick()
        idle()
        // The top-bar back ends on the Themen page without finishing the activity, and the tab
        // page offers no Share.
        assertEquals(listOf(tabUrl("themen/", "Themen")), stack)
        assertFalse(activity.isFinishing)
        assertEquals(0, compose.onAllNodesWithContentDescription("Share").fetchSemanticsNodes().size)
    }

    @Test
    fun tabConfigDropsInvalidEntriesAndSortsByPosition() {
        start()
        val config = GlobalContext.get().get<Config>()
        // Delegates to the app's Config and overrides only the tab settings.
        val tabs = NavigationBarRepositoryImpl(object : Config by config {
            override val navigationBarSettings = """{"BottomBar": [
                {"position": "3", "title": "Rezepte", "path": "/rezepte/", "icon": "rezepte", "headerBar": true},
                {"position": 1, "title": "Home", "path": "/", "icon": "home"},
                {"position": 2, "title": "", "path": "/leer/", "icon": "themen"},
                {"position": 4, "title": "Looks", "path": "/looks/", "icon": "looks"},
                {"title": "Ohne", "path": "/ohne/", "icon": "themen"},
                {"position": 0, "title": "Ohne Pfad", "icon": "themen"}]}"""
        }, Flavor.get()).config!!
        // Of six entries only Home and Rezepte remain, sorted by position. Rezepte's position is
        // the string "3" and still counts; the entries with an empty title, with no position and
        // with no path are dropped, and so is Looks.
        assertEquals(listOf("Home" to BASE, "Rezepte" to BASE + "rezepte/"), tabs.map { it.name to it.route })
        // showTopBar follows headerBar, and is false when the field is absent.
        assertEquals(listOf(false, true), tabs.map { it.showTopBar })
    }
}
