package de.qualatra.android.generic.adapters.sectionHolders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.advert.AdvertPageHelper;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.IconPresetSizeImageView;
import de.qualatra.android.generic.util.ImageUtil;
import de.qualatra.android.generic.util.ParsingUtil;
import de.velbefen.android.generic.cache.ImageCache;
import de.velbefen.android.generic.ui.listeners.AbstractSafeOnLongClickListener;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;
import java.util.Map;

/**
 * Base holder for section rows. createView(View, AdvertPageHelper) must run before fillData,
 * because root and advertPageHelper are only assigned there.
 */
public abstract class AbstractRowHolder extends RecyclerView.ViewHolder {
    // views that all rows have in common: container and divider
    public ViewGroup root;
    public View divider;
    protected SectionAdapter.OnItemLongClickListener onItemLongClickListener;
    protected Map<String, Bitmap> dbImages;
    protected ImageCache.OnImageLoadedInterface onImageLoadedInterface;
    protected AdvertPageHelper advertPageHelper;
    protected int viewPortHeight;
    protected int viewPortWidth;
    /**
     * Padding the layout had on the first fillData; it is the fallback for every side the row
     * helper's extraPadding leaves at 0.
     */
    private Rect defaultPadding;

    /**
     * @param root Root of the row view
     */
    public AbstractRowHolder(final View root) {
        super(root);
    }


    /**
     * Set per holder and read by getExtNavElement and getExtNavLocation, where it takes precedence
     * over isOnSearchPage.
     */
    private boolean isRelatedTeaser;

    /**
     * @param v                 Root of the row view
     * @param advertPageHelper  Currently used advertPageHelper - needed for advert row holders; may be ignored
     */
    public final void createView(final View v, final AdvertPageHelper advertPageHelper) {

        // The row view must be a ViewGroup; any other view fails this cast.
        this.root = (ViewGroup) v;
        this.advertPageHelper = advertPageHelper;

        // Subclass setup runs after root and advertPageHelper are assigned, so it can use both.
        createView(root);

        if (AppContext.canAppInvertColours()) {
            invertColours();
        }

        // try to find a divider view
        divider = v.findViewById(R.id.divider);
    }


    /**
     * Method to execute view-specific creation (e.g. accessing views etc.)
     *
     * @param root
     */
    protected abstract void createView(final ViewGroup root);

    /**
     * @param activity
     * @param glideRequests
     * @param data             List of section entries
     * @param rowHelper        Data class describing the row view
     * @param itemClickLst
     * @param position         Adapter position/row number
     */
    public abstract void bindData(final Activity activity,
                                  final GlideRequests glideRequests,
                                  final List<GujSectionEntry> data,
                                  final SectionAdapter.RowHelper rowHelper,
                                  final SectionAdapter.OnSectionItemClickListener itemClickLst,
                                  final int position);

    /**
     * Subclasses may override this; the default cancels any running request and shows the
     * placeholder.
     */
    public void handleNoImages(final PresetSizeImageView image, final GlideRequests glideRequests) {
        // clear previously set image resources (otherwise the old image may still be shown, even if the request fails)
        cancelImageLoading(glideRequests, image);
    }

    /**
     * Read by subclasses such as RowHolderButton.resizeButton; both stay 0 until this is called.
     */
    public void setViewPortSize(final int width, final int height) {
        viewPortWidth = width;
        viewPortHeight = height;
    }

    /**
     * @param rowHelper
     */
    protected void setBackgroundColor(final SectionAdapter.RowHelper rowHelper) {
        // A non-zero drawable resource wins over the plain colour.
        if (rowHelper.backgroundDrawableResId != 0) {
            root.setBackgroundResource(rowHelper.backgroundDrawableResId);
        } else {
            root.setBackgroundColor(rowHelper.backgroundColor);
        }
    }

