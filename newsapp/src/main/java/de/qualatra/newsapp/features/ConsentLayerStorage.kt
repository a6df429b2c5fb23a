package de.qualatra.newsapp.features

/**
 * interface representing the values stored by [ConsentLayer]: the authId.
 */
interface ConsentLayerStorage {
    /**
     * a random generated UUID to identify the user towards the Consent Layer.
     * Generated automatically on first call.
     */
    val authId: String
}
