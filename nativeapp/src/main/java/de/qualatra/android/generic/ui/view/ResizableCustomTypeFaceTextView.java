/*
 * TextView with a custom typeface that scales its text size by an app-wide percentage. setTextSize
 * records the unscaled size and unit, then scales when autoResize is on or a resize is forced.
 * applyNewTextSize reapplies the recorded size after the percentage changes. At 120 %, 20 px
 * becomes 24 px.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;
import de.velbefen.android.generic.util.Log;

public class ResizableCustomTypeFaceTextView extends CustomTypeFaceTextView implements InvertableLayoutInterface {

	/**
	 * Set from the autoResize attribute, which defaults to false.
	 */
	private boolean resizeAutomatically;
	private float defaultSize;
	private int defaultUnit = TypedValue.COMPLEX_UNIT_PX;
	private boolean forceResize;

	public ResizableCustomTypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ResizableCustomTypeFaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ResizableCustomTypeFaceTextView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// getTextSize returns pixels, which is why the baseline is reapplied with COMPLEX_UNIT_PX.
		defaultSize = getTextSize();
		if (resizeAutomatically && AppContext.getTextSizeInPercents() != 100) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
		}
	}

	@Override
	protected void extendableProcessCustomAttributes(Context context, AttributeSet attrs) {
		// The TypedArray is recycled in finally even when reading fails; failures are logged and
		// leave resizeAutomatically false.
		TypedArray ta = null;

		try {
			ta = context.obtainStyledAttributes(attrs, R.styleable.ResizableCustomTypeFaceTextView);
			resizeAutomatically = ta.getBoolean(R.styleable.ResizableCustomTypeFaceTextView_autoResize, false);
		} catch (Exception e) {
			Log.error(e);
		}
		finally {
			if (ta != null) {
				ta.recycle();
			}
		}
	}

	@Override
	public void setTextSize(int unit, float size) {
		// Recorded before scaling, so the baseline stays unscaled and repeated applications don't
		// compound: 20 at 150 % gives 30 every time.
		defaultSize = size;
		defaultUnit = unit;
		if (resizeAutomatically || forceResize) {
			// Cleared so only one call is forced.
			forceResize = false;
			if (AppContext.getTextSizeInPercents() != 100) {
				// Float arithmetic, so 15 at 90 % gives 13.5.
				size = size * AppContext.getTextSizeInPercents() / 100;
			}
		}
		super.setTextSize(unit, size);
	}
	
	public void applyNewTextSize() {
		// Scales even when autoResize is off, starting from the last unscaled size in its unit.
		forceResize = true;
		setTextSize(defaultUnit, defaultSize);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
    	// Re-reads the global mode on every drawable-state rebuild.
    	this.inverted = AppContext.isInInvertedColoursMode();
		return super.onCreateDrawableState(extraSpace);
	}

	@Override
	public boolean isInverted() {return inverted;}
}
