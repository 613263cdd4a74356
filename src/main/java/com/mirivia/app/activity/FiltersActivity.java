/*
 * Shows the stored filters as a multiple-choice list and writes each toggle straight back to the
 * database. onCreate reads the id, title and enabled flag of every filter into parallel lists,
 * closes the database, and then checks the rows that are on. filterIds keeps the mapping from row
 * position to filter id that onItemClick needs, and each click opens, writes and closes the
 * database on its own.
 */
package com.mirivia.app.activity;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.library.AppTreeBaseActivity;

import java.util.ArrayList;

/**
 * Lists the filters with a check mark for each one that is on. Tapping a row switches it, stores
 * the new state and sets HasFilterChanged, which the next sync passes to the server.
 */
public class FiltersActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv;
	/**
	 * Kept in the same order as the list rows, so a row position indexes the filter id directly.
	 */
	private ArrayList<String> filterIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filters);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		setTitle(globalStorage.getLabel("APP_HOME_FILTER_LINK"));

		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<Boolean> enabled = new ArrayList<Boolean>();
		dataSource = new DataSource(this);
		dataSource.open();
		Cursor cursor = new FiltersDataHelper(dataSource.getDatabase()).getFiltersCursor();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Columns are looked up by name. The three lists grow together, so index i in each one
			// describes row i.
			filterIds.add(cursor.getString(cursor.getColumnIndex("_id")));
			titles.add(cursor.getString(cursor.getColumnIndex("title")));
			enabled.add(cursor.getInt(cursor.getColumnIndex("enabled")) == 1);
			cursor.moveToNext();
		}
		cursor.close();
		dataSource.close();

		// Parsed once and captured by the adapter, so every row uses the font colour that was
		// current when the screen was created.
		final int color = Color.parseColor(fontColorStr);
		lv = getListViewWithId(R.id.filter_list);
		// Multiple-choice mode lets the list itself hold the check state that onItemClick reads
		// back.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTextColor(color);
				return row;
			}
		});
		// Check states are set after the adapter is attached, since they refer to adapter
		// positions.
		for (int i = 0; i < enabled.size(); i++) {
			lv.setItemChecked(i, enabled.get(i));
		}
		lv.setOnItemClickListener(this);
	}

	/**
	 * The list has already toggled the row's check mark when this runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dataSource = new DataSource(this);
		dataSource.open();
		// isItemChecked already gives the state after the toggle, so the stored value matches what
		// the user now sees.
		new FiltersDataHelper(dataSource.getDatabase()).setFilterEnabled(filterIds.get(position), lv.isItemChecked(position));
		dataSource.close();
		SharedPreferences.Editor editor = pref.edit();
		// commit writes before returning, so the flag is saved even if the screen closes right
		// away.
		editor.putBoolean("HasFilterChanged", true);
		editor.commit();
	}
}
