package de.qualatra.android.generic.bookmarks;

import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.text.TextUtils;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSavedForOfflineReading;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.ImageUtil;
import de.qualatra.android.generic.util.IntentUtil;
import de.velbefen.android.generic.cache.ImageCache;
import de.velbefen.android.generic.model.MeasurableInterface;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Util;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class is used to save bookmarks. Based on a {@link BookmarkImporterItemInterface},
 * which is the equivalent of an item detail activity model, it stores a bookmark.
 * Normal behaviour is:
 * {@link #save()} when bookmark is activity model, {@link #save(GujSectionEntry)} when it's a teaser model.
 */
public class BookmarkImporter {

    /**
     * Defines the broadcast to send if this {@link BookmarkImporter} is being processed
     */
    @SuppressWarnings("javadoc")
    public static final String BROADCAST_BEING_ADDED = "de.qualatra.android.generic.bookmarks.BROADCAST_BEING_ADDED";
    public static final String BROADCAST_BEING_REMOVED = "de.qualatra.android.generic.bookmarks.BROADCAST_BEING_REMOVED";
    public static final String ARG_REMOTE_ID = "de.qualatra.android.generic.bookmarks.ARG_REMOTE_ID";
    /**
     * Defines the broadcast to send if this {@link BookmarkModel} has been saved
     */
    public static final String BROADCAST_SAVED = "de.qualatra.android.generic.bookmarks.BROADCAST_SAVED";
    public static final String ARG_ALL_REMOTE_IDS = "de.qualatra.android.generic.bookmarks.ARG_ALL_REMOTE_IDS";

    /**
     * Created once when the class loads. It may be null, so every use checks it first.
     */
    private static BookmarkImporterExtrasInterface bookmarkImporterExtrasInterface = AppContext.factory().createBookmarkImporterExtrasInterface();

    private final BookmarkImporterItemInterface articleDetail;
    private String teaserImageUrl;

    /**
     * At most 2 threads. A second thread starts only once 20 tasks are already queued, so saves
     * normally run one at a time. With 2 running and 20 queued, the next submit is rejected with a
     * RejectedExecutionException.
     */
    private static ThreadPoolExecutor bookmarkExecutor = new ThreadPoolExecutor(1, 2, 30, TimeUnit
            .SECONDS, new LinkedBlockingQueue<Runnable>(20));
    static {
        // Lets even the single core thread end after 30 idle seconds, so no thread stays alive
        // between saves.
        bookmarkExecutor.allowCoreThreadTimeOut(true);
    }

    private GA.BookmarkSource bookmarkSource;

    /**
     * Leaves articleDetail null. save() dereferences it, so an instance built this way can only
     * use save(GujSectionEntry).
     */
    public BookmarkImporter() {
        this.articleDetail = null;
    }

    /**
     * Creates a new <code>BookmarkImporter</code> instance for the given {@link BookmarkImporterItemInterface}.
     *
     * @param item The item to be saved as bookmark.
     */
    public BookmarkImporter(BookmarkImporterItemInterface item) {
        this.articleDetail = item;
    }

    public BookmarkImporter setSaveSource(GA.BookmarkSource bookmarkSource) {
        this.bookmarkSource = bookmarkSource;
        return this;
    }

    public BookmarkImporter setTeaserImageUrl(String teaserImageUrl) {
        this.teaserImageUrl = teaserImageUrl;
        return this;
    }

    /**
     * Gets an instance of {@link BookmarkImporterExtrasInterface}.
     * @return An instance of {@link BookmarkImporterExtrasInterface}.
     */
    public static BookmarkImporterExtrasInterface getBookmarkImporterExtrasInterface() {
        return BookmarkImporter.bookmarkImporterExtrasInterface;
    }

    /**
     * Gets the associated {@link BookmarkImporterItemInterface}.
     * @return The {@link BookmarkImporterItemInterface}.
     */
    public BookmarkImporterItemInterface getItem() {
        return this.articleDetail;
    }

    /**
     * Saves a given {@link GujSectionEntry}. It only loads its main teaser image and does not deal with data for offline
     * reading at all.
     * @param teaser The teaser to be saved.
     * @return The local id of the bookmark.
     */
    public long save(GujSectionEntry teaser) {
        Log.debug("Bookmark - BookmarkImporter - save(GujSectionEntry)");
        try {
            final long bookmarkLocalId;

            // This local shadows the teaserImageUrl field, so setTeaserImageUrl has no effect on
            // this path.
            String teaserImageUrl = teaser.getImageUrl();
            final BookmarkModel bookmark = AppContext.factory().createBookmarkModel();

            // 1) get teaser image
            if (teaserImageUrl != null) {
                // The insert below reads mainTeaserImage right after this call. The image is
                // stored only if the callback has run by then, and a null or recycled bitmap
                // leaves it null.
                AppContext.imageCache().displayImageNowOnSameThread(teaser.getImageUrl(), new ImageCache.OnImageLoadedInterface() {
                    @Override
                    public void onImageLoaded(String url, Bitmap bitmap) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bookmark.mainTeaserImage = bitmap;
                        }
                    }

                });
            }

            // 2) predefine additional data not existing in the teaser model of this teaser
            if (bookmarkImporterExtrasInterface != null) {
                bookmarkImporterExtrasInterface.addExtrasFromTeaser(bookmark, teaser);
            }

            // The source is always TEASER here, whatever setSaveSource set.
            bookmarkLocalId = BookmarkDao.insert(teaser, bookmark.mainTeaserImage == null ? null : Util.bitmapToByteArray(bookmark.mainTeaserImage),
                    GA.BookmarkSource.TEASER);
            IntentUtil.broadcastBookmarkSaved(AppContext.context(), teaser.getRemoteId());

            return bookmarkLocalId;
        } catch (SQLiteConstraintException e) {
            // A constraint violation means the teaser is already saved. The caller gets 0 and no
            // broadcast is sent.
            return 0;
        } finally {
            // Runs on every exit, including exceptions other than the constraint one, so the
            // remote id never stays marked as being processed. save() does not do this.
            BookmarksBeingProcessedKeeper.remove(teaser.getRemoteId());
        }
    }

    /**
     * Saves a given {@link BookmarkImporterItemInterface} as bookmark, provided that there is not an item with the current source-id<br>
     * saved yet. It saves the teaser image first and then, if the article type and settings allow offline reading, the rest of the
     * data, and returns the local id of the bookmark.
     * @return The local id of the bookmark.
     */
    public long save() {
        Log.debug("Bookmark - BookmarkImporter - save()");
        final BookmarkModel bookmark = AppContext.factory().createBookmarkModel();
        // articleDetail must be an instance of this configured class, because fill reads its
        // fields by reflection through that class.
        final Class<?> itemDetailClass = AppContext.modConfig().getItemDetailClass(this.articleDetail.getArticleType());
        final long bookmarkLocalId;

        // 1) fill in attributes based on annotation
        fill(bookmark, itemDetailClass, this.articleDetail);

        // Falls back to the URL passed to setTeaserImageUrl, which may itself be null.
        if (TextUtils.isEmpty(bookmark.getImageUrl())) {
            // if there is no image in the teaser model or else,
            // set the teaser or parent's teaser image as first choice
            bookmark.setTeaserImageUrl(this.teaserImageUrl);
        }

        // 2) get teaser image
        if (bookmark.getImageUrl() != null) {
            AppContext.imageCache().displayImageNowOnSameThread(bookmark.getImageUrl(), new ImageCache.OnImageLoadedInterface() {
                @Override
                public void onImageLoaded(String url, Bitmap bitmap) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bookmark.mainTeaserImage = bitmap;
                    }
                }

            });
        }

        try {
            // 3) save all the basics
            bookmarkLocalId = BookmarkDao.insert(bookmark, bookmark.mainTeaserImage == null ? null : Util.bitmapToByteArray(bookmark.mainTeaserImage),
                    this.bookmarkSource);
            // The saved broadcast goes out after the basic row is inserted but before any offline
            // data, so listeners can see the bookmark before its images exist.
            IntentUtil.broadcastBookmarkSaved(AppContext.context(), this.articleDetail.getSrc());

            // 4) if this article type supports offline reading, saving locally is enabled and we have wi-fi, save the rest of the data
            if (this.isArticleTypeAllowedForOfflineReading(this.articleDetail.getArticleType())
                    && AppContext.prefs().canReadingListSaveLocally() && Util.isWifiConnected(AppContext.context())) {
                // fill in bookmark with data not needed for teaser
                this.fillForOfflineReading(bookmark, itemDetailClass, this.articleDetail);
                BookmarkDao.updateData(bookmarkLocalId, this.articleDetail.getRawData());

                // load all images from the item instance and save them accordingly
                for (final Map.Entry<String, Bitmap> imageEntry : bookmark.offlineImages.entrySet()) {
                    AppContext.imageCache().displayImageNowOnSameThread(imageEntry.getKey(), new ImageCache.OnImageLoadedInterface() {
                        @Override
                        public void onImageLoaded(String url, Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                BookmarkDao.saveImage(bookmarkLocalId, Util.bitmapToByteArray(bitmap), url);
                            }
                        }
                    });
                }
            }
        } catch (SQLiteConstraintException e) {
            // this happens if this bookmark is already saved, hence it exists in database
            return 0;
        }
        return bookmarkLocalId;
    }

    /**
     * Determines if an article of the given type offers read-later support.
     * @param type The article type.
     * @return Whether this article type allows offline reading.
     */
    private boolean isArticleTypeAllowedForOfflineReading(GujSectionEntry.ArticleType type) {
        // The type must be non-null, because switching on a null enum throws NullPointerException.
        switch (type) {
        case STANDARD:
        case RECIPE:
            return true;
        default:
            return false;
        }
    }

    /**
     * Fills the bookmark from the annotated fields of the given class and its superclasses. If a field is a class to be
     * parsed, it is processed recursively too.
     * @param bookmark The bookmark model object to be written to database
     * @param itemDetailClass The item detail class to be mapped to
     * @param item The class instance to get values out of
     */
    private void fill(BookmarkModel bookmark, Class<?> itemDetailClass, Object item) {
        // Superclasses are filled first, so a subclass field with the same value type overwrites
        // what its superclass set.
        final Class<?> superClass = itemDetailClass.getSuperclass();
        if (superClass != null && superClass != Object.class) {
            this.fill(bookmark, superClass, item);
        }

        // Only fields declared on this exact class are read here; inherited ones come from the
        // recursion above. A field that can't be read is skipped.
        for (Field field : itemDetailClass.getDeclaredFields()) {
            if (!field.isAnnotationPresent(BookmarkAttributeToBeSaved.class)) {
                // only fields with annotation 'BookmarkAttributeToBeSaved' are interesting for us
                continue;
            }

            BookmarkAttributeToBeSaved annot = field.getAnnotation(BookmarkAttributeToBeSaved.class);

            try {
                switch (annot.valueType()) {
                case TITLE:
                    bookmark.headline = (String) field.get(item);
                    break;
                case CLASS_TO_BE_PARSED:
                    if (field.get(item) != null) {
                        // Recurses with the value's runtime class, including that class's
                        // superclasses.
                        this.fill(bookmark, field.get(item).getClass(), field.get(item));
                    }
                    break;
                case CONTENT_ID:
                    bookmark.contentId = (String) field.get(item);
                    break;
                case LINK_URL:
                    bookmark.linkUrl = (String) field.get(item);
                    break;
                case TEASER:
                    bookmark.kicker = (String) field.get(item);
                    break;
                case TEASER_IMAGE:
                    // The list elements are assumed to be MeasurableInterface; the cast is
                    // unchecked.
                    if (field.get(item) != null && field.get(item) instanceof List<?>) {
                        List<? extends MeasurableInterface> measurables = (List<? extends MeasurableInterface>) field.get(item);
                        final String imageUrl = getTeaserImageUrl(measurables);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // get a good-looking teaser image
                            bookmark.setTeaserImageUrl(imageUrl);
                            // The teaser image URL is also queued as an offline image, so it is
                            // downloaded again at full size when offline reading applies.
                            bookmark.offlineImages.put(imageUrl, null);
                        }
                    }
                    break;
                case IMAGE:
                    if (field.get(item) != null && field.get(item) instanceof List<?>) {
                        List<? extends MeasurableInterface> measurables = (List<? extends MeasurableInterface>) field.get(item);
                        // Picks the image closest to the full display size and expects it to be a
                        // GujImage.
                        GujImage image = (GujImage) ImageUtil.getMostFittingImage(measurables, AppContext.getDisplayWidth(),
                                AppContext.getDisplayHeight());
                        if (image != null && image.src != null) {
                            // get the image best fitting the display and save it as offline image
                            bookmark.offlineImages.put(image.src, null);
                        }
                    }
                    break;
                case RELATED:
                    if (field.get(item) != null && field.get(item) instanceof List<?>) {
                        // get and save as offline image all relevant related articles' image
                        List<? extends GujSectionEntry> relatedArticles = (List<? extends GujSectionEntry>) field.get(item);
                        for (GujSectionEntry relatedArticle : relatedArticles) {
                            if (relatedArticle.images != null) {
                                final String imageUrl = getTeaserImageUrl(relatedArticle.images);
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    bookmark.offlineImages.put(imageUrl, null);
                                }
                            }
                        }
                    }
                    break;
                case ARTICLE_TYPE:
                    if (field.get(item) != null) {
                        bookmark.articleType = (GujSectionEntry.ArticleType) field.get(item);
                    }
                    break;
                // The last case, so no break is needed.
                case EXTRAS:
                    if (bookmarkImporterExtrasInterface != null) {
                        bookmarkImporterExtrasInterface.importExtras(bookmark, field, item, annot.extras());
                    }
                }
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Used to go through the data for offline reading instead of teaser data.
     * See {@link #fill(BookmarkModel, Class, Object)} for further details.
     * @param itemDetailClass The item detail class to be mapped to
     * @param item The class instance to get values out of
     */
    private void fillForOfflineReading(BookmarkModel bookmark, Class<?> itemDetailClass, Object item) {
        // Unlike fill, this does not walk superclasses. Each list element goes through fill, so
        // its BookmarkAttributeToBeSaved fields also overwrite headline, kicker and the other
        // values already set, and can add offline images.
        for (Field field : itemDetailClass.getDeclaredFields()) {
            if (!field.isAnnotationPresent(BookmarkAttributeToBeSavedForOfflineReading.class)) {
                // only fields with annotation 'BookmarkAttributeToBeSavedForOfflineReading' are interesting for us
                continue;
            }
            BookmarkAttributeToBeSavedForOfflineReading annot = field.getAnnotation(BookmarkAttributeToBeSavedForOfflineReading.class);

            try {
                switch (annot.valueType()) {
                case CLASS_TO_BE_PARSED:
                    if (field.get(item) != null && field.get(item) instanceof List<?>) {
                        for (Object o : (List<?>) field.get(item)) {
                            this.fill(bookmark, o.getClass(), o);
                        }
                    }
                }
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Gets the url of the most fitting teaser image for half the display width.
     * @param measurables The list of measurables to choose from
     * @return The url of the most fitting image in the given list, or null if there is none.
     */
    public static String getTeaserImageUrl(List<?extends MeasurableInterface> measurables) {
        // A box of half the display width in a 3:2 ratio. Example: width 1080 gives 540 x 360;
        // width 1081 also gives 540 through integer division.
        int width = AppContext.getDisplayWidth()/2;
        int height = (width * 2) / 3;
        MeasurableInterface image = (MeasurableInterface) ImageUtil.getMostFittingImage(measurables, width, height);
        return image == null ? null : image.getSrc();
    }

    public static ExecutorService getBookmarkExecutor() {
        return bookmarkExecutor;
    }
}
