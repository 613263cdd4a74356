/*
 * Defines the SQLite schema for a key/value table with several text payload columns and an index
 * on key. Upgrades drop and rebuild the table, and allColumn supplies the projection for queries.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Key_Value {

	public static final String TABLE_NAME = "key_value";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_TEXT = "text1";
	public static final String COLUMN_VAL1 = "value1";
	public static final String COLUMN_VAL2 = "value2";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_FILTERS = "filters";
	public static final String COLUMN_FILTER_GROUP = "filter_group";

	/**
	 * Every column is NOT NULL, so inserts must supply all eight values, even if only as empty
	 * strings. _id has no primary-key constraint.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer not null, "
			+ COLUMN_KEY + " text not null, "
			+ COLUMN_TEXT + " text not null, "
			+ COLUMN_VAL1 + " text not null, "
			+ COLUMN_VAL2 + " text not null, "
			+ COLUMN_DESC + " text not null, "
			+ COLUMN_FILTERS + " text not null, "
			+ COLUMN_FILTER_GROUP + " text not null); "
			+ "CREATE INDEX key_value_key_idx ON key_value(key);"
			;

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Both version numbers are ignored: any upgrade drops the table with all its rows.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * The projection order is not the creation order, since filters and filter_group come before
	 * desc, so index-based cursor reads must follow this array.
	 */
	public static String[] allColumn() {
		String column[] = { COLUMN_ID, COLUMN_KEY, COLUMN_TEXT, COLUMN_VAL1, COLUMN_VAL2, COLUMN_FILTERS, COLUMN_FILTER_GROUP,COLUMN_DESC };
		return column;
	}

}
