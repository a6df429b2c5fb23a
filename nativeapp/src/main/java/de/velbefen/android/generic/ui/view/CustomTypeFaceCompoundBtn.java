/*
 * Extends a compound button with a typeface taken from attributes, optional upper-casing in the
 * German locale, simulated letter spacing, and an overlay drawable painted at the right edge.
 * Attributes are read once in the constructor. The overlay is passed in later through
 * setDrawableHolder and painted in onDraw. startAnimation nods or shakes it by letting
 * ObjectAnimator drive DrawableHolder's setX or setY, and each of these invalidates the parent so
 * onDraw repaints at the new offset.
 */
package de.velbefen.android.generic.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;

import de.velbefen.android.generic.R;
import de.velbefen.android.generic.ui.TypeFaceFactory;
import de.velbefen.android.generic.util.Log;

import java.util.Locale;

public class CustomTypeFaceCompoundBtn extends CompoundButton {
	public static final float NORMAL_LETTER_SPACING = 0;
	private float letterSpacing;
	/**
	 * Optional overlay. While null, onDraw paints nothing extra and startAnimation must not be
	 * called.
	 */
	private DrawableHolder drawableHolder;
	private boolean textAllCaps;

	public CustomTypeFaceCompoundBtn(Context context) {
		this(context, null);
	}

	public CustomTypeFaceCompoundBtn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTypeFaceCompoundBtn(Context context, AttributeSet attrs,
									 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		processCustomAttributes(context, attrs);
	}

