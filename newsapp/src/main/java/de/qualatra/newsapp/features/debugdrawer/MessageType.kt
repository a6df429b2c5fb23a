/*
 * Six categories that a Message can be tagged with.
 */
package de.qualatra.newsapp.features.debugdrawer

enum class MessageType {
    Error, Warning, Normal, Debug, Input, InputResponse
}
