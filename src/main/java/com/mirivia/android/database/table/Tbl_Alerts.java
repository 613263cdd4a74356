/*
 * Declares the alerts table: its name, five column names and create statement, plus static create
 * and drop-then-recreate helpers shaped like SQLiteOpenHelper's callbacks.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Alerts {

	public static final String TABLE_NAME = "alerts";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MSG = "msg";
	public static final String COLUMN_ALERT_DATE = "alert_date";
	public static final String COLUMN_LINK = "link";

	/**
	 * alert_date is plain text, so ordering by it compares strings, not times, and _id carries no
	 * key constraint, so ids may repeat.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_TITLE + " text, "
			+ COLUMN_MSG + " text, "
			+ COLUMN_ALERT_DATE + " text, "
			+ COLUMN_LINK + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
