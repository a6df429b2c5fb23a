/*
 * Relative layout that adds the state_inverted drawable state while the app is in inverted colours
 * mode. Like IconPresetSizeImageView, it can play a zoom animation when pressed.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.ui.ZoomOnPressAnimation;

public class InvertableRelativeLayout extends RelativeLayout implements InvertableLayoutInterface {

	private static final int[] STATE_INVERTED = { R.attr.state_inverted };

	private boolean inverted = false;
	private boolean pressed;
	private boolean zoomOnPress;
	private ZoomOnPressAnimation zoomOnPressAnimation;

	public InvertableRelativeLayout(Context context) {
		super(context);
	}

	public InvertableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InvertableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		inverted = AppContext.isInInvertedColoursMode();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Rereads the global mode before building the state. extraSpace + 1 leaves room for
		// state_inverted.
		init();
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (inverted) {
			mergeDrawableStates(drawableState, STATE_INVERTED);
		}
		return drawableState;
	}

	@Override
	public void invertColours(boolean invert) {
		if (inverted != invert) {
			inverted = invert;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isInverted() {
		return inverted;
	}

	public void setZoomOnPress(boolean zoomOnPress) {
		this.zoomOnPress = zoomOnPress;
		// Created on first enabling and kept afterwards, even if zoom is switched off.
		if (zoomOnPress && zoomOnPressAnimation == null) {
			zoomOnPressAnimation = new ZoomOnPressAnimation();
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Animates only when zoom is on and the pressed state changes, and the own flag filters
		// repeated calls with the same value. performPress needs the animation object, which
		// exists whenever zoomOnPress is true.
		if (zoomOnPress && this.pressed != pressed) {
			this.pressed = pressed;
			performPress(pressed);
		}
	}

	private void performPress(boolean pressed) {
		startAnimation(zoomOnPressAnimation.setPressed(pressed));
	}

}
