/*
 * Builds navigation directions for two actions, each carrying a URL in the arguments bundle under
 * the key "url". The class constructor and both data classes are private, so callers can only use
 * the companion factories, which return the NavDirections interface.
 */
package de.qualatra.newsapp

import android.os.Bundle
import androidx.navigation.NavDirections

class WebViewFragmentDirections private constructor() {
    private data class NavigateInternally(
        val url: String
    ) : NavDirections {
      override val actionId: Int = R.id.navigateInternally

      override val arguments: Bundle
        get() {
          // A new Bundle is built each time arguments is read.
          val result = Bundle()
          result.putString("url", this.url)
          return result
        }
    }

    private data class NavigateInternallyAndReset(
        val url: String
    ) : NavDirections {
      override val actionId: Int = R.id.navigateInternallyAndReset

      override val arguments: Bundle
        get() {
          val result = Bundle()
          result.putString("url", this.url)
          return result
        }
    }

    companion object {
      fun navigateInternally(url: String): NavDirections = NavigateInternally(url)

      fun navigateInternallyAndReset(url: String): NavDirections = NavigateInternallyAndReset(url)
    }
}
