/*
 * Defines the social_feed table of configured feeds, with onCreate to build it and onUpgrade to
 * drop and rebuild it.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_SocialFeed {

	public static final String TABLE_NAME = "social_feed";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DEFAULT_URL = "default_url";
	public static final String COLUMN_FEED_TYPE = "feed_type";
	public static final String COLUMN_FEED_SUB_TYPE = "feed_sub_type";
	public static final String COLUMN_MAX_COUNT = "max_count";
	public static final String COLUMN_FEED_IMG_URL = "feed_img_url";

	/**
	 * Only _id is an integer. max_count is text, so a reader must parse it before using it as a
	 * number, and SQL comparisons on it go by characters.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_TITLE + " text, "
			+ COLUMN_DEFAULT_URL + " text, "
			+ COLUMN_FEED_TYPE + " text, "
			+ COLUMN_FEED_SUB_TYPE + " text, "
			+ COLUMN_MAX_COUNT + " text, "
			+ COLUMN_FEED_IMG_URL + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Every upgrade drops the table, so all feed settings are gone until rows are written again.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
