/*
 * Draws the app's top bar from the navigation view model's state. When that state has no top bar,
 * it draws only an empty strip in the container colour behind the status bar. Otherwise it passes
 * the state and the view model's back and share handlers to TopAppBarContent. That function lays
 * out an optional back button, a centred title and an optional share button in one row.
 */
package de.qualatra.newsapp.features.navbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.qualatra.newsapp.ui.theme.topBarColors
import de.qualatra.newsapp.ui.theme.topBarStyle

@Composable
fun TopBar(viewModel: NavigationBarViewModel) {
    val colors = topBarColors()
    val viewState = viewModel.viewState
    if(viewState.topBarState == null) {
        // The empty column still pads for the status bar, so the bar colour fills the area behind
        // the status bar even when no bar is shown.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.containerColor)
                .windowInsetsPadding(WindowInsets.statusBars),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {  }
    } else {
        // Keyed on the view model, each handler stays one reference per view model instance across
        // recompositions rather than being rebuilt on every pass.
        val onBack = remember(viewModel) { viewModel::onBack }
        val onShare = remember(viewModel) { viewModel::onShare}
        TopAppBarContent(viewState.topBarState, onBack, onShare)
    }
}

/**
 * The callbacks default to no-ops, so the preview can render the bar without a view model.
 */
@Composable
private fun TopAppBarContent(
    state: NavigationBarViewModel.TopBarState,
    onBack: () -> Unit = {},
    onShare: () -> Unit = {},

    ) {
    val topBarTitle = state.topBarTitle
    val showBack = state.showBack
    val showShare = state.showShare
    val context = LocalContext.current
    // Built once on first composition and reused; with no key it is not rebuilt if the context
    // changes.
    val style: TextStyle = remember { context.topBarStyle() }
    val colors = topBarColors()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.containerColor)
            .windowInsetsPadding(WindowInsets.statusBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each child aligns itself inside this 44dp box: back at the start, title in the centre,
        // share at the end.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentAlignment = Alignment.TopStart
        ) {
            if (showBack) {
                IconButton(
                    modifier = Modifier.align(Alignment.CenterStart),
                    onClick = onBack,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = colors.titleContentColor,
                    )
                }
            }
            // The title is centred on the full width, so it stays put whether or not the buttons
            // are shown.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = topBarTitle,
                color = colors.titleContentColor,
                maxLines = 1,
                style = style
            )
            if (showShare) {
                IconButton(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    onClick = onShare,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Share,
                        contentDescription = "Share",
                        tint = colors.titleContentColor
                    )
                }
            }
        }
    }
}
@Composable
@Preview
fun TopAppBarContentPreview() {
    // Only the state is passed, so both buttons use the no-op default handlers.
    TopAppBarContent(NavigationBarViewModel.TopBarState("Test Home", true, true))
}
