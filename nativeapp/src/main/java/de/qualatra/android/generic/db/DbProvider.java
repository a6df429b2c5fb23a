/*
 * Exposes the bookmark database as a content provider. onCreate builds the URI matcher for the
 * configured authority, creates the DatabaseHelper and registers it in AppContext, and each query,
 * insert, update and delete then maps the URI's code to a table. Inserts accept all three bookmark
 * tables, while query, update and delete only serve bookmarks and rely on foreign-key cascades for
 * images and extras. Successful writes notify observers, and applyBatch runs a batch inside one
 * transaction.
 */
package de.qualatra.android.generic.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import de.qualatra.android.generic.bookmarks.tables.BookmarksExtrasTable;
import de.qualatra.android.generic.bookmarks.tables.BookmarksImageTable;
import de.qualatra.android.generic.bookmarks.tables.BookmarksTable;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;

public class DbProvider extends ContentProvider {

	protected DatabaseHelper databaseHelper;
	protected UriMatcher mUriMatcher;
	/**
	 * Codes mUriMatcher returns for the three table paths; any other path gives NO_MATCH (-1) and
	 * falls to a default case.
	 */
	public static final int CODE_BOOKMARK = 1;
	public static final int CODE_BOOKMARK_IMAGE = 2;
	public static final int CODE_BOOKMARK_EXTRAS = 3;
	
	/**
	 * Must run before any other call here, since every operation matches against mUriMatcher;
	 * onCreate calls it first.
	 */
	public void init() {
		String authority = AppContext.modConfig().getDbAuthority();
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(authority, "bookmarks", CODE_BOOKMARK);
		mUriMatcher.addURI(authority, "bookmarks_images", CODE_BOOKMARK_IMAGE);
		mUriMatcher.addURI(authority, "bookmarks_extras", CODE_BOOKMARK_EXTRAS);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int rowsRemoved = 0;

		switch (mUriMatcher.match(uri)) {
		case CODE_BOOKMARK:
			rowsRemoved = db.delete("bookmarks", selection, selectionArgs);
			Log.debug("removed rows from bookmarks table: " + rowsRemoved);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Runs even when no row matched, so observers of this URI hear of every bookmarks delete.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsRemoved;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Uri contentUriDefault;
		Uri newUri;
		long rowId;
		String destTableName;

		switch (mUriMatcher.match(uri)) {
			case CODE_BOOKMARK:
				destTableName = "bookmarks";
				contentUriDefault = BookmarksTable.CONTENT_URI_DEFAULT;
				break;
			case CODE_BOOKMARK_IMAGE: {
				destTableName = "bookmarks_images";
				contentUriDefault = BookmarksImageTable.CONTENT_URI_DEFAULT;
				break;
			}
			case CODE_BOOKMARK_EXTRAS: {
				destTableName = "bookmarks_extras";
				contentUriDefault = BookmarksExtrasTable.CONTENT_URI_DEFAULT;
				break;
			}
			default:
				throw new SQLException("Failed to insert row, uri not supported " + uri);
		}
		try {
			rowId = db.insertOrThrow(destTableName, null, values);
		} catch (SQLiteConstraintException e) {
			Log.error("Cannot add new row", e);
			throw e;
		}
		// The new row's URI is the table's default content URI with the id appended, so id 42
		// becomes that URI plus /42; only this URI, not the one passed in, is notified.
		if (rowId > 0) {
			newUri = ContentUris.withAppendedId(contentUriDefault, rowId);
			getContext().getContentResolver().notifyChange(newUri, null);
			return newUri;
		}
		throw new SQLException("Failed to insert row into, rowId invalid.");
	}

	@Override
	public boolean onCreate() {
		init();
		databaseHelper = new DatabaseHelper(getContext());
		AppContext.setDatabaseHelper(databaseHelper);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		final SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		// Every failure, including an unknown URI, is caught and logged, so callers get null
		// instead of an exception, unlike delete and update.
		try {
			switch (mUriMatcher.match(uri)) {
				case CODE_BOOKMARK:
					queryBuilder.setTables("bookmarks");
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// Ties the cursor to the requested URI so it reports changes when a later write
			// notifies that URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			Log.error(e);
		}
		return cursor;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentProviderResult[] result;
		// The base applyBatch runs each operation through this provider's own insert, update and
		// delete, which use the same database, so the batch commits together or, on any exception,
		// endTransaction rolls it all back.
		db.beginTransaction();
		try {
			result = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} catch (OperationApplicationException e) {
			// A failed operation surfaces as an unchecked exception, after finally has rolled the
			// transaction back.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int rowsModified = 0;
		// Only the bookmarks table can be updated; any other URI throws before any change is
		// notified.
		switch (mUriMatcher.match(uri)) {
		case CODE_BOOKMARK:
			rowsModified = db.update("bookmarks", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsModified;
	}
}
