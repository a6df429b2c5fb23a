/*
 * Reads and writes bookmarks through the app's content resolver, except for two joined queries
 * that go straight through the database helper's readable database. Every method is static and
 * they share no state. Each query is wrapped in a CursorExecutor: createCursor builds the cursor
 * and doExecute turns it into the result. A bookmark's row lives in the bookmarks table, keyed by
 * bookmark_local_id. Extras and images sit in separate tables that point back to that id, so
 * insert must create the bookmark row before its extras can be written.
 */
package de.qualatra.android.generic.bookmarks;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved.Extras;
import de.qualatra.android.generic.bookmarks.tables.BookmarksExtrasTable;
import de.qualatra.android.generic.bookmarks.tables.BookmarksImageTable;
import de.qualatra.android.generic.bookmarks.tables.BookmarksTable;
import de.qualatra.android.generic.db.CursorExecutor;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.tracking.GA;
import de.velbefen.android.generic.util.Memory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import static de.qualatra.android.generic.context.AppContext.context;
import static de.qualatra.android.generic.context.AppContext.factory;
import static de.qualatra.android.generic.context.AppContext.ga;
import static de.qualatra.android.generic.context.AppContext.getDatabaseHelper;
import static de.qualatra.android.generic.context.AppContext.imageCache;

public class BookmarkDao {

    /**
     * Returns the local id of the bookmark with the given remote id, or 0 when none exists.
     * Callers test the result with > 0, so 0 doubles as "not bookmarked".
     */
    public static Long findBookmarkLocalId(final String remoteId) {
        return new CursorExecutor<Long>() {
            @Override
            public Cursor createCursor() {
                return context().getContentResolver().query(BookmarksTable.CONTENT_URI_DEFAULT,
                        new String[]{
                                "bookmark_local_id"
                        },
                        "bookmark_remote_id = ?", new String[]{remoteId},
                        null);
            }

            @Override
            public Long doExecute(Cursor cursor) {
                // Only the first matching row is read, so if several rows share the remote id, the
                // rest are ignored.
                if (cursor.moveToNext()) {
                    return cursor.getLong(cursor.getColumnIndex("bookmark_local_id"));
                }
                return 0L;
            }
        }.execute();
    }

    public static void deleteByLocalId(final long localId) {
        delete("bookmark_local_id = ? ", localId + "");
    }

    public static void deleteAll() {
        delete("");
    }

    /**
     * Each whereArgs entry binds to one ? in whereClause, in order, against the bookmarks table
     * URI.
     */
    public static void delete(final String whereClause, final String... whereArgs) {
        context().getContentResolver().delete(
                BookmarksTable.CONTENT_URI_DEFAULT, whereClause,
                whereArgs);
    }

    /**
     * Stores a new bookmark and its extras and returns the new local id. The image bytes go into
     * the bookmarks row through the database helper's row builder.
     */
    public static Long insert(final BookmarkTeaserInterface bookmarkTeaser, final byte[] image,
                              final GA.BookmarkSource source) {

        // The tracking event is sent before anything is written, so it is already recorded if a
        // later step throws. The recipe flag is true only for ArticleType.RECIPE.
        ga().readingListAddArticle(bookmarkTeaser.getTrackableName(), source,
                bookmarkTeaser.getArticleType() == GujSectionEntry.ArticleType.RECIPE);

        final ContentValues values = getDatabaseHelper().insertBookmarkTableRow(bookmarkTeaser,
                image);

        final Uri insertedUri = context().getContentResolver().insert(
                BookmarksTable.CONTENT_URI_DEFAULT, values);

        // The new local id is read from the last path segment of the URI the provider returns.
        // Every extras row is keyed by it, which is why extras are written only after the main
        // row.
        final Long insertId = ContentUris.parseId(insertedUri);
        final Map<Extras, String> extraValues = bookmarkTeaser.getBookmarkExtras();
        // A null extras map means no extras rows. Otherwise there is one insert per map entry, for
        // example two entries give two inserts with the same insertId.
        if (extraValues != null) {
            for (final Entry<Extras, String> entry : extraValues.entrySet()) {
                context().getContentResolver().insert(
                        BookmarksExtrasTable.CONTENT_URI_DEFAULT,
                        BookmarksExtrasTable.insertRow(insertId, entry.getKey(), entry.getValue()));
            }
        }

        return insertId;
    }

