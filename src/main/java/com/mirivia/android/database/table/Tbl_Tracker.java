/*
 * Defines the SQLite schema for the tracker table, whose columns use short names, and rebuilds
 * that table from scratch on upgrade. allColumn gives the full projection in creation order.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

public class Tbl_Tracker {

	public static final String TABLE_NAME = "tracker";

	public static final String COLUMN_ID = "i";
	public static final String COLUMN_MODULE = "m";
	public static final String COLUMN_TYPE = "ty";
	public static final String COLUMN_DOCID = "di";
	public static final String COLUMN_TITLE = "t";
	public static final String COLUMN_IS_HS = "hs";
	public static final String COLUMN_PARENTKEY = "plk";
	public static final String COLUMN_RELATEDTO = "rt";
	public static final String COLUMN_RELATEDID = "ri";
	public static final String COLUMN_TIMESTAMP = "ts";
	public static final String COLUMN_USERID = "uid";
	public static final String COLUMN_USERGROUP = "ug";

	/**
	 * COLUMN_ID is an integer primary key, so SQLite assigns it when an insert leaves it out.
	 * Every other column is NOT NULL. COLUMN_IS_HS is stored as an integer, while the rest, the
	 * timestamp included, are text.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID+ " integer primary key, " + COLUMN_MODULE
			+ " text not null, " + COLUMN_TYPE
			+ " text not null," + COLUMN_DOCID
			+ " text not null," + COLUMN_TITLE
			+ " text not null," + COLUMN_IS_HS
			+ " integer not null," + COLUMN_PARENTKEY
			+ " text not null, " + COLUMN_RELATEDTO
			+ " text not null, " + COLUMN_RELATEDID
			+ " text not null, " + COLUMN_TIMESTAMP
			+ " text not null, " + COLUMN_USERID
			+ " text not null, " + COLUMN_USERGROUP
			+ " text not null " + ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * The version arguments are unused: any upgrade deletes the table and its rows before onCreate
	 * recreates it empty.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Lists all twelve columns in the same order as DATABASE_CREATE, so cursor index n maps to the
	 * nth column of the create statement.
	 */
	public static String[] allColumn() {
		String column[] = { COLUMN_ID, COLUMN_MODULE, COLUMN_TYPE, COLUMN_DOCID, COLUMN_TITLE, COLUMN_IS_HS, COLUMN_PARENTKEY, COLUMN_RELATEDTO, COLUMN_RELATEDID,
				COLUMN_TIMESTAMP, COLUMN_USERID, COLUMN_USERGROUP };
		return column;
	}

}
