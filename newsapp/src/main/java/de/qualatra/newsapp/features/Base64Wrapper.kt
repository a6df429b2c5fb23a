/*
 * Puts Android's Base64 encoder behind an interface so that callers can be given a different
 * implementation.
 */
package de.qualatra.newsapp.features

import android.util.Base64

interface Base64Wrapper{
    fun encodeToString(byteArray:ByteArray, flags:Int): String

    companion object {
        operator fun invoke(): Base64Wrapper {
            return object : Base64Wrapper {
                override fun encodeToString(byteArray: ByteArray, flags:Int): String {
                    // Delegates unchanged, and flags are the android.util.Base64 flag bits.
                    return Base64.encodeToString(byteArray, flags)
                }
            }
        }
    }
}
