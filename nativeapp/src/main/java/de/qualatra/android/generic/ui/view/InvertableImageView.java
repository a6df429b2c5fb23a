/*
 * Image view that adds the state_inverted drawable state while the app is in inverted colours
 * mode, so state-based drawables can switch to their inverted images.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;

public class InvertableImageView extends ImageView implements InvertableLayoutInterface {

	private static final int[] STATE_INVERTED = {R.attr.state_inverted};

	private boolean inverted = false;

	public InvertableImageView(Context context) {
		super(context);
	}

	public InvertableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InvertableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void init() {
		inverted = AppContext.isInInvertedColoursMode();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// The global mode is read again on every drawable-state rebuild. One extra slot is
		// requested so state_inverted fits when merged.
		init();
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (inverted) {
			mergeDrawableStates(drawableState, STATE_INVERTED);
		}
		return drawableState;
	}

	@Override
	public void invertColours(boolean invert) {
		// Refreshes the drawable state only when the value actually changes.
		if (inverted != invert) {
			inverted = invert;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isInverted() {
		return inverted;
	}

}
