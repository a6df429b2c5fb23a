/*
 * Renders the app's bottom navigation bar with Compose inside a classic ComposeView.
 * setupNavigationBar wraps BottomNavigationBar in the app theme. BottomNavigationBar reads the
 * view model's navigation state and hands it, with a click callback, to NavigationBarContent,
 * which draws one item per entry in state order. A click reports the item's index and route to the
 * view model's onItemClicked. An item shows as selected when its index equals the state's
 * selectedItem.
 */
package de.qualatra.newsapp.features.navbar

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.qualatra.newsapp.ui.theme.GJNewsAppTheme
import de.qualatra.newsapp.ui.theme.barStyle
import de.qualatra.newsapp.ui.theme.navigationBarColors
import de.qualatra.newsapp.ui.theme.navigationBarItemColors

fun ComposeView.setupNavigationBar(viewModel: NavigationBarViewModel) {
    setContent {
        GJNewsAppTheme {
            BottomNavigationBar(viewModel)
        }
    }
}

@Composable
fun BottomNavigationBar(viewModel: NavigationBarViewModel) {
    // While the state has no navigation data, the composable returns early and no bar is drawn.
    val navigationState = viewModel.viewState.navigationState ?: return
    // Keyed on viewModel, this keeps one callback instance across recompositions instead of
    // creating a new method reference each time.
    val onItemClick = remember(viewModel) {
        viewModel::onItemClicked
    }
    NavigationBarContent(navigationState, onItemClick)
}

@Composable
fun NavigationBarContent(
    viewState: NavigationBarViewModel.NavigationState,
    onItemClick: (selectedIndex: Int, route: String) -> Unit,
) {
    val context = LocalContext.current
    // The text style is built from the context once, then reused on later recompositions.
    val navBarItemStyle = remember {
        context.barStyle()
    }

    // The item colors are resolved once and shared by every item.
    val colors = navigationBarItemColors()

    NavigationBar(
        containerColor = navigationBarColors().containerColor,
    ) {
        val items = viewState.items
        // Each item's click lambda is remembered with the callback, index and item as keys, so it
        // is rebuilt only when one of these changes.
        items.forEachIndexed { index, item ->

            NavigationBarItem(
                selected = index == viewState.selectedItem,

                onClick = remember(onItemClick, index, item) {
                    {
                        onItemClick(index, item.route)
                    }
                },

                icon = {
                    Icon(
                        modifier = Modifier.size(30.dp),
                        painter = painterResource(id = item.iconResId),
                        contentDescription = item.name
                    )
                },
                label = {
                    // Let the label overflow the item width by 24dp so longer names stay on one line
                    BoxWithConstraints {
                        // For an 80dp item, the text gets 104dp and stays centered, overhanging
                        // each side by 12dp.
                        Text(
                            modifier = Modifier
                                .wrapContentWidth(unbounded = true)
                                .requiredWidth(maxWidth + 24.dp),
                            text = item.name,
                            textAlign = TextAlign.Center,
                            softWrap = false,
                            maxLines = 1,
                            style = navBarItemStyle,
                        )
                    }
                },
                colors = colors,
            )
        }
    }
}
