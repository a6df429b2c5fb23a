/*
 * A composable label that shows a favourite command's name as plain text, called with the row
 * scope it sits in.
 */
package de.qualatra.newsapp.features.debugdrawer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class FavouriteCommandLabel(
    private val name: String,
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        Text(text = name)
    }
}
