package de.qualatra.android.generic.bookmarks.tables;

import android.content.ContentValues;
import android.net.Uri;

import de.qualatra.android.generic.context.AppContext;

public class BookmarksImageTable {

    public final static String CN_BOOKMARK_ID = "bookmark_image_bookmark_id"; // long
    public final static String CN_IMAGE = "bookmark_image_image"; // byte[]
    public final static String CN_URL = "bookmark_image_url"; // string
    public final static String CN_LOCAL_ID = "bookmark_image_local_id"; // long
    public final static String CN_CREATED_AT = "bookmark_image_created_at"; // long

    public final static String TABLE_NAME = "bookmarks_images";

    /**
     * This is evaluated when the class loads, so AppContext.modConfig() must already be set up.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://"
            + AppContext.modConfig().getDbAuthority());
    public final static Uri CONTENT_URI_DEFAULT = Uri.withAppendedPath(
            CONTENT_URI, TABLE_NAME);

    /**
     * Readers that index the cursor by position depend on this column order.
     */
    public final static String[] SELECT_ALL_PROJECTION = {

    CN_LOCAL_ID,

    CN_BOOKMARK_ID,

    CN_URL,

    CN_IMAGE,

    CN_CREATED_AT

    };

    /**
     * Method to create ContentValues for inserting into the DB
     * 
     * @param bookmarkId
     *            id of the bookmark
     * @param image
     *            the image to be saved
     * @param imageUrl
     *            the url of the image
     * @return ContentValues
     */
    public static ContentValues insertRow(final long bookmarkId,
            final byte[] image, final String imageUrl) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(CN_BOOKMARK_ID, bookmarkId);
        initialValues.put(CN_IMAGE, image);
        initialValues.put(CN_URL, imageUrl);
        // The timestamp is the time the values are built, in milliseconds, not when the insert
        // runs.
        initialValues.put(CN_CREATED_AT, System.currentTimeMillis());
        return initialValues;
    }

}
