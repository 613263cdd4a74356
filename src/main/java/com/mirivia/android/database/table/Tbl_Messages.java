/*
 * Names the columns of the messages table and builds the statement that creates it. onCreate runs
 * that statement, and onUpgrade drops the table before calling onCreate. Rows are then read and
 * written by name through the COLUMN_ constants.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Messages {

	public static final String TABLE_NAME = "messages";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ENABLED = "enabled";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MSG = "msg";
	public static final String COLUMN_RELATED_TO = "related_to";
	public static final String COLUMN_RELATED_ID = "related_id";
	public static final String COLUMN_MSG_DATE = "msg_date";
	public static final String COLUMN_MSG_DATE_STR = "msg_date_str";
	public static final String COLUMN_PUBLISH_START = "publish_start";
	public static final String COLUMN_PUBLISH_END = "publish_end";
	public static final String COLUMN_LINK = "link";
	public static final String COLUMN_HAS_UPDATES = "has_updates";

	/**
	 * Only _id and enabled are integers; titles, links, the has_updates flag and all the dates are
	 * text. There is no key or unique constraint, so nothing stops two rows from sharing an _id.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_ENABLED + " integer, "
			+ COLUMN_TITLE + " text, "
			+ COLUMN_MSG + " text, "
			+ COLUMN_RELATED_TO + " text, "
			+ COLUMN_RELATED_ID + " text, "
			+ COLUMN_MSG_DATE + " text, "
			+ COLUMN_MSG_DATE_STR + " text, "
			+ COLUMN_PUBLISH_START + " text, "
			+ COLUMN_PUBLISH_END + " text, "
			+ COLUMN_LINK + " text, "
			+ COLUMN_HAS_UPDATES + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Both version numbers are ignored: every upgrade empties the table by dropping it and
	 * creating it anew from DATABASE_CREATE.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
