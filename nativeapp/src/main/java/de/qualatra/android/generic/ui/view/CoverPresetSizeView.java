/*
 * Builds a cover header: an image under a black dimming overlay, kicker/headline/date texts,
 * banner placeholders and overlay layers, and moves and dims the image as the page scrolls. The
 * layout is inflated and sized from the display in init(); initializeForDetail() can then replace
 * top, width, height and the banner choice. setCropRatio() must come before display(), which sets
 * the texts and either loads the best-fitting image or only presets a placeholder background.
 * While attached, a scroll listener reads the root's window position. adjustImageOnScroll() turns
 * that position into an overlay alpha and a half-speed translation of the image.
 */
package de.qualatra.android.generic.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.DetailFragmentImageLoaderHelper;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.ImageLoaderHelper;
import de.qualatra.android.generic.interfaces.DetailHeaderInterface;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.util.BitmapUtil;
import de.qualatra.android.generic.util.DateFormatUtil;
import de.qualatra.android.generic.util.ImageUtil;
import de.qualatra.android.generic.util.LayoutUtil;
import de.velbefen.android.generic.ui.view.CustomTypeFaceTextView;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;
import de.velbefen.android.generic.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CoverPresetSizeView extends RelativeLayout {

	/**
	 * Window y at which the cover counts as unscrolled; the scroll offset is this minus the root's
	 * current window y.
	 */
	private int top;

	/**
	 * Target size used for picking and cropping the image; height is also the root's height and
	 * the range over which dimming runs.
	 */
	private int width;

	private int height;

	/**
	 * Last offset applied, so repeated scroll events at the same position do no work.
	 */
	private int lastOffset;

	private PresetSizeImageView image;

	private CustomTypeFaceTextView kicker;

	private CustomTypeFaceTextView headline;

	private CustomTypeFaceTextView date;

	private GlideRequests glideRequests;

	private ViewGroup root;

	private ViewGroup imageRoot;

	private ViewGroup textsRoot;

	private ViewGroup bannerContainer;

	private View bannerPlaceHolder;

	private View placeHolderAboveImage;

	private ViewGroup belowBannerContainer;

	private RelativeLayout topOverlay;

	private LinearLayout aboveImageRoot;

	private View imageOverlay;

	/**
	 * Weights passed to BitmapUtil.crop; they only take effect once setCropRatio() sets
	 * doExtraCropping, which starts false despite the differing defaults.
	 */
	int cropTopWeight = 0;

	int cropBottomWeight = 1;

	boolean doExtraCropping;

	/**
	 * Set by display(); afterwards setCropRatio() throws.
	 */
	private boolean dataSet;

	/**
	 * Reused buffer for getLocationInWindow, so no array is allocated per scroll event.
	 */
	int[] locationInWindow = new int[2];

	/**
	 * Lower bound for the overlay alpha as a fraction of 255, kept within 0..1 by
	 * setMinimalOpacity().
	 */
	float minOpacity = 0.2f;

	private boolean presetBannerHeight;

	/**
	 * Subtracted from the image height when presetBannerHeight is true.
	 */
	int bannerHeightWpadding;

	/**
	 * When false, setImageOpacity() does nothing, including the calls from init() and
	 * setMinimalOpacity().
	 */
	private boolean canDimOnScroll = true;

	/**
	 * Bitmaps keyed by image src; a hit skips the network loader.
	 */
	private Map<String, Bitmap> dbImages;

	private boolean imageDisplayed = false;

	private CoverOnScrollListener coverOnScrollListener;

	public CoverPresetSizeView(Context context) {
		super(context);
		init();
	}

	public CoverPresetSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverPresetSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	protected void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.detail_cover, this, true);
		root = (ViewGroup) findViewById(R.id.cover_root);
		imageRoot = (ViewGroup) findViewById(R.id.cover_image_root);
		textsRoot = (ViewGroup) findViewById(R.id.cover_texts_root);
		belowBannerContainer = (ViewGroup) findViewById(R.id.below_banner_container);
		topOverlay = (RelativeLayout) findViewById(R.id.cover_top_overlay);
		image = (PresetSizeImageView) findViewById(R.id.image);
		imageOverlay = findViewById(R.id.cover_image_overlay);
		kicker = (CustomTypeFaceTextView) findViewById(R.id.kicker);
		headline = (CustomTypeFaceTextView) findViewById(R.id.headline);
		bannerPlaceHolder = findViewById(R.id.cover_banner_placeholder);
		placeHolderAboveImage = findViewById(R.id.cover_placeholder_above_image);
		bannerContainer = (ViewGroup) findViewById(R.id.cover_banner_container);
		setImageOpacity(minOpacity);
		bannerHeightWpadding = LayoutUtil.getBrigitteCoverBannerHeight(true);
		top = LayoutUtil.getActionBarHeight() + AppContext.dp2px(25);
		width = AppContext.getDisplayWidth();
		height = AppContext.getDisplayHeight() - top;
		coverOnScrollListener = new CoverOnScrollListener(this);


		// presetBannerHeight is still false here, so the placeholders get their height but stay
		// GONE.
		presetDimensions(true);
	}

	/**
	 * setDimensions() re-runs presetDimensions(false), so placeholder heights from init() stay and
	 * only their visibility follows the new flag. glideRequests must be set here before display()
	 * reaches the loader path.
	 */
	public void initializeForDetail(GlideRequests glideRequests, int top, int width, int height, boolean presetBannerHeight) {
		textsRoot.setVisibility(VISIBLE);
		this.glideRequests = glideRequests;
		this.presetBannerHeight = presetBannerHeight;
		this.top = top;
		setDimensions(width, height);
	}

	public void display(DetailHeaderInterface model, boolean displayImages) {
		display(model.getImages(), model.getKicker(), model.getHeadline(),
				model.getDisplayDate(), displayImages);
	}

	public void display(List<GujImage> images, String titleKicker, String titleHeadline, String titleDate) {
		display(images, titleKicker, titleHeadline, titleDate, true);
	}

	/**
	 * kicker and headline are null after setHeadlineLayout() with id 0, and date is only ever set
	 * there, so each text is written only if its view exists.
	 */
	public void display(List<GujImage> images, String titleKicker, String titleHeadline, String titleDate, boolean displayImages) {
		if (kicker != null) {
			kicker.setText(titleKicker);
		}
		if (headline != null) {
			headline.setText(titleHeadline);
		}
		if (date != null && titleDate != null) {
			date.setText(DateFormatUtil.formatDate(titleDate));
		}
		// Without image loading, only the first image's placeholder is preset, and only if no
		// placeholder was preset before.
		if (displayImages) {
			displayImage(images);
		} else if (!backgroundPreset) {
			presetImageBackground(images != null && images.size() >= 1 ? images.get(0) : null);
		}
		dataSet = true;
	}

	/**
	 * The image is chosen against the current width and height. The placeholder is preset before
	 * loading so it shows meanwhile. imageDisplayed turns true only when a best image exists.
	 */
	public void displayImage(List<GujImage> images) {
		GujImage bestImage = null;
		if (images != null && images.size() > 0) {
			bestImage = (GujImage) ImageUtil.getMostFittingImage(images, width,
					height);
		}
		if (!backgroundPreset) {
			presetImageBackground(bestImage);
		}
		if (bestImage != null) {
			imageDisplayed = true;
			loadImage(bestImage, images);
		}
	}

	public boolean isImageDisplayed() {
		return imageDisplayed;
	}

	private boolean backgroundPreset = false;

	private void loadImage(final GujImage bestImage, final List<GujImage> images) {
		// A preloaded bitmap is shown at once, cropped first when extra cropping is on.
		if (dbImages != null && dbImages.containsKey(bestImage.src)) {
			Bitmap bitmap = dbImages.get(bestImage.src);
			if (doExtraCropping) {
				Bitmap cropped = cropBitmap(bitmap);
				bitmap = cropped;
			}
			image.setImageBitmap(bitmap);
		} else {

			// The loader gets the whole list and may pick its own fittest image; the listener
			// stores that pick as a tag on the image view.
			DetailFragmentImageLoaderHelper loader = AppContext.factory().getDetailImageLoader(
					image, width, height, null);
			loader.setImages(images);
			if (doExtraCropping) {
				loader.setOnFittestImagePickedListener(image -> CoverPresetSizeView.this.image.setTag(R.id.tag_imageview_gujimage, image));
				// With cropping, the loaded bitmap is cropped before being shown; a null bitmap
				// leaves the view unchanged.
				loader.displayImage(glideRequests, new ImageLoaderHelper.OnBitmapLoadedListener() {
					@Override
					public void onBitmapLoaded(@NonNull String imageUrl, @Nullable Bitmap bmp) {
						if (bmp != null) {
							Bitmap cropped = cropBitmap(bmp);
							image.setImageBitmap(cropped);
						}
					}
				});
			} else {
				loader.setOnFittestImagePickedListener(image -> CoverPresetSizeView.this.image.setTag(R.id.tag_imageview_gujimage, image));
				loader.displayImage(glideRequests);
			}
		}
	}

	private Bitmap cropBitmap(Bitmap bitmap) {
		Bitmap cropped = BitmapUtil.crop(bitmap, width, height, cropTopWeight,
				cropBottomWeight);
		return cropped;
	}

	/**
	 * Uses the image's placeholder colour when it has one, otherwise the module's placeholder
	 * drawable; with a null image the drawable is used.
	 */
	private void presetImageBackground(GujImage image) {
		if (image != null && image.backgroundPlaceholderColor != null) {
			this.image.setBackgroundPlaceholderColor(image.backgroundPlaceholderColor);
		} else {
			Drawable drawable = AppContext.modConfig().getImagePlaceholder();
			this.image.presetDrawable(drawable);
		}
		backgroundPreset = true;
	}

	public void setImagesFromDb(Map<String, Bitmap> dbImages) {
		this.dbImages = dbImages;
	}

	/**
	 * Equal weights such as (1, 1) turn extra cropping off; any unequal pair such as (0, 1) turns
	 * it on.
	 */
	public void setCropRatio(int top, int bottom) {
		if (dataSet) {
			throw new RuntimeException(
					"setCropRatio has to be called before display() method.");
		}
		cropTopWeight = top;
		cropBottomWeight = bottom;
		if (cropBottomWeight != cropTopWeight) {
			doExtraCropping = true;
		} else {
			doExtraCropping = false;
		}
	}

	private void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		presetDimensions(false);
	}

	/**
	 * Adds view inside text area.
	 * @param view
     * @param atStart give <code>true</code> to add this view as first otherwise it will be added as last
     */
	public void addViewToTextsLayer(View view, boolean atStart) {
		if (view != null) {
			if (atStart) {
				textsRoot.addView(view, 0);
			} else {
				textsRoot.addView(view);
			}
		}
	}

	/**
	 * Returns the container itself, not the inflated child view.
	 */
	public ViewGroup inflateBelowBanner(LayoutInflater inflater, int layout_id) {
		belowBannerContainer.setVisibility(VISIBLE);
		inflater.inflate(layout_id, belowBannerContainer, true);
		return belowBannerContainer;
	}

	/**
	 * Add layout of headline.
	 * WARNING: By default kicker, headline or date IDs are not defined.
	 * All the logic relating on titles have to use <code>setHeadlineLayout(View layout, int kicker, int headline, int date)</code>
	 * method instead of this.
	 * @param layout containing headline
	 */
	public void setHeadlineLayout(View layout) {
		setHeadlineLayout(layout, 0, 0, 0);
	}

	/**
	 * Replaces all text views; an id of 0 clears that reference so display() skips the text.
	 */
	public void setHeadlineLayout(View layout, int kickerId, int headlineId, int dateId) {
		if (layout != null) {
			textsRoot.removeAllViews();
			textsRoot.addView(layout);
			kicker = kickerId == 0 ? null : (CustomTypeFaceTextView) layout.findViewById(kickerId);
			headline = headlineId == 0 ? null : (CustomTypeFaceTextView) layout.findViewById(headlineId);
			date = dateId == 0 ? null : (CustomTypeFaceTextView) layout.findViewById(dateId);
		}
	}

	public void removeHeadlineLayout() {
		textsRoot.removeAllViews();
	}

	/**
	 * With removeAllViews false, the view is added on top of existing overlays.
	 */
	public void addCoverOverlay(View view, boolean removeAllViews) {
		if (removeAllViews) {
			topOverlay.removeAllViews();
		}
		if (view != null) {
			topOverlay.addView(view);
		}
	}

	/**
	 * Creates view right above image.
	 * This view is moved when scrolling, like the image.
	 *
	 * @param view
	 * @param clearFirst
	 * @param atStart
	 */
	public void addImagePushDownView(View view, boolean clearFirst, boolean atStart) {
		if (aboveImageRoot == null) {
			inflateImagePushDownRoot();
		}
		if (clearFirst) {
			aboveImageRoot.removeAllViews();
		}
		if (view != null) {
			if (atStart) {
				aboveImageRoot.addView(view, 0);
			} else {
				aboveImageRoot.addView(view);
			}
		}
	}

	public ViewGroup getImagePushDownRoot() {
		if (aboveImageRoot == null) {
			inflateImagePushDownRoot();
		}
		return aboveImageRoot;
	}

	/**
	 * Inserts a vertical container at index 1 of the image's parent and places the image below it,
	 * so views added there push the image down and move with it when scrolling.
	 */
	private void inflateImagePushDownRoot() {
		aboveImageRoot = new LinearLayout(getContext());
		aboveImageRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		aboveImageRoot.setOrientation(LinearLayout.VERTICAL);
		aboveImageRoot.setId(R.id.cover_above_image_container);
		((ViewGroup) image.getParent()).addView(aboveImageRoot, 1);
		((LayoutParams) image.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.cover_above_image_container);
	}

	public void setCanDimOnScroll(boolean canDimOnScroll) {
		this.canDimOnScroll = canDimOnScroll;
	}

	public void addCoverOverlay(LayoutInflater inflater, int layout_id,
								boolean removeAllViews) {
		if (removeAllViews) {
			topOverlay.removeAllViews();
		}
		if (layout_id != 0) {
			inflater.inflate(layout_id, topOverlay, true);
		}
	}

	/**
	 * Values are clamped, e.g. -0.5 gives 0 and 1.5 gives 1, a fully black overlay. The new
	 * minimum is applied at once, whatever the scroll position.
	 */
	public void setMinimalOpacity(float opacity) {
		minOpacity = Math.max(0, opacity);
		minOpacity = Math.min(1, minOpacity);
		setImageOpacity(minOpacity);
	}

	public void presetDrawable(Drawable drawable, ImageView.ScaleType scaleType) {
		image.presetDrawable(drawable, scaleType);
	}

	public void presetDrawable(Drawable drawable) {
		image.presetDrawable(drawable);
	}

	public void setBackgroundPlaceholderColor(String color) {
		image.setBackgroundPlaceholderColor(color);
	}

	/**
	 * Example: height 1000 and bannerHeightWpadding 150 with presetBannerHeight true give an image
	 * height of 850, while the root stays 1000 tall.
	 */
	private void presetDimensions(boolean addBannerHeight) {
		int visibilityForBanner = View.GONE;
		if (addBannerHeight) {
			int coverBannerHeight = LayoutUtil.getBrigitteCoverBannerHeight(false);
			ViewGroup.LayoutParams bannerLayoutParams = bannerPlaceHolder.getLayoutParams();
			bannerLayoutParams.height = coverBannerHeight;
			ViewGroup.LayoutParams imageHolderLayoutParams = placeHolderAboveImage.getLayoutParams();
			imageHolderLayoutParams.height = coverBannerHeight;
		}

		if (presetBannerHeight == true) {
			visibilityForBanner = View.VISIBLE;
		}

		bannerPlaceHolder.setVisibility(visibilityForBanner);
		placeHolderAboveImage.setVisibility(visibilityForBanner);

		image.presetDimensions(width, height - (presetBannerHeight ? bannerHeightWpadding : 0));
		ViewGroup.LayoutParams rootLayoutParams = root.getLayoutParams();
		rootLayoutParams.height = height;
		requestLayout();
	}

	/**
	 * On touch moved events to adjust cover
	 * @param event touch event
	 */
	public void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			updateItself();
		}
	}

	/**
	 * On fling to adjust cover
	 */
	public void onFling() {
		updateItself();
	}

	/**
	 * On scroll to adjust cover
	 */
	public void onScroll() {
		updateItself();
	}

	/**
	 * The root's window y is the input; moving the cover up makes it smaller.
	 */
	private void updateItself() {
		root.getLocationInWindow(locationInWindow);
		adjustImageOnScroll(locationInWindow[1]);
	}

	/*
	 * Dims and translates the image (parallax) depending on how far the cover has scrolled.
	 */
	private void adjustImageOnScroll(int offset) {
		// Example: top 200, root at y -100 gives offset 300; with height 1000 the factor is 0.3,
		// alpha (int)(255 * 0.3) = 76, translation 150. A root below top clamps to 0, so the alpha
		// falls back to minOpacity.
		offset = top - offset;
		if (offset < 0) {
			offset = 0;
		}
		if (offset < height) {
			if (offset == lastOffset) {
				return;
			}
			lastOffset = offset;
			if (offset >= 0) {
				float factor = (float) offset / (float) height;
				setImageOpacity(factor);

				translateImage(offset);
				// Only the area from the offset downward is redrawn.
				invalidate(getLeft(), offset, getRight(), getBottom());
			}
		} else {
			// Past the cover's height the last state is kept; height + 1 can never equal an offset
			// below height, so scrolling back always triggers an update.
			lastOffset = height + 1;
		}
	}

	private void setImageOpacity(float opacity) {
		if (!canDimOnScroll) {
			return;
		}
		// Opacities below minOpacity are raised to it and ones above 1 are lowered to 1.
		int newOpacity = (int) (255 * Math.max(minOpacity, Math.min(1, opacity)));
		// black overlay with the opacity in the alpha byte
		int argb = newOpacity * 0x1000000;
		// Multiplying by 0x1000000 moves the alpha into the top byte with RGB zero; products for
		// alpha above 127 wrap to negative ints, which hold the same ARGB bits.
		imageOverlay.setBackgroundColor(argb);
	}

	@SuppressLint("NewApi")
	private void translateImage(int offset) {
		// The image moves at half the scroll speed, giving the parallax.
		float translation = offset * 0.5f;
		if (translation >= 0) {
			imageRoot.setTranslationY(translation);
		}
	}

	public ViewGroup getBannerContainer() {
		return bannerContainer;
	}

	@Override
	protected void onAttachedToWindow() {
		// The same listener instance is added here and removed on detach, so removal matches the
		// registration.
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer != null && observer.isAlive()) {
			observer.addOnScrollChangedListener(coverOnScrollListener);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer != null && observer.isAlive()) {
			observer.removeOnScrollChangedListener(coverOnScrollListener);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Holds the cover only weakly, so the observer's reference does not keep the view alive; if it
	 * has been collected, the event is only logged.
	 */
	private static class CoverOnScrollListener implements ViewTreeObserver.OnScrollChangedListener {
		final WeakReference<CoverPresetSizeView> mCover;

		CoverOnScrollListener(CoverPresetSizeView cover) {
			mCover = new WeakReference<>(cover);
		}

		@Override
		public void onScrollChanged() {
			CoverPresetSizeView coverPresetSizeView = mCover.get();
			if (coverPresetSizeView != null) {
				coverPresetSizeView.onScroll();
			} else {
				Log.debug("CoverView: onScrollChanged, cover view is NULL.");
			}
		}
	}
}
