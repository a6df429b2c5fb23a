package de.qualatra.android.generic.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.ui.view.PresetSizeImageView.IconConfiguration;
import de.velbefen.android.generic.ui.view.PresetSizeImageView.IconConfiguration.Predefined;

/**
 * <p>
 *     Implementation of {@link IconPresetSizeImageView}<br/>
 *     Example of usage gallery icon for preview with:<br/>
 *     <code>
 *
 *         DetailedIconPresetSizeImageView richImageView = (DetailedIconPresetSizeImageView) findViewById(R.id.image);<br/>
 *         richImageView.setIconConfig(IconConfiguration.Predefined.CENTER, IconConfiguration.Predefined.BOTTOM);<br/>
 *     </code>
 * </p>
 */
public class DetailedIconPresetSizeImageView extends IconPresetSizeImageView {

	/**
	 * A null override keeps the per-type default position for that axis.
	 */
	private Predefined iconConfigOverrideHorizontal;
	private Predefined iconConfigOverrideVertical;
	/**
	 * When set, replaces all default margins; only left, right and bottom are used.
	 */
	private Rect margins;

	public DetailedIconPresetSizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DetailedIconPresetSizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetailedIconPresetSizeImageView(Context context) {
		super(context);
	}

	@Override
	protected void extendableInit() {
		setPressedOverlayColor(R.color.imagePressedOverlay);
	}

	@Override
	protected Bitmap getIcon() {
		// Only GALLERY_BIG uses a separate drawable; other types fall back to the parent's icon.
		if (iconType == IconType.GALLERY_BIG) {
			return super.bitmapFromResource(R.drawable.ic_gallery_big_alias);
		} else {
			return super.getIcon();
		}
	}

	/**
	 * Built anew on each call, so setIconConfig and setIconMargins affect the next call. Gallery
	 * and small video icons default to bottom-left and large video to centered; any other type
	 * gets null.
	 */
	@Override
	protected IconConfiguration getIconConfiguration() {
		Predefined horizontal = Predefined.LEFT;
		Predefined vertical = Predefined.BOTTOM;
		switch (iconType) {
			case GALLERY_BIG:
			case GALLERY_SMALL:
			case VIDEO_SMALL:
				break;
			case VIDEO_LARGE:
				horizontal = Predefined.CENTER;
				vertical = Predefined.CENTER;
				break;
			default:
				return null;
		}
		// Each axis override applies on its own; an unset axis keeps the type default.
		if (iconConfigOverrideHorizontal != null) {
			horizontal = iconConfigOverrideHorizontal;
		}
		if (iconConfigOverrideVertical != null) {
			vertical = iconConfigOverrideVertical;
		}
		final int marginLeft;
		final int marginRight;
		final int marginBottom;
		if (margins != null) {
			marginLeft = margins.left;
			marginRight = margins.right;
			marginBottom = margins.bottom;
		} else {
			// Without explicit margins, a right-aligned icon uses verticalMarginM on the right and
			// bottom; other positions use the gallery icon dimensions.
			marginLeft = dimenToPx(R.dimen.galleryIconMarginLeft);
			if (horizontal == Predefined.RIGHT) {
				marginRight = dimenToPx(R.dimen.verticalMarginM);
				marginBottom = dimenToPx(R.dimen.verticalMarginM);
			} else {
				marginRight = dimenToPx(R.dimen.galleryIconMarginRight);
				marginBottom = dimenToPx(R.dimen.galleryIconMarginBottom);
			}
		}
		// Final copies for the anonymous class below.
		final Predefined h = horizontal;
		final Predefined v = vertical;
		return new IconConfiguration() {
			//left, top, right, bottom
			private Rect rect = new Rect(marginLeft, 0, marginRight, marginBottom);

			@Override
			public Predefined getVertical() {
				return v;
			}

			@Override
			public Predefined getHorizontal() {
				return h;
			}

			@Override
			public Rect getMargins() {
				return rect;
			}
		};
	}

