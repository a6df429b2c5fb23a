/*
 * Renders one lazy-list row as a blue button for one title/command pair. The caller passes the row
 * index, the title becomes the button label, and tapping hands that pair's command string to
 * onCommandSelected.
 */
package de.qualatra.newsapp.features.debugdrawer

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class FavouriteCommandsItemContent(
    private val items: List<Pair<String, String>>,
    private val onCommandSelected: (String) -> Unit,
) {

  @Composable
  fun invoke(scope: LazyItemScope, index: Int) {
    // Index must lie within items, otherwise the list lookup throws.
    val (title, command) = items[index]
    Button(
      onClick = { onCommandSelected(command) },
      modifier = Modifier.padding(start = 8.dp),
      colors =
        ButtonDefaults.buttonColors(
          containerColor = Color(0xFF1976D2),
          contentColor = Color.White,
        ),
    ) {
      Text(title)
    }
  }
}
