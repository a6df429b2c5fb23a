/*
 * Backs a paged image gallery: each page is inflated from a layout, filled with an image from a
 * gallery image loader, and given a caption built from the item's HTML title, description, credits
 * and page counter. Captions have three states: hidden, folded (wrap content, limited to a
 * configured number of lines) and fullscreen (match parent, scrollable, vertically centred). The
 * shared flags isCaptionVisible and isFullScreen record the state, and the transitions apply it to
 * the pages kept in initializedItems. Taps on the image, the caption and the fullscreen text lead
 * into toggleCaption or onCaptionClicked, and fold and unfold run behind alpha fades guarded by
 * animationOngoing. Page selection and orientation changes re-apply the state to every live page,
 * and analytics events are sent with each transition. setItems has to be called before the first
 * page is instantiated, because instantiateItem reads items directly.
 */
package de.qualatra.android.generic.adapters;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import de.qualatra.android.generic.DetailFragmentImageLoaderHelper;
import de.qualatra.android.generic.GalleryActivity;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.galleryHolders.GalleryPageHolder;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.ImageLoaderHelper;
import de.qualatra.android.generic.model.AbstractGalleryItem;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.SponsoredExplanationHelper;
import de.qualatra.android.generic.util.ImageUtil;
import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.ui.TypeFaceSpan;
import de.velbefen.android.generic.ui.view.gallery.ZoomImageView;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the image gallery.
 *
 */
public class GalleryPagerAdapter extends PagerAdapter {

	/**
	 * Credits longer than this are cut to their first 18 characters plus "..." by
	 * setTextWithMaxLengthLimit, but only when the current length passed in is at most 18.
	 * instantiateHolderTexts passes Integer.MAX_VALUE, so the credits it sets are never cut.
	 */
	private static final int MAX_CREDIT_LENGTH = 18;

	protected GalleryActivity activity;

	protected List<AbstractGalleryItem> items;
	/**
	 * Root views of the pages that are currently attached. They are appended in instantiation
	 * order, not page order, and removed in destroyItem. Every caption change that affects all
	 * pages loops over this list.
	 */
	protected List<ViewGroup> initializedItems;
	/**
	 * Read once from resources in the constructor. It is the line cap of a folded caption and the
	 * threshold the line-count checks compare against.
	 */
	private final int FOLDED_CAPTION_LINES_LIMIT;
	/**
	 * When true, folded captions also get this many minimum lines, so every folded caption has the
	 * same height.
	 */
	private final boolean FIXED_LINES_COUNT;
	protected final boolean showMoreButton;
	protected final boolean hideMoreTextHintForShortTexts;
	private final boolean showOnlyTopCounter;
	private final boolean showCreditsIfNotEnoughText;

	/**
	 * Shared caption state for all pages. Visible and not fullscreen means folded, visible and
	 * fullscreen means fullscreen, and not visible means hidden.
	 */
	protected boolean isCaptionVisible = true;
	protected boolean isFullScreen = false;
	protected boolean isLandscape = false;
	protected GujImage previewImage;
	protected int previewImageIndex;
	protected TextView topCounter;
	protected boolean sponsored;
	/**
	 * The caption that was last centred for fullscreen. applyOrientationChange centres it again
	 * after a rotation.
	 */
	protected View currentCaption;
	/**
	 * fade sets this when any animation starts and clears it when any animation ends. The fold and
	 * unfold animations return early while it is set, so caption taps during a transition are
	 * dropped.
	 */
	private boolean animationOngoing = false;
	/**
	 * Set by onConfigurationChanged and cleared by the next trackCaption, so only the first
	 * caption event after a rotation is handled as a rotation.
	 */
	private boolean rotated = false;
	private GlideRequests glideRequests;
	/**
	 * Size passed to the loader when the preview image is displayed on its page.
	 */
	@Nullable private Point previewBitmapSize;

	/**
	 * In landscape the caption starts hidden. The other settings come from resources, so they can
	 * differ per device configuration.
	 */
	public GalleryPagerAdapter(GalleryActivity activity) {
		this.activity = activity;
		glideRequests = activity.getGlideRequests();
		this.initializedItems = new ArrayList<>();
		if (AppContext.isLandscape()) {
			isLandscape = true;
			isCaptionVisible = false;
		}
		FOLDED_CAPTION_LINES_LIMIT = AppContext.context().getResources().getInteger(R.integer.gallery_lines_limit);
		Resources resources = AppContext.context().getResources();
		FIXED_LINES_COUNT = resources.getBoolean(R.bool.gallery_fixed_lines_count);
		showMoreButton = resources.getBoolean(R.bool.gallery_show_more_text);
		hideMoreTextHintForShortTexts = resources.getBoolean(R.bool.gallery_hide_more_text_hint_for_short_text);
		showOnlyTopCounter = resources.getBoolean(R.bool.gallery_show_only_top_counter);
		showCreditsIfNotEnoughText = resources.getBoolean(R.bool.gallery_show_credits_if_not_enough_text);
	}

	/**
	 * The counter given here is the shared top counter, which instantiateItem hands to every page
	 * holder.
	 */
	public void setItems(List<AbstractGalleryItem> items, TextView counter) {
		this.topCounter = counter;
		this.items = items;
		this.notifyDataSetChanged();
	}

	public void setAsSponsored() {
		sponsored = true;
	}

