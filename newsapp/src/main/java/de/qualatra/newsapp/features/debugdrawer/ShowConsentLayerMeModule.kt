/*
 * Adds a debug drawer panel with two buttons bound to the given activity. One opens the activity's
 * consent layer. The other browses the default shared preferences through two dialogs, run in the
 * activity's lifecycle scope: first the user picks a key, then that key's value is shown.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.lifecycleScope

import au.com.gridstone.debugdrawer.DebugDrawerModule

import de.qualatra.newsapp.MainActivity
import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

import kotlinx.coroutines.launch

class ShowConsentLayerMeModule(val activity: MainActivity) : DebugDrawerModule {

    override fun onCreateView(parent: ViewGroup): View {
        val layout = LayoutInflater.from(activity)
            .inflate(R.layout.debug_drawer_showconsentlayer, parent, false)

        layout.findViewById<Button>(R.id.dd_consent_show_consent).setOnClickListener {
            log(environment, "ShowConsentLayerMeModule: showing consent")
            activity.consentLayer.forceOpenGDPR()
        }

        layout.findViewById<Button>(R.id.dd_consent_show_prefs).setOnClickListener {
            log(environment, "ShowConsentLayerMeModule: showing prefs")

            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            // Lists all preference keys, then shows the value of the selected one
            activity.lifecycleScope.launch {
                // One read supplies both the listed keys and the values indexed below, so their
                // positions match.
                val allPrefs = prefs.all

                val selectedKey = showItemListDialog(activity, allPrefs.keys.toTypedArray())

                if(selectedKey != null) {
                    val values = allPrefs.values.map { it.toString() }
                    // selectedKey is compared with list positions, so this relies on keys and
                    // values iterating in the same order; with keys [a, b] and values [1, true],
                    // choosing position 1 shows just "true".
                    val selectedValue = values.filterIndexed { index, _ ->  index == selectedKey}
                    showItemListDialog(activity, selectedValue.toTypedArray())
                }
            }
        }

        return layout
    }
}
