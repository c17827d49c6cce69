package kr.co.veldera;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// SQLite memory of the site login (table login) and of the push registration (table uid)
public class DBAdapter {
	private static final String DB_NAME = "wowplan.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which as written leaves the existing
	 * tables as they are.
	 */
	private static final int DB_VERSION = 1;

	private final DatabaseHelper helper;

	public DBAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate runs only when the database file does not exist yet, so changing these
			// statements does not alter tables already on a device.
			db.execSQL(" create table login ( _id integer primary key autoincrement, username text, password text, seq text ) ");
			db.execSQL(" create table uid ( _id integer primary key autoincrement, registration text ) ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter open() {
		// Opens the database and creates the file and tables on the first call. It returns this so
		// it can be chained after the constructor.
		helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	// the database is opened on first use when open() was not called
	public Cursor excuteQuery(String sql) {
		// The caller must close the returned Cursor.
		return helper.getWritableDatabase().rawQuery(sql, null);
	}

	public void excuteSQL(String sql) {
		helper.getWritableDatabase().execSQL(sql);
	}
}
