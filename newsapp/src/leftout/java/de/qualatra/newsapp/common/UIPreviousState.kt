package de.qualatra.newsapp.common

/**
 * One subtype per system UI API; restoring uses whichever subtype was stored on hiding.
 */
sealed class UIPreviousState {
    /**
     * Collection of data needed to return to the state the application was in before an activity was hidden. Everything needed to return
     * from immersive mode is in there
     */
    data class OldApi(val systemUiVisibility: Int) : UIPreviousState()
    /**
     * Same as above, but for the newer system bars API. Only the behavior needs to be stored
     */
    data class NewApi(val systemBarsBehavior: Int) : UIPreviousState()
}
