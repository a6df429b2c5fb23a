package de.qualatra.android.generic.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.qualatra.android.generic.R;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;

/**
 * This button supports a number of different styles of buttons. Additionally, it can be
 * scaled horizontally and vertically
 */
public abstract class AbstractButton extends LinearLayout {

	/**
	 * The background color of the button
	 */
	public enum InnerType {
		WHITE, DARK, DARKER
	}

	/** Inflated outer layout of this button */
	protected ViewGroup outer;

	/** Left image */
	protected ImageView imageLeft;

	/** Right image */
	protected ImageView imageRight;

	/** Text view */
	protected CustomTypeFaceTextView text;

	/** Standard constructor */
	public AbstractButton(Context context) {
		super(context);
		init(context, null);
	}

	/** Standard constructor */
	public AbstractButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/** Standard constructor */
	@SuppressLint("NewApi")
	public AbstractButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/** Standard constructor */
	@SuppressLint("NewApi")
	public AbstractButton(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	/** Standard init() method */
	private void init(Context context, AttributeSet attrs) {
		// Runs from every constructor, so the subclass's inflate() is called before the subclass's
		// own field initializers have run.
		outer = inflate(context, attrs);

        // get views into member fields
        this.imageLeft = (ImageView) outer.findViewById(R.id.image_left);
        this.imageRight = (ImageView) outer.findViewById(R.id.image_right);
        this.text = (CustomTypeFaceTextView) outer.findViewById(R.id.text);

        // Called only after the member views are assigned, so overrides can use them.
        onInflateComplete();
    }

	protected abstract ViewGroup inflate(Context context, AttributeSet attrs);

    protected void onInflateComplete() {
        // do stuff after inflation is complete
    }

    /** Set the text size of the views inside this button, in px */
	public void setTextSize(float size) {
		// The size is raw pixels, not sp, so callers must do any scaling themselves.
		this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Instead of implementing the <code>setTextColor</code> of the TextView,
	 * setting the text color of this button has to be done through this method
	 * using a color state list resource id
	 */
	public void setTextColor(int colorRes) {
		// Expects a color or color state list resource id, not a color value.
		ColorStateList colors = getResources().getColorStateList(colorRes);
		text.setTextColor(colors);
	}

	/** Show the text of this button in all caps or not */
	public void setTextAllCaps(boolean allCaps) {
		text.setAllCaps(allCaps);
	}

	/** Set the custom font for this button */
	public void setCustomFont(String fontName) {
		this.text.setCustomFont(fontName);
	}

	public abstract void setInnerType(InnerType innerType);

	/**
	 * Set the image of the left side or hide it if the resource is <= 0
	 * 
	 * @param imageResource
	 *            The resource id of the image or -1 to hide the image
	 */
	public void setLeftImage(int imageResource) {
		setImageResource(this.imageLeft, imageResource);
	}

	/**
	 * Set the image of the right side or hide it if the resource is <= 0
	 * 
	 * @param imageResource
	 *            The resource id of the image or -1 to hide the image
	 */
	public void setRightImage(int imageResource) {
		setImageResource(this.imageRight, imageResource);
	}

	/**
	 * Shows the given image in the view, or clears and hides the view if the
	 * resource is <= 0
	 */
	protected void setImageResource(ImageView imageView, int imageResource) {
		// Any id ≤ 0, including -1, counts as no image.
		if (imageResource > 0) {
			imageView.setImageResource(imageResource);
			imageView.setVisibility(View.VISIBLE);
		} else {
			// Cleared so a hidden view does not keep holding the previous drawable.
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);
		}
	}

    /**
     * Set the label of this button by resource id
     *
     * @param textResource
     *            The string resource id of the label
     */
    public void setText(int textResource) {
        this.text.setText(textResource);
    }

	/** Set the text header of this button */
	public void setText(CharSequence textValue) {
		this.text.setText(textValue);
	}

	/**
	 * Directly sets the height of this button
	 */
	public void setHeight(int height) {
		ViewGroup border = outer;
		// Requires layout params to be set already, either by a parent or by resize().
		border.getLayoutParams().height = height;
	}

	/**
	 * Set the width and height with respect to a total width this view is
	 * allowed to take
	 * 
	 * @param width
	 *            The maximum width
	 * @param scaleX
	 *            A scale value between 0.0 and 1.0 - percent of total width
	 * @param scaleY
	 *            A scale value between 0.0 and 1.0 - percent of total width
	 */
	public void resize(int width, float scaleX, float scaleY) {
		// Both sizes scale from the width, not from a height. The int cast truncates: width 800,
		// scaleX 0.5, scaleY 0.1 → 400 × 80.
		resizeWithRegardsToContentWidth((int) (width * scaleX), (int) (width * scaleY));
	}

	/**
	 * Set the width and height with respect to a total width this view is
	 * allowed to take
	 * 
	 * @param width
	 *            The maximum width
	 * @param scale
	 *            A scale value between 0.0 and 1.0 - percent of total width
	 */
	public void resize(int width, float scale) {
		// Height is one eighth of the full width, using integer division. Example: width 800,
		// scale 0.5 → 400 × 100.
		resizeWithRegardsToContentWidth((int) (width * scale), width / 8);
	}

	/**
	 * Set the width and height in px, either with regards to the content width
	 * or independent from it
	 * 
	 * @param width
	 * 			The width of this view
	 * @param height
	 * 			The height of this view
	 * @param regardContentWidth
	 * 			Whether the content width is taken into account
	 */
	public void resize(int width, int height, boolean regardContentWidth) {
		if (regardContentWidth) {
			resizeWithRegardsToContentWidth(width, height);
		} else {
			resize(width, height);
		}
	}

	/**
	 * Resize this view totally independent from this view's content
	 * @param width
	 * @param height
	 */
	private void resize(int width, int height) {
		ViewGroup.LayoutParams layoutParams = outer.getLayoutParams();
		// Same null handling as in the content-aware variant.
		if (layoutParams == null) {
			outer.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
			layoutParams.width = width;
			layoutParams.height = height;
		}
	}

	/**
	 * Resizes this view with regards to this view's content: if the content
	 * needs at least the given width, the width wraps the content
	 * @param width
	 * @param height
	 */
	private void resizeWithRegardsToContentWidth(int width, int height) {
		ViewGroup.LayoutParams layoutParams = outer.getLayoutParams();
		// Measure with unbounded width and the exact target height to get the width the content
		// needs. If it needs at least the requested width, wrap content so it is not clipped.
		// Example: requested 300 px, content measures 320 → WRAP_CONTENT; content measures 200 →
		// 300.
		outer.measure(View.MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY));
		int w;
		if (outer.getMeasuredWidth() >= width) {
			w = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			w = width;
		}
		// Before the view is added to a parent there may be no layout params, so plain ones are
		// created here.
		if (layoutParams == null) {
			outer.setLayoutParams(new ViewGroup.LayoutParams(w, height));
		} else {
			layoutParams.width = w;
			layoutParams.height = height;
		}
	}

}
