/*
 * Holds a bookmark both while it is saved and after it is read back. The importer fills the teaser
 * fields, a main teaser bitmap and a map of offline image URLs, and the static cursor readers
 * rebuild those fields from query rows. fromCursor builds the base object from one row.
 * fromCursorForOfflineReading then adds the stored JSON and one image per call, and addExtras adds
 * one extras pair per call. The column readers return null or zero when a column is missing from
 * the cursor, so a partial projection still yields a model.
 */
package de.qualatra.android.generic.bookmarks;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The bookmark model which is used by the {@link BookmarkDao}. It extends the teaser data of {@link GujSectionEntry}
 * and implements {@link BookmarkTeaserInterface}.<br>
 * The additional attributes {@link #offlineImages} and {@link #mainTeaserImage} are used to save a map of URLs of offline images and the image
 * of the bookmark's teaser respectively.
 */
public class BookmarkModel extends GujSectionEntry implements BookmarkTeaserInterface {

    public byte[]               json;
    public Bitmap               mainTeaserImage;

    /**
     * Keys are image URLs. While saving, the importer puts them in with null values as the list of
     * images still to download; when reading back, fromCursorForOfflineReading pairs a URL with
     * its decoded bitmap.
     */
    public Map<String, Bitmap>  offlineImages   = new HashMap<String, Bitmap>();

    public long                 createdAt;        // moment of creation
    public long                 localId;          // local database id of the bookmark


    public BookmarkModel() {}

    public static BookmarkModel fromCursor(Cursor cursor) {
        // Created through the factory so that the configured subclass is returned; the remote id
        // column feeds both linkUrl and contentId.
        BookmarkModel result = AppContext.factory().createBookmarkModel();

        result.linkUrl = result.contentId = getStringValue(cursor, "bookmark_remote_id");
        result.kicker = getStringValue(cursor, "bookmark_teaser");
        result.headline = getStringValue(cursor, "bookmark_title");
        result.localId = getLongValue(cursor, "bookmark_local_id");

        String articleType = getStringValue(cursor, "bookmark_article_type");
        if (articleType != null) {
            // valueOf throws IllegalArgumentException if the stored name matches no ArticleType
            // constant; a null column leaves the field at its default.
            result.articleType = ArticleType.valueOf(articleType);
        }

        result.createdAt = getLongValue(cursor, "bookmark_created_at");

        result.mainTeaserImage = createBitmap(getBlobValue(cursor, "bookmark_image"));
        result.teaserImageUrl = getStringValue(cursor, "bookmark_image_url");
        result.images = new ArrayList<GujImage>();
        GujImage teaserImage = new GujImage();
        teaserImage.src = result.teaserImageUrl;
        // The images list always holds exactly one GujImage wrapping the stored teaser URL, even
        // when that URL is null.
        result.images.add(teaserImage);
        return result;
    }

    private static Bitmap createBitmap(byte[] blobValue) {
        if (blobValue != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, so a 400x300 image takes 240,000
            // bytes instead of 480,000, but it drops the alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeByteArray(blobValue, 0, blobValue.length, options);
        }
        return null;
    }

    /**
     * Fills in values only needed when saving for offline reading
     * @param cursor The cursor including all the data
     */
    public void fromCursorForOfflineReading(Cursor cursor) {
        this.json = getBlobValue(cursor, "bookmark_data");
        this.offlineImages.put(getStringValue(cursor, "bookmark_image_url"),
                createBitmap(getBlobValue(cursor, "bookmark_image_image")));
    }

    public void addExtras(Cursor cursor) {
        // Created lazily, so a model with no extras rows keeps a null map; a repeated type
        // overwrites the earlier value.
        if (this.bookmarkExtras == null) {
            this.bookmarkExtras = new HashMap<BookmarkAttributeToBeSaved.Extras, String>();
        }

        String key = getStringValue(cursor, "bookmark_extras_type");
        String value = getStringValue(cursor, "bookmark_extras_data");
        if (key != null && value != null) {
            // valueOf throws IllegalArgumentException when the stored type name matches no Extras
            // constant.
            this.bookmarkExtras.put(BookmarkAttributeToBeSaved.Extras.valueOf(key), value);
        }
    }

    public static String getStringValue(Cursor cursor, String columnName) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 when the column is not in the projection; that case and an
        // IllegalStateException while reading both end in null.
        if (columnIndex != -1) {
            try {
                return cursor.getString(columnIndex);
            } catch (IllegalStateException e) {
                Log.error(e);
            }
        }
        return null;
    }

    public static long getLongValue(Cursor cursor, String columnName) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            try {
                return cursor.getLong(columnIndex);
            } catch (IllegalStateException e) {
                Log.error(e);
            }
        }
        // A missing column and a stored zero both come back as 0, so callers cannot tell them
        // apart.
        return 0;
    }

    public static byte[] getBlobValue(Cursor cursor, String columnName) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex != -1) {
            try {
                return cursor.getBlob(columnIndex);
            } catch (IllegalStateException e) {
                Log.error(e);
            }
        }
        return null;
    }

}
