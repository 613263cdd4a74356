/*
 * Event version of the shared list screen. It names the event title label and module, and opens an
 * events helper on each resume. It builds the list from the upcoming-events query and, unlike the
 * other lists, uses its own row adapter. A tapped row is read straight from the cursor rather than
 * looked up again by id.
 */
package com.mirivia.app.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.mirivia.android.adapters.EventCursorAdapter;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.EventModel;

/**
 * Lists the upcoming enabled events in their publish window for the "category" extra ("" for all,
 * or ids joined by "#~#"), filtered by the search field.
 */
public class EventListActivity extends NewsListActivity {

	private EventsDataHelper dataHelper;

	@Override
	protected String getTitleLabel() {
		return "APP_EVENTS_LIST_PAGE_TITLE";
	}

	@Override
	protected String getModule() {
		return "event";
	}

	@Override
	protected void openHelper(SQLiteDatabase database) {
		dataHelper = new EventsDataHelper(database);
	}

	@Override
	protected Cursor getCursor(String searchText) {
		// Called for the first load and for every filter run, and the all-day label is handed to
		// the helper on each call.
		return dataHelper.getAllEventsCursor(selectedCategories, searchText, globalStorage.getLabel("APP_EVENTS_ALL_DAY"));
	}

	/**
	 * Under "ADV" the rows take the module cell of the event list's page settings.
	 */
	@Override
	protected CursorAdapter newAdapter(Cursor cursor) {
		ConfModuleCells moduleCell = null;
		if (isAdvRequest) {
			// Page settings are looked up only for "ADV" requests. A missing page, or a link cell
			// id of 0 or less, leaves moduleCell null, and the adapter receives it that way.
			ConfPage pageConfig = new ConfPageDataHelper(dataSource.getDatabase()).getPageConfig("event", "A", "");
			if (pageConfig != null && pageConfig.getLinkCellId() > 0)
				moduleCell = new ConfModuleCellDataHelper(dataSource.getDatabase()).getModuleCellForId(pageConfig.getLinkCellId());
		}
		return new EventCursorAdapter(this, cursor, moduleCell);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		// The adapter item is the cursor moved to this row, so cursorToEvent reads the event
		// without a second query.
		Cursor item = (Cursor) listView.getItemAtPosition(position);
		EventModel event = dataHelper.cursorToEvent(item);
		addTracker("event", "D", "" + event.getId(), event.getTitle(), false, "event-A-", "", "");
		eventSelected(v.getContext(), event, false);
	}
}
