/*
 * Field-less singleton AppEvent, matched by identity.
 */
package de.qualatra.newsapp.common

object ShareEvent : AppEvent()