    /**
     * Method used to register data within teaser views; basic processing is done here, where most of the
     * teaser-specific processing is dealt with in the abstract method.
     *
     * @param activity
     * @param glideRequests
     * @param data
     * @param rowHelper
     * @param itemClickLst
     * @param position
     */
    public void fillData(final Activity activity,
                         @NonNull final GlideRequests glideRequests,
                         final List<GujSectionEntry> data,
                         final SectionAdapter.RowHelper rowHelper,
                         final SectionAdapter.OnSectionItemClickListener itemClickLst,
                         final int position) {

        // Set before bindData so a background set while binding, such as the sponsored background,
        // is not overwritten.
        setBackgroundColor(rowHelper);

        bindData(activity,
                glideRequests,
                data,
                rowHelper,
                itemClickLst,
                position);

        // Runs on every bind, for every entry of the row.
        trackAdSponsors(data);

        if (divider != null) {
            setDivider(rowHelper);
        }
        // Captured only once, while the padding is still the layout's own. Capturing again after
        // extraPadding was applied would carry one entry's padding over to the next entry bound to
        // this recycled holder.
        if (defaultPadding == null) {
            defaultPadding = new Rect(root.getPaddingLeft(), root.getPaddingTop(),
                    root.getPaddingRight(), root.getPaddingBottom());
        }
        if (!ignoreExtraPaddingFromRowHelper()) {
            final Rect p = rowHelper.extraPadding;
            // Each side falls back on its own when extraPadding is null or that side is 0.
            // Example: extraPadding (0, 16, 0, 0) over a default of (8, 8, 8, 8) gives (8, 16, 8,
            // 8).
            root.setPadding(p != null && p.left != 0 ? p.left : defaultPadding.left,
                    p != null && p.top != 0 ? p.top : defaultPadding.top,
                    p != null && p.right != 0 ? p.right : defaultPadding.right,
                    (p != null && p.bottom != 0 ? p : defaultPadding).bottom);
        }

        // Inverts only when this row's state differs from the app mode, so a recycled row flips
        // once instead of on every bind. alwaysInvert() forces the flip on every bind.
        final boolean rowInvertState = isInverted();
        if ((AppContext.canAppInvertColours() && rowInvertState != AppContext.isInInvertedColoursMode())
                || alwaysInvert()) {
            invertColours();
        }
    }

    /**
     * @return
     *      true if this view is an invertable view that is currently inverted
     */
    protected boolean isInverted() {
        // False when the row has no root yet or the root cannot be inverted.
        if (root != null) {
            if (root instanceof InvertableLayoutInterface) {
                return ((InvertableLayoutInterface) root).isInverted();
            }
        }
        return false;
    }

    protected void addOnClickExtendedNavigationEvent(final SectionAdapter.OnSectionItemClickListener onItemClickLst,
                                                     final int rowPosition,
                                                     final int columnStart) {
        // may be implemented in subclasses
    }

    /**
     * A convenience method used for registering on-click listeners to the root elements used in all views.
     *
     * @param rowHelper
     * @param rowPosition
     * @param onItemClickLst
     * @param items
     */
    protected void onDataFilled(final SectionAdapter.RowHelper rowHelper,
                                final int rowPosition,
                                final SectionAdapter.OnSectionItemClickListener onItemClickLst,
                                final View... items) {
        // Column positions start at 0.
        this.onDataFilled(rowHelper, rowPosition, onItemClickLst, 0, items);
    }

