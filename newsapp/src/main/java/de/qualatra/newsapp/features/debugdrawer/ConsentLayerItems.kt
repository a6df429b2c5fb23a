package de.qualatra.newsapp.features.debugdrawer

import android.content.SharedPreferences
import de.qualatra.newsapp.MainActivity

// Lists the stored preference keys, then shows the value of the picked key.
internal suspend fun showConsentLayerItems(prefs: SharedPreferences, activity: MainActivity) {
    val items = prefs.all.mapValues { it.value.toString() }
    val labels = items.keys.toTypedArray()
    val index = showItemListDialog(activity, labels)
    // A null index ends here without a second dialog.
    index?.also {
        // mapValues keeps key order, so position index picks the value of the chosen key.
        val values = items.values.mapIndexed { i, it -> if (i == index) it else null }.filterNotNull().toTypedArray()
        showItemListDialog(activity, values)
    }
}
