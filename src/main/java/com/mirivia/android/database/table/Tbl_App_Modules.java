/*
 * Declares a one-column table of text ids with static create and drop-then-recreate helpers shaped
 * like SQLiteOpenHelper's callbacks.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * One row per module id the app is allowed to show.
 */
public class Tbl_App_Modules {

	public static final String TABLE_NAME = "app_modules";

	public static final String COLUMN_ID = "_id";

	/**
	 * Without a unique constraint the same module id can be inserted twice.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
