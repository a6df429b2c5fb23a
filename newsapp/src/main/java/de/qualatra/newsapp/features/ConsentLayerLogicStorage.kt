/*
 * Persists the consent authId in a private SharedPreferences file and implements
 * ConsentLayerStorage over it. SharedPreferences is delegated to prefs, so getString and edit are
 * called directly on this object.
 */
package de.qualatra.newsapp.features

import android.content.Context
import android.content.SharedPreferences

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

import java.util.UUID

internal class ConsentLayerLogicStorage private constructor(private val prefs: SharedPreferences) :
    ConsentLayerStorage, SharedPreferences by prefs {

    /**
     * Returns the stored id; if none is stored, it generates an uppercase random UUID, stores it
     * and returns it, so later reads return the same value.
     */
    override val authId: String
        get() = getString(FIELD_AUTH_ID, null) ?: UUID.randomUUID().toString().uppercase().apply {
            log(environment, "ConsentLayer first time loading authId, saving... $this")
            storeAuthId(this)
        }

    /**
     * commit writes synchronously before returning.
     */
    private fun storeAuthId(authId: String) = edit().putString(FIELD_AUTH_ID, authId).commit()

    companion object {

        // Lets callers write ConsentLayerLogicStorage(context) even though the constructor is
        // private.
        operator fun invoke(context: Context): ConsentLayerLogicStorage {
            val prefs = context.getSharedPreferences(
                NAME,
                Context.MODE_PRIVATE
            )
            return ConsentLayerLogicStorage(prefs)
        }

        private const val NAME = "consentlayerdata"

        private const val FIELD_AUTH_ID = "authId"
    }
}
