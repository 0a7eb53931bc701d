/*
 * Opens the app's SQLite database under a fixed file name and schema version, and passes creation
 * and upgrades to DBTable.
 */
package com.evvanex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and hands table creation and upgrades to DBTable.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "evvanex.db";
	/**
	 * Raising it makes SQLiteOpenHelper call onUpgrade with the old and new versions when the
	 * database is next opened.
	 */
	private static final int DATABASE_VERSION = 6;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DBTable.onUpgrade(db, oldVersion, newVersion);
	}
}
