/*
 * Scrolls the list down to the bottom edge of its last message.
 */
package de.qualatra.newsapp.features.debugdrawer

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scrolls to the last message
 */
internal suspend fun scrollToLastMessage(
    listState: LazyListState,
    messages: List<Message>
) {
    val lastIndex = messages.lastIndex
    listState.scrollToItem(lastIndex)
    // The first scroll lays out the last item, so its pixel size can be read here and used as the
    // offset.
    listState.scrollToItem(lastIndex, listState.layoutInfo.visibleItemsInfo.last().size)
}
