/*
 * Picks the best-fitting image from a list for a target width and height, optionally sizes the
 * view before loading, and loads it with Glide either straight into the view or as a bitmap handed
 * to a listener. The setters chain and are meant to be called before one displayImage call. Each
 * successful display drops the view reference, so an instance serves a single display. A desired
 * height of zero makes the height follow the chosen image's aspect ratio.
 */
package de.qualatra.android.generic.context;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ImageViewTarget;

import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.util.ImageUtil;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;

import java.util.List;

/**
 * Helper that handles the setting of image and pass it to image view with appropriate dimensions
 */
public class ImageLoaderHelper {
    protected final int desiredWidth;
    protected int desiredHeight;
    private boolean tagImageWithUrl;
    protected PresetSizeImageView imageView;
    protected List<GujImage> images;

    private boolean variableHeight;
    private GujImage fittestImage;
    private boolean presetImageSize = true;
    private OnFittestImagePickedListener onFittestImagePickedListener;

    public ImageLoaderHelper(@NonNull PresetSizeImageView imageView, int desiredWidth, int desiredHeight) {
        this.imageView = imageView;
        this.desiredWidth = desiredWidth;
        this.desiredHeight = desiredHeight;
        // A zero height switches to variable height, in which getFittest and presetImageDimensions
        // overwrite desiredHeight from the image ratio.
        this.variableHeight = desiredHeight == 0;
    }

    /**
     * A preset image bypasses selection entirely.
     */
    public ImageLoaderHelper setFittestImage(GujImage fittestImage) {
        this.fittestImage = fittestImage;
        return this;
    }

    public ImageLoaderHelper setImages(List<GujImage> images) {
        this.images = images;
        return this;
    }

    public ImageLoaderHelper setTagViewWithGujImage(boolean tag) {
        this.tagImageWithUrl = tag;
        return this;
    }

    public ImageLoaderHelper setPresetImageSize(boolean presetImageSize) {
        this.presetImageSize = presetImageSize;
        return this;
    }

    public void setOnFittestImagePickedListener(OnFittestImagePickedListener listener) {
        this.onFittestImagePickedListener = listener;
    }

    /**
     * Returns false without loading when no image or no source is found; the picked listener has
     * been notified even then, possibly with null.
     */
    public final boolean displayImage(@NonNull GlideRequests requests) {
        GujImage fittest = getFittestAndNotify();
        if (fittest != null && fittest.src != null) {
            if (imageView != null) {
                presetImageDimensions(fittest);
            }
            loadImage(requests, fittest);
            clear();
            return true;
        } else {
            return false;
        }
    }

    public final boolean displayImage(@NonNull GlideRequests requests, final @NonNull OnBitmapLoadedListener listener) {
        final GujImage fittest = getFittestAndNotify();
        if (fittest != null && fittest.src != null) {
            if (imageView != null) {
                presetImageDimensions(fittest);
            }
            // Uses the desired dimensions, which in variable height mode already hold the
            // ratio-derived height.
            loadImageIntoTarget(requests, fittest, listener, desiredWidth, desiredHeight);
            clear();
            return true;
        } else {
            return false;
        }
    }

    public final boolean displayImage(@NonNull GlideRequests requests, final @NonNull OnBitmapLoadedListener listener, int width, int height) {
        final GujImage fittest = getFittestAndNotify();
        if (fittest != null && fittest.src != null) {
            if (imageView != null) {
                presetImageDimensions(fittest);
            }
            loadImageIntoTarget(requests, fittest, listener, width, height);
            clear();
            return true;
        } else {
            return false;
        }
    }

    private GujImage getFittestAndNotify() {
        GujImage fittest = getFittest();
        if (onFittestImagePickedListener != null) {
            onFittestImagePickedListener.onFittestImagePicked(fittest);
        }
        return fittest;
    }

    /**
     * With variable height it first tries the image with the original ratio and derives the height
     * from it; that image is kept, and cached in fittestImage, only if it is not wider than the
     * desired width and, when the module limits images, not wider than the limited width.
     * Otherwise, or with a fixed height, the most fitting image for the current width and height
     * is used.
     */
    private GujImage getFittest() {
        if (fittestImage != null) {
            return fittestImage;
        }

        GujImage image;
        if (variableHeight) {
            image = ImageUtil.getImageWithOriginalRatio(images);
            setDesiredHeight(ImageUtil.getHeightRespectingOriginalImageRatio(desiredWidth, image));

            // image width is lesser or equal than desired width and, if images are limited,
            // not wider than the limited image width
            if (image.width <= desiredWidth && (!AppContext.modConfig().limitImages() || image.width <= AppContext.modConfig().getLimitedImageDimensions(desiredWidth, desiredHeight).x)) {
                fittestImage = image;
                return fittestImage;
            }

        }
        // desiredHeight may already have been replaced above, so this search then uses the
        // ratio-derived height.
        image = (GujImage) ImageUtil.getMostFittingImage(images, desiredWidth, desiredHeight);
        return image;
    }

    protected void loadImage(GlideRequests requests, GujImage fittest) {
        // tag view with gujimage
        tagImage(fittest);
        // add image to imageview
        if (requests == null) {
            Log.w("Glide is null", new RuntimeException());
            return;
        }
        requests.load(fittest.src).into(imageView);
    }

    private void loadImageIntoTarget(GlideRequests requests, final GujImage fittest, final @NonNull OnBitmapLoadedListener listener, int width, int height) {
        // tag view with gujimage
        tagImage(fittest);

        // add image to imageview
        if (requests == null) {
            Log.w("Glide is null", new RuntimeException());
            return;
        }
        requests.asBitmap()
                .load(fittest.src)
                .override(width, height)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        if (resource != null) {
                            listener.onBitmapLoaded(fittest.src, resource);
                        }
                    }
                });
    }

    protected void tagImage(GujImage fittest) {
        if (tagImageWithUrl) {
            imageView.setTag(de.qualatra.android.generic.R.id.tag_imageview_gujimage, fittest);
        }
    }

    protected void presetImageDimensions(GujImage fittest) {
        if (!presetImageSize) {
            return;
        }
        if (variableHeight) {
            // Integer arithmetic: a desired width of 600 with a 1200×800 image gives 600·800/1200
            // = 400.
            setDesiredHeight(desiredWidth * fittest.height / fittest.width);
        }
        imageView.presetDimensions(desiredWidth, desiredHeight);
        imageView.getLayoutParams().width = desiredWidth;
        // A zero or negative height leaves the layout height untouched.
        if (desiredHeight > 0) {
            imageView.getLayoutParams().height = desiredHeight;
        }
    }

    protected void clear() {
        imageView = null;
    }

    private void setDesiredHeight(int height) {
        desiredHeight = height;
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(@NonNull String src, @Nullable Bitmap bitmap);
    }

    public interface OnFittestImagePickedListener {
        void onFittestImagePicked(GujImage gujImage);
    }
}
