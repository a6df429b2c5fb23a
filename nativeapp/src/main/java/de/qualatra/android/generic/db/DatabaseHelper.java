/*
 * Opens the app's SQLite store and creates its bookmark schema: a bookmarks table, a unique index
 * on the remote id, and image and extras tables whose rows point to a bookmark and are removed
 * with it. Foreign keys are switched on for each connection so those cascades take effect. The
 * other methods hand row building, projections and cursor parsing to BookmarksTable and
 * BookmarkModel, where subclasses can replace them.
 */
package de.qualatra.android.generic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.qualatra.android.generic.bookmarks.BookmarkModel;
import de.qualatra.android.generic.bookmarks.BookmarkTeaserInterface;
import de.qualatra.android.generic.bookmarks.tables.BookmarksTable;
import de.qualatra.android.generic.context.AppContext;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Reads the database name and version from AppContext.modConfig(), so the mod config must be
	 * set up before this helper is constructed.
	 */
	protected DatabaseHelper(Context context) {
		super(context, AppContext.modConfig().getDbName(), null, AppContext.modConfig().getDbVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getCreateBookmarksTableCommand());
		// Rejects a second bookmark with the same bookmark_remote_id, though SQLite still allows
		// several rows whose remote id is NULL.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS remote_id_index ON bookmarks (bookmark_remote_id)");
		db.execSQL("CREATE TABLE bookmarks_images (bookmark_image_local_id INTEGER PRIMARY KEY, bookmark_image_url TEXT, bookmark_image_image BLOB, bookmark_image_bookmark_id INTEGER, bookmark_image_created_at INTEGER, FOREIGN KEY (bookmark_image_bookmark_id) REFERENCES bookmarks(bookmark_local_id) ON DELETE CASCADE)");
		db.execSQL("CREATE TABLE bookmarks_extras (bookmark_extras_bookmark_local_id INTEGER, bookmark_extras_type TEXT, bookmark_extras_data TEXT, FOREIGN KEY (bookmark_extras_bookmark_local_id) REFERENCES bookmarks(bookmark_local_id) ON DELETE CASCADE)");

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ContentValues insertBookmarkTableRow(BookmarkTeaserInterface bookmarkTeaserInterface, byte[] imageData) {
		return BookmarksTable.insertRow(bookmarkTeaserInterface,imageData);
	}

	public String[] getSelectAllExceptBitmapProjection() {
		return BookmarksTable.SELECT_ALL_EXCEPT_BITMAP_PROJECTION;
	}

	/**
	 * Override this to return a personalized bookmark type
	 */
	public BookmarkModel getBookmarkFromCursor(Cursor cursor) {
		return BookmarkModel.fromCursor(cursor);
	}

	/**
	 * An empty override stops the base class from throwing when the stored version is higher than
	 * the configured one.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * An override must keep bookmark_local_id and bookmark_remote_id, since the index and both
	 * foreign keys reference them.
	 */
	protected String getCreateBookmarksTableCommand() {
		return "CREATE TABLE bookmarks ("
				+ "bookmark_local_id INTEGER PRIMARY KEY, "
				+ "bookmark_remote_id TEXT, "
				+ "bookmark_title TEXT, "
				+ "bookmark_teaser TEXT, "
				+ "bookmark_article_type TEXT, "
				+ "bookmark_data BLOB, "
				+ "bookmark_image_url TEXT, "
				+ "bookmark_created_at INTEGER, "
				+ "bookmark_synced_at INTEGER, "
				+ "bookmark_image BLOB )";
	}

}
