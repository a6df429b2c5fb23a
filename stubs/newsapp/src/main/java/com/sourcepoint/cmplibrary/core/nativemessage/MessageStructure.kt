// Stand-in for the consent (CMP) library's native message structure type; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary.core.nativemessage

/** Handed to SpClient.onNativeMessageReady; the plain stand-in never sends native messages. */
class MessageStructure
