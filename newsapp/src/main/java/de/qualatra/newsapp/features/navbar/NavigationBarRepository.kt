package de.qualatra.newsapp.features.navbar

import arrow.core.NonEmptyList

interface NavigationBarRepository {

    /**
     * Non-empty, so the bar always has at least one item; null when no valid item is configured.
     */
    val config: NonEmptyList<NavigationBarViewModel.NavigationItem>?
}
