/*
 * Declares navigation by url, a reset variant, and a flow of urls.
 */
package de.qualatra.newsapp.features.navbar

import kotlinx.coroutines.flow.Flow

public interface Navigator {
    public operator fun invoke(url: String)

    public fun resetNavigation(url: String)

    public fun navigationUrlFlow(): Flow<String>
}
