/*
 * Router rule error whose message starts with a no-pattern notice.
 */
package de.qualatra.newsapp.features

class MissingPatternException(msg: String) : RouterRuleException("No urlPatterns found! $msg")
