// Stand-in for the consent (CMP) library's consent result types; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary.model.exposed

import com.sourcepoint.cmplibrary.data.network.model.optimized.GCMStatus

/** Consents of all campaigns; [gdpr] is null when no GDPR campaign is configured. */
class SPConsents(val gdpr: SPGDPR?)

class SPGDPR(val consent: GDPRConsent)

class GDPRConsent(val googleConsentMode: GoogleConsentMode?)

class GoogleConsentMode(val analyticsStorage: GCMStatus?)
