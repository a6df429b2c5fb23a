package de.qualatra.android.generic.ui.view.verticalPageScroller;

import android.view.View;

public interface OnItemChangingListener {
	/**
	 * Update the new items layout when a slide gesture is triggered.
	 * 
	 * @param v
	 * @param newViewSize
	 */
	public void onItemChangeUpdate(View v, int newViewSize);

	/**
	 * Fired from reset() just before the first update() of each gesture.
	 */
	public void onItemChangeStarts(View v);
}
