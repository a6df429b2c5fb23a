/*
 * Adds a "Show columns" checkbox row, stored under pref_show_columns, to the inherited layout
 * options dialog; GujGridView reads that key on every draw to decide whether to paint columns.
 */
package de.qualatra.android.generic.debug;

import android.content.Context;
import android.view.ViewGroup;

import de.qualatra.android.generic.R;
import de.velbefen.android.generic.debug.LayoutOptionsDialog;

public class GujLayoutOptionsDialog extends LayoutOptionsDialog {

	public static final String PREFS_SHOW_COLUMNS = "pref_show_columns";

	public GujLayoutOptionsDialog(Context context) {
		super(context);
		inflateCheckBoxRow((ViewGroup) findViewById(R.id.options), "Show columns", PREFS_SHOW_COLUMNS);
	}

}
