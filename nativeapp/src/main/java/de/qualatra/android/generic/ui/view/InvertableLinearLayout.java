/*
 * Linear layout that adds the state_inverted drawable state while the app is in inverted colours
 * mode. It passes update requests to an UpdateLayoutHelper that is set up from the XML attributes.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.velbefen.android.generic.interfaces.UpdateLayouts;
import de.velbefen.android.generic.ui.UpdateLayoutHelper;

public class InvertableLinearLayout extends LinearLayout implements InvertableLayoutInterface, UpdateLayouts {

	private static final int[] STATE_INVERTED = { R.attr.state_inverted };

	private boolean inverted = false;
	private UpdateLayoutHelper updateLayoutHelper;

	public InvertableLinearLayout(Context context) {
		super(context);
	}

	public InvertableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the constructors that take attributes create the helper. With the context-only
		// constructor, updateLayoutHelper stays null.
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public InvertableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		updateLayoutHelper = new UpdateLayoutHelper(this);
		updateLayoutHelper.init(context, attrs);
	}

	@Override
	public void update() {
		updateLayoutHelper.update();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// inverted is set from the global mode on every rebuild. The extra slot leaves room for
		// the merged state_inverted.
		inverted = AppContext.isInInvertedColoursMode();
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (inverted) {
			mergeDrawableStates(drawableState, STATE_INVERTED);
		}
		return drawableState;
	}

	@Override
	public void invertColours(boolean invert) {
		// Triggers a drawable-state rebuild only on a real change.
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
