/*
 * Keeps label texts keyed by _id: a sync upserts each one, and screens read a single label or load
 * all of them into a map. Both readers turn a null label into "", so callers never get null text.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Data access for the labels table, where _id is the label key and label its text.
 */
public class LabelDataHelper extends DataHelper {

	public LabelDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void insertOrUpdateLabel(String key, String label) {
		ContentValues values = new ContentValues();
		values.put("_id", key);
		values.put("label", label);
		// If the same key is given twice, the one row is updated instead of a second row being
		// inserted.
		if(exists("labels", "_id", key)) {
			database.update("labels", values, "_id = ?", new String[] { key });
		} else {
			database.insert("labels", null, values);
		}
	}
	
	/**
	 * Never returns null: a missing key or a null label gives "".
	 */
	public String getLabel(String key) {
		String label = "";
		Cursor cursor = database.rawQuery("SELECT label FROM labels WHERE _id = ?", new String[] { key });
		if(cursor != null) {
			cursor.moveToFirst();
			if(!cursor.isAfterLast() && cursor.getString(0) != null) {
				label = cursor.getString(0);
			}
			cursor.close();
		}
		return label;
	}
	
	public Map<String, String> getAllLabels() {
		// HashMap keeps no order, and a key whose label is null maps to "".
		Map<String, String> labels = new HashMap<String, String>();
		Cursor cursor = database.rawQuery("SELECT _id, label FROM labels", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			labels.put(cursor.getString(0), cursor.getString(1) != null ? cursor.getString(1) : "");
			cursor.moveToNext();
		}
		cursor.close();
		return labels;
	}
}
