// Stand-in for the consent (CMP) library's native message controller type; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary

/** Handed to [SpClient.onNativeMessageReady]; the plain stand-in never sends native messages. */
interface NativeMessageController
