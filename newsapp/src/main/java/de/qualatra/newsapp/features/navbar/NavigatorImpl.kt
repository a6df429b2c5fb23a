package de.qualatra.newsapp.features.navbar

import androidx.navigation.NavController
import de.qualatra.newsapp.WebViewFragmentArgs
import de.qualatra.newsapp.WebViewFragmentDirections
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A [Navigator] that navigates with the given [NavController] and exposes the url
 * of the current back stack entry.
 */
public class NavigatorImpl(private val navController: NavController) : Navigator {

    override fun invoke(url: String) {
        navController.navigate(WebViewFragmentDirections.navigateInternally(url))
    }

    /**
     * Differs from invoke only in the navigation action it uses.
     */
    override fun resetNavigation(url: String) {
        navController.navigate(WebViewFragmentDirections.navigateInternallyAndReset(url))
    }

    /**
     * Emits when collected and on each back stack change. Throws if the current entry has no
     * arguments or no url argument.
     */
    override fun navigationUrlFlow(): Flow<String> = navController
        .currentBackStackEntryFlow
        .map { WebViewFragmentArgs.fromBundle(it.arguments!!).url }
}
