/*
 * Text view whose styled attributes choose a font from TypeFaceFactory, legacy upper-casing and a
 * letter spacing. The three-argument constructor reads them, re-sets the text so the upper-casing
 * reaches the layout text, spaces that text out, then runs the subclass hook. Later setText calls
 * still upper-case when the flag is on, but get no letter spacing. The inverted flag feeds the
 * drawable state, and the static debug flags add a red overlay in onDraw.
 */
package de.velbefen.android.generic.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.ui.TypeFaceFactory;
import de.velbefen.android.generic.util.Log;

import java.util.Locale;

/**
 * Text view with a custom font from assets/fonts, optional letter spacing, legacy all-caps and an
 * inverted colour state (state_inverted) for colour selectors. Debug flags draw the font size, the
 * type face or the paddings over the text.
 */
public class CustomTypeFaceTextView extends TextView {
	public static final float NORMAL_LETTER_SPACING = 0;

	public static boolean DEBUG_SHOW_FONT_INFO = false;
	public static boolean DEBUG_SHOW_FONT_INFO_TYPE_FACE = false;
	public static boolean DEBUG_SHOW_SPACE_INFO = false;

	private static final int[] STATE_INVERTED = {R.attr.state_inverted};

	protected boolean inverted;
	private float letterSpacing;
	private boolean textAllCaps;
	private String customFont;
	private Paint debugPaint;

	/**
	 * No attributes are read here, so letter spacing stays 0, upper-casing stays off and the
	 * default font is kept.
	 */
	public CustomTypeFaceTextView(Context context) {
		super(context);
	}

	public CustomTypeFaceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		processCustomAttributes(context, attrs);
		extendableProcessCustomAttributes(context, attrs);
	}

	private void processCustomAttributes(Context context, AttributeSet attrs) {
		TypedArray attributeArray = null;
		try {
			// If anything here throws, the error is only logged and construction goes on. The
			// finally block still recycles the array, and the letter spacing below still runs with
			// whatever value was read.
			attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeFaceTextView);
			letterSpacing = attributeArray.getFloat(R.styleable.CustomTypeFaceTextView_letterSpacing, NORMAL_LETTER_SPACING);
			textAllCaps = attributeArray.getBoolean(R.styleable.CustomTypeFaceTextView_textAllCapsLegacy, false);
			String customTypeFace = attributeArray.getString(R.styleable.CustomTypeFaceTextView_customFont);
			if (!TextUtils.isEmpty(customTypeFace)) {
				setCustomFont(customTypeFace);
			}
			// The super constructor set the text before textAllCaps was read.
			setText(getText());
		} catch (Exception e) {
			Log.error(e);
		} finally {
			if (attributeArray != null) {
				attributeArray.recycle();
			}
		}
		// Applied to the text from the layout, after the upper-casing.
		if (letterSpacing != NORMAL_LETTER_SPACING && getText().length() > 1) {
			// The gap needs at least two characters. super.setText is called directly because the
			// text was already upper-cased above.
			super.setText(applyLetterSpacing(getText()), BufferType.SPANNABLE);
		}
	}

	/**
	 * Hook for subclasses to read their own attributes; runs at the end of construction.
	 */
	protected void extendableProcessCustomAttributes(Context context, AttributeSet attrs) {
	}

	public void setCustomFont(String customFont) {
		this.customFont = customFont;
		// When the factory returns null the current typeface stays, but the name is still kept and
		// shown by the debug overlay.
		Typeface typeface = TypeFaceFactory.getTypeFace(customFont);
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	public void setTextAllCapsLegacy(boolean textAllCaps) {
		this.textAllCaps = textAllCaps;
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		CharSequence finalText = text;
		if (textAllCaps && text != null) {
			// A fixed locale makes the upper-cased result the same on every device, whatever its
			// language setting.
			finalText = text.toString().toUpperCase(Locale.GERMANY);
		}
		super.setText(finalText, type);
	}

	/**
	 * A space between every two characters, scaled by the letter spacing.
	 */
	private CharSequence applyLetterSpacing(CharSequence text) {
		StringBuilder builder = new StringBuilder();
		// For example, "abc" becomes "a", no-break space, "b", no-break space, "c", five
		// characters long. The no-break spaces keep line wrapping from splitting the word between
		// letters.
		for (int i = 0; i < text.length(); i++) {
			builder.append(text.charAt(i));
			if (i + 1 < text.length()) {
				builder.append('\u00A0');
			}
		}
		SpannableString spaced = new SpannableString(builder.toString());
		// The spaces sit at the odd indices, here 1 and 3, so only they are scaled.
		for (int i = 1; i < builder.length(); i += 2) {
			// Each space is scaled to (letterSpacing + 1) / 10 of its width. Spacing 1 gives 0.2
			// of a normal space, and spacing 9 gives a full one.
			spaced.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spaced;
	}

	/**
	 * Text size from a dimension resource, in pixels.
	 */
	public void setTextSizeFromResource(int dimenResId) {
		// getDimension already returns scaled pixels, so the pixel unit keeps the size from being
		// scaled a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenResId));
	}

	public void setMaxLinesAndEllipsizeAtTheEnd(int maxLines) {
		setMaxLines(maxLines);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void removeMaxLinesLimitAndEllipsis() {
		setMaxLines(Integer.MAX_VALUE);
		setEllipsize(null);
	}

	/**
	 * Switches the inverted drawable state, so colour selectors with state_inverted apply.
	 */
	public void invertColours(boolean inverted) {
		// The guard skips the refresh when the state does not change. refreshDrawableState calls
		// onCreateDrawableState again.
		if (this.inverted != inverted) {
			this.inverted = inverted;
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that mergeDrawableStates has room for the inverted state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (inverted) {
			mergeDrawableStates(drawableState, STATE_INVERTED);
		}
		return drawableState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (DEBUG_SHOW_FONT_INFO || DEBUG_SHOW_FONT_INFO_TYPE_FACE || DEBUG_SHOW_SPACE_INFO) {
			drawDebugInfo(canvas);
		}
	}

	private void drawDebugInfo(Canvas canvas) {
		// The paint is made on the first debug draw, with a 10dp text size converted to pixels.
		if (debugPaint == null) {
			debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			debugPaint.setColor(Color.RED);
			debugPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
		}
		float density = getResources().getDisplayMetrics().density;
		StringBuilder info = new StringBuilder();
		if (DEBUG_SHOW_FONT_INFO) {
			// Pixels divided by density give dp. For example, 42px at density 3 shows as "14.0dp".
			info.append(String.format(Locale.ENGLISH, "%.1fdp ", getTextSize() / density));
		}
		if (DEBUG_SHOW_FONT_INFO_TYPE_FACE) {
			info.append(customFont == null ? "default" : customFont).append(' ');
		}
		if (DEBUG_SHOW_SPACE_INFO) {
			info.append(String.format(Locale.ENGLISH, "p %d/%d/%d/%d",
					Math.round(getPaddingLeft() / density), Math.round(getPaddingTop() / density),
					Math.round(getPaddingRight() / density), Math.round(getPaddingBottom() / density)));
		}
		// Adding the scroll offset keeps the text at the top left of the visible area. Placing the
		// baseline one text size down keeps the glyphs below the top edge.
		canvas.drawText(info.toString(), getScrollX(), getScrollY() + debugPaint.getTextSize(), debugPaint);
	}
}
