/*
 * Stores the colours of simple list rows by _id and reads them into a map keyed by id.
 * insertOrUpdate picks update or insert through the inherited exists check. getSimpleCellForIds
 * either reads the whole table or builds an IN list with the inherited makePlaceholders.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.database.table.Tbl_Conf_SimpleCells;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data access for conf_simple_cells, the colours of simple list rows (REQUEST_METHOD "ADV").
 */
public class ConfSimpleCellDataHelper extends DataHelper {

	public ConfSimpleCellDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void insertOrUpdate(ConfSimpleCells cell) {
		if(exists("conf_simple_cells", "_id", "" + cell.getId())) {
			database.update("conf_simple_cells", cell.getContentValues(), "_id = ?", new String[] { "" + cell.getId() });
		} else {
			database.insert("conf_simple_cells", null, cell.getContentValues());
		}
	}
	
	/**
	 * The cells with these ids (null means all), keyed by the id as a string, e.g. "12". Never
	 * null.
	 */
	public Map<String, ConfSimpleCells> getSimpleCellForIds(ArrayList<String> ids) {
		Map<String, ConfSimpleCells> cells = new LinkedHashMap<String, ConfSimpleCells>();
		Cursor cursor;
		// A null list runs the query with no WHERE clause, so every stored cell is returned.
		if(ids == null) {
			cursor = database.query("conf_simple_cells", Tbl_Conf_SimpleCells.allColumn(), null, null, null, null, null);
		} else {
			String placeholders = "?";
			if(ids.size() > 1)
				placeholders = makePlaceholders(ids.size());
			// For example, ids "4" and "9" give "_id IN (?,?)" bound to "4" and "9"; ids with no
			// row are left out of the map.
			cursor = database.query("conf_simple_cells", Tbl_Conf_SimpleCells.allColumn(), "_id IN (" + placeholders + ")", ids.toArray(new String[ids.size()]), null, null, null);
		}
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ConfSimpleCells cell = new ConfSimpleCells();
			cell.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			cell.setBgColor(cursor.getString(cursor.getColumnIndex("bg_color")));
			cell.setTitleColor(cursor.getString(cursor.getColumnIndex("title_color")));
			cell.setDescColor(cursor.getString(cursor.getColumnIndex("desc_color")));
			// The map keeps the cursor's row order; no ORDER BY is given, so that order is
			// whatever SQLite returns.
			cells.put("" + cell.getId(), cell);
			cursor.moveToNext();
		}
		cursor.close();
		return cells;
	}
}