	/**
	 * @param previewImage the previewImage to set
	 * @param previewImageIndex the page index of the preview image
	 * @param bitmapSize the size of the preview bitmap
	 */
	public void setPreviewImage(GujImage previewImage, int previewImageIndex, Point bitmapSize) {
		this.previewImage = previewImage;
		this.previewImageIndex = previewImageIndex;
		this.previewBitmapSize = bitmapSize;
	}

	/**
	 * Returns zero until setItems has supplied a list.
	 */
	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Both tags are the Integer page positions set in instantiateItem. The object is the root
		// view that instantiateItem returned, so a page matches its own view.
		int viewTag = (Integer) view.getTag();
		int objectTag = (Integer) ((View) object).getTag();
		return viewTag == objectTag;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// With attachToRoot set to true, inflate returns the container, not the new view, so the
		// new page root is read back as the container's last child.
		LayoutInflater
				.from(activity)
				.inflate(R.layout.gallery_image,
						container, true);
		final ViewGroup rootView = (ViewGroup) container.getChildAt(container.getChildCount() - 1);

		// set the index
		rootView.setTag(position);

		AbstractGalleryItem item = items.get(position);

		// if we encounter an empty image item in a gallery, do not mess with it
		if (item == null) {
			// A null item leaves the inflated layout bare: no listeners are set, no holder is
			// created, and the page is not added to initializedItems.
			activity.reportEmptyItem(position);
			return rootView;
		}

		String copyright = TextUtils.isEmpty(item.credits) ? null
				: getCopyrightCode() + AppContext.link().fromHtml(item.credits).toString();

		GalleryPageHolder holder = createHolder(rootView, topCounter, copyright, showMoreButton);

		final ViewGroup caption = holder.caption;
		instantiateHolderTexts(item, holder, position);

		final ZoomImageView imageView = rootView.findViewById(R.id.image);

		// Load the best possible image for the size of the view
		DetailFragmentImageLoaderHelper imageLoader = AppContext
				.factory()
				.getGalleryImageLoader(
						imageView,
						R.string.err_connection);

		// This local shadows the field, so the null check and the loader call below use the same
		// value.
		GujImage previewImage;
		// display the preview bitmap on the preview page
		if (position == previewImageIndex && (previewImage = this.previewImage) != null) {
			imageLoader.setFittestImage(previewImage);
			imageLoader.displayImage(glideRequests, new ImageLoaderHelper.OnBitmapLoadedListener() {
				@Override
				public void onBitmapLoaded(@NonNull String url, @Nullable Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}, previewBitmapSize.x, previewBitmapSize.y);
		} else {
			imageLoader.setImages(item.images);
			imageLoader.setPresetBackgroundColour(presetImageBackgroundColor());
			imageLoader.displayImage(glideRequests);
		}

		// image click will show/hide caption
		if (holder.hasAnyText) {
			imageView.setOnClickListener(new View.OnClickListener() {
				                             @Override
				                             public void onClick(View v) {
					                             toggleCaption(caption);
				                             }
			                             }
			);
		}
		// Clickable is set whether or not a listener exists.
		imageView
				.setClickable(true);
		// Every zoom change reports its new zoom state to analytics.
		imageView.setOnZoomedListener(new ZoomImageView.OnImageZoomedListener() {
			@Override
			public void onImageZoomed(boolean isZoomed) {
				// track if the user zoomed the image
				AppContext.ga().zoom(isZoomed);
			}
		});

		// With the default canShowCollapsedText, landscape pages start with the caption hidden,
		// and this also resets the shared flags to hidden.
		if (!canShowCollapsedText(isLandscape)) {
			this.hideCaption(caption);
		}

		// Top padding applies unless the shared state is fullscreen, so new pages match the
		// current layout.
		this.setCaptionPaddingAndMargins(caption, !isFullScreen);
		onItemInstantiated(rootView, holder);
		// Registered only after setup, so loops over initializedItems never see a page without a
		// holder tag.
		this.initializedItems.add(rootView);

		// Tells the activity once the preview page has been built and its preview load has
		// started.
		if (position == previewImageIndex && this.previewImage != null) {
			activity.onPreviewImageLoaded();
		}

		return rootView;
	}

	/**
	 * Hook so subclasses can supply their own holder type.
	 */
	protected GalleryPageHolder createHolder(ViewGroup rootView, TextView topCounter, String copyright, boolean showMoreButton) {
		return new GalleryPageHolder(rootView, topCounter, copyright, showMoreButton);
	}

