/*
 * Owns one DatabaseHelper per instance and keeps the database it opened; callers call open, then
 * getDatabase, then close.
 */
package com.mirivia.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database through DatabaseHelper. open must be called before getDatabase, and
 * close when done.
 */
public class DataSource {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public DataSource(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * The first open creates or upgrades the tables.
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public boolean isOpen() {
		// Before open the field is null, so this gives false; once close has run through dbHelper,
		// the stored database reports itself closed.
		return database != null && database.isOpen();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
}
