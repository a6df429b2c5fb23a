// Stand-in for the consent (CMP) library's campaign type; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary.data.network.util

enum class CampaignType {
    GDPR
}
