/*
 * Router rule error whose message starts with a missing-rule notice.
 */
package de.qualatra.newsapp.features

class MissingRouteException(msg: String) : RouterRuleException("Missing router rule! $msg")
