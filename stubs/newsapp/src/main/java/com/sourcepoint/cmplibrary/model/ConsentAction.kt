// Stand-in for the consent (CMP) library's consent action; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary.model

import com.sourcepoint.cmplibrary.data.network.util.CampaignType

/** The choice the user made in a consent message: [accepted] all or rejected all. */
data class ConsentAction(val campaignType: CampaignType, val accepted: Boolean)
