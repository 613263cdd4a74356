/*
 * Service version of the shared list screen. It supplies the service title label and module and
 * opens a service helper on each resume. It queries services with the search text for both the
 * list and its filter, shows title and address in each row, and routes a tapped row by its id.
 */
package com.mirivia.app.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import com.mirivia.android.database.ServiceDataHelper;
import com.mirivia.android.database.model.ServiceModel;

/**
 * Lists the enabled services in their publish window for the "category" extra ("" for all, or ids
 * joined by "#~#"), filtered by the search field.
 */
public class ServiceListActivity extends NewsListActivity {

	private ServiceDataHelper dataHelper;

	@Override
	protected String getTitleLabel() {
		return "APP_SERVICE_LIST_PAGE_TITLE";
	}

	@Override
	protected String getModule() {
		return "service";
	}

	@Override
	protected void openHelper(SQLiteDatabase database) {
		dataHelper = new ServiceDataHelper(database);
	}

	@Override
	protected Cursor getCursor(String searchText) {
		return dataHelper.getAllServices(selectedCategories, "1", searchText);
	}

	@Override
	protected String[] getRowColumns() {
		return new String[] {"title", "address"};
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		// Looked up again by the row's _id to get the full model for tracking and routing.
		ServiceModel service = dataHelper.getService("" + id);
		addTracker("service", "D", "" + service.getId(), service.getTitle(), false, "service-A-", "", "");
		serviceSelected(v.getContext(), service, false);
	}
}
