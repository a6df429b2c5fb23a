/*
 * Shrinks the text in 1 px steps until it fits the view's line limit at the current width, but not
 * below 12 sp. Changes to text, line limit, size or width set needsResize, and onLayout then
 * measures before the superclass lays out. maxTextSize holds the largest size a caller set.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

/**
 * Text view that shrinks its text size, down to a minimum, until the text fits into its maximum
 * number of lines at the view's width. The size set in the layout or by setTextSize is the largest
 * one used.
 */
public class AutoResizeTextView extends CustomTypeFaceTextView {

	private static final float MIN_TEXT_SIZE_SP = 12f;

	private float maxTextSize;
	private boolean needsResize;
	private boolean resizing;

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		needsResize = true;
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// Sizes applied by resizeText must not replace maxTextSize, or each shrink would lower the
		// ceiling for later resizes.
		if (!resizing) {
			maxTextSize = getTextSize();
			needsResize = true;
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		needsResize = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Line count depends only on width, so a change in height alone needs no new measure.
		if (w != oldw) {
			needsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || needsResize) {
			// A view 400 px wide with 16 px compound padding on each side measures at 368 px.
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void resizeText(int width) {
		CharSequence text = getText();
		// needsResize stays set on these early returns, so a later layout tries again.
		if (width <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
			return;
		}
		needsResize = false;
		float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		// getMaxLines gives -1 while no line limit is set
		int maxLines = getMaxLines() > 0 ? getMaxLines() : Integer.MAX_VALUE;
		// Measuring on a copy leaves the view's own paint at its current size.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// With max 40 px and min 36 px, sizes 40, 39, 38 and 37 are tried, stopping at the first
		// that fits or at 36.
		while (size > minTextSize && lineCount(text, paint, size, width) > maxLines) {
			size -= 1f;
		}
		if (size != getTextSize()) {
			resizing = true;
			// When maxTextSize is already below the minimum, the loop never runs and this raises
			// the size to the minimum.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
			resizing = false;
		}
	}

	private int lineCount(CharSequence text, TextPaint paint, float size, int width) {
		paint.setTextSize(size);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setAlignment(Layout.Alignment.ALIGN_NORMAL)
				.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
				.setIncludePad(getIncludeFontPadding())
				.build();
		return layout.getLineCount();
	}
}
