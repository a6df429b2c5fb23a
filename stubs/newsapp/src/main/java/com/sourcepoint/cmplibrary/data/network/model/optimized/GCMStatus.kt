// Stand-in for the consent (CMP) library's Google Consent Mode status; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary.data.network.model.optimized

enum class GCMStatus {
    GRANTED,
    DENIED
}
