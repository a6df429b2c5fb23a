/*
 * Keeps the navigation bar's view state in Compose state, seeded from the repository's config, and
 * rebuilds it whenever the navigator reports a new URL. withNavigator must run before
 * onItemClicked, since it sets the lateinit navigator and starts collecting the URL flow in
 * viewModelScope, passing each URL to onNavigationChanged. Tab clicks are logged to tracking, then
 * either reset navigation on the current tab or select the new tab and navigate. The back and
 * share buttons only post events to the bus.
 */
package de.qualatra.newsapp.features.navbar

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import arrow.core.NonEmptyList

import de.qualatra.newsapp.common.BackEvent
import de.qualatra.newsapp.common.Bus
import de.qualatra.newsapp.common.ShareEvent
import de.qualatra.newsapp.common.appendQueryParameters
import de.qualatra.newsapp.common.compareUriAgainst
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.logError
import de.qualatra.newsapp.features.PageTitleLogic
import de.qualatra.newsapp.features.TabBarItemClick
import de.qualatra.newsapp.features.Tracking

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * NavigationBarViewModel provides device-independent ViewState, which
 * can be used to construct the navigation bar.
 */
class NavigationBarViewModel(
    repository: NavigationBarRepository,
    private val tracking: Tracking,
    private val pageTitleLogic: PageTitleLogic,
    private val eventBus: Bus
) : ViewModel() {

    @Stable
    data class ViewState(
        val topBarState: TopBarState? = null,
        val navigationState: NavigationState? = null
    ) {
        companion object {
            /**
             * A null item list gives a state with no navigation and no top bar.
             */
            fun from(navigationItems: NonEmptyList<NavigationItem>?) = ViewState(
                navigationState = navigationItems?.let { NavigationState(it) }
            )
        }
    }

    @Stable
    data class TopBarState(
        val topBarTitle: String = "",
        val showBack: Boolean = false,
        val showShare: Boolean = false
    )

    @Immutable
    data class NavigationItem(
        val name: String,
        val route: String,
        val iconResId: Int,
        val showTopBar: Boolean
    )

    data class NavigationState(
        val items: NonEmptyList<NavigationItem>,
        val selectedItem: Int = 0
    )

    private lateinit var navigator: Navigator

    /**
     * The private setter means only the handlers below replace it, and each write notifies Compose
     * readers.
     */
    var viewState: ViewState by mutableStateOf(ViewState.from(repository.config))
        private set

    /**
     * Returns this so it can be chained after construction; calling it twice starts a second
     * collector on the new navigator.
     */
    fun withNavigator(navigator: Navigator): NavigationBarViewModel {
        this.navigator = navigator

        viewModelScope.launch {
            navigator.navigationUrlFlow()
                .catch { error -> logError(environment, "Error reading from navigation", error) }
                .collect(::onNavigationChanged)
        }

        return this
    }

    internal fun onNavigationChanged(url: String) {
        // Example: with three tabs, a URL matching only tab 2 gives itemIdx 2, a titled top bar
        // without back, and selects tab 2. An unmatched URL gives -1, which shows back and keeps
        // the previous selection. When several routes match, indexOfLast picks the last one.
        viewState.let { viewState ->
            // Get the top level item if this url is in the tab bar configuration
            val itemIdx = viewState.navigationState?.items?.indexOfLast {
                it.route.compareUriAgainst(url)
            } ?: -1

            // If it is the first top level item, there is no top bar
            val topBarState = if (itemIdx == 0) null else TopBarState(
                topBarTitle = pageTitleLogic.getPageTitle(url).orEmpty(),
                showBack = !(itemIdx != -1),
                showShare = url.endsWith(".html")
            )

            this.viewState = viewState.copy(
                topBarState = topBarState,
                navigationState = viewState.navigationState?.copy(
                    selectedItem = if (itemIdx == -1) {
                        viewState.navigationState.selectedItem
                    } else {
                        itemIdx
                    }
                )
            )
        }
    }

    fun onItemClicked(position: Int, route: String) {
        viewState.let { viewState ->
            val navigationState = viewState.navigationState
            if (navigationState == null) {
                logError(environment, "Navigation state is null! $viewState")
            } else {
                // The position must be a valid index into items.
                val selectedItemName = navigationState.items[position].name

                // trigger tracking
                tracking.log(TabBarItemClick(selectedItemName))

                with(navigationState.selectedItem) {
                    // Tapping the already selected tab resets navigation to its route instead of
                    // navigating to it again.
                    if (this == position) {
                        navigator.resetNavigation(route.appendQueryParameters(selectedItemName))
                    } else {
                        // The selection is stored before navigating, so the UI shows it before the
                        // navigator reports the new URL.
                        this@NavigationBarViewModel.viewState = viewState.copy(
                            navigationState = navigationState.copy(selectedItem = position)
                        )
                        navigator(route.appendQueryParameters(selectedItemName))
                    }
                }
            }
        }
    }

    fun onBack() {
        // The event is sent in viewModelScope, so it is not sent if the ViewModel has already been
        // cleared.
        viewModelScope.launch { eventBus.sendEvent(BackEvent) }
    }

    fun onShare() {
        viewModelScope.launch { eventBus.sendEvent(ShareEvent) }
    }
}
