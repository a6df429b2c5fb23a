/*
 * A per-item function that returns null for every item, whatever it is given.
 */
package de.qualatra.newsapp.features.debugdrawer

private object FavouriteCommandsNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
