/*
 * Directory version of the shared list screen. It supplies the directory title label and the
 * module name used for unread marks and page settings. It also opens a directory helper on each
 * resume, provides the query behind both the list and its filter, names the two row columns, and
 * routes a tapped row.
 */
package com.mirivia.app.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import com.mirivia.android.database.DirectoryDataHelper;
import com.mirivia.android.database.model.DirectoryModel;

/**
 * Lists the enabled directory entries in their publish window for the "category" extra ("" for
 * all, or ids joined by "#~#"), filtered by the search field.
 */
public class DirectoryListActivity extends NewsListActivity {

	private DirectoryDataHelper dataHelper;

	@Override
	protected String getTitleLabel() {
		return "APP_HOME_DIRECTORY_LINK";
	}

	@Override
	protected String getModule() {
		return "directory";
	}

	@Override
	protected void openHelper(SQLiteDatabase database) {
		dataHelper = new DirectoryDataHelper(database);
	}

	@Override
	protected Cursor getCursor(String searchText) {
		// The same query serves the first load and every search-filter run, since the base class's
		// filter provider calls back here.
		return dataHelper.getDirectoriesCursor(selectedCategories, "1", searchText);
	}

	@Override
	protected String[] getRowColumns() {
		return new String[] {"orderlist", "address"};
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		// The row id is the entry's _id column, so the full model is fetched again before it is
		// tracked and routed.
		DirectoryModel directory = dataHelper.getDirectory("" + id);
		addTracker("directory", "D", "" + directory.getId(), directory.getTitle(), false, "directory-A-", "", "");
		directorySelected(v.getContext(), directory, false);
	}
}
