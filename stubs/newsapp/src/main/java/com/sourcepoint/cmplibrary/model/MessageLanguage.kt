// Stand-in for the consent (CMP) library's message language; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary.model

enum class MessageLanguage(val value: String) {
    GERMAN("de")
}