	private void processCustomAttributes(Context context, AttributeSet attrs) {
		TypedArray attributeArray = null;
		try {
			attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeFaceTextView);
			letterSpacing = attributeArray.getFloat(R.styleable.CustomTypeFaceTextView_letterSpacing, NORMAL_LETTER_SPACING);
			String customTypeFace = attributeArray.getString(R.styleable.CustomTypeFaceTextView_customFont);
			textAllCaps = attributeArray.getBoolean(R.styleable.CustomTypeFaceTextView_textAllCapsLegacy, false);
			if (!TextUtils.isEmpty(customTypeFace)) {
				setTypeface(TypeFaceFactory.getTypeFace(customTypeFace));
			}
			// Sets the text again so the overridden setText can upper-case it, since the
			// superclass constructor set it before textAllCaps was read.
			setText(getText());
		} catch (Exception e) {
			Log.error(e);
		} finally {
			if (attributeArray != null) {
				attributeArray.recycle();
			}
		}
		// Spacing is applied only here, so text set later through setText shows without the
		// inserted spaces.
		if (letterSpacing != 0) {
			applyLetterSpacing(getText());
		}
	}

	/**
	 * Inserts a space between every character and scales those spaces by the letter spacing.
	 */
	private void applyLetterSpacing(CharSequence text) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			builder.append(text.charAt(i));
			if (i + 1 < text.length()) {
				builder.append(" ");
			}
		}
		SpannableString finalText = new SpannableString(
				builder.toString());
		// The spaces sit at the odd indices. Example: "ABC" becomes "A B C" with spans at 1 and 3,
		// and a letterSpacing of 1 scales each space to 0.2 of its width.
		if (builder.toString().length() > 1) {
			for (int i = 1; i < builder.toString().length(); i += 2) {
				finalText.setSpan(
						new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Calls super directly, which skips this class's setText override.
		super.setText(finalText, BufferType.SPANNABLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawableHolder != null && drawableHolder.isVisible()) {
			// Places the overlay against the right padding, centres it vertically between the
			// compound paddings, then adds the animated x and y offsets. Example: height 100,
			// paddings 10 and 10, drawable height 20 give vspace 80 and dy = scrollY + 40.
			final int vspace = getBottom() - getTop() - getCompoundPaddingBottom()
					- getCompoundPaddingTop();
			float dx = getScrollX() + getRight() - getLeft() - getPaddingRight()
					- drawableHolder.getWidth();
			float dy = (float) (getScrollY() + getCompoundPaddingTop() + (vspace - drawableHolder
					.getHeight()) / 2);
			// Save and restore keep the translation out of any later drawing on the same canvas.
			canvas.save();
			canvas.translate(dx + this.drawableHolder.getX(),
					dy + drawableHolder.getY());

			drawableHolder.getDrawable().draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Needs a drawable holder with an anim type set, because a null anim type fails at the switch.
	 * It disables the button, and nothing here enables it again.
	 */
	public void startAnimation() {
		float dstX = 0;
		float dstY = 0;
		float shakeDistanceX = 0;
		float shakeDistanceY = 0;
		String property = null;
		setEnabled(false);
		final DrawableHolder.AnimType animType = drawableHolder.getAnimType();
		switch (animType) {
			case NODDING:
				shakeDistanceY = -drawableHolder.getHeight() / 2.2f;
				property = "y";
				dstY = 0;
				dstX = 0;
				break;
			case SHAKING:
				shakeDistanceX = -drawableHolder.getWidth() / 2.3f;
				property = "x";
				dstX = 0;
				dstY = 0;
				break;
			default:
				break;
		}
		// Three phases: swing out, swing across three times (one run plus two reversed repeats),
		// then settle back to 0, 500 ms in total. Example, NODDING with height 22: 0 to -10, then
		// -10, 10, -10, 10, then 10 to 0.
		ValueAnimator in = ObjectAnimator.ofFloat(drawableHolder, property,
				dstX,
				dstX + shakeDistanceX + shakeDistanceY);
		in.setDuration(100);
		in.setInterpolator(new AccelerateInterpolator());
		ValueAnimator ok = ObjectAnimator.ofFloat(drawableHolder, property,
				dstX + shakeDistanceX + shakeDistanceY,
				dstY - shakeDistanceX - shakeDistanceY);
		ok.setDuration(100);
		ok.setRepeatCount(2);
		ok.setRepeatMode(ValueAnimator.REVERSE);
		ValueAnimator out = ObjectAnimator.ofFloat(drawableHolder, property,
				dstX - shakeDistanceX - shakeDistanceY,
				dstY);
		out.setDuration(100);
		out.setInterpolator(new DecelerateInterpolator());
		AnimatorSet set = new AnimatorSet();
		set.play(in).before(ok);
		set.play(ok).before(out);
		// Shown before start so the overlay is visible for the whole animation.
		drawableHolder.setVisible(true);
		set.start();

	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		CharSequence finalText = text;
		if (textAllCaps && text != null) {
			// A fixed locale keeps the case mapping independent of the device locale.
			finalText = text.toString().toUpperCase(Locale.GERMANY);
		}
		super.setText(finalText, type);
	}

	public void setCustomFont(String customFont) {
		setTypeface(TypeFaceFactory.getTypeFace(customFont));
	}

	public DrawableHolder getDrawableHolder() {
		return drawableHolder;
	}

	public void setDrawableHolder(DrawableHolder drawableHolder) {
		this.drawableHolder = drawableHolder;
	}

	/**
	 * Holds the overlay drawable with its animated offset, color and alpha. setX, setY, setColor
	 * and setAlpha invalidate the parent only when the value actually changes.
	 */
	public static class DrawableHolder {

		private Drawable drawable;
		private AnimType animType;

		private final View parentView;

		private int color;
		private float x = 0;
		private float y = 0;
		private float alpha = 1f;

		public enum AnimType {NODDING, SHAKING}

		public DrawableHolder(View parent, Drawable drw) {
			parentView = parent;
			// Bounds at intrinsic size match the getWidth and getHeight used for positioning, and
			// the overlay starts hidden.
			drw.setBounds(0, 0, drw.getIntrinsicWidth(),
					drw.getIntrinsicHeight());
			this.drawable = drw;
			setVisible(false);
		}

		public Drawable getDrawable() {
			return drawable;
		}

		/**
		 * Unlike the constructor, sets no bounds and does not invalidate.
		 */
		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public void setX(float x) {
			float old = this.x;
			this.x = x;
			if (old != x)
				parentView.invalidate();
		}

		public float getX() {
			return x;
		}

		public void setY(float y) {
			float old = this.y;
			this.y = y;
			if (old != y)
				parentView.invalidate();
		}

		public float getY() {
			return y;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			int old = this.color;
			this.color = color;
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			if (old != color)
				parentView.invalidate();
		}

		public void setAlpha(float alpha) {
			float old = this.alpha;
			this.alpha = alpha;
			// Maps 0 to 1 onto 0 to 255 with rounding, so 0.5 gives 128.
			drawable.setAlpha((int) (255 * alpha + 0.5f));
			if (old != alpha)
				parentView.invalidate();
		}

		public float getWidth() {
			return drawable.getIntrinsicWidth();
		}

		public float getHeight() {
			return drawable.getIntrinsicHeight();
		}

		public void setVisible(boolean visible) {
			// Invalidates even when the visibility does not change.
			drawable.setVisible(visible, false);
			parentView.invalidate();
		}

		public boolean isVisible() {
			return drawable.isVisible();
		}

		public void setAnimType(final AnimType animType) {
			this.animType = animType;
		}

		public AnimType getAnimType() {
			return animType;
		}
	}
}
