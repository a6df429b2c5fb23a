/*
 * Plain Exception subclass that carries only the message it is given.
 */
package de.qualatra.newsapp.features

class WidgetParsingException(msg: String): Exception(msg)
