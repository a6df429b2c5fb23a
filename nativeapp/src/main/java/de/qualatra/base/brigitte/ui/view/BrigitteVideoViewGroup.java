/*
 * A video view group whose image-and-text root follows the height given to setSize.
 */
package de.qualatra.base.brigitte.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.qualatra.android.generic.ui.view.VideoViewGroup;

public class BrigitteVideoViewGroup extends VideoViewGroup {

	public BrigitteVideoViewGroup(Context context) {
		super(context);
	}

	public BrigitteVideoViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrigitteVideoViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// Only the existing layout params' height is changed, after the superclass has applied the
		// same size.
		mainImageTextRoot.getLayoutParams().height = height;
	}
}
