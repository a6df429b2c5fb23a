package de.qualatra.newsapp.features.navbar

import arrow.core.NonEmptyList

interface NavigationBarRepository {

    /**
     * Non-empty, so the bar always has at least one item.
     */
    val config: NonEmptyList<NavigationBarViewModel.NavigationItem>
}
