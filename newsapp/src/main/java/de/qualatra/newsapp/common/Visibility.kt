/*
 * Two-state enum, private, so only this file can use it.
 */
package de.qualatra.newsapp.common

private enum class Visibility { VISIBLE, GONE }
