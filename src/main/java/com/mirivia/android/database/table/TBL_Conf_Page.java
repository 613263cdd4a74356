/*
 * Declares the confPage table: its name, column-name constants and create statement, with static
 * create and drop-then-recreate helpers shaped like SQLiteOpenHelper's callbacks.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Page settings. An empty module is the global row and an empty module_key the row for the whole
 * module.
 */
public class TBL_Conf_Page {

	public static final String TABLE_NAME = "confPage";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MODULE = "module";
	public static final String COLUMN_PAGE_TYPE = "page_type";
	public static final String COLUMN_MODULE_KEY = "module_key";
	public static final String COLUMN_BGIMAGE = "bgimage";
	public static final String COLUMN_BGCOLOR = "bgcolor";
	public static final String COLUMN_FGCOLOR = "fgcolor";
	public static final String COLUMN_LINK_CELL_ID = "link_cell_id";

	/**
	 * The three not null default '' columns turn an omitted value into the empty string, so a row
	 * inserted without module lands as the global row, while an explicit null is refused by the
	 * NOT NULL constraint.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_MODULE + " text not null default '', "
			+ COLUMN_PAGE_TYPE + " text not null default '', "
			+ COLUMN_MODULE_KEY + " text not null default '', "
			+ COLUMN_BGIMAGE + " text, "
			+ COLUMN_BGCOLOR + " text, "
			+ COLUMN_FGCOLOR + " text, "
			+ COLUMN_LINK_CELL_ID + " integer);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Both version numbers are ignored: every upgrade drops all page settings and recreates an
	 * empty table.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