    /**
     * Replaces the stored image and image URL of the row whose local id is id; the id is bound as
     * a string.
     */
    public static void updateImage(final long id, final byte[] image, final String imageUrl) {
        context().getContentResolver().update(BookmarksTable.CONTENT_URI_DEFAULT,
                BookmarksTable.updateImage(image, imageUrl),
                "bookmark_local_id = ? ", new String[]{id + ""});
    }

    /**
     * Replaces the stored article data of the row whose local id is id.
     */
    public static void updateData(final long id, final byte[] data) {
        context().getContentResolver().update(BookmarksTable.CONTENT_URI_DEFAULT,
                BookmarksTable.updateData(data), "bookmark_local_id = ? ",
                new String[]{id + ""});
    }

    /**
     * Copies images from the image cache into the images table for bookmark id. A URL whose bytes
     * come back null from the cache is skipped without error, so fewer rows than URLs may be
     * written.
     */
    public static void saveImages(final long id, final List<String> imageUrls) {
        for (final String imageUrl : imageUrls) {
            final byte[] bytes = imageCache().findRawImageInCache(imageUrl, true);
            if (bytes != null) {
                saveImage(id, bytes, imageUrl);
            }
        }

    }

    /**
     * Inserts one image row tying the bytes and URL to bookmark id. SQLiteConstraintException is
     * named in the signature, though it is unchecked.
     */
    public static void saveImage(final long id, final byte[] bytes, final String imageUrl) throws SQLiteConstraintException {
        ContentValues values = BookmarksImageTable.insertRow(id, bytes, imageUrl);
        context().getContentResolver().insert(BookmarksImageTable.CONTENT_URI_DEFAULT, values);
    }

    public static List<BookmarkModel> findAll() {
        return findAllForList("");
    }

    /**
     * Loads bookmarks for list display, highest local id first, using the column set the database
     * helper supplies. The selection and selectionArgs pass straight to the resolver query, and an
     * empty list comes back when no row matches.
     */
    public static List<BookmarkModel> findAllForList(final String selection,
                                                     final String... selectionArgs) {

        return new CursorExecutor<List<BookmarkModel>>() {
            @Override
            public Cursor createCursor() {
                Memory.log("BookmarkDao - findAllForList() - createCursor");
                return context().getContentResolver().query(
                        BookmarksTable.CONTENT_URI_DEFAULT,
                        getDatabaseHelper().getSelectAllExceptBitmapProjection(), selection,
                        selectionArgs, "bookmark_local_id DESC");
            }

            @Override
            public List<BookmarkModel> doExecute(Cursor cursor) {
                final List<BookmarkModel> result = new ArrayList<>();
                // Each row becomes its own model; no merging happens here, unlike in
                // findAllForListWithExtras.
                while (cursor.moveToNext()) {
                    result.add(getDatabaseHelper().getBookmarkFromCursor(cursor));
                }
                Memory.log("BookmarkDao - findAllForList() - list ready");
                return result;
            }
        }.execute();
    }

    /**
     * Reads just the image and image URL columns of one bookmark and builds the model from them.
     * Returns null when the local id has no row.
     */
    public static BookmarkModel findImage(final long localId) {
        return new CursorExecutor<BookmarkModel>() {
            @Override
            public Cursor createCursor() {
                return context().getContentResolver().query(
                        BookmarksTable.CONTENT_URI_DEFAULT,
                        new String[]{
                                "bookmark_image",
                                "bookmark_image_url"
                        },
                        "bookmark_local_id = ?",
                        new String[]{localId + ""}, null);
            }

            @Override
            public BookmarkModel doExecute(Cursor cursor) {
                if (cursor.moveToNext()) {
                    return getDatabaseHelper().getBookmarkFromCursor(cursor);
                }
                return null;
            }
        }.execute();
    }

    public static String findLatestRemoteId() {
        return new CursorExecutor<String>() {
            @Override
            public Cursor createCursor() {
                // The sort string carries LIMIT 0,1 after DESC, so at most one row comes back: the
                // one with the highest local id. An empty table gives null.
                return context().getContentResolver().query(
                        BookmarksTable.CONTENT_URI_DEFAULT,
                        new String[]{"bookmark_remote_id"},
                        "",
                        new String[0],
                        "bookmark_local_id DESC LIMIT 0,1");
            }

            @Override
            public String doExecute(Cursor cursor) {
                if (cursor.moveToNext()) {
                    return BookmarkModel.getStringValue(cursor, "bookmark_remote_id");
                }
                return null;

            }
        }.execute();
    }

