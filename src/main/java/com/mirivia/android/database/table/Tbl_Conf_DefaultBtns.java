/*
 * Declares the conf_default_btns table with static create, drop-then-recreate and projection
 * helpers, and the projection follows the create statement's column order.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * Default cell of a module's category list; btn_type A is the ALL row, G the GENERAL row and D the
 * other rows.
 */
public class Tbl_Conf_DefaultBtns {

	public static final String TABLE_NAME = "conf_default_btns";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MODULE = "module";
	public static final String COLUMN_MODULE_KEY = "module_key";
	public static final String COLUMN_BTN_TYPE = "btn_type";
	public static final String COLUMN_LINK_CELL_ID = "link_cell_id";
	public static final String COLUMN_IMG_URL = "img_url";

	/**
	 * No key ties module, module_key and btn_type together, so two rows may name the same cell,
	 * and module and module_key may also be null.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_MODULE + " text, "
			+ COLUMN_MODULE_KEY + " text, "
			+ COLUMN_BTN_TYPE + " text, "
			+ COLUMN_LINK_CELL_ID + " integer, "
			+ COLUMN_IMG_URL + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * The index order is 0 _id, 1 module, 2 module_key, 3 btn_type, 4 link_cell_id and 5 img_url.
	 */
	public static String[] allColumn() {
		String column[] = { COLUMN_ID, COLUMN_MODULE, COLUMN_MODULE_KEY, COLUMN_BTN_TYPE, COLUMN_LINK_CELL_ID, COLUMN_IMG_URL };
		return column;
	}

}
