/*
 * Inserts keyed option rows into key_value and reads the register_group rows that fill the
 * register page's group choices.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data access for key_value, which holds the category lists and other keyed option rows.
 */
public class KeyValueDataHelper extends DataHelper {

	public KeyValueDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	/**
	 * Every column of key_value is not null, so null values are stored as "".
	 */
	public void addKeyValue(int id, String key, String text1, String value1, String value2, String desc, String filters, String filterGroup) {
		ContentValues values = new ContentValues();
		// _id is the caller's number and is not generated here.
		values.put("_id", id);
		values.put("key", key != null ? key : "");
		values.put("text1", text1 != null ? text1 : "");
		values.put("value1", value1 != null ? value1 : "");
		values.put("value2", value2 != null ? value2 : "");
		values.put("desc", desc != null ? desc : "");
		values.put("filters", filters != null ? filters : "");
		values.put("filter_group", filterGroup != null ? filterGroup : "");
		database.insert("key_value", null, values);
	}
	
	/**
	 * The group choices of the register page: column 0 the button text (text1), column 1 the
	 * group value (value1), column 2 the group label (desc). The caller must close the cursor.
	 */
	public Cursor getOptionsForRegisterPage() {
		// The key is bound as an argument, and ORDER BY _id keeps the choices in id order.
		return database.rawQuery("SELECT text1, value1, desc FROM key_value WHERE key = ? ORDER BY _id ASC", new String[] { "register_group" });
	}
}
