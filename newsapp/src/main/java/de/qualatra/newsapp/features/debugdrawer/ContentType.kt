/*
 * Adapts a per-message content-type lambda into the index-based lookup that lazy lists use.
 */
package de.qualatra.newsapp.features.debugdrawer

private class ContentType(
    private val contentType: (Message) -> Any?,
    private val items: List<Message>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
