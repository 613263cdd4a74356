/*
 * Schema for the messages_groups table, created by onCreate and dropped and recreated, empty, by
 * onUpgrade.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * One row per message and user group; a message without rows is for everyone.
 */
public class Tbl_Messages_Groups {

	public static final String TABLE_NAME = "messages_groups";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_GROUPS = "groups";

	/**
	 * _id is an integer and repeats once per group, with each row holding one group as text; no
	 * key or constraint is set.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " integer, "
			+ COLUMN_GROUPS + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
