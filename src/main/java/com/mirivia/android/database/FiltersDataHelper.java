/*
 * Stores filter rows written by a sync and the user's on/off switch for each one. It reads back
 * the full list and the ids of switched-off filters. Sync writes go through insertOrUpdateFilter
 * and the switch through setFilterEnabled, and both key on _id.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Data access for filters: type "S" rows are social feed categories, type "F" content filters.
 * enabled is 1 for a filter the user keeps on and 0 for one switched off.
 */
public class FiltersDataHelper extends DataHelper {

	public FiltersDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	/**
	 * A new filter starts enabled. An existing one keeps its enabled value, so a sync does not
	 * undo the user's choice.
	 */
	public void insertOrUpdateFilter(String id, String title, String type) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		values.put("type", type);
		if(exists("filters", "_id", id)) {
			database.update("filters", values, "_id = ?", new String[] { id });
		} else {
			values.put("enabled", 1);
			database.insert("filters", null, values);
		}
	}
	
	public void setFilterEnabled(String id, boolean enabled) {
		ContentValues values = new ContentValues();
		// Stored as 1 or 0, the values the disabled-filter queries test with enabled = 0.
		values.put("enabled", enabled ? 1 : 0);
		database.update("filters", values, "_id = ?", new String[] { id });
	}
	
	/**
	 * Columns _id, title, type, enabled, grouped by type and sorted by title. The caller must
	 * close the cursor.
	 */
	public Cursor getFiltersCursor() {
		return database.rawQuery("SELECT _id, title, type, enabled FROM filters ORDER BY type ASC, title ASC", null);
	}
	
	/**
	 * Ids of the switched-off filters of this type; empty, never null, when none.
	 */
	public ArrayList<String> getDisabledFiltersArray(String type) {
		return getFilterIds("SELECT _id FROM filters WHERE enabled = 0 AND type = ?", new String[] { type });
	}
	
	public ArrayList<String> getAllDisabledFilters() {
		// Switched-off ids of every type, S and F together.
		return getFilterIds("SELECT _id FROM filters WHERE enabled = 0", null);
	}
	
	private ArrayList<String> getFilterIds(String query, String[] args) {
		ArrayList<String> list = new ArrayList<String>();
		// args is null for a query with no ?. Rows come in database order since neither query has
		// ORDER BY, and an empty result gives an empty list.
		Cursor cursor = database.rawQuery(query, args);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
}
