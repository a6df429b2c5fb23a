/*
 * Pull-to-refresh view that adds the custom inverted state to its drawable state while the app is
 * in inverted-colours mode, so state selectors can pick matching drawables.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.velbefen.android.generic.ui.view.PullToRefresh;

public class PullToRefreshInvertable extends PullToRefresh implements InvertableLayoutInterface {

    private final static int[] STATE_INVERTED = {R.attr.state_inverted};
    private boolean inverted = false;

    public PullToRefreshInvertable(Context context) {
        super(context);
    }

    public PullToRefreshInvertable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
    	// inverted is re-read from the global mode on every drawable-state rebuild, which
    	// overrides the value set by invertColours.
    	init();
    	
        // Reserves one extra slot so STATE_INVERTED can be merged in.
        final int[] drawableState = super.onCreateDrawableState(1 + extraSpace);

        if (inverted) {
            mergeDrawableStates(drawableState, STATE_INVERTED);
        }
        return drawableState;
    }

    private void init() {
    	this.inverted = AppContext.isInInvertedColoursMode();
	}

	@Override
	public void invertColours(boolean invert) {
		// Does nothing when the requested mode equals the current one.
		if (inverted != invert) {
			//this will load a properly coloured drawable
	    	AppContext.modConfig().setPullToRefreshColours(this);
			inverted = invert;
			//this will info the system to load @drawable selector that has state_inverted as a condition
			refreshDrawableState();
		}
	}
	
	@Override
	public boolean isInverted() {
		return inverted;
	}
}
