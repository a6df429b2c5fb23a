package de.qualatra.android.generic.db;

import android.database.Cursor;

/**
 * Cursor Executor Class
 * 
 * Creates a cursor, hands it to doExecute and closes it afterwards.
 * 
 */

public abstract class CursorExecutor<T> {

	/**
	 * @return Cursor Creates/Executes a cursor.
	 */
	public abstract Cursor createCursor();
	
	/**
	 * @return Object (T)
	 * @param cursor the cursor created by createCursor
	 */
	public abstract T doExecute(Cursor cursor);
	
	/**
	 * This returns null when createCursor() yields no cursor. The cursor is closed even if
	 * doExecute() throws, so doExecute() must not keep it or return it.
	 */
	public T execute() {
		Cursor cursor = null;
		try {
			cursor = createCursor();
			if (cursor == null) {
				return null;
			}
			return doExecute(cursor);
		} finally { 
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
