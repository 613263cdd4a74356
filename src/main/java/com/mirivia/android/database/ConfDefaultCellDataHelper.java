/*
 * Stores the default cell settings by _id and reads them back per module, one entry per btn_type.
 * insertOrUpdate picks update or insert through the inherited exists check. getDefaultConfig reads
 * the module's rows and lets a keyed row override an unkeyed row of the same type by replacing it
 * in the map.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ConfDefaultCells;
import com.mirivia.android.database.table.Tbl_Conf_DefaultBtns;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data access for conf_default_btns, the cell settings of a module's category page: btn_type "A"
 * styles the all row, "G" the general row and "D" each item row (REQUEST_METHOD "ADV").
 */
public class ConfDefaultCellDataHelper extends DataHelper {

	public ConfDefaultCellDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void insertOrUpdate(ConfDefaultCells cell) {
		if(exists("conf_default_btns", "_id", "" + cell.getId())) {
			database.update("conf_default_btns", cell.getContentValues(), "_id = ?", new String[] { "" + cell.getId() });
		} else {
			database.insert("conf_default_btns", null, cell.getContentValues());
		}
	}
	
	/**
	 * The module's settings keyed by btn_type. Rows for this moduleKey win over the module's rows
	 * with no key. Never null; empty when the module has none.
	 */
	public Map<String, ConfDefaultCells> getDefaultConfig(String module, String moduleKey) {
		// A null moduleKey is bound as "", so then only unkeyed rows match. In SQLite ascending
		// order NULL sorts before "" and "" sorts before any key, so an unkeyed "D" row is put
		// first and a "D" row with key "x" then replaces it.
		Map<String, ConfDefaultCells> cells = new LinkedHashMap<String, ConfDefaultCells>();
		// Rows with no key come first, so a keyed row of the same type replaces them in the map.
		Cursor cursor = database.query("conf_default_btns", Tbl_Conf_DefaultBtns.allColumn(),
				"module = ? AND (module_key = ? OR module_key = '' OR module_key IS NULL)",
				new String[] { module, moduleKey != null ? moduleKey : "" }, null, null, "module_key ASC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ConfDefaultCells cell = new ConfDefaultCells();
			// Columns are found by name through getColumnIndex, so this code does not depend on
			// their order in Tbl_Conf_DefaultBtns.allColumn().
			cell.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			cell.setModule(cursor.getString(cursor.getColumnIndex("module")));
			cell.setModuleKey(cursor.getString(cursor.getColumnIndex("module_key")));
			cell.setBtnType(cursor.getString(cursor.getColumnIndex("btn_type")));
			cell.setLinkCellId(cursor.getInt(cursor.getColumnIndex("link_cell_id")));
			cell.setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
			// A LinkedHashMap keeps the position where a btn_type was first put, even after a
			// later row replaces its value.
			cells.put(cell.getBtnType(), cell);
			cursor.moveToNext();
		}
		cursor.close();
		return cells;
	}
}