    protected void onDataFilled(final SectionAdapter.RowHelper rowHelper,
                                final int rowPosition,
                                final SectionAdapter.OnSectionItemClickListener onItemClickLst,
                                final int indexOffset,
                                final View... items) {
        // Reported column = index within items + indexOffset. Example: with indexOffset 2, the
        // third view reports column 4.
        int columnPosition = 0;
        for (final View item : items) {
            final int _columnPosition = columnPosition + indexOffset;
            // long-click listener
            if (rowHelper.hasOnItemLongClickListener && onItemLongClickListener != null) {
                item.setOnLongClickListener(new AbstractSafeOnLongClickListener() {
                    @Override
                    public boolean safeOnLongClicked(final View v) {
                        onItemLongClickListener.onItemLongClick(rowPosition, _columnPosition);
                        return true;
                    }
                });

            }
            // click listener
            if (onItemClickLst != null) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onItemClickLst.onSectionItemClick(rowPosition, _columnPosition);
                    }
                });
                // Queried with indexOffset, not the per-item column, so every item in one call
                // gets the same answer.
                final boolean hasExtendedNavEventListener = onItemClickLst
                        .hasNavigationEvent(rowPosition, indexOffset);
                if (!hasExtendedNavEventListener) {
                    addOnClickExtendedNavigationEvent(onItemClickLst, rowPosition, indexOffset);
                }
            }
            columnPosition++;
        }
    }

    protected boolean alwaysInvert() {
        return false;
    }

    /**
     * A method used to encapsulate view-specific colour inverting. May be ignored if not necessary. Before calling
     * this method, check using {@link AppContext#canAppInvertColours()}, since this method will not
     * perform the check.
     */
    protected final void invertColours() {
        if (divider != null && divider instanceof InvertableLayoutInterface) {
            ((InvertableLayoutInterface) divider).invertColours(AppContext.isInInvertedColoursMode());
        }
        // Subclasses refresh their own views here; the divider is handled above.
        refreshState();
    }

    protected abstract void refreshState();

    /**
     * A convenience method to set the divider line visible or invisible.
     *
     * @param rowHelper
     */
    public void setDivider(final SectionAdapter.RowHelper rowHelper) {
        if (divider == null) {
            return;
        }
        if (rowHelper.hasDivider) {
            divider.setVisibility(View.VISIBLE);
            AppContext.modConfig().setRowHolderDividerColour(divider, rowHelper);
        } else {
            // INVISIBLE rather than GONE, so the divider keeps its space and row height does not
            // depend on it.
            divider.setVisibility(View.INVISIBLE);
        }
    }

    public void assignIcon(final IconPresetSizeImageView imageView,
                           final GujSectionEntry item) {

        // Video icon size follows the entry type. The gallery icon also needs the module config
        // flag. Any other case clears the icon, so a recycled view does not keep the previous
        // entry's icon.
        if (item.articleType == GujSectionEntry.ArticleType.VIDEO) {
            if (item.type == GujSectionEntry.Type.LARGE) {
                imageView.setIconType(IconPresetSizeImageView.IconType.VIDEO_LARGE);
            } else {
                imageView.setIconType(IconPresetSizeImageView.IconType.VIDEO_SMALL);
            }
        } else if (item.articleType == GujSectionEntry.ArticleType.PHOTO_SHOW
                && AppContext.modConfig().showCameraIconOnTeasers()) {
            imageView.setIconType(IconPresetSizeImageView.IconType.GALLERY_SMALL);
        } else if (item.articleType == GujSectionEntry.ArticleType.QUIZ) {
            imageView.setIconType(IconPresetSizeImageView.IconType.QUIZ_SMALL);
        } else {
            imageView.setIconType(null);
        }

        imageView.setModel(item);
    }

    public void assignImage(final GlideRequests glideRequests,
                            final PresetSizeImageView image,
                            final GujSectionEntry item,
                            final Point dimensions) {
        // Stores the chosen URL on the entry; it is null when no image was found.
        final String url = assignImage(glideRequests, image, item.images, dimensions);
        item.setTeaserImageUrl(url);
    }

    protected String assignImage(final GlideRequests glideRequests,
                                 final PresetSizeImageView image,
                                 final List<GujImage> itemImages,
                                 final Point size) {
        // The filtered list may be null or empty; both go to handleNoImages.
        final List<GujImage> images = filterImages(itemImages);
        String teaserImageUrl = null;
        // set image size
        image.presetDimensions(size.x, size.y);
        // find most fitting image
        if (images != null && images.size() > 0) {
            final GujImage mostFittingImage = (GujImage) ImageUtil.getMostFittingImage(images, size.x, size.y);
            onFittingImageChosen(image, size, mostFittingImage);
            teaserImageUrl = mostFittingImage.src;
            // try to load image from db if possible
            if (dbImages != null && dbImages.containsKey(mostFittingImage.src)) {
                final Bitmap bm = dbImages.get(mostFittingImage.src);
                if (bm != null) {
                    image.setImageBitmap(bm);
                }
                // else load image from internet
            } else {
                // A placeholder colour from the image wins over the configured placeholder
                // drawable; either is shown until the loader finishes.
                if (mostFittingImage.backgroundPlaceholderColor != null) {
                    image.setBackgroundPlaceholderColor(mostFittingImage.backgroundPlaceholderColor);
                } else {
                    image.presetDrawable(AppContext.modConfig().getImagePlaceholder());
                }

                AppContext.factory()
                        .getSectionImageLoader(image, size.x, size.y)
                        .setFittestImage(mostFittingImage)
                        .displayImage(glideRequests);
            }
            // no images
        } else {
            handleNoImages(image, glideRequests);
        }

        return teaserImageUrl;
    }

    /**
     * An empty method that may be implemented to act on image source changes. This method will only be called if the list of
     * previously filtered images was not null or empty.
     *
     * @param image         Currently used image view
     * @param size          Currently used dimensions of image view
     * @param mostFittingImage The chosen image that fits best
     */
    protected void onFittingImageChosen(PresetSizeImageView image, Point size, GujImage mostFittingImage) {
        // empty in default implementation
    }

    /**
     * A method used for filtering images depending on the teaser type. May be ignored (i.e. not overriden) if
     * no filtering is necessary.
     *
     * @param itemImages
     * @return
     */
    @Nullable
    protected List<GujImage> filterImages(@Nullable List<GujImage> itemImages) {
        // do nothing
        return itemImages;
    }

    /**
     * Cancels the currently active or pending glide image request for the given image and removes the image from
     * the image view.
     *
     * @param glideRequests
     * @param image
     */
    public static void cancelImageLoading(final GlideRequests glideRequests,
                                          final PresetSizeImageView image) {
        // Clearing first stops a pending request from setting its image after the placeholder.
        glideRequests.clear(image);
        image.setScaleType(AppContext.modConfig().getImagePlaceholderScaleType());
        image.setImageResource(AppContext.modConfig().getImagePlaceholderResId());
    }

    protected void setSponsorData(final ViewGroup rootContainer,
                                  final AdSponsors[] sponsors,
                                  final TextView materialView,
                                  final String[] includedSurveys,
                                  final TextView... extraSurveyTextViews) {
        setSponsorData(sponsors, materialView, includedSurveys, extraSurveyTextViews);
        // The sponsored background is only used with at least one survey and the resource flag
        // set.
        if (includedSurveys != null && includedSurveys.length > 0
                && AppContext.context().getResources().getBoolean(R.bool.colour_sponsored_content_background)) {
            setSponsoredRootBackground(rootContainer);
        }
    }

    /**
     * Convenience method setting sponsor data.
     *
     * @param sponsors
     * @param materialView
     * @param includedSurveys
     * @param extraSurveyTextViews
     */
    public static void setSponsorData(final AdSponsors[] sponsors,
                                      final TextView materialView,
                                      final String[] includedSurveys,
                                      final TextView... extraSurveyTextViews) {
        final String materialText = AdSponsors.getFullText(sponsors);
        // The material view is only made visible here and never hidden; hideSponsorData does that.
        if (!TextUtils.isEmpty(materialText)) {
            materialView.setText(materialText);
            materialView.setVisibility(View.VISIBLE);
        }
        if (extraSurveyTextViews == null) {
            return;
        }
        // Surveys are paired with text views by index; views beyond the number of surveys, and
        // null views, are left untouched.
        String unNullableIncludedSurveys[] = includedSurveys != null ? includedSurveys : new String[0];
        for (int i = 0; i < extraSurveyTextViews.length; i++) {
            final TextView t = extraSurveyTextViews[i];
            if (t != null && i < unNullableIncludedSurveys.length) {
                final String s = unNullableIncludedSurveys[i];
                t.setText(s);
                t.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setSponsoredRootBackground(final ViewGroup rootContainer) {
        rootContainer.setBackgroundResource(R.drawable.teaser_sponsored_background);
    }

    protected void hideSponsorData(TextView materialView, TextView... extraSurveyTextViews) {
        if (materialView != null) {
            materialView.setVisibility(View.GONE);
        }
        if (extraSurveyTextViews != null) {
            for (final TextView extraSurveyTextView : extraSurveyTextViews) {
                if (extraSurveyTextView != null) {
                    // Goes through the overridable hook, which by default uses INVISIBLE, not
                    // GONE.
                    setHiddenAnzeigeMarkVisibility(extraSurveyTextView);
                }
            }
        }
    }

    /**
     * @param hiddenAnzeigeMarkTextView
     */
    protected void setHiddenAnzeigeMarkVisibility(TextView hiddenAnzeigeMarkTextView) {
        hiddenAnzeigeMarkTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * @param sectionEntries
     */
    public static void trackAdSponsors(List<GujSectionEntry> sectionEntries) {
        // Null or empty lists track nothing.
        if (sectionEntries == null || sectionEntries.size() <= 0) {
            return;
        }
        for (GujSectionEntry entry : sectionEntries) {
            entry.trackAdSponsors();
        }
    }

    protected float getImageHeightRatio() {
        return ParsingUtil.getFloatFromDimensionValue(AppContext.context().getResources(), R.dimen.image_height_ratio_float);
    }

    protected void setText(final TextView textView, final String text) {
        textView.setText(text);
    }

    protected void setTextOrHide(TextView view, String text) {
        // Null or empty text removes the view from layout.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setOnItemLongClickListener(SectionAdapter.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Some rows may display images fetched from a database; when this happens, we need to provide both
     * an image cache and images on this row holder
     *
     * @param dbImages
     * @param onImageLoadedInterface
     */
    public void setImagesFromDb(Map<String, Bitmap> dbImages, ImageCache.OnImageLoadedInterface onImageLoadedInterface) {
        // The map is keyed by image src, as assignImage reads it; null disables database lookups.
        this.dbImages = dbImages;
        this.onImageLoadedInterface = onImageLoadedInterface;
    }

    /**
     * @param isRelatedTeaser
     */
    public void setIsRelatedTeaserInArticle(boolean isRelatedTeaser) {
        this.isRelatedTeaser = isRelatedTeaser;
    }

    protected GA.ExtendedNavEvent.Element getExtNavElement() {
        // Null when this is not a related teaser in an article.
        return isRelatedTeaser ? GA.ExtendedNavEvent.Element.RELATED_TEASERS : null;
    }

    protected GA.ExtendedNavEvent.Location getExtNavLocation() {
        // Related teaser wins over search page, which wins over index page.
        return isRelatedTeaser ?
                GA.ExtendedNavEvent.Location.ARTICLE :
                isOnSearchPage ?
                        GA.ExtendedNavEvent.Location.SEARCHPAGE
                        : GA.ExtendedNavEvent.Location.INDEXPAGE;
    }

    protected void setStaggeredGridFullSpan() {
        // These fresh layout params replace the existing ones, so the row spans all staggered grid
        // columns.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        root.setLayoutParams(layoutParams);
    }

    public boolean hasBrandingView() {
        return false;
    }

    public void setIsOnSearchPage(final boolean isOnSearchPage) {
        this.isOnSearchPage = isOnSearchPage;
    }

    /**
     * @return
     *      true if the extra padding given by the row helper should not be applied to this row.
     */
    protected boolean ignoreExtraPaddingFromRowHelper() {
        return false;
    }

    /**
     * Set through setIsOnSearchPage; it only matters when the row is not a related teaser.
     */
    protected boolean isOnSearchPage;
}
