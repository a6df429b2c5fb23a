// Stand-in for the consent (CMP) library's privacy manager tab; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary.model

enum class PMTab {
    DEFAULT
}
