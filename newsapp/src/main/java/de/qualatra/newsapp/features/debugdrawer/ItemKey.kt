/*
 * Turns a per-message key lambda into an index-based key lookup.
 */
package de.qualatra.newsapp.features.debugdrawer

private class ItemKey(
    private val key: (Message) -> Any,
    private val items: List<Message>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
