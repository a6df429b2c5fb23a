package de.qualatra.newsapp

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of [WebViewFragment] in the navigation graph: the url to load.
 */
data class WebViewFragmentArgs(
    val url: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        return result
    }

    companion object {
        /** Looked up by name by navArgs(). */
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
            val url = requireNotNull(bundle.getString("url")) { "Argument \"url\" is missing and does not have an android:defaultValue" }
            return WebViewFragmentArgs(url)
        }
    }
}
