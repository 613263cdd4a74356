/*
 * Declares a four-column table of background, title and description colours keyed by an integer
 * id, with static create, drop-then-recreate and projection helpers.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Conf_SimpleCells {

	public static final String TABLE_NAME = "conf_simple_cells";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BG_COLOR = "bg_color";
	public static final String COLUMN_TITLE_COLOR = "title_color";
	public static final String COLUMN_DESC_COLOR = "desc_color";

	/**
	 * Colours are plain text and _id is not unique, so a lookup by id may return several rows.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_BG_COLOR + " text, "
			+ COLUMN_TITLE_COLOR + " text, "
			+ COLUMN_DESC_COLOR + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Indexes follow the create order: 0 _id, 1 bg_color, 2 title_color and 3 desc_color.
	 */
	public static String[] allColumn() {
		String column[] = { COLUMN_ID, COLUMN_BG_COLOR, COLUMN_TITLE_COLOR, COLUMN_DESC_COLOR };
		return column;
	}

}
