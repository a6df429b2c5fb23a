package de.qualatra.android.generic.bookmarks.tables;

import android.content.ContentValues;
import android.net.Uri;

import de.qualatra.android.generic.bookmarks.BookmarkTeaserInterface;
import de.qualatra.android.generic.context.AppContext;

public class BookmarksTable {

    public final static String CN_LOCAL_ID = "bookmark_local_id"; // long
    public final static String CN_REMOTE_ID = "bookmark_remote_id"; // string
    public final static String CN_TITLE = "bookmark_title"; // string
    public final static String CN_TEASER = "bookmark_teaser"; // string
    public final static String CN_IMAGE = "bookmark_image"; // byte[]
    public final static String CN_IMAGE_URL = "bookmark_image_url"; // string
    public final static String CN_CREATED_AT = "bookmark_created_at"; // long
    public final static String CN_SYNCED_AT = "bookmark_synced_at"; // long
    public final static String CN_ARTICLE_TYPE = "bookmark_article_type"; // string
    public final static String CN_DATA = "bookmark_data"; // byte[] (content)

    public final static String TABLE_NAME = "bookmarks";

    public final static Uri CONTENT_URI = Uri.parse("content://"
            + AppContext.modConfig().getDbAuthority());
    public final static Uri CONTENT_URI_DEFAULT = Uri.withAppendedPath(
            CONTENT_URI, TABLE_NAME);

    /**
     * CN_DATA is in neither projection, so the content blob is only read when a query names it
     * explicitly.
     */
    public final static String[] SELECT_ALL_PROJECTION = {

    CN_LOCAL_ID,

    CN_REMOTE_ID,

    CN_ARTICLE_TYPE,

    CN_TITLE,

    CN_TEASER,

    CN_IMAGE,

    CN_IMAGE_URL,

    CN_CREATED_AT,

    CN_SYNCED_AT

    };

    /**
     * This is the same list without CN_IMAGE, which keeps image blobs out of cursors that do not
     * need them. The column order still matches SELECT_ALL_PROJECTION minus that one entry.
     */
    public final static String[] SELECT_ALL_EXCEPT_BITMAP_PROJECTION = {

    CN_LOCAL_ID,

    CN_REMOTE_ID,

    CN_ARTICLE_TYPE,

    CN_TITLE,

    CN_TEASER,

    CN_IMAGE_URL,

    CN_CREATED_AT,

    CN_SYNCED_AT

    };

    /**
     * Method to create ContentValues for inserting into the DB
     * 
     * @param ti
     *            the teaser item to combine the values from
     * @return ContentValues
     */
    protected static ContentValues insertRow(final BookmarkTeaserInterface ti) {
        // CN_LOCAL_ID and CN_SYNCED_AT are not set here.
        final ContentValues initialValues = new ContentValues();
        initialValues.put(CN_REMOTE_ID, ti.getRemoteId());
        initialValues.put(CN_TITLE, ti.getHeadline());
        initialValues.put(CN_TEASER, ti.getTeaser());
        initialValues.put(CN_IMAGE_URL, ti.getImageUrl());
        // The article type is stored by name(), so renaming a constant breaks stored rows. A null
        // type throws NullPointerException.
        initialValues.put(CN_ARTICLE_TYPE, ti.getArticleType().name());
        initialValues.put(CN_CREATED_AT, System.currentTimeMillis());

        return initialValues;
    }

    /**
     * Method to create ContentValues for inserting into the DB
     * 
     * @param ti
     *            the teaser item
     * @param imgData
     *            the image data
     * @return ContentValues
     */
    public static ContentValues insertRow(final BookmarkTeaserInterface ti,
            final byte[] imgData) {
        // The image is added on top of the base row. This public overload is the only outside
        // entry point for inserts.
        final ContentValues initialValues = insertRow(ti);
        initialValues.put(CN_IMAGE, imgData);
        return initialValues;
    }

    /**
     * Method to get ContentValues for updating image in the DB
     * 
     * @param imgData
     *            the image data
     * @param imgUrl
     *            image url
     * @return ContentValues
     */
    public static ContentValues updateImage(final byte[] imgData,
            final String imgUrl) {
        final ContentValues update = new ContentValues();
        // Both columns are always written together. A null argument sets that column to NULL
        // instead of leaving it unchanged.
        update.put(CN_IMAGE, imgData);
        update.put(CN_IMAGE_URL, imgUrl);
        return update;

    }

    /**
     * Method to get ContentValues for updating data in the DB
     * 
     * @param data
     *            the data to be saved
     * @return ContentValues
     */
    public static ContentValues updateData(final byte[] data) {
        final ContentValues update = new ContentValues();
        update.put(CN_DATA, data);
        return update;

    }

}
