/*
 * Image view that paints one of a few fixed icons, chosen by IconType, through the getIcon hook of
 * PresetSizeImageView, and can play a zoom animation while pressed. setIconType and clearIcon
 * invalidate so the icon is redrawn. presetDimensions passes the preset size on to a
 * RoundedCornersImageLayout parent.
 */
package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.ui.ZoomOnPressAnimation;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

public class IconPresetSizeImageView extends PresetSizeImageView {

	private boolean pressed;
	private boolean zoomOnPress;
	private ZoomOnPressAnimation zoomOnPressAnimation;

	public IconPresetSizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IconPresetSizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconPresetSizeImageView(Context context) {
		super(context);
	}

	@Override
	protected Bitmap getIcon() {
		if (iconType == null) {
			return null;
		} else {
			switch (iconType) {
			case VIDEO_SMALL:
				return super.bitmapFromResource(R.drawable.ic_play_small);
			case VIDEO_LARGE:
				return super.bitmapFromResource(R.drawable.ic_play_big_alias);
			case GALLERY_SMALL:
				return super.bitmapFromResource(R.drawable.ic_gallery_small);
			case QUIZ_SMALL:
				return super.bitmapFromResource(R.drawable.ic_quiz_small);
			}
		}
		return null;
	}

	public enum IconType {
		VIDEO_SMALL, VIDEO_LARGE, GALLERY_SMALL, GALLERY_BIG, QUIZ_SMALL
	}

	public interface TextOverIcon {
		String getTextOverIcon();
	}

	protected IconType iconType;
	protected TextOverIcon model;

	public void setIconType(IconType iconType) {
		this.iconType = iconType;
		invalidate();
	}

	public void clearIcon() {
		iconType = null;
		invalidate();
	}

	public void setModel(TextOverIcon model) {
		this.model = model;
	}

	@Override
	public void presetDimensions(float width, float height) {
		super.presetDimensions(width, height);
		// Forwarding keeps a rounded-corner parent sized the same as this image.
		View parent = (View) getParent();
		if (parent != null && parent instanceof RoundedCornersImageLayout) {
			((RoundedCornersImageLayout) parent).presetDimensions(width, height);
		}
	}

	public void setZoomOnPress(boolean zoomOnPress) {
		this.zoomOnPress = zoomOnPress;
		// The animation object is created on first enabling and kept when zoom is turned off
		// again.
		if (zoomOnPress && zoomOnPressAnimation == null) {
			zoomOnPressAnimation = new ZoomOnPressAnimation();
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The own pressed flag starts the animation only when the pressed state really changes,
		// not on repeated calls with the same value.
		if (zoomOnPress && this.pressed != pressed) {
			this.pressed = pressed;
			performPress(pressed);
		}
	}

	private void performPress(boolean pressed) {
		// Only reached while zoomOnPress is set, so the animation object already exists.
		startAnimation(zoomOnPressAnimation.setPressed(pressed));
	}
}
