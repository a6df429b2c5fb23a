/*
 * Builds the bottom navigation items from the remote config's JSON, one per valid "BottomBar"
 * entry, ordered by each entry's position. A missing array, a parse error, or no valid entries
 * yields null.
 */
package de.qualatra.newsapp.features.navbar

import androidx.annotation.DrawableRes
import arrow.core.Either
import arrow.core.NonEmptyList
import arrow.core.continuations.nullable
import arrow.core.toNonEmptyListOrNull
import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.Flavor
import de.qualatra.newsapp.common.buildUrl
import de.qualatra.newsapp.features.Config
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.booleanOrNull

public class NavigationBarRepositoryImpl(private val remoteConfig: Config, private val flavor: Flavor) :
    NavigationBarRepository {

    @Suppress("TooGenericExceptionCaught")
    override val config: NonEmptyList<NavigationBarViewModel.NavigationItem>? get() {
        // Non-fatal exceptions, such as malformed JSON or a non-object element, turn into null
        // through orNull.
        return Either.catch {
            val json = Json.parseToJsonElement(remoteConfig.navigationBarSettings).jsonObject
            val navigationBar = json["BottomBar"]?.jsonArray ?: return null

            // Items travel paired with their position until sorted; positions 3, 1, 2 give the
            // order 1, 2, 3, and ties keep array order.
            navigationBar
                .map { it.jsonObject }
                .mapNotNull {
                    // Entries missing a position, title, path or known icon are skipped
                    nullable.eager {
                        // Each bind() aborts this entry with null, so a position such as "2a"
                        // drops it.
                        val positionValue = it["position"]?.jsonPrimitive?.content?.toIntOrNull().bind()

                        // An empty title counts as missing.
                        val title = it["title"]?.jsonPrimitive?.content.takeIf { it?.isNotEmpty() == true }.bind()
                        // The path key is required; buildUrl combines it with the config's base
                        // URL.
                        val path = buildUrl(remoteConfig.baseUrl, it["path"]?.jsonPrimitive?.content.bind())
                        val icon = it["icon"]?.jsonPrimitive?.content?.toIcon().bind()
                        // Optional: absent or non-boolean means false.
                        val headerBar = it["headerBar"]?.jsonPrimitive?.booleanOrNull ?: false

                        NavigationBarViewModel.NavigationItem(
                            name = title, route = path, iconResId = icon,
                            showTopBar = headerBar,
                        ) to positionValue
                    }
                }
                .sortedBy { it.second }
                .map { it.first }
                .toNonEmptyListOrNull()
        }.orNull()
    }

    /**
     * Both flavors map their five known keys onto the same drawables by slot; any other key gives
     * null, which drops the entry.
     */
    @DrawableRes
    private fun String.toIcon(): Int? = flavor.fold(
        gala = {
            when (this) {
                "home" -> R.drawable.ic_nav_1
                "looks" -> R.drawable.ic_nav_2
                "starsuche" -> R.drawable.ic_nav_3
                "royals" -> R.drawable.ic_nav_4
                "aktuell" -> R.drawable.ic_nav_5
                else -> {
                    null
                }
            }
        },
        brigitte = {
            when (this) {
                "home" -> R.drawable.ic_nav_1
                "horoskop" -> R.drawable.ic_nav_2
                "themen" -> R.drawable.ic_nav_3
                "rezepte" -> R.drawable.ic_nav_4
                "merkliste" -> R.drawable.ic_nav_5
                else -> {
                    null
                }
            }
        },
    )
}
