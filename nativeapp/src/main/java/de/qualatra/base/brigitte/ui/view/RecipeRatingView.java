/*
 * A five-icon rating bar that fills icons up to a rating rounded up to a whole number. setRating
 * clamps and rounds the value and repaints only the icons whose state changes since the previous
 * rating. Switching the rating type resets the spacing, the cached drawables and the stored
 * rating, which forces a full repaint.
 */
package de.qualatra.base.brigitte.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;

public class RecipeRatingView extends LinearLayout {

	public RecipeRatingView(Context context) {
		super(context);
		init();
	}

	public RecipeRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public RecipeRatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * HEART is the starting type, so a first call with HEART skips the margin change.
	 */
	private RatingType ratingType = RatingType.HEART;

	/**
	 * -1 means all five icons must be painted, which the next setRating then does.
	 */
	private int rating = -1;
	private ImageView[] bubbles;

	private Drawable on;
	private Drawable off;

	private void init() {
		LayoutInflater li = LayoutInflater.from(getContext());
      li.inflate(R.layout.recipe_rating_bar, this, true);

		// The first five direct children of the inflated layout are taken as the icons, so that
		// layout needs at least five ImageViews at top level.
		bubbles = new ImageView[5];
		for (int i = 0; i < 5; i++) {
			bubbles[i] = (ImageView) getChildAt(i);
		}
	}

	public void setRating(RatingType ratingType, float fraction) {

		// The drawables are cleared because they are cached per type. rating = -1 forces all five
		// icons to be repainted with the new ones.
		if (this.ratingType != ratingType) {
			changeMargin(ratingType);
			this.on = null;
			this.off = null;
			rating = -1;
		}

		this.ratingType = ratingType;

		int numBubbles = convertDecimalRatingIntoInteger(fraction);

		// An unchanged rounded rating needs no repaint.
		if (numBubbles == rating)
			return;

		int min = 0;
		int max = 5;

		// For example, going from rating 2 to 4 gives min 2 and max 4, which turns on icons 2 and
		// 3. Going from 4 to 1 gives min 1 and max 4, which turns off icons 1 to 3.
		if (rating < 0) {
			min = 0;
			max = 5;
		} else if (numBubbles > rating) {
			min = rating;
			max = numBubbles;
		} else {
			min = numBubbles;
			max = rating;
		}

		for (int i = min; i < numBubbles; i++) {
			changeBubbleState(i, true);
		}

		for (int i = numBubbles; i < max; i++) {
			changeBubbleState(i, false);
		}
		rating = numBubbles;
	}

	private void changeMargin(RatingType type) {
		// Small hearts get 2dp gaps and the other types 5dp. Only the first four icons get a right
		// margin, so the last one has no trailing gap.
		int margin = AppContext.dp2px((type == RatingType.HEART_SMALL) ? 2 : 5);
		for (int i = 0; i < 4; i++) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bubbles[i].getLayoutParams();
			lp.rightMargin = margin;
		}
	}

	private void changeBubbleState(int i, boolean on) {
		bubbles[i].setImageDrawable(getIcon(on));
	}

	private int convertDecimalRatingIntoInteger(float value) {
		// The value is clamped to 0–5 and rounded up. For example, 3.2 gives 4, -1 gives 0 and 7
		// gives 5.
		float f = Math.max(value, 0);
		f = Math.min(5, f);
		int i = (int) Math.ceil(f);
		return i;
	}

	public enum RatingType {

		/**
		 * Each type holds its off drawable first and its on drawable second.
		 */
		CIRCLE(R.drawable.rating_off, R.drawable.rating_on), HEART_SMALL(R.drawable.ic_heart_grey_small, R.drawable.ic_heart_red_small), HEART(R.drawable.ic_heart_grey,
				R.drawable.ic_heart_red);

		private int offResId, onResId;

		RatingType(int offResId, int onResId) {
			this.offResId = offResId;
			this.onResId = onResId;
		}
	}

	/**
	 * Drawables are loaded once per type and reused for every icon until the type changes.
	 */
	private Drawable getIcon(boolean on) {
		if (on) {
			if (this.on == null)
				this.on = getResources().getDrawable(ratingType.onResId);
			return this.on;
		}
		if (off == null)
			off = getResources().getDrawable(ratingType.offResId);
		return off;
	}
}