	/**
	 * Sets the credit, counter, sponsored flag, title and description on the holder.
	 * holder.hasAnyText becomes true if any of credits, the sponsored flag, a non-empty
	 * description or a non-empty title is present.
	 */
	protected void instantiateHolderTexts(AbstractGalleryItem item, GalleryPageHolder holder, final int position) {
		final ViewGroup caption = holder.caption;

		// set up the texts
		if (holder.creditText != null) {
			this.setTextWithMaxLengthLimit(holder.credit, Integer.MAX_VALUE, holder.creditText);
			holder.hasAnyText = true;
		} else {
			holder.credit.setVisibility(View.GONE);
		}

		// page counter
		String text = (position + 1) + " / " + this.getCount();
		holder.counter.setText(text);

		if (sponsored) {
			holder.flag.setVisibility(View.VISIBLE);
			holder.hasAnyText = true;
		}

		// Plain line breaks are turned into HTML breaks first so that they survive the HTML
		// parsing.
		String htmlMarkedUpDescription = ParsingUtil.replaceLineBreaksWithHtmlBreaks(item.getHtmlMarkedUpDescription());
		Spannable spannableDescription = AppContext.link().fromHtml(htmlMarkedUpDescription);
		if (!TextUtils.isEmpty(spannableDescription)) {
			holder.hasAnyText = true;
		}

		if (!TextUtils.isEmpty(item.getHtmlMarkedUpCaptionTitle())) {
			holder.hasAnyText = true;
			String htmlMarkedUpCaptionTitle = item.getHtmlMarkedUpCaptionTitle();
			Spannable spannableTitle = AppContext.link().fromHtml(htmlMarkedUpCaptionTitle);
			// The bold italic typeface span and the title text appearance span both cover the
			// whole title.
			spannableTitle.setSpan(new TypeFaceSpan(activity, AppContext.context().getString(R.string.fontBoldItalic)), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableTitle.setSpan(new TextAppearanceSpan(activity, R.style.galleryCaptionTitle), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.captionText.setText(spannableTitle);
			// A line separator is added only when a description follows, so a title on its own has
			// no trailing empty line.
			if (spannableDescription.length() > 0) {
				holder.captionText.append(System.getProperty("line.separator"));
			}
		}
		holder.captionText.append(spannableDescription);
		holder.captionText.setOnTouchListener(AppContext.factory().createOnTextWithLinksListener(activity, activity));
		// Every later caption method casts this tag back to the holder, so it has to be set before
		// decorateCaption or any click can run.
		caption.setTag(holder);
		// A caption without text is hidden through hideSingleCaption, which leaves the shared
		// flags alone, so one empty page does not hide the captions on the others.
		if (holder.hasAnyText) {
			decorateCaption(caption);
			setOnClickListener(caption);
		} else {
			hideSingleCaption(caption);
		}
	}

	protected String getCopyrightCode() {
		return activity.getResources().getString(R.string.copyright);
	}

	/**
	 * Method for finding out the current item for sharing.
	 *
	 * @param position used for retrieving the item
	 * @return the url of the item, if any or null
	 */
	public String getImageUrlForShare(final int position) {
		// Returns the item's social sharing URL if set. Otherwise it returns the src of the image
		// best fitting 1800 by 1200. Returns null only when there are no items or the item is
		// null.
		if (items != null && items.get(position) != null) {
			String socialSharingUrl = items.get(position).socialSharingUrl;
			return TextUtils.isEmpty(socialSharingUrl) ? ((GujImage) ImageUtil.getMostFittingImage(items.get(position).images, 1800, 1200)).src : socialSharingUrl;
		}
		return null;
	}

	/**
	 * Method for finding out the current image's title, if any
	 * e.g. for sharing.
	 *
	 * @param position used for retrieving the item
	 * @return the title, as a string
	 */
	public String getImageTitle(final int position) {
		if (items != null && items.get(position) != null) {
			AbstractGalleryItem item = items.get(position);
			// For example, a date of "X" and a headline of "Y" give "X: Y". With no date the
			// result is just the headline, and with neither it is an empty string.
			String date = !TextUtils.isEmpty(item.date) ? item.date + ": " : "";
			String headline = !TextUtils.isEmpty(item.headline) ? item.headline : "";
			return date + headline;
		}
		return "";
	}

	/**
	 * Picks one of three actions. If collapsed text is not allowed, the caption is hidden. If the
	 * caption is fullscreen (height MATCH_PARENT), it is folded. Otherwise it is unfolded. The
	 * sponsored explanation is hidden only after a fold or unfold, because the first branch
	 * returns before that step.
	 */
	protected void onCaptionClicked(final View caption) {
		if (!canShowCollapsedText(isLandscape)) {
			hideCaption(caption);
			trackCaption(GA.GalleryCaption.WITHOUT_CAPTION);
			return;
		} else if (caption.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
			foldCaptionWithAnimation(caption);
			trackCaption(GA.GalleryCaption.WITH_CAPTION);
		} else {
			unfoldCaptionWithAnimation(caption);
			trackCaption(GA.GalleryCaption.WITH_FULLSCREEN_CAPTION);
		}
		final GalleryPageHolder holder = (GalleryPageHolder) caption.getTag();
		SponsoredExplanationHelper.hideExplanationText(holder.captionText);
	}

	/**
	 * Fades the whole page caption out. Only the caption's own animation carries the listener,
	 * which folds the caption and then fades each part back in.
	 */
	private void foldCaptionWithAnimation(final View caption) {
		if (animationOngoing) {
			return;
		}

		final GalleryPageHolder holder = (GalleryPageHolder) caption.getTag();

		fadeOut(holder, new OnAnimationFinishedListener() {
			@Override
			void onAlphaAnimationFinished(View v, boolean wasHidden) {
				// The caption is still MATCH_PARENT at this point, so foldCaption skips its early
				// return and applies the full fold.
				GalleryPagerAdapter.this.foldCaption(caption, false);
				fadeIn(holder.captionText, null);
				if (!showOnlyTopCounter) {
					fadeIn(holder.topCounter, null);
				}
				fadeIn(holder.flag, null);
				if (holder.hintThatThereIsMoreText.isShown()) {
					fadeIn(holder.hintThatThereIsMoreText, null);
				}
				// Credits fade back in only under the same condition under which the fold shows
				// them.
				if (showCreditsIfNotEnoughText && holder.textLinesLessThanLimit && holder.creditText != null) {
					fadeIn(holder.credit, null);
				}
			}
		});
	}

	/**
	 * If the caption is already folded (WRAP_CONTENT), only the credits and top counter are
	 * refreshed, and with now false the method returns there. With now true, or from any other
	 * height, the full fold is applied and the shared state becomes folded.
	 */
	protected void foldCaption(View caption, boolean now) {
		GalleryPageHolder holder = (GalleryPageHolder) caption.getTag();
		ViewGroup.LayoutParams params = caption.getLayoutParams();
		// no need to re-evaluate the view if it's already folded
		if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			if (showCreditsIfNotEnoughText && holder.getTextLinesLessThanLimit(isLandscape)) {
				holder.showCredits();
			} else {
				holder.credit.setVisibility(View.GONE);
			}
			holder.topCounter.setVisibility(canShowCollapsedText(isLandscape) ? View.VISIBLE : View.GONE);
			if (!now) {
				return;
			}
		}
		// show the caption
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// The line cap folds the text. When FIXED_LINES_COUNT is set, the matching minimum keeps
		// the height constant.
		holder.captionText.setMaxLines(FOLDED_CAPTION_LINES_LIMIT);
		if (FIXED_LINES_COUNT) {
			holder.captionText.setMinLines(FOLDED_CAPTION_LINES_LIMIT);
		}
		int linesCount = holder.captionText.getLineCount();
		// decide if we want to show one or more text elements
		if (linesCount < FOLDED_CAPTION_LINES_LIMIT && showCreditsIfNotEnoughText) {
			holder.showCredits();
		} else {
			holder.credit.setVisibility(View.GONE);
		}
		// Removing the movement method turns off the scrolling that unfoldCaption enables.
		holder.captionText.setMovementMethod(null);
		// align the caption's gravity vertically
		this.alignCaptionToLeft(caption);

		// A known MORE_THAN_LIMIT shows the hint right away. NOT_YET_SPECIFIED hands over to
		// decorateCaption, which measures the lines and stores the result on the holder.
		if (holder.getTextLinesCount(isLandscape) == GalleryPageHolder.LinesCount.MORE_THAN_LIMIT) {
			holder.hintThatThereIsMoreText.setVisibility(View.VISIBLE);

		} else if (holder.getTextLinesCount(isLandscape) == GalleryPageHolder.LinesCount.NOT_YET_SPECIFIED) {
			this.decorateCaption(caption);
		}

		isCaptionVisible = true;
		isFullScreen = false;
		caption.requestLayout();
	}

	/**
	 * Hides this caption and sets the shared state to hidden. Callers that loop over all pages use
	 * it to hide every caption.
	 */
	protected void hideCaption(View caption) {
		caption.setVisibility(View.GONE);
		((GalleryPageHolder) caption.getTag()).hintThatThereIsMoreText
				.setVisibility(hideMoreTextHintForShortTexts ? View.GONE : View.INVISIBLE);
		this.alignCaptionToLeft(caption);
		isFullScreen = false;
		isCaptionVisible = false;
		caption.requestLayout();
	}

	/**
	 * Same visual result as hideCaption, but the shared flags are left unchanged.
	 */
	protected void hideSingleCaption(View caption) {
		caption.setVisibility(View.GONE);
		((GalleryPageHolder) caption.getTag()).hintThatThereIsMoreText
				.setVisibility(hideMoreTextHintForShortTexts ? View.GONE : View.INVISIBLE);
		this.alignCaptionToLeft(caption);
		caption.requestLayout();
	}

	/**
	 * The fade-out of the caption text carries the listener that unfolds the caption and fades the
	 * whole holder back in. The hint, top counter and credits fade out at the same time without
	 * listeners.
	 */
	private void unfoldCaptionWithAnimation(final View caption) {
		if (animationOngoing) {
			return;
		}

		final GalleryPageHolder holder = (GalleryPageHolder) caption.getTag();

		fadeOut(holder.captionText, new OnAnimationFinishedListener() {
			@Override
			void onAlphaAnimationFinished(View v, boolean wasHidden) {
				GalleryPagerAdapter.this.unfoldCaption(caption);
				fadeIn(holder, null);
			}
		});

		if (holder.hintThatThereIsMoreText.isShown()) {
			fadeOut(holder.hintThatThereIsMoreText, null);
		}
		if (!showOnlyTopCounter) {
			fadeOut(holder.topCounter, null);
		}
		if (showCreditsIfNotEnoughText && holder.textLinesLessThanLimit && holder.creditText != null) {
			fadeOut(holder.credit, null);
		}
	}

	/**
	 * Fullscreen gives unlimited lines with no minimum, always shows the credits, and adds
	 * scrolling that also detects single taps.
	 */
	private void unfoldCaption(View caption) {
		GalleryPageHolder holder = (GalleryPageHolder) caption.getTag();

		caption.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		caption.setVisibility(View.VISIBLE);

		holder.captionText.setMaxLines(Integer.MAX_VALUE);
		holder.captionText.setMinLines(0);
		holder.showCredits();
		holder.captionText.setMovementMethod(new MyScrollingMovementMethod(caption));
		// The hint is hidden because the full text is already visible.
		holder.hintThatThereIsMoreText.setVisibility(hideMoreTextHintForShortTexts ? View.GONE : View.INVISIBLE);
		if (showOnlyTopCounter) {
			holder.topCounter.setVisibility(View.VISIBLE);
		}

		// align to center
		this.centerCaption(caption);

		isCaptionVisible = true;
		isFullScreen = true;
		caption.requestLayout();
	}

	/**
	 * Top padding becomes three times verticalMarginM and bottom padding equals the horizontal
	 * padding. Unless only the top counter is used, the counter moves into the caption.
	 */
	protected void centerCaption(final View caption) {
		// overwrite the current caption view
		this.currentCaption = caption;

		// center the view group and the text
		this.setCaptionPaddingAndMargins(caption, false);
		((LinearLayout) caption).setVerticalGravity(getFullscreenCaptionVerticalGravity());

		// also center the counter in regular mode
		GalleryPageHolder holder = ((GalleryPageHolder) caption.getTag());
		if (!showOnlyTopCounter) {
			holder.counter.setVisibility(View.VISIBLE);
			holder.topCounter.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the caption to top padding and no gravity. The in-caption counter is hidden, and the
	 * top counter is shown only where collapsed text is allowed.
	 */
	protected void alignCaptionToLeft(View caption) {
		// restore the paddings to their original state
		this.setCaptionPaddingAndMargins(caption, true);
		((LinearLayout) caption).setVerticalGravity(Gravity.NO_GRAVITY);
		// move the top counter back to the top of the page
		GalleryPageHolder holder = ((GalleryPageHolder) caption.getTag());
		holder.counter.setVisibility(View.GONE);
		holder.topCounter.setVisibility(canShowCollapsedText(isLandscape) ? View.VISIBLE : View.GONE);
	}

	protected void setCaptionPaddingAndMargins(View caption, boolean onTop) {
		Rect padding = getCaptionPadding(onTop, caption);
		caption.setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	/**
	 * The current left padding is reused for the right side, and for the top in top mode. For
	 * example, with a left padding of 16, onTop gives (16, 16, 16, 0) and fullscreen gives (16, 3
	 * × verticalMarginM, 16, 16).
	 */
	protected Rect getCaptionPadding(boolean onTop, View caption) {
		int horizontalPadding = caption.getPaddingLeft();
		return new Rect(
				horizontalPadding,
				onTop
						? horizontalPadding
						: activity.getResources().getDimensionPixelSize(R.dimen.verticalMarginM) * 3,
				horizontalPadding,
				onTop
						? 0
						: horizontalPadding);
	}

	protected void setTextWithMaxLengthLimit(TextView text, int currentLength, String fullText) {
		// For example, a 25-character credit with a currentLength of 10 becomes its first 18
		// characters plus "...", which is 21 characters.
		if (currentLength <= MAX_CREDIT_LENGTH && fullText.length() > MAX_CREDIT_LENGTH) {
			StringBuilder sb = new StringBuilder();
			sb.append(fullText.substring(0, MAX_CREDIT_LENGTH)).append("...");
			text.setText(sb.toString());
		} else {
			text.setText(fullText);
		}
		text.requestLayout();
	}

	/**
	 * Where collapsed text is not allowed, a tap goes straight to fullscreen for this caption
	 * only. Otherwise the visibility of the tapped caption is flipped and copied to every
	 * initialized page.
	 */
	protected void toggleCaption(View caption) {
		if (!canShowCollapsedText(isLandscape)) {
			unfoldCaption(caption);
			trackCaption(GA.GalleryCaption.WITH_FULLSCREEN_CAPTION);
			return;
		}

		// The tapped caption decides the direction: a shown caption means hide everything, a
		// hidden one means show everything.
		final int visibility = caption.isShown() ? View.GONE : View.VISIBLE;
		// if the caption was invisible, show it with the last used configuration
		if (visibility == View.GONE) {
			isCaptionVisible = false;
			isFullScreen = false;
			trackCaption(GA.GalleryCaption.WITHOUT_CAPTION);
		} else {
			isCaptionVisible = true;
			isFullScreen = false;
			trackCaption(GA.GalleryCaption.WITH_CAPTION);
		}
		// toggle caption visibility for all views
		for (ViewGroup vg : initializedItems) {
			View captionView = vg.findViewById(R.id.caption);
			captionView.setVisibility(visibility);
			GalleryPageHolder holder = ((GalleryPageHolder) captionView.getTag());
			holder.hintThatThereIsMoreText.setVisibility(visibility);
			// Both branches above set isFullScreen to false, so this block runs for every page.
			if (!isFullScreen) {
				if (!showCreditsIfNotEnoughText) {
					holder.credit.setVisibility(View.GONE);
				} else {
					holder.credit.setVisibility(holder.textLinesLessThanLimit && holder.creditText != null ? visibility : View.GONE);
				}
			}
			// The hint stays with the toggled visibility only when the text is known to exceed the
			// limit. Otherwise it is hidden again, overriding the earlier setting.
			if (holder.getTextLinesCount(isLandscape) != GalleryPageHolder.LinesCount.MORE_THAN_LIMIT) {
				holder.hintThatThereIsMoreText.setVisibility(hideMoreTextHintForShortTexts ? View.GONE : View.INVISIBLE);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Matches the child by equality with the returned root view, then removes it from both the
		// list and the container. If nothing matches, nothing changes.
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child.equals(object)) {
				this.initializedItems.remove(child);
				container.removeViewAt(i);
				return;
			}
		}
	}

	/**
	 * Applies the shared state to every live page when a page is selected. Hidden-by-orientation
	 * hides all captions, visible folds all of them, and hidden only sends the analytics event.
	 */
	public void onPageSelected(int page) {
		// update the caption states and tracking for all children based on
		// current position of the main page
		if (!canShowCollapsedText(isLandscape)) {
			AppContext.ga().galleryCaption(GA.GalleryCaption.WITHOUT_CAPTION);
			for (ViewGroup vg : this.initializedItems) {
				hideCaption(vg.findViewById(R.id.caption));
			}
		} else if (this.isCaptionVisible) {
			AppContext.ga().galleryCaption(GA.GalleryCaption.WITH_CAPTION);
			for (ViewGroup vg : this.initializedItems) {
				foldCaption(vg.findViewById(R.id.caption), false);
			}
		} else {
			AppContext.ga().galleryCaption(GA.GalleryCaption.WITHOUT_CAPTION);
		}
	}

	/**
	 * @param newConfig the new configuration
	 * @return true, if the orientation has changed
	 */
	public boolean onConfigurationChanged(Configuration newConfig) {
		// Any orientation other than landscape counts as portrait. A change that keeps the same
		// orientation returns false and does nothing else.
		boolean isNowLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isNowLandscape == isLandscape) {
			return false;
		}
		isLandscape = isNowLandscape;

		//restore view to initial state respecting orientation
		AppContext.ga().navigation(GA.NavigationEvent.ROTATION, GA.Type.GALLERY.getValue());
		AppContext.ga().orientation(newConfig.orientation);
		// Must be set before applyOrientationChange, whose trackCaption call reads it.
		rotated = true;
		applyOrientationChange();
		return true;
	}

	/**
	 * Landscape with a folded caption hides all captions. Portrait makes captions visible again
	 * and folds them unless they are fullscreen. Landscape that is already hidden, or fullscreen
	 * in landscape, only hides the top counters.
	 */
	protected void applyOrientationChange() {
		if (isLandscape && isCaptionVisible && !isFullScreen) {
			// hide if in landscape, detailed caption hidden by default.
			// don't hide if it's a fullscreen caption
			for (ViewGroup vg : this.initializedItems) {
				hideCaption(vg.findViewById(R.id.caption));
			}
			trackCaption(GA.GalleryCaption.WITHOUT_CAPTION);
		} else if (!isLandscape) {
			//fold to default state if rotated from landscape to portrait. Leave fullscreen caption as is.
			isCaptionVisible = true;

			for (ViewGroup vg : this.initializedItems) {
				View caption = vg.findViewById(R.id.caption);
				if (!isFullScreen) {
					foldCaption(caption, false);
				}
				// Captions are decorated even when fullscreen so that line counts and hints are
				// re-evaluated for portrait.
				decorateCaption(caption);
			}
			trackCaption(isFullScreen ? GA.GalleryCaption.WITH_FULLSCREEN_CAPTION : GA.GalleryCaption.WITH_CAPTION);
		} else {
			//in landscape without caption and fullscreen caption is not shown
			for (ViewGroup vg : this.initializedItems) {
				View topCounter = vg.findViewById(R.id.top_counter);
				if (topCounter != null) {
					topCounter.setVisibility(View.GONE);
				}
			}
			trackCaption(isFullScreen ? GA.GalleryCaption.WITH_FULLSCREEN_CAPTION : GA.GalleryCaption.WITHOUT_CAPTION);
		}

		// Fullscreen padding and gravity are applied again to the last centred caption after the
		// layout change.
		if (isFullScreen && currentCaption != null) {
			centerCaption(currentCaption);
		}

	}

	protected int getFullscreenCaptionVerticalGravity() {
		return Gravity.CENTER_VERTICAL;
	}

	protected void decorateCaption(final View caption) {
		decorateCaption(caption, 0);
	}

	/**
	 * Posted to the caption text view with the given delay, so the work runs later on the UI
	 * thread. isLandscape is read when the runnable runs, not when it is posted.
	 */
	protected void decorateCaption(final View caption, int delay) {
		final GalleryPageHolder holder = (GalleryPageHolder) caption.getTag();
		final View hintThatThereIsMoreText = holder.hintThatThereIsMoreText;
		final TextView captionText = holder.captionText;
		captionText.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isLandscape) {
					decorateCaptionInLandscape(holder, caption, hintThatThereIsMoreText, captionText);
				} else {
					decorateCaptionInPortrait(holder, caption, hintThatThereIsMoreText, captionText);
				}
				caption.requestLayout();
			}
		}, delay);
	}

	protected void decorateCaptionInLandscape(final GalleryPageHolder holder, View caption,
	                                          View hintThatThereIsMoreText, TextView captionText) {
		// In landscape the hint is always hidden. In fullscreen the line limits are removed.
		hintThatThereIsMoreText.setVisibility(hideMoreTextHintForShortTexts ? View.GONE : View.INVISIBLE);
		if (isFullScreen) {
			captionText.setMinLines(0);
			captionText.setMaxLines(Integer.MAX_VALUE);
		}
		onCaptionDecorateFinished(holder, caption, hintThatThereIsMoreText, captionText);
	}

	private void decorateCaptionInPortrait(final GalleryPageHolder holder, View caption,
	                                       View hintThatThereIsMoreText, TextView captionText) {
		// Always measures against the portrait line-count slot by passing false.
		decorateCollapsableCaption(holder, caption, hintThatThereIsMoreText, captionText, false);
	}

	/**
	 * The isLandscape parameter shadows the field and selects which cached line-count slot on the
	 * holder is used. An unknown count is measured here: with a limit of 3, five lines store
	 * MORE_THAN_LIMIT and show the hint, three lines store SAME_OR_LESS_THAN_LIMIT, and two lines
	 * also mark the text as shorter than the limit and may show credits.
	 */
	protected void decorateCollapsableCaption(final GalleryPageHolder holder, View caption,
	                                          View hintThatThereIsMoreText, TextView captionText,
	                                          boolean isLandscape) {
		if (holder.getTextLinesCount(isLandscape) == GalleryPageHolder.LinesCount.MORE_THAN_LIMIT) {
			// The hint is shown only in the folded state.
			if (isCaptionVisible && !isFullScreen) {
				hintThatThereIsMoreText.setVisibility(View.VISIBLE);
			}
		} else {
			if (holder.getTextLinesCount(isLandscape) == GalleryPageHolder.LinesCount.SAME_OR_LESS_THAN_LIMIT
					|| isFullScreen) {
				hintThatThereIsMoreText
						.setVisibility(hideMoreTextHintForShortTexts ? View.GONE : View.INVISIBLE);
				if (captionText.getLineCount() < FOLDED_CAPTION_LINES_LIMIT
						&& (isFullScreen || showCreditsIfNotEnoughText)) {
					holder.showCredits();
				}
			} else {
				if (captionText.getLineCount() > FOLDED_CAPTION_LINES_LIMIT) {
					holder.setTextLinesCount(GalleryPageHolder.LinesCount.MORE_THAN_LIMIT, isLandscape);
					hintThatThereIsMoreText.setVisibility(View.VISIBLE);

				} else {
					holder.setTextLinesCount(GalleryPageHolder.LinesCount.SAME_OR_LESS_THAN_LIMIT, isLandscape);
					hintThatThereIsMoreText
							.setVisibility(hideMoreTextHintForShortTexts ? View.GONE : View.INVISIBLE);
					if (captionText.getLineCount() < FOLDED_CAPTION_LINES_LIMIT) {
						holder.setTextLinesLessThanLimit(true, isLandscape);
						if (showCreditsIfNotEnoughText) {
							holder.showCredits();
						}
					}
				}
			}
		}
		// A fixed line count is applied only while a caption is folded and visible.
		if (canShowCollapsedText(isLandscape) && isCaptionVisible && !isFullScreen && FIXED_LINES_COUNT) {
			captionText.setLines(FOLDED_CAPTION_LINES_LIMIT);
		}
		// Decoration can run after a delay, so a caption hidden in the meantime is forced hidden
		// again here.
		if (!isCaptionVisible) {
			caption.setVisibility(View.GONE);
			hintThatThereIsMoreText
					.setVisibility(hideMoreTextHintForShortTexts ? View.GONE : View.INVISIBLE);
		}
		onCaptionDecorateFinished(holder, caption, hintThatThereIsMoreText, captionText);
	}

	/**
	 * By default collapsed captions are allowed only in portrait. Subclasses may override this.
	 */
	protected boolean canShowCollapsedText(boolean isLandscape) {
		return !isLandscape;
	}

	/**
	 * Empty hook called at the end of each decoration pass.
	 */
	@SuppressWarnings("EmptyMethod")
	protected void onCaptionDecorateFinished(GalleryPageHolder holder, View caption,
	                                         View hintThatThereIsMoreText, TextView captionText) {
	}

	protected void onItemInstantiated(ViewGroup rootView, GalleryPageHolder holder) {
	}

	protected boolean presetImageBackgroundColor() {
		return true;
	}

	/**
	 * A tap anywhere on the caption leads to onCaptionClicked.
	 */
	protected void setOnClickListener(final View caption) {

		caption.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCaptionClicked(caption);
					}
				});
	}

	/**
	 * Reloads the bitmaps of the initialized pages if a page has no bitmap attached to it (came back from offline).
	 * position -1 is for neighbouring page to left, +1 neighbouring to right.
	 */
	public void reloadImagesOnReconnect(int currentItemPosition) {
		Log.info("Reload gallery images on reconnect, position = " + currentItemPosition);

		// Returns without action when no items are set or the position is out of range.
		if (initializedItems == null || items == null) {
			Log.error("reloadImagesOnConnect - items or initialized items are null");
			return;
		}
		if (currentItemPosition < 0 || currentItemPosition >= items.size()) {
			Log.error(String.format("position (%d) out of bounds (0-%d)", currentItemPosition, items.size() - 1));
			return;
		}
		// Position 0 is moved to 1, so after validation the loop below always runs and walks every
		// initialized page.
		if (currentItemPosition == 0) {
			// the first page has no left neighbour
			currentItemPosition++;
		}
		if (currentItemPosition > 0) {
			for (int i = 0; i < initializedItems.size(); i++) {
				// The page position is read from the tag set in instantiateItem, since
				// initializedItems is kept in instantiation order, not page order.
				int itemPosition = (Integer) initializedItems.get(i).getTag();
				try {
					ZoomImageView imageView = initializedItems.get(i).findViewById(R.id.image);
					//detect image with no bitmap
					BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
					// Only pages whose drawable has no bitmap are reloaded, using the item's
					// images and no error message resource.
					if (drawable.getBitmap() == null) {
						AppContext.factory().getGalleryImageLoader(imageView, 0)
								.setImages(items.get(itemPosition).images)
								.displayImage(glideRequests);
					}
				} catch (NullPointerException | IndexOutOfBoundsException npe) {
					Log.error(npe);
				}
			}
		}
	}

	private void fadeOut(View view, OnAnimationFinishedListener listener) {
		fade(view, true, listener);
	}

	/**
	 * Fades out the counter (unless only the top counter is used), caption, text, credit, flag,
	 * and the hint if it is shown. Only the caption animation reports completion.
	 */
	private void fadeOut(GalleryPageHolder holder, OnAnimationFinishedListener listener) {
		if (!showOnlyTopCounter) {
			fadeOut(holder.counter, null);
		}
		fadeOut(holder.caption, listener);
		fadeOut(holder.captionText, null);
		fadeOut(holder.credit, null);
		fadeOut(holder.flag, null);
		if (holder.hintThatThereIsMoreText.isShown()) {
			fadeOut(holder.hintThatThereIsMoreText, null);
		}
	}

	private void fadeIn(View view, OnAnimationFinishedListener listener) {
		fade(view, false, listener);
	}

	/**
	 * Mirrors the holder fade-out but leaves the hint alone. The caller fades the hint in
	 * separately when needed.
	 */
	private void fadeIn(GalleryPageHolder holder, OnAnimationFinishedListener listener) {
		if (!showOnlyTopCounter) {
			fadeIn(holder.counter, null);
		}
		fadeIn(holder.caption, listener);
		fadeIn(holder.captionText, null);
		fadeIn(holder.credit, null);
		fadeIn(holder.flag, null);
	}

	/**
	 * Hiding goes from alpha 1 to 0 over 200 ms, and showing goes from 0 to 1 over 350 ms.
	 * Visibility is not changed here, and the listener receives the view and the direction once
	 * the animation ends.
	 */
	private void fade(final View view, final boolean hide, final OnAnimationFinishedListener listener) {
		animationOngoing = true;
		AlphaAnimation animation = new AlphaAnimation(hide ? 1.f : 0.f, hide ? 0.f : 1.f);
		animation.setDuration(hide ? 200 : 350);
		animation.setAnimationListener(new CustomAnimationListener() {
			                               @Override
			                               public void onAnimationFinished() {
				                               animationOngoing = false;
				                               if (listener != null) {
					                               listener.onAlphaAnimationFinished(view, hide);
				                               }
			                               }
		                               }
		);
		view.startAnimation(animation);
	}

	/**
	 * Outside a rotation, a caption-tap navigation event is logged first. After a rotation, if
	 * sending the caption event returns false, the activity tracks an app view instead. Clearing
	 * rotated limits that handling to one call.
	 */
	protected void trackCaption(GA.GalleryCaption event) {
		if (!rotated) {
			AppContext.ga().navigation(GA.NavigationEvent.CAPTION_TAPPED, GA.Type.GALLERY.getValue());
		}
		if (!AppContext.ga().galleryCaptionAndSend(event) && rotated) {
			activity.trackAppView();
		}
		rotated = false;
	}

	/**
	 * Collapses the three animation callbacks into a single end callback.
	 */
	private abstract class CustomAnimationListener implements Animation.AnimationListener {
		public abstract void onAnimationFinished();

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			onAnimationFinished();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * A no-op base class that the fold and unfold code overrides anonymously.
	 */
	private class OnAnimationFinishedListener {
		void onAlphaAnimationFinished(View v, boolean wasHidden) {
		}
	}

	/**
	 * Custom ScrollingMovementMethod that also detects single taps
	 */
	private class MyScrollingMovementMethod extends ScrollingMovementMethod {

		private GestureDetector gestureDetector;
		private TouchListener touchListener;

		/**
		 * The tap listener is bound to this caption, so a confirmed single tap acts on it.
		 */
		public MyScrollingMovementMethod(View caption) {
			touchListener = new TouchListener(caption);
			gestureDetector = new GestureDetector(activity, touchListener);
		}

		@Override
		public boolean onTouchEvent(@NonNull TextView textView, @NonNull Spannable spannable, @NonNull MotionEvent event) {
			// Every event goes to the gesture detector before the normal scroll handling, so
			// scrolling keeps working while single taps are still recognised.
			gestureDetector.onTouchEvent(event);
			return super.onTouchEvent(textView, spannable, event);
		}
	}

	private class TouchListener extends GestureDetector.SimpleOnGestureListener {
		private View v;

		public TouchListener(View v) {
			super();
			this.v = v;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap on fullscreen text folds the caption through the normal click
			// path.
			onCaptionClicked(v);
			return true;
		}
	}
}