    /**
     * Loads one bookmark's data together with its stored images for offline reading. The left
     * outer join yields one row per image, or a single row with null image columns when the
     * bookmark has none.
     */
    public static BookmarkModel findForArticleDetail(final long localId) {
        return new CursorExecutor<BookmarkModel>() {
            @Override
            public Cursor createCursor() {
                return getDatabaseHelper().getReadableDatabase().rawQuery(
                        "SELECT bookmark_data, bookmarks_images.bookmark_image_url, bookmark_image_image"
                                + " FROM bookmarks"
                                + " LEFT OUTER JOIN bookmarks_images"
                                + " ON bookmarks.bookmark_local_id"
                                + " = bookmarks_images.bookmark_image_bookmark_id"
                                + " WHERE bookmark_local_id = ?",
                        new String[]{localId + ""}
                );
            }

            @Override
            public BookmarkModel doExecute(Cursor cursor) {
                final BookmarkModel bookMark = factory().createBookmarkModel();
                // Every joined row is passed to fromCursorForOfflineReading on the same model. For
                // example, a bookmark with three images gives three rows, all read into that one
                // instance.
                while (cursor.moveToNext()) {
                    bookMark.fromCursorForOfflineReading(cursor);
                }

                // A model is returned even when no row matched; it is then just the factory-made
                // instance with nothing read into it.
                return bookMark;
            }
        }.execute();
    }

    /**
     * Loads bookmarks together with their extras, one model per bookmark, ordered by local id
     * descending.
     */
    public static List<BookmarkModel> findAllForListWithExtras(final String selection, final String... selectionArgs) {
        return new CursorExecutor<List<BookmarkModel>>() {
            @Override
            public Cursor createCursor() {
                // The selection is pasted verbatim after WHERE, so it must be a non-empty SQL
                // condition. Values belong in selectionArgs through ? placeholders.
                return getDatabaseHelper().getReadableDatabase().rawQuery(
                        "SELECT bookmark_local_id, bookmark_article_type, bookmark_created_at, bookmark_image, bookmark_image_url, bookmark_remote_id, bookmark_synced_at, bookmark_teaser, bookmark_title, bookmark_extras_type, bookmark_extras_data"
                                + " FROM bookmarks"
                                + " LEFT OUTER JOIN bookmarks_extras"
                                + " ON bookmarks.bookmark_local_id"
                                + " = bookmarks_extras.bookmark_extras_bookmark_local_id"
                                + " WHERE " + selection
                                + " ORDER BY bookmarks.bookmark_local_id DESC", selectionArgs
                );
            }

            @Override
            public List<BookmarkModel> doExecute(Cursor cursor) {
                // The LinkedHashMap keeps the query's descending order while letting rows of the
                // same bookmark merge.
                final Map<Object, BookmarkModel> result = new LinkedHashMap<>();
                while (cursor.moveToNext()) {
                    BookmarkModel bookMark = getDatabaseHelper().getBookmarkFromCursor(cursor);
                    // The join repeats a bookmark once per extra. For local id 7 with two extras,
                    // the first row creates and stores the model, the second finds key 7 and
                    // reuses it, and both rows call addExtras on that one model.
                    if (result.containsKey(bookMark.localId)) {
                        bookMark = result.get(bookMark.localId);
                    } else {
                        result.put(bookMark.localId, bookMark);
                    }
                    bookMark.addExtras(cursor);

                }
                // After all rows are merged, each model is handed to the registered extras
                // exporter, if one is set. With none set, the models are returned as read.
                for (final Entry<Object, BookmarkModel> entry : result.entrySet()) {
                    final BookmarkImporterExtrasInterface extraInterface = BookmarkImporter.getBookmarkImporterExtrasInterface();
                    if (extraInterface != null) {
                        extraInterface.exportExtras(entry.getValue());
                    }
                }
                return new ArrayList<>(result.values());
            }
        }.execute();

    }

}
