package com.mirivia.app.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.EventCursorAdapter;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.library.AppTreeBaseActivity;

/**
 * Lists the upcoming enabled events in their publish window for the "category" extra ("" for all,
 * or ids joined by "#~#"), filtered by the search field.
 */
public class EventListActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv;
	private EventCursorAdapter cursorAdapter;
	private EventsDataHelper dataHelper;
	private ConfModuleCells moduleCell = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_list);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		setTitle(globalStorage.getLabel("APP_EVENTS_LIST_PAGE_TITLE"));

		String category = getIntent().getStringExtra("category");
		// "ALL", empty or null leaves selectedCategories empty, which means every category.
		if (category != null && !category.equals("ALL") && !category.equals("")) {
			String[] list = category.split("#~#");
			for (int i = 0; i < list.length; i++) {
				selectedCategories.add(list[i]);
			}
		}

		EditText searchField = (EditText) findViewById(R.id.pageSrchFldId);
		searchField.setTextColor(Color.parseColor(fontColorStr));
		if (customFonts.isEnabled())
			searchField.setTypeface(customFonts.getNormalFont());
		searchField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cursorAdapter.getFilter().filter(s);
				cursorAdapter.notifyDataSetChanged();
			}
		});

		lv = getListViewWithId(R.id.item_list);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// addTracker replaces and closes dataSource, so the database is reopened when needed.
		if (dataSource == null || !dataSource.isOpen()) {
			dataSource = new DataSource(this);
			dataSource.open();
		}
		dataHelper = new EventsDataHelper(dataSource.getDatabase());
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataSource != null)
			dataSource.close();
	}

	private void loadData() {
		if (isAdvRequest) {
			ConfPage pageConfig = new ConfPageDataHelper(dataSource.getDatabase()).getPageConfig("event", "A", "");
			if (pageConfig != null) {
				if (pageConfig.getLinkCellId() > 0)
					moduleCell = new ConfModuleCellDataHelper(dataSource.getDatabase()).getModuleCellForId(pageConfig.getLinkCellId());
				setAdvPageBackground(pageConfig);
			}
		}
		EditText searchField = (EditText) findViewById(R.id.pageSrchFldId);
		Cursor cursor = dataHelper.getAllEventsCursor(selectedCategories, searchField.getText().toString(), globalStorage.getLabel("APP_EVENTS_ALL_DAY"));
		cursorAdapter = new EventCursorAdapter(this, cursor, moduleCell);
		cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence str) {
				return dataHelper.getAllEventsCursor(selectedCategories, str.toString(), globalStorage.getLabel("APP_EVENTS_ALL_DAY"));
			}
		});
		lv.setAdapter(cursorAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		Cursor item = (Cursor) listView.getItemAtPosition(position);
		EventModel event = dataHelper.cursorToEvent(item);
		addTracker("event", "D", "" + event.getId(), event.getTitle(), false, "event-A-", "", "");
		eventSelected(v.getContext(), event, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.add(0, 0, 10, "SEARCH_VIEW");
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		searchItem.setIcon(R.drawable.ic_search);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void searchView() {
		EditText searchText = (EditText) findViewById(R.id.pageSrchFldId);
		// Each call toggles the search field. Hiding it also clears the text, which resets the
		// filter, and closes the keyboard.
		if (searchText.getVisibility() == View.VISIBLE) {
			searchText.setText("");
			searchText.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			searchText.setVisibility(View.GONE);
		} else {
			searchText.setVisibility(View.VISIBLE);
			if (searchText.requestFocus()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
}
