/*
 * Declares the filters table with its name, columns and create statement, plus static create and
 * drop-then-recreate helpers shaped like SQLiteOpenHelper's callbacks.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Filters the user can switch off; type S is a news feed category filter, F a content filter.
 */
public class Tbl_Filters {

	public static final String TABLE_NAME = "filters";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_ENABLED = "enabled";

	/**
	 * enabled defaults to 1, so a filter inserted without that column starts switched on; _id is
	 * text, unlike most tables here, and may repeat.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " text, "
			+ COLUMN_TITLE + " text, "
			+ COLUMN_TYPE + " text, "
			+ COLUMN_ENABLED + " integer default 1);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Both version numbers are ignored, so any switched-off state stored in enabled is lost on
	 * upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
