/*
 * Data class pairing message text with a MessageType, Normal by default.
 */
package de.qualatra.newsapp.features.debugdrawer

data class Message(
    val text: String,
    val messageType: MessageType = MessageType.Normal
)
