package de.qualatra.newsapp.common

/**
 * Indicates that the webpage has loaded
 */
object PageLoadedEvent : AppEvent()
