/*
 * Shared list screen for news and its subclasses. onCreate reads the category extra into
 * selectedCategories and wires the search field. onResume reopens the database if needed, lets the
 * subclass open its helper, and builds a fresh adapter whose filter provider re-runs getCursor
 * with the typed text. Subclasses override the hook methods for label, module, helper, query, row
 * columns, adapter and routing. finish clears the module's unread marks, and onDestroy closes the
 * database.
 */
package com.mirivia.app.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.library.AppTreeBaseActivity;

/**
 * Lists the enabled news in their publish window for the "category" extra ("" for all, or ids
 * joined by "#~#"), filtered by the search field. The event, directory and service lists extend it
 * and name their own title, module, query, rows and routing.
 */
public class NewsListActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener {

	private ListView lv;
	/**
	 * Replaced on every resume; the search watcher filters whichever adapter is current at the
	 * time.
	 */
	private CursorAdapter cursorAdapter;
	private NewsDataHelper dataHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_list);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		setTitle(globalStorage.getLabel(getTitleLabel()));

		String category = getIntent().getStringExtra("category");
		// "ALL", empty or null leaves selectedCategories empty, which means every category.
		if (category != null && !category.equals("ALL") && !category.equals("")) {
			// For example "3#~#7" gives the categories 3 and 7. A trailing separator adds nothing,
			// since split drops trailing empty strings.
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

			// Each keystroke re-runs the query through the filter provider set in loadData.
			// Android's filter runs asynchronously and swaps in the new cursor when it finishes.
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
		// Reopened only when missing or closed, so repeated resumes reuse the open connection.
		if (dataSource == null || !dataSource.isOpen()) {
			dataSource = new DataSource(this);
			dataSource.open();
		}
		// The helper is rebuilt on the current database before loadData queries through it.
		openHelper(dataSource.getDatabase());
		loadData();
	}

	/**
	 * Clears the unread marks of the module's shown categories, as the event calendar does.
	 */
	@Override
	public void finish() {
		// The database may be closed when finish runs, so it is reopened here; onDestroy closes it
		// afterwards.
		if (dataSource == null || !dataSource.isOpen()) {
			dataSource = new DataSource(this);
			dataSource.open();
		}
		new AppNewDataHelper(dataSource.getDatabase()).delete(getModule(), selectedCategories);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dataSource != null)
			dataSource.close();
	}

	/**
	 * Builds a new adapter from the text already in the search field, so returning to the screen
	 * keeps the filtered view; later typing goes through the filter provider.
	 */
	private void loadData() {
		if (isAdvRequest) {
			setAdvPageBackground(new ConfPageDataHelper(dataSource.getDatabase()).getPageConfig(getModule(), "A", ""));
		}
		EditText searchField = (EditText) findViewById(R.id.pageSrchFldId);
		cursorAdapter = newAdapter(getCursor(searchField.getText().toString()));
		cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence str) {
				return getCursor(str.toString());
			}
		});
		lv.setAdapter(cursorAdapter);
	}

	protected String getTitleLabel() {
		return "APP_NEWS_LIST_PAGE_TITLE";
	}

	protected String getModule() {
		return "news";
	}

	protected void openHelper(SQLiteDatabase database) {
		dataHelper = new NewsDataHelper(database);
	}

	/**
	 * This class's dataHelper is set only by its own openHelper. A subclass that overrides
	 * openHelper must therefore also override getCursor and onItemClick, as the shown subclasses
	 * do.
	 */
	protected Cursor getCursor(String searchText) {
		return dataHelper.getNewsCursor(selectedCategories, searchText);
	}

	/**
	 * The two columns shown in a row.
	 */
	protected String[] getRowColumns() {
		return new String[] {"title", "news_date"};
	}

	/**
	 * The names from getRowColumns map in order onto the two text views of the platform two-line
	 * row. The cursor also needs an _id column, as CursorAdapter requires.
	 */
	protected CursorAdapter newAdapter(Cursor cursor) {
		return new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				getRowColumns(), new int[] {android.R.id.text1, android.R.id.text2}, 0) {
			@Override
			public void setViewText(TextView v, String text) {
				// Addresses may hold HTML.
				v.setTextColor(Color.parseColor(fontColorStr));
				// Every shown column, not only addresses, goes through Html.fromHtml.
				v.setText(Html.fromHtml(text));
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		// id is the row's _id, which is used to fetch the full news model for tracking and
		// routing.
		NewsModel news = dataHelper.getNews("" + id);
		addTracker("news", "D", "" + news.getId(), news.getTitle(), false, "news-A-", "", "");
		newsSelected(v.getContext(), news, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.add(Menu.NONE, Menu.NONE, 10, "SEARCH_VIEW");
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
			// The keyboard is requested only if the field actually took focus.
			if (searchText.requestFocus()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
}