	/**
	 * Resolves through the application context, not this view's context.
	 */
	protected int dimenToPx(int dimen) {
		return AppContext.context().getResources().getDimensionPixelSize(dimen);
	}

	@Override
	protected String getTextOverIcon() {
		// Only gallery icons carry text, and only when a model is set.
		if (model != null && (iconType == IconType.GALLERY_SMALL
				|| iconType == IconType.GALLERY_BIG)) {
			return model.getTextOverIcon();
		}
		return null;
	}

	@Override
	protected Typeface getTextOverIconTypeface() {
		return AppContext.getTextOverIconTypeface();
	}

	/**
	 * Mirrors visibility to a RoundedCornersImageLayout parent so the rounded frame hides along
	 * with the image.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		RoundedCornersImageLayout roundedCornersImageLayout = getParentRoundedLayout();
		if (roundedCornersImageLayout != null) {
			roundedCornersImageLayout.setVisibility(visibility);
		}
	}

	/**
	 * This method overrides DEFAULT behaviour to set different position of icon
	 *
	 * @param horizontal position of icon relative to left-right
	 * @param vertical position of icon relative to top-bottom
	 */
	public void setIconConfig(Predefined horizontal, Predefined vertical) {
		// null for either argument restores that axis's default.
		iconConfigOverrideHorizontal = horizontal;
		iconConfigOverrideVertical = vertical;
	}

	/**
	 * This method overrides DEFAULT behaviour
	 *
	 * @param margins
	 */
	public void setIconMargins(Rect margins) {
		// null restores the dimension defaults; the top of the Rect is ignored.
		this.margins = margins;
	}

	/**
	 * Sets round corners on image parent view, if it is RoundedCornersImageLayout
	 *
	 * @return true if image parent view is of RoundedCornersImageLayout type
	 */
	public boolean setRoundCorners() {
		RoundedCornersImageLayout roundedCornersImageLayout = getParentRoundedLayout();
		if (roundedCornersImageLayout != null) {
			roundedCornersImageLayout.setRoundCorners();
			return true;
		}
		return false;
	}

	/**
	 * Sets sharp corners on image parent view, if it is RoundedCornersImageLayout
	 *
	 * @return true if image parent view is of RoundedCornersImageLayout type
	 */
	public boolean setSharpCorners() {
		RoundedCornersImageLayout roundedCornersImageLayout = getParentRoundedLayout();
		if (roundedCornersImageLayout != null) {
			roundedCornersImageLayout.setSharpCorners();
			return true;
		}
		return false;
	}

	/**
	 * Get parent view, if it is RoundedCornersImageLayout
	 *
	 * @return {@link RoundedCornersImageLayout} or null, if not RoundedCornersImageLayout
	 */
	public RoundedCornersImageLayout getParentRoundedLayout() {
		View parent = (View) getParent();
		if (parent != null && parent instanceof RoundedCornersImageLayout) {
			return (RoundedCornersImageLayout) parent;
		}
		return null;
	}


	/**
	 * Sets coloured type of corners on image parent view, if it is RoundedCornersImageLayout
	 * @param color colour as string
	 * @return true if image parent view is of RoundedCornersImageLayout type
	 */
	public boolean setColouredCorners(String color) {
		RoundedCornersImageLayout roundedCornersImageLayout = getParentRoundedLayout();
		if (roundedCornersImageLayout != null) {
			roundedCornersImageLayout.setColouredCorners(color);
			return true;
		}
		return false;
	}

	/**
	 * Sets coloured type of corners on image parent view, if it is RoundedCornersImageLayout
	 * @param color value of color
	 * @return true if image parent view is of RoundedCornersImageLayout type
	 */
	public boolean setColouredCorners(int color) {
		RoundedCornersImageLayout roundedCornersImageLayout = getParentRoundedLayout();
		if (roundedCornersImageLayout != null) {
			roundedCornersImageLayout.setColouredCorners(color);
			return true;
		}
		return false;
	}
}
