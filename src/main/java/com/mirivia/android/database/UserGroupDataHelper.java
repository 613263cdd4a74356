/*
 * Keeps the user's group names as single-column rows. setUserGroups replaces them all at once, and
 * getUserGroups reads them back as strings.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Data access for user_groups, the groups of the signed-in user, one row per group.
 */
public class UserGroupDataHelper extends DataHelper {

	public UserGroupDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	/**
	 * Never null, and a new list on each call, so callers may change it.
	 */
	public ArrayList<String> getUserGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		// No ORDER BY, so the list comes in database order; an empty table gives an empty list.
		Cursor cursor = database.rawQuery("SELECT groups FROM user_groups", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			groups.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}
	
	/**
	 * Replaces all stored groups with these.
	 */
	public void setUserGroups(ArrayList<String> groups) {
		// The delete runs first, so a null or empty list leaves the table empty, and duplicates in
		// groups are inserted as separate rows.
		database.delete("user_groups", null, null);
		if(groups != null) {
			for(String group : groups) {
				ContentValues values = new ContentValues();
				values.put("groups", group);
				database.insert("user_groups", null, values);
			}
		}
	}
}
