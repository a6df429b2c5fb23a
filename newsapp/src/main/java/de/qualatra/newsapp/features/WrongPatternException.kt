/*
 * Router rule exception whose message puts a fixed no-match note before the given text.
 */
package de.qualatra.newsapp.features

class WrongPatternException(msg: String): RouterRuleException("No urlPattern to match! $msg")
