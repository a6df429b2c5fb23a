package de.qualatra.android.generic;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * App-specific options menu handling, reached through the mod config's getMenuHelper(). The base
 * leaves the menu as it is and handles no item.
 */
public abstract class AbstractMenuHelper {

    /**
     * Adjusts the menu each time before it is shown.
     */
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * @param context the activity the menu belongs to
     * @return true if the item has been handled
     */
    public boolean onOptionsItemSelected(MenuItem item, Context context) {
        return false;
    }
}
