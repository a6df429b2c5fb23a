/*
 * Binds a hero teaser, a full-width image with headline and kicker, sized to the display width and
 * capped in height. newView sizes the root and finds the child views. fillData with adapter data
 * takes the first item, stores the row helper as the root's tag and forwards image taps, while
 * fillData with a BasicTeaserItem hides the progress view, picks the best-fitting image and loads
 * it. The loaded bitmap is cropped to the view size and shown as is on a phone in portrait, or
 * blurred otherwise.
 */
package de.qualatra.android.generic.adapters.imageSliderHolders;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.ImageSliderAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.ImageLoaderHelper;
import de.qualatra.android.generic.interfaces.BasicTeaserItem;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.ui.GuJOnTextWithLinksListener;
import de.qualatra.android.generic.util.BitmapUtil;
import de.qualatra.android.generic.util.ImageUtil;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;

public class HeroTeaser extends AbstractHolder {
    protected PresetSizeImageView imageView;
    protected View progress, content;
    protected TextView headline, kicker;
    protected int imageWidth, imageHeight;
    protected boolean isInArticle;

    public HeroTeaser(View v) {
        super(v);
        // root is set here already, so newView() can also be called directly without going through
        // AbstractHolder.newView(View, ...).
        root = (ViewGroup)v;
    }

    @Override
    protected void newView(GuJOnTextWithLinksListener onTextViewWithLinksTouchListener) {
        // Full-span params are set first; newView() then writes width and height into these same
        // params.
        setFullSpanWithStaggeredGrid();
        newView();
    }

    public HeroTeaser setIsInArticle(boolean isInArticle) {
        this.isInArticle = isInArticle;
        return this;
    }

    public void newView() {
        imageWidth = AppContext.getDisplayWidth();
        // The height is the smaller of width / 1.6 and a resource percentage of display height,
        // with the display height first truncated to whole hundredths. Example: width 1080 gives
        // 675; height 1920 gives 19, so a resource value of 30 caps it at 570, which wins.
        imageHeight = Math.min((int) (imageWidth / 1.6f),
                (int)(((AppContext.getDisplayHeight()) / 100f))
                        * AppContext.context().getResources().getInteger(R.integer.hero_teaser_max_percents_of_display_height)
        );
        imageView = root.findViewById(R.id.image);
        // The root's existing params are edited in place, so they must not be null at this point.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        // The placeholder stays visible until an image loads, and remains if no image fits.
        imageView.presetDrawable(AppContext.modConfig().getImagePlaceholder());
        progress = root.findViewById(R.id.progress);
        content = root.findViewById(R.id.content);
        headline = root.findViewById(R.id.headline);
        kicker = root.findViewById(R.id.kicker);
    }

    @Override
    public void fillData(final GlideRequests glideRequests, @NonNull List<? extends ArticleDetailContent> data, final ImageSliderAdapter.RowHelperImageSlide rowHelper, final int pos, final ImageSliderAdapter.OnImageSlideClickedListener listener) {
        final ArticleDetailContent item = data.get(0);
        fillData(glideRequests, item);
        // The row helper is stored as the root view's tag so it can be read back from the view.
        root.setTag(rowHelper);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap passes null as the view argument, unlike the image slides, which pass
                // their image view.
                listener.onImageSlideClicked(pos, rowHelper, item, null);
            }
        });
    }

    public void fillData(final GlideRequests glideRequests, BasicTeaserItem data) {
        // Progress is hidden and content shown at every bind, whether or not an image is found.
        progress.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // The image is chosen for the computed imageWidth by imageHeight; when none is returned,
        // nothing is loaded.
        GujImage bestFittingImage = (GujImage)ImageUtil.getMostFittingImage(data.getImages(), imageWidth, // width
                imageHeight);                         // height
        if (bestFittingImage != null) {
            setImageBackground(imageView, bestFittingImage.backgroundPlaceholderColor);
            AppContext.factory().getSectionImageLoader(imageView, imageWidth, imageHeight)
                    .setPresetImageSize(false)
                    .setFittestImage(bestFittingImage)
                    .displayImage(glideRequests, new ImageLoaderHelper.OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(@NonNull String imageUrl, @Nullable Bitmap bitmap) {
                            // A null bitmap leaves the current drawable in place.
                            if (bitmap == null) return;
                            // The bitmap's own width and height are read before cropping and
                            // passed to blur along with the cropped bitmap.
                            int screenWidth = bitmap.getWidth();
                            int imgHeight = bitmap.getHeight();
                            Resources res = AppContext.context().getResources();
                            // The bitmap is cropped to imageWidth by imageHeight using top and
                            // bottom weights read from integer resources.
                            Bitmap croppedBitmap = BitmapUtil.crop(bitmap, imageWidth, imageHeight,
                                    res.getInteger(R.integer.resistant_swipe_crop_top_weight),
                                    res.getInteger(R.integer.resistant_swipe_crop_bottom_weight));
                            if(AppContext.isPhone() && !AppContext.isLandscape()) {
                                // phone portrait: show the cropped image as is
                                imageView.setImageBitmap(croppedBitmap);
                            } else {
                                // tablet or landscape: show the cropped image blurred
                                imageView.setImageBitmap(BitmapUtil.blur(croppedBitmap, screenWidth, imgHeight));
                            }
                        }
                    });
        }
        // Headline and kicker are set even when no image fits; the kicker text comes from the
        // module config for this item.
        headline.setText(data.getHeadline());
        kicker.setText(AppContext.modConfig().getHeroTeaserSecondText(data));
    }

    private void setImageBackground(final PresetSizeImageView image, final String bgColor) {
        // A placeholder colour string is used when given, else the configured placeholder
        // drawable.
        if (bgColor != null) {
            image.setBackgroundPlaceholderColor(bgColor);
        } else {
            image.presetDrawable(AppContext.modConfig().getImagePlaceholder());
        }
    }

    public View getImageView() {return imageView;}

    public ViewGroup getRoot() {
        return root;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    protected int getImageHeight() {
        return imageHeight;
    }

    protected View getTextContent() {
        return content;
    }

    /**
     * The image view also serves as the view returned for the swapper.
     */
    public View getHeroTeaserItemSwapperView() {
        return imageView;
    }
}
