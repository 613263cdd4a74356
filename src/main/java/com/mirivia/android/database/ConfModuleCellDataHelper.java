/*
 * Stores the colour sets of module list cells by _id and reads one cell back as a ConfModuleCells.
 * insertOrUpdate picks update or insert through the inherited exists check. getModuleCellForId
 * fills cell_type and twenty colour fields from the single row it finds: five columns for each of
 * the priorities P, G, S and D.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.table.Tbl_Conf_ModuleCells;

/**
 * Data access for conf_module_cells, the list-cell colours of a module page (REQUEST_METHOD "ADV").
 * Each cell has one colour set per priority: P, G, S and D (default).
 */
public class ConfModuleCellDataHelper extends DataHelper {

	public ConfModuleCellDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	/**
	 * Rows are keyed by _id as text, so getModuleCellForId finds a cell stored here under the same
	 * number.
	 */
	public void insertOrUpdate(ConfModuleCells cell) {
		if(exists("conf_module_cells", "_id", "" + cell.getId())) {
			database.update("conf_module_cells", cell.getContentValues(), "_id = ?", new String[] { "" + cell.getId() });
		} else {
			database.insert("conf_module_cells", null, cell.getContentValues());
		}
	}
	
	/**
	 * Returns null when no cell has this id.
	 */
	public ConfModuleCells getModuleCellForId(int linkCellId) {
		ConfModuleCells cell = null;
		// The _id match with limit "1" returns at most one row; a count of 0 means no cell has
		// this id, and cell stays null.
		Cursor cursor = database.query("conf_module_cells", Tbl_Conf_ModuleCells.allColumn(), "_id = ?", new String[] { "" + linkCellId }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			cell = new ConfModuleCells();
			// Columns are read by name through getColumnIndex, so their order in
			// Tbl_Conf_ModuleCells.allColumn() does not matter.
			cell.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			cell.setCellType(cursor.getString(cursor.getColumnIndex("cell_type")));
			// Each priority letter is the suffix of its five columns: for P this means bg_color_p,
			// title_color_p and desc1_color_p to desc3_color_p, and G, S and D follow the same
			// pattern.
			cell.setBgColorP(cursor.getString(cursor.getColumnIndex("bg_color_p")));
			cell.setTitleColorP(cursor.getString(cursor.getColumnIndex("title_color_p")));
			cell.setDesc1ColorP(cursor.getString(cursor.getColumnIndex("desc1_color_p")));
			cell.setDesc2ColorP(cursor.getString(cursor.getColumnIndex("desc2_color_p")));
			cell.setDesc3ColorP(cursor.getString(cursor.getColumnIndex("desc3_color_p")));
			cell.setBgColorG(cursor.getString(cursor.getColumnIndex("bg_color_g")));
			cell.setTitleColorG(cursor.getString(cursor.getColumnIndex("title_color_g")));
			cell.setDesc1ColorG(cursor.getString(cursor.getColumnIndex("desc1_color_g")));
			cell.setDesc2ColorG(cursor.getString(cursor.getColumnIndex("desc2_color_g")));
			cell.setDesc3ColorG(cursor.getString(cursor.getColumnIndex("desc3_color_g")));
			cell.setBgColorS(cursor.getString(cursor.getColumnIndex("bg_color_s")));
			cell.setTitleColorS(cursor.getString(cursor.getColumnIndex("title_color_s")));
			cell.setDesc1ColorS(cursor.getString(cursor.getColumnIndex("desc1_color_s")));
			cell.setDesc2ColorS(cursor.getString(cursor.getColumnIndex("desc2_color_s")));
			cell.setDesc3ColorS(cursor.getString(cursor.getColumnIndex("desc3_color_s")));
			cell.setBgColorD(cursor.getString(cursor.getColumnIndex("bg_color_d")));
			cell.setTitleColorD(cursor.getString(cursor.getColumnIndex("title_color_d")));
			cell.setDesc1ColorD(cursor.getString(cursor.getColumnIndex("desc1_color_d")));
			cell.setDesc2ColorD(cursor.getString(cursor.getColumnIndex("desc2_color_d")));
			cell.setDesc3ColorD(cursor.getString(cursor.getColumnIndex("desc3_color_d")));
		}
		cursor.close();
		return cell;
	}
}
