/*
 * Root of every event type carried by Bus and EventBus.
 */
package de.qualatra.newsapp.common

sealed class AppEvent
