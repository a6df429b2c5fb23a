/*
 * Parses a JSON array of routing rules and picks, for each URL, the action to take. The
 * constructor and updateRules both replace rules through loadRules, which turns each object into a
 * RouterRule with a route, an optional referer and id, and one or more compiled regexes from
 * urlPattern. tryHandle scans rules in list order and takes the first rule where a pattern matches
 * the whole URL and the rule's referrer, if set, is a substring of the given referrer.
 * RouterAction.from then maps that rule's route to an action, and no match gives Skip.
 */
package de.qualatra.newsapp.features

import arrow.core.NonEmptyList
import arrow.core.nonEmptyListOf
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import kotlin.time.measureTimedValue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class Router(routerRules: String) {
    var rules: List<RouterRule>

    init {
        log(environment, "Router CREATED $this")
        rules = loadRules(routerRules)
    }

    fun tryHandle(urlString: String, referrer: String?): RouterAction {
        // Order matters: an earlier rule wins even when a later one is more specific. A rule with
        // a referrer never matches when the referrer argument is null.
        val rule: RouterRule? = rules.firstOrNull { rule ->
            rule.patterns.any { pattern -> pattern.matches(urlString) } &&
                    (rule.referrer == null || referrer?.contains(rule.referrer) == true)
        }
        log(
            environment,
            "Found rule $rule \nfor url: $urlString - referrer: $referrer"
        )
        if (rule == null) {
            log(
                environment,
                "SKIPPING - No rules found for URL: $urlString, rules: $rules"
            )
            return RouterAction.Skip
        }
        val action = RouterAction.from(rule, urlString)
        log(
            environment,
            "Action handler for route: ${rule.route}\n\t-> $action"
        )
        return action
    }

    fun updateRules(routerRules: String) {
        rules = loadRules(routerRules)
    }

    private fun loadRules(routerRules: String): List<RouterRule> {
        // Malformed input throws out of here, so the constructor fails and updateRules keeps the
        // previous rules, because the assignment to rules never happens.
        val (parsedRules: List<RouterRule>, duration) = measureTimedValue {
            Json.parseToJsonElement(routerRules).jsonArray.map {
                // The referrer is read from the JSON key spelled referer, not referrer.
                RouterRule(
                    route = it.jsonObject["route"]?.jsonPrimitive?.content?.let(Route::safeValueOf)
                        ?: throw MissingRouteException("element: $it"),
                    referrer = it.jsonObject["referer"]?.jsonPrimitive?.content,
                    id = it.jsonObject["id"]?.jsonPrimitive?.content,
                    patterns = when (val patternValues = it.jsonObject["urlPattern"]) {
                        is JsonPrimitive -> nonEmptyListOf(patternValues.content)
                        is JsonArray -> when {
                            // An empty urlPattern array throws. A single string becomes a
                            // one-element list, for example "a" gives [Regex("a")].
                            patternValues.isNotEmpty() -> patternValues.map { pattern ->
                                pattern.jsonPrimitive.content
                            }.let { NonEmptyList(it.first(), it.drop(1)) }
                            else -> throw MissingPatternException(patternValues.toString())
                        }
                        else -> throw WrongPatternException(patternValues.toString())
                    }.let { NonEmptyList(
                        Regex(it.head),
                        it.tail.map { r -> Regex(r) }
                    ) }
                )
            }
        }
        log(
            environment,
            "Loaded rules (length: ${routerRules.length}) in $duration"
        )
        return parsedRules
    }

}
