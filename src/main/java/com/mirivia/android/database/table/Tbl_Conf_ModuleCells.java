/*
 * Declares the conf_module_cells table with static create, drop-then-recreate and projection
 * helpers. Its 20 colour columns form four groups of five, one group per suffix, and each group
 * holds a background colour, a title colour and three description colours. allColumn lists them in
 * create order, so a reader can step through a group by fixed offsets.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * List cell colours; the _p, _g, _s and _d sets are chosen by the kind of row.
 */
public class Tbl_Conf_ModuleCells {

	public static final String TABLE_NAME = "conf_module_cells";

	public static final String COLUMN_ID = "_id";
	/**
	 * cell_type is free text, and nothing here limits its values.
	 */
	public static final String COLUMN_CELL_TYPE = "cell_type";
	/**
	 * This column starts the _p group, and each group repeats the same five roles in the same
	 * order.
	 */
	public static final String COLUMN_BG_COLOR_P = "bg_color_p";
	public static final String COLUMN_TITLE_COLOR_P = "title_color_p";
	public static final String COLUMN_DESC1_COLOR_P = "desc1_color_p";
	public static final String COLUMN_DESC2_COLOR_P = "desc2_color_p";
	public static final String COLUMN_DESC3_COLOR_P = "desc3_color_p";
	public static final String COLUMN_BG_COLOR_G = "bg_color_g";
	public static final String COLUMN_TITLE_COLOR_G = "title_color_g";
	public static final String COLUMN_DESC1_COLOR_G = "desc1_color_g";
	public static final String COLUMN_DESC2_COLOR_G = "desc2_color_g";
	public static final String COLUMN_DESC3_COLOR_G = "desc3_color_g";
	public static final String COLUMN_BG_COLOR_S = "bg_color_s";
	public static final String COLUMN_TITLE_COLOR_S = "title_color_s";
	public static final String COLUMN_DESC1_COLOR_S = "desc1_color_s";
	public static final String COLUMN_DESC2_COLOR_S = "desc2_color_s";
	public static final String COLUMN_DESC3_COLOR_S = "desc3_color_s";
	public static final String COLUMN_BG_COLOR_D = "bg_color_d";
	public static final String COLUMN_TITLE_COLOR_D = "title_color_d";
	public static final String COLUMN_DESC1_COLOR_D = "desc1_color_d";
	public static final String COLUMN_DESC2_COLOR_D = "desc2_color_d";
	public static final String COLUMN_DESC3_COLOR_D = "desc3_color_d";

	/**
	 * Every colour is stored as text, so each value is kept as written and not checked here, and
	 * _id carries no key constraint.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_CELL_TYPE + " text, "
			+ COLUMN_BG_COLOR_P + " text, "
			+ COLUMN_TITLE_COLOR_P + " text, "
			+ COLUMN_DESC1_COLOR_P + " text, "
			+ COLUMN_DESC2_COLOR_P + " text, "
			+ COLUMN_DESC3_COLOR_P + " text, "
			+ COLUMN_BG_COLOR_G + " text, "
			+ COLUMN_TITLE_COLOR_G + " text, "
			+ COLUMN_DESC1_COLOR_G + " text, "
			+ COLUMN_DESC2_COLOR_G + " text, "
			+ COLUMN_DESC3_COLOR_G + " text, "
			+ COLUMN_BG_COLOR_S + " text, "
			+ COLUMN_TITLE_COLOR_S + " text, "
			+ COLUMN_DESC1_COLOR_S + " text, "
			+ COLUMN_DESC2_COLOR_S + " text, "
			+ COLUMN_DESC3_COLOR_S + " text, "
			+ COLUMN_BG_COLOR_D + " text, "
			+ COLUMN_TITLE_COLOR_D + " text, "
			+ COLUMN_DESC1_COLOR_D + " text, "
			+ COLUMN_DESC2_COLOR_D + " text, "
			+ COLUMN_DESC3_COLOR_D + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Dropping and recreating the table ignores the version numbers and removes every colour row.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * The array has 22 entries: _id is at 0 and cell_type at 1, and group k (p=0, g=1, s=2, d=3)
	 * starts at 2 + 5k, so bg_color_g is at 7, bg_color_s at 12 and desc3_color_d at 21.
	 */
	public static String[] allColumn() {
		String column[] = { COLUMN_ID, COLUMN_CELL_TYPE, COLUMN_BG_COLOR_P, COLUMN_TITLE_COLOR_P, COLUMN_DESC1_COLOR_P, COLUMN_DESC2_COLOR_P, COLUMN_DESC3_COLOR_P, COLUMN_BG_COLOR_G, COLUMN_TITLE_COLOR_G, COLUMN_DESC1_COLOR_G, COLUMN_DESC2_COLOR_G, COLUMN_DESC3_COLOR_G, COLUMN_BG_COLOR_S, COLUMN_TITLE_COLOR_S, COLUMN_DESC1_COLOR_S, COLUMN_DESC2_COLOR_S, COLUMN_DESC3_COLOR_S, COLUMN_BG_COLOR_D, COLUMN_TITLE_COLOR_D, COLUMN_DESC1_COLOR_D, COLUMN_DESC2_COLOR_D, COLUMN_DESC3_COLOR_D };
		return column;
	}

}
