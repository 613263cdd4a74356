/*
 * Declares a link table of two integer columns, with static create and drop-then-recreate helpers
 * shaped like SQLiteOpenHelper's callbacks.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Links an article document (_id) to a related news document (related_id).
 */
public class Tbl_Article_News {

	public static final String TABLE_NAME = "article_news";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_RELATED_ID = "related_id";

	/**
	 * Neither column is a key or references another table, so the same pair can be stored twice
	 * and nothing here checks that either id exists.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_RELATED_ID + " integer);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
