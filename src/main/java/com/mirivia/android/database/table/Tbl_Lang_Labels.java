/*
 * Defines the labels table, text rows keyed by a text _id, and the statements that create it and
 * rebuild it on a schema upgrade.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Label texts by key (_id).
 */
public class Tbl_Lang_Labels {

	public static final String TABLE_NAME = "labels";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LABEL = "label";

	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " text, "
			+ COLUMN_LABEL + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Ignores both version numbers and drops the table before recreating it, so every stored label
	 * is gone after any upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
