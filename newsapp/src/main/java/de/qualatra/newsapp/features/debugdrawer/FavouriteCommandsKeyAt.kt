/*
 * Turns a per-item key function into an index lookup that returns key(items[index]) for the given
 * position.
 */
package de.qualatra.newsapp.features.debugdrawer

private class FavouriteCommandsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
