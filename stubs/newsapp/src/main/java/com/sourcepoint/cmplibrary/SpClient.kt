// Stand-in for the consent (CMP) library's client callback interface; the real library is not served on Maven Central.
package com.sourcepoint.cmplibrary

import android.view.View

import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents

import org.json.JSONObject

/** Callbacks the consent library reports to; the app implements them. */
interface SpClient {
    fun onError(error: Throwable)
    fun onMessageReady(message: JSONObject)
    fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController)
    fun onNoIntentActivitiesFound(url: String)
    fun onSpFinished(sPConsents: SPConsents)
    fun onConsentReady(consent: SPConsents)
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    fun onUIFinished(view: View)
    fun onUIReady(view: View)
}
