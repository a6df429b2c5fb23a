package de.qualatra.android.generic;

import android.view.ViewGroup;

import androidx.annotation.StringRes;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.context.ImageLoaderHelper;
import de.qualatra.android.generic.model.GujImage;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.lang.ref.WeakReference;

/**
 * Special {@link ImageLoaderHelper} for images in a {@link DetailFragment} or a gallery.
 */
public class DetailFragmentImageLoaderHelper extends ImageLoaderHelper {

    private enum ImageType {
        DETAIL,
        GALLERY
    }

    private ImageType type;

    private boolean presetParentHeightAsWell = true;
    private boolean setBackgroundPlaceholderColour = true;
    protected @StringRes int errorMessageResId;
    protected WeakReference<DetailFragment> detailFragment;

    /**
     * Use this constructor when downloading images in the gallery fashion.
     */
    public DetailFragmentImageLoaderHelper(PresetSizeImageView iv, @StringRes int errorMessageResId) {
        // Height 0 and no fragment reference; the DETAIL-only paths never read detailFragment for
        // this type.
        super(iv, getDefaultGalleryDimension(), 0);
        this.errorMessageResId = errorMessageResId;
        type = ImageType.GALLERY;
    }

    /**
     * Use this constructor when downloading images in the detail layout fashion.
     *
     * @param width
     *         wanted width of image
     * @param height
     *         wanted height of image
     */
    public DetailFragmentImageLoaderHelper(PresetSizeImageView iv, int width, int height,
            DetailFragment detailFragment) {
        super(iv, width, height);
        // Weak so the helper does not keep the fragment alive; a cleared reference falls through
        // to the normal load.
        this.detailFragment = new WeakReference<>(detailFragment);
        type = ImageType.DETAIL;
    }

    /**
     * @return more or less the width of a gallery image
     */
    private static int getDefaultGalleryDimension() {
        // Leans toward the longer side whatever the orientation. Example: 1920x1080 gives (1920 +
        // 2160) / 3 = 1360.
        return (Math.max(AppContext.getDisplayWidth(), AppContext.getDisplayHeight())
                + Math.min(AppContext.getDisplayWidth(), AppContext.getDisplayHeight()) * 2) / 3;
    }

    /**
     * @param presetsParentHeight
     *         when true, this will preset the height of the image view's parent as well, when false only the
     *         image view will be preset.
     * @return {@link DetailFragmentImageLoaderHelper}
     */
    public DetailFragmentImageLoaderHelper setPresetParentHeightAsWell(boolean presetsParentHeight) {
        presetParentHeightAsWell = presetsParentHeight;
        return this;
    }

    /**
     * @param setBackgroundPlaceholderColour
     *         if true, this will set the background colour of the placeholder
     * @return {@link DetailFragmentImageLoaderHelper}
     */
    public DetailFragmentImageLoaderHelper setPresetBackgroundColour(boolean setBackgroundPlaceholderColour) {
        this.setBackgroundPlaceholderColour = setBackgroundPlaceholderColour;
        return this;
    }

    @Override
    protected void presetImageDimensions(GujImage image) {
        if (type == ImageType.GALLERY) {
            // Gallery images get no preset size; their placeholder colour is set in loadImage
            // instead.
            return;
        }

        super.presetImageDimensions(image);
        if (setBackgroundPlaceholderColour) {
            DetailFragmentViewHelperAbstract.setupImagePlaceholder(imageView, image.backgroundPlaceholderColor);
        }

        if (!presetParentHeightAsWell) {
            return;
        }

        // imageView must already have a parent with layout params.
        ViewGroup parent = (ViewGroup) imageView.getParent();
        ViewGroup.LayoutParams parentLayoutParams = parent.getLayoutParams();
        parentLayoutParams.height = desiredHeight;
        parent.setLayoutParams(parentLayoutParams);
    }

    @Override
    protected void loadImage(GlideRequests requests, GujImage image) {
        if (type == ImageType.DETAIL) {
            DetailFragment detailFragment = this.detailFragment.get();
            // An image served by the fragment's database is only tagged and skips the regular
            // download.
            if (detailFragment != null && detailFragment.setImageFromDb(imageView, image.src)) {
                tagImage(image);
                return;
            }
        } else if (setBackgroundPlaceholderColour) {
            DetailFragmentViewHelperAbstract.setupImagePlaceholder(imageView, image.backgroundPlaceholderColor);
        }
        super.loadImage(requests, image);
    }

}
