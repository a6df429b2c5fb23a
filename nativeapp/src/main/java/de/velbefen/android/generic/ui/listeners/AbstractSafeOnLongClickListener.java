/*
 * Drops any long click that comes within 500 ms of the last accepted one, and hands accepted
 * clicks to subclasses.
 */
package de.velbefen.android.generic.ui.listeners;

import android.view.View;

public abstract class AbstractSafeOnLongClickListener implements View.OnLongClickListener {

	/**
	 * Static, so one time window is shared by every listener instance in the process.
	 */
	private static long lastTimeOnLongClickTs = 0;

	@Override
	public final boolean onLongClick(View v) {
		if (lastTimeOnLongClickTs + 500 < System.currentTimeMillis()) {
			lastTimeOnLongClickTs = System.currentTimeMillis();
			return safeOnLongClicked(v);
		}
		return false;
	}

	public abstract boolean safeOnLongClicked(View v);
}
