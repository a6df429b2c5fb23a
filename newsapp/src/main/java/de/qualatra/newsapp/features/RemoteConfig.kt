/*
 * Serves app settings from Firebase Remote Config and falls back to local values from string
 * resources and bundled JSON assets whenever a remote string comes back empty. The context is read
 * once at construction into a defaults map. `init` should be awaited early so that fetched remote
 * values are active before the getters are read. `deeplinkScheme`, `widgetUrl` and
 * `navigationBarSettings` only ever read the local defaults. `baseUrl` adds a build check and a
 * settable override in front of the remote value.
 */
package de.qualatra.newsapp.features

import android.content.Context
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.isProdReleaseBuild
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.readAsset
import kotlinx.coroutines.tasks.await
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class RemoteConfig(
    context: Context
) : Config {

    /**
     * `getValue` throws for an absent key, so every key read through `defaults.getValue` must be
     * filled in `loadDefaultsMap`; `UPDATE_INFORMATION_KEY` has no entry and is never read from
     * here.
     */
    private val defaults: Map<String, String> = loadDefaultsMap(context)

    /**
     * Lazy, so the Firebase instance is first obtained on the first remote getter call or on
     * `init`.
     */
    private val remoteConfig by lazy { Firebase.remoteConfig }

    /**
     * Only read outside prod release builds; the setter takes a non-null String, so once set it
     * stays set for this instance.
     */
    private var _overridenUrl: String? = null

    override val userAgent: String
        get() {
            var remoteUA = remoteConfig.getString(USERAGENT_KEY)
            if (remoteUA.isEmpty()) {
                environment.log("RemoteConfig loading userAgent from cache")
                remoteUA = defaults.getValue(USERAGENT_KEY)
            }
            return remoteUA
        }
    override val routerRules: String
        get() {
            var routerRules = remoteConfig.getString(ROUTER_RULES_KEY)
            if (routerRules.isEmpty()) {
                environment.log("RemoteConfig loading routerRules from cache")
                routerRules = defaults.getValue(ROUTER_RULES_KEY)
            }
            return routerRules
        }
    override val barTitleRules: PageTitleMapping
        get() {
            var barTitleRules = remoteConfig.getString(BAR_TITLE_RULES_KEY)
            if (barTitleRules.isEmpty()) {
                environment.log("RemoteConfig loading barTitleRules from cache")
                barTitleRules = defaults.getValue(BAR_TITLE_RULES_KEY)
            }
            // Parsed again on every access; the result is not cached.
            return PageTitleMapping.parse(barTitleRules)
        }
    override val deeplinkScheme: String
        get() = defaults.getValue(DEEPLINK_SCHEME_KEY)
    override val widgetUrl: String
        get() = defaults.getValue(WIDGET_URL_KEY)
    override val navigationBarSettings: String
        get() = defaults.getValue(NAVIGATION_BAR_SETTINGS_KEY)

    override var baseUrl: String
        get() {
            // Checked before anything else, so in prod release builds neither the override nor the
            // remote BaseURL is ever used.
            if (isProdReleaseBuild())
                return defaults.getValue(BASE_URL_KEY)

            // In non-release builds the launch URL can be overridden
            val overridenUrl = _overridenUrl
            if (overridenUrl != null) {
                environment.log("RemoteConfig loading overriden baseUrl")
                return overridenUrl
            }

            var remoteBaseUrl = remoteConfig.getString(BASE_URL_KEY)
            if (remoteBaseUrl.isEmpty()) {
                environment.log("RemoteConfig loading baseUrl from cache")
                remoteBaseUrl = defaults.getValue(BASE_URL_KEY)
            }
            return remoteBaseUrl
        }
        set(value) {
            environment.log("RemoteConfig setting custom baseUrl: $value")
            _overridenUrl = value
        }

    /**
     * Has no local default: an empty remote value yields null instead of a fallback.
     */
    override val updateInformation: UpdateInformation?
        get() = remoteConfig
            .getString(UPDATE_INFORMATION_KEY)
            .takeIf { it.isNotEmpty() }
            ?.let { UpdateInformation.parse(it) }

    suspend fun init() {
        // One hour converts to 3600 seconds; within that interval Firebase serves cached values
        // instead of contacting the server.
        val remoteConfigSettings = remoteConfigSettings {
            // 1 hour cache period
            minimumFetchIntervalInSeconds = 1.toDuration(DurationUnit.HOURS).toLong(DurationUnit.SECONDS)
        }

        // Awaited before fetching so the interval applies to this fetch; failures from `await`
        // propagate to the caller.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings).await()
        // Activation makes the fetched values visible to `getString` right away.
        remoteConfig.fetchAndActivate().await()
    }

    private fun loadDefaultsMap(context: Context): Map<String, String> {
        return mapOf(
            USERAGENT_KEY to context.getString(R.string.useragent),
            BASE_URL_KEY to context.getString(R.string.launchUrl),
            WIDGET_URL_KEY to context.getString(R.string.widgetUrl),
            DEEPLINK_SCHEME_KEY to context.getString(R.string.domain_short),
            ROUTER_RULES_KEY to context.readAsset(ROUTER_RULES_DEFAULT_CONFIG),
            BAR_TITLE_RULES_KEY to context.readAsset(BAR_TITLE_RULES_DEFAULT_CONFIG),
            NAVIGATION_BAR_SETTINGS_KEY to context.readAsset(NAVIGATION_BAR_SETTINGS_DEFAULT_CONFIG),
        )
    }
}

/**
 * Remote Config parameter names, which also key the local defaults map.
 */
private const val USERAGENT_KEY = "UserAgentAddon"
private const val BASE_URL_KEY = "BaseURL"
private const val WIDGET_URL_KEY = "WidgetURL"
private const val ROUTER_RULES_KEY = "RouterRules"
private const val UPDATE_INFORMATION_KEY = "UpdateInformation"
private const val BAR_TITLE_RULES_KEY = "BarTitleRules"
private const val DEEPLINK_SCHEME_KEY = "DeeplinkScheme"
private const val NAVIGATION_BAR_SETTINGS_KEY = "BottomBarSettingsKey"

/**
 * Asset file names passed to `readAsset` to supply the JSON fallbacks.
 */
private const val ROUTER_RULES_DEFAULT_CONFIG = "router_config.json"
private const val BAR_TITLE_RULES_DEFAULT_CONFIG = "bar_title_rules.json"
private const val NAVIGATION_BAR_SETTINGS_DEFAULT_CONFIG = "navigation_bar_config.json"
