/*
 * Holds one parsed rule: its route, URL regexes, optional referrer and id.
 */
package de.qualatra.newsapp.features

import arrow.core.NonEmptyList

data class RouterRule(
    val id: String?,
    val route: Route,
    val patterns: NonEmptyList<Regex>,
    val referrer: String?
)
