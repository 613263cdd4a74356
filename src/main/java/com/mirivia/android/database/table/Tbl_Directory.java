/*
 * Declares the directory table: its name, column-name constants and create statement, plus static
 * helpers to create it, drop and recreate it, and list every column. allColumn repeats the create
 * statement's order, so the cursor indexes of a query projected with it match the positions in the
 * declaration.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * One row per directory entry. orderlist is the name it is shown and sorted by.
 */
public class Tbl_Directory {

	public static final String TABLE_NAME = "directory";

	public static final String COLUMN_ID = "_id";
	/**
	 * This is text under SQLite's default binary collation, so ordering by it puts 'Zoo' before
	 * 'apple', because upper-case letters have lower byte values.
	 */
	public static final String COLUMN_ORDERLIST = "orderlist";
	public static final String COLUMN_TITLE = "title";
	/**
	 * address exists only in this table; the article and event tables declare no such column.
	 */
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_BRIEF = "brief";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_IMG_URL = "img_url";
	public static final String COLUMN_THUMB_IMG = "thumb_img";
	public static final String COLUMN_PRIORITY = "priority";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_WEBSITE = "website";
	public static final String COLUMN_MAP_LOCATION = "map_location";
	public static final String COLUMN_DISABLE_VIEW_POPUP = "disable_view_popup";
	public static final String COLUMN_ENABLED = "enabled";
	public static final String COLUMN_PUBLISH_START = "publish_start";
	public static final String COLUMN_PUBLISH_END = "publish_end";
	public static final String COLUMN_SORT_ORDER = "sort_order";
	public static final String COLUMN_HAS_UPDATES = "has_updates";

	/**
	 * _id has no key constraint, so the same directory id can appear twice; priority, enabled and
	 * sort_order are the only integer columns besides _id.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_ORDERLIST + " text, "
			+ COLUMN_TITLE + " text, "
			+ COLUMN_ADDRESS + " text, "
			+ COLUMN_BRIEF + " text, "
			+ COLUMN_DESCRIPTION + " text, "
			+ COLUMN_IMG_URL + " text, "
			+ COLUMN_THUMB_IMG + " text, "
			+ COLUMN_PRIORITY + " integer, "
			+ COLUMN_PHONE + " text, "
			+ COLUMN_MOBILE + " text, "
			+ COLUMN_EMAIL + " text, "
			+ COLUMN_WEBSITE + " text, "
			+ COLUMN_MAP_LOCATION + " text, "
			+ COLUMN_DISABLE_VIEW_POPUP + " text, "
			+ COLUMN_ENABLED + " integer, "
			+ COLUMN_PUBLISH_START + " text, "
			+ COLUMN_PUBLISH_END + " text, "
			+ COLUMN_SORT_ORDER + " integer, "
			+ COLUMN_HAS_UPDATES + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Both version numbers are ignored, and every directory entry is dropped along with the table.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Returns a new 20-entry array on each call; index 1 is orderlist, 3 is address, 15 is enabled
	 * and 19 is has_updates.
	 */
	public static String[] allColumn() {
		String column[] = { COLUMN_ID, COLUMN_ORDERLIST, COLUMN_TITLE, COLUMN_ADDRESS, COLUMN_BRIEF, COLUMN_DESCRIPTION, COLUMN_IMG_URL, COLUMN_THUMB_IMG, COLUMN_PRIORITY, COLUMN_PHONE, COLUMN_MOBILE, COLUMN_EMAIL, COLUMN_WEBSITE, COLUMN_MAP_LOCATION, COLUMN_DISABLE_VIEW_POPUP, COLUMN_ENABLED, COLUMN_PUBLISH_START, COLUMN_PUBLISH_END, COLUMN_SORT_ORDER, COLUMN_HAS_UPDATES };
		return column;
	}

}
