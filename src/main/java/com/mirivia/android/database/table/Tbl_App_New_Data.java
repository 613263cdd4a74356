/*
 * Declares the app_new_data table and its three text columns, with static create and
 * drop-then-recreate helpers shaped like SQLiteOpenHelper's callbacks.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * One row per new or updated document and category of a module; messages use the category ALL.
 */
public class Tbl_App_New_Data {

	public static final String TABLE_NAME = "app_new_data";

	public static final String COLUMN_MODULE = "module";
	public static final String COLUMN_CAT = "cat";
	public static final String COLUMN_DOC_ID = "doc_id";

	/**
	 * Unlike the other tables here it has no _id column, and no constraint stops a module,
	 * category and document triple from repeating.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_MODULE + " text, "
			+ COLUMN_CAT + " text, "
			+ COLUMN_DOC_ID + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
