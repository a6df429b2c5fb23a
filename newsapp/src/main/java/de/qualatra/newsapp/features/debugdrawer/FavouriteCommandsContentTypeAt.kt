/*
 * Turns a per-item content-type function into an index lookup that returns
 * contentType(items[index]); an index outside the list throws.
 */
package de.qualatra.newsapp.features.debugdrawer

private class FavouriteCommandsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
