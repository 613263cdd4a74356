/*
 * Defines the conf_hs_buttons table's name, column names and create statement, with static hooks
 * that create it or rebuild it on a given database. The create statement has no IF NOT EXISTS, so
 * onCreate fails if the table already exists.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Home screen and left menu buttons.
 */
public class TBL_Conf_HSButtons {

	public static final String TABLE_NAME = "conf_hs_buttons";

	/**
	 * _id has no primary key or unique constraint, so duplicate ids are accepted.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_MODULE = "module";
	public static final String COLUMN_MODULE_KEY = "module_key";
	public static final String COLUMN_KEY_TYPE = "key_type";
	public static final String COLUMN_LINK_CELL_ID = "link_cell_id";
	public static final String COLUMN_SORT_ORDER = "sort_order";

	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_TITLE + " text, "
			+ COLUMN_DESC + " text, "
			+ COLUMN_MODULE + " text, "
			+ COLUMN_MODULE_KEY + " text, "
			+ COLUMN_KEY_TYPE + " text, "
			+ COLUMN_LINK_CELL_ID + " integer, "
			+ COLUMN_SORT_ORDER + " integer);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows before recreating it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
