package de.qualatra.android.generic.ui.view;

import android.view.View;

/**
 * An OnClickListener that does nothing. Useful as base for anonymous classes
 * or as a placeholder listener.
 */
public class OnClickListenerEmpty implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// empty, may be overridden by subclasses

	}

}
