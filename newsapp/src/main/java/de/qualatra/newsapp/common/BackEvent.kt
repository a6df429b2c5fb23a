/*
 * Field-less singleton AppEvent, so every send uses one shared instance.
 */
package de.qualatra.newsapp.common

object BackEvent : AppEvent()
