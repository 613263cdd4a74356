/*
 * Defines the single-column user_groups table, with onCreate to build it and onUpgrade to drop and
 * rebuild it.
 */
package com.mirivia.android.database.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * The groups of the signed-in user, one per row.
 */
public class Tbl_User_Groups {

	public static final String TABLE_NAME = "user_groups";

	public static final String COLUMN_GROUPS = "groups";

	/**
	 * The table has no id column and no constraint, so the same group can be stored twice.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "("
			+ COLUMN_GROUPS + " text);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
