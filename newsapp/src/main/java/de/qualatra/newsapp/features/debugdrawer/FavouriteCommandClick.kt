/*
 * Binds one favourite command string to the selection callback, which receives it on each
 * invocation.
 */
package de.qualatra.newsapp.features.debugdrawer

private class FavouriteCommandClick(
    private val onCommandSelected: (String) -> Unit,
    private val command: String,
) : () -> Unit {
    override fun invoke() {
        onCommandSelected(command)
    }
}
