package de.qualatra.android.generic.bookmarks.tables;

import android.content.ContentValues;
import android.net.Uri;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.context.AppContext;

public class BookmarksExtrasTable {

    public enum Type {
        TYPE1, TYPE2
    }

    public final static String CN_BOOKMARK_LOCAL_ID = "bookmark_extras_bookmark_local_id"; // long
    public final static String CN_TYPE = "bookmark_extras_type"; // string
    public final static String CN_DATA = "bookmark_extras_data"; // string

    public final static String TABLE_NAME = "bookmarks_extras";

    /**
     * This is built during class initialization, so AppContext.modConfig() must be ready before
     * this class is first touched.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://"
            + AppContext.modConfig().getDbAuthority());
    public final static Uri CONTENT_URI_DEFAULT = Uri.withAppendedPath(
            CONTENT_URI, TABLE_NAME);

    public final static String[] SELECT_ALL_PROJECTION = {

    CN_BOOKMARK_LOCAL_ID,

    CN_TYPE,

    CN_DATA,

    };

    /**
     * Method to create ContentValues for inserting into the DB
     * 
     * @param bookmarkLocalId
     *            local id of the bookmark
     * @param extra
     *            the type of the extra
     * @param data
     *            the extra data
     * @return ContentValues
     */
    public static ContentValues insertRow(final long bookmarkLocalId,
            final BookmarkAttributeToBeSaved.Extras extra, final String data) {
        final ContentValues initialValues = new ContentValues();
        initialValues.put(CN_BOOKMARK_LOCAL_ID, bookmarkLocalId);
        // The enum name is stored as text, so renaming a constant orphans existing rows. A null
        // extra throws NullPointerException here.
        initialValues.put(CN_TYPE, extra.name());
        initialValues.put(CN_DATA, data);
        return initialValues;
    }

}
