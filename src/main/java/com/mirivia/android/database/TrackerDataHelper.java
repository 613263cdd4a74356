/*
 * Keeps tracker records in SQLite. It adds rows, deletes them by i, hands out the next i as one
 * past the highest stored, and exports every row as a JSON array keyed by column name.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.TrackerModel;
import com.mirivia.android.database.table.Tbl_Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerDataHelper extends DataHelper {
	
	public TrackerDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void addTracker(TrackerModel model) {
		database.insert("tracker", null, model.getContentValues());
	}
	
	public void deleteTracker(int i) {
		database.delete("tracker", "i = " + i, null);
	}
	
	public int getNextTrackerId() {
		Cursor cursor = database.rawQuery(TrackerQueryList.LATEST_ID, null);
		int nextId = 1;
		if(cursor != null && cursor.getCount() == 1) {
			cursor.moveToFirst();
			// For example, if the highest i is 41 the method returns 42, and an empty table keeps
			// the starting 1.
			nextId = nextId + cursor.getInt(0);
		}
		cursor.close();
		return nextId;
	}
		
	public JSONArray getAllRecords() {
		// i and hs are exported as integers and the other columns as strings. A row whose JSON
		// building throws is left out, and the loop goes on to the next row.
		Cursor cursor = this.database.query("tracker", Tbl_Tracker.allColumn(), null, null, null, null, null);
		JSONArray arr = new JSONArray();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("i", cursor.getInt(cursor.getColumnIndex("i")));
				obj.put("m", cursor.getString(cursor.getColumnIndex("m")));
				obj.put("ty", cursor.getString(cursor.getColumnIndex("ty")));
				obj.put("di", cursor.getString(cursor.getColumnIndex("di")));
				obj.put("t", cursor.getString(cursor.getColumnIndex("t")));
				obj.put("plk", cursor.getString(cursor.getColumnIndex("plk")));
				obj.put("rt", cursor.getString(cursor.getColumnIndex("rt")));
				obj.put("ri", cursor.getString(cursor.getColumnIndex("ri")));
				obj.put("ts", cursor.getString(cursor.getColumnIndex("ts")));
				obj.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
				obj.put("ug", cursor.getString(cursor.getColumnIndex("ug")));
				obj.put("hs", cursor.getInt(cursor.getColumnIndex("hs")));
				arr.put(obj);
			}catch(JSONException e) {
				
			}
			cursor.moveToNext();
		}
		cursor.close();
		return arr;
	}
}
