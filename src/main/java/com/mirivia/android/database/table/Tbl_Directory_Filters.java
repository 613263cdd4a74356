package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * One row per document and filter; _id is the document id.
 */
public class Tbl_Directory_Filters {

	public static final String TABLE_NAME = "dir_filters";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_FILTER = "filter";

	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_FILTER + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
