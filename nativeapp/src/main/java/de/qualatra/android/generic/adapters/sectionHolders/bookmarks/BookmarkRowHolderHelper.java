/*
 * Loads images for bookmarked entries, trying the app image cache first and falling back to a
 * database lookup on a separate thread. A map from each image view to the entry last bound to it
 * lets async callbacks drop results that arrive after the view was rebound. A stored bookmark
 * image is shown and cached. With no stored image but a URL, Glide downloads it and the bitmap is
 * written back to the database. When nothing can be shown, the owning holder's handleNoImages
 * runs.
 */
package de.qualatra.android.generic.adapters.sectionHolders.bookmarks;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ImageViewTarget;

import de.qualatra.android.generic.adapters.sectionHolders.AbstractRowHolder;
import de.qualatra.android.generic.bookmarks.BookmarkDao;
import de.qualatra.android.generic.bookmarks.BookmarkModel;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.velbefen.android.generic.tasks.AbstractAsyncTask;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;
import de.velbefen.android.generic.util.Util;

import java.util.HashMap;
import java.util.Map;

public class BookmarkRowHolderHelper {

    /**
     * The holder whose handleNoImages is called when no image can be shown.
     */
    private final AbstractRowHolder holder;

    /**
     * Holds one entry per image view, replaced on every assignImage; the callbacks compare against
     * it by identity to detect a stale result.
     */
    private final Map<PresetSizeImageView, GujSectionEntry> boundEntries = new HashMap<>();

    public BookmarkRowHolderHelper(AbstractRowHolder holder) {
        this.holder = holder;
    }

    public void assignImage(final PresetSizeImageView image, final GujSectionEntry entry, Point size, GlideRequests glideRequests) {
        boundEntries.put(image, entry);
        // The view is sized and cleared before any lookup, so the previous bitmap does not show
        // while the new one loads.
        image.presetDimensions(size.x, size.y);
        image.setImageBitmap(null);
        // The cache key is "bookmark" plus the entry's source link, and the same key is used when
        // storing below.
        Bitmap cachedImage = AppContext.imageCache().findImageInCache(getImageCacheKey(entry), true);

        if (cachedImage != null && !cachedImage.isRecycled()) {
            image.setImageBitmap(cachedImage);
        } else {
            // we need to load the image here
            new AbstractAsyncTask<BookmarkModel>() {
                @Override
                protected BookmarkModel extendedDoInBackground() {
                    // entry must be a BookmarkModel, otherwise this cast throws.
                    return BookmarkDao.findImage(((BookmarkModel) entry).localId);
                }

                @Override
                public void onSuccess(final BookmarkModel bookmarkModel) {
                    // If the view was bound to a different entry in the meantime, this result is
                    // discarded.
                    if (boundEntries.get(image) != entry) {
                        return;
                    }
                    if (bookmarkModel == null) {
                        onImageLoadFails(image, glideRequests);
                    } else if (bookmarkModel.mainTeaserImage == null && !TextUtils.isEmpty(bookmarkModel.getImageUrl())) {
                        final String url = bookmarkModel.getImageUrl();
                        glideRequests.asBitmap().load(url).into(new ImageViewTarget<Bitmap>(image) {
                            @Override
                            protected void setResource(@Nullable Bitmap resource) {
                                // The binding is checked again, because the download can finish
                                // after the view was rebound.
                                if (resource != null && !resource.isRecycled() && boundEntries.get(image) == entry) {
                                    image.setImageBitmap(resource);
                                    // save this image for later caching
                                    BookmarkDao.updateImage(bookmarkModel.localId, Util.bitmapToByteArray(resource), url);
                                }
                            }
                        });
                    } else if (bookmarkModel.mainTeaserImage == null) {
                        // Neither a stored bitmap nor a URL is available.
                        onImageLoadFails(image, glideRequests);
                    } else {
                        // Clearing any pending Glide request on this view stops a late download
                        // from replacing the stored bitmap.
                        glideRequests.clear(image);
                        image.setImageBitmap(bookmarkModel.mainTeaserImage);
                        // Caching under the same key lets the next bind of this entry skip the
                        // database query.
                        AppContext.imageCache().storeImageInCache(getImageCacheKey(entry), 0, bookmarkModel.mainTeaserImage);
                    }
                }
            }.setIsNullResponseSuccess().executeOnSeparateThread();
        }
    }

    private String getImageCacheKey(GujSectionEntry entry) {
        return "bookmark" + AppContext.link().getSectionEntrySrc(entry);
    }

    /**
     * The view is emptied before the holder handles the no-image case.
     */
    private void onImageLoadFails(PresetSizeImageView image, GlideRequests glideRequests) {
        image.setImageBitmap(null);
        holder.handleNoImages(image, glideRequests);
    }
}
