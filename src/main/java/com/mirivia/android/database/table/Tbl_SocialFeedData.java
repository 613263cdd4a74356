/*
 * Defines the social_feed_data table of feed posts, with onCreate to build it and onUpgrade to
 * drop and rebuild it.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Posts of a social feed; feed_id is the social_feed _id and created_on is yyyy-MM-dd HH:mm:ss
 * text.
 */
public class Tbl_SocialFeedData {

	public static final String TABLE_NAME = "social_feed_data";

	public static final String COLUMN_FEED_ID = "feed_id";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_FEED_LINK = "feed_link";
	public static final String COLUMN_IMG_URL = "img_url";
	public static final String COLUMN_MSG_ID = "msg_id";
	public static final String COLUMN_CREATED_ON = "created_on";
	public static final String COLUMN_POST_TYPE = "post_type";
	public static final String COLUMN_HAS_UPDATES = "has_updates";

	/**
	 * No column identifies a row on its own: feed_id is an integer and msg_id is text, with no key
	 * set. Because created_on is fixed-width text, ordering by it in SQL gives time order.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_FEED_ID + " integer, "
			+ COLUMN_DESC + " text, "
			+ COLUMN_FEED_LINK + " text, "
			+ COLUMN_IMG_URL + " text, "
			+ COLUMN_MSG_ID + " text, "
			+ COLUMN_CREATED_ON + " text, "
			+ COLUMN_POST_TYPE + " text, "
			+ COLUMN_HAS_UPDATES + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Rebuilding empties the table, so every stored post is gone after an upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
