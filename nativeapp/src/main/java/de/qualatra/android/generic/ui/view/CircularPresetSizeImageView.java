package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import de.velbefen.android.generic.ui.view.PresetSizeImageView;

/**
 * Preset size image view drawn with rounded corners, or as an oval (e.g. author images).
 */
public class CircularPresetSizeImageView extends PresetSizeImageView {

	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private boolean oval;
	private int cornerRadius;

	public CircularPresetSizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircularPresetSizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularPresetSizeImageView(Context context) {
		super(context);
	}

	/**
	 * @param oval true to draw the image as an oval fitting the view
	 */
	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	/**
	 * @param radius corner radius in pixels; half the side of a square view gives a circle
	 */
	public void setRoundCorners(int radius) {
		this.cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (oval || cornerRadius > 0) {
			bounds.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			if (oval) {
				clipPath.addOval(bounds, Path.Direction.CW);
			} else {
				clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			}
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
