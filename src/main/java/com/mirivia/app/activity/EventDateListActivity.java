/*
 * Shows the events stored locally for one chosen day, narrowed by the selected categories and by
 * optional search text, with a calendar picker for switching days. onCreate takes the category
 * selection from a stored default or, failing that, from the launching intent, then sets today as
 * the selected date and builds the list. onStart calls loadData, which refreshes the category
 * label, re-queries the list through reloadTable and rebuilds the picker with marks on days that
 * have events. A pull refresh runs startReplication, then the GetDataFromServer task, then
 * postProcess, which reloads everything and dismisses the progress dialog. The dataSource field is
 * shared with that task, so who closes it depends on whether the task has finished.
 */
package com.mirivia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.mirivia.android.R;
import com.mirivia.android.adapters.EventCursorAdapter;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.library.DatePicker;
import com.mirivia.android.utils.DrawableUtils;
import com.mirivia.android.utils.Replication;
import com.mirivia.android.utils.ServiceRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventDateListActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener, Replication{

	private CustomListView lv;
	private EventCursorAdapter cursorAdapter;
	/**
	 * Cursor behind the list; each reloadTable replaces it with a fresh query for the selected
	 * date.
	 */
	private Cursor mainCursor;
	private EventsDataHelper dataHelper;
	/**
	 * Raw category selection: keys joined by "#~#", or "ALL" or empty when no category is chosen.
	 */
	private String category = "";
	private ProgressDialog progress;
	private GetDataFromServer myThread = null;
	private Context _context = null;
	private String custId;
	/**
	 * Written by the background task and read by postProcess, which runs on the UI thread only
	 * after doInBackground returns.
	 */
	private boolean updateSuccessful = false;
	private String userEmail = "";
	private HashMap<Date, Integer> datesWithEvents = null;
	private TextView selectDateBtn;
	/**
	 * Selected day as a yyyy-MM-dd key. It starts as today and is read both by reloadTable's
	 * callers and by the filter query provider.
	 */
	private String selectedDate = "";
	/**
	 * Fixed English locale keeps the query key in the yyyy-MM-dd pattern with ASCII digits
	 * whatever the device locale is.
	 */
	private final SimpleDateFormat dbDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	/**
	 * Default locale, so the day and month names on the date button follow the device language.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("EEEE MMM dd, yyyy");
	private ConfModuleCells moduleCell = null;
	/**
	 * Preference key that getDefaultCategory reads and rightMenuClosed writes the category
	 * selection to.
	 */
	private String moduleCatKey = "event_category";
	/**
	 * Stays null until the first loadData, which is why the date button's click handler checks it.
	 */
	private DatePicker datePicker = null;
	private TextView noEventsMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_date_list);
		
		// The category swipe menu is enabled only when event categories exist.
		if ( globalStorage.getCategoryMap("event").size() > 0 )
			setupSwipeMenu(true, "event");
		else
			setupSwipeMenu(false);
		
		setAppBgColor();
		initialiseToolbar();
		setTitle(globalStorage.getLabel("APP_EVENTS_LIST_PAGE_TITLE"));
		_context = this;
		
		if (pref.getString("user_email", "").length() > 0)
			userEmail = pref.getString("user_email", "");

		dataSource = new DataSource(this);
		dataSource.open();
		
		TextView listLabel = (TextView)findViewById(R.id.event_list_label);
		listLabel.setTextColor(Color.parseColor(fontColorStr));
		listLabel.setText(globalStorage.getLabel("APP_EVENTS_LIST_TITLE"));
		
		// A stored default selection takes precedence over any category passed in the intent.
		if ( getDefaultCategory().length() > 0 ) {
			category = getDefaultCategory();
		}else {
			Bundle extras = getIntent().getExtras();
			// The intent may lack this extra, leaving category null; the check below allows for
			// that.
			if (extras != null) 
				category = extras.getString("category");
		}
		
		selectedCategories = new ArrayList<String>();
		// Example: "a#~#b" gives selectedCategories [a, b], while "ALL", empty or null leave it
		// empty, which loadData labels as all categories.
		if ( category != null && ! category.equals("ALL") && !category.equals("")) {
			String[] list = category.split("#~#");
			int len = list.length;
			for (int i=0; i<len; i++) {
				selectedCategories.add(list[i]);
			}
		}
		// Separate copy of the selection that clearUnReadMarks uses, so later edits to
		// selectedCategories do not change which unread entries get cleared.
		clearCategories = new ArrayList<String>(selectedCategories);
		EditText searchField = (EditText)findViewById(R.id.pageSrchFldId);
		searchField.setTextColor(Color.parseColor(fontColorStr));
		
		lv = (CustomListView) getListViewWithId(R.id.event_list);
		lv.setOnItemClickListener(this);
		lv.setReplication(this);
		dataHelper = new EventsDataHelper(dataSource.getDatabase());
		int appTitlecolor = globalStorage.getBgColorForPriority(null);
		
		View footerView = getLayoutInflater().inflate(R.layout.event_date_list_footer, null);
		// The footer is not selectable and holds the no-events message that toggleNoEventsMessage
		// shows or hides. It is added before any setAdapter call.
		lv.addFooterView(footerView, null, false);
		noEventsMsg = (TextView) footerView.findViewById(R.id.noEventslabel);
		noEventsMsg.setTextColor(appTitlecolor);
		selectDateBtn = (TextView)findViewById(R.id.selectDateButton);
		
		// The resource color is used only when it is exactly 7 characters long, the #RRGGBB form
		// Color.parseColor accepts; otherwise the title color is used.
		if ( getResources().getString(R.string.ATL_SELECTDATE_COLOR).length() == 7) {
			selectDateBtn.setTextColor(Color.parseColor(getResources().getString(R.string.ATL_SELECTDATE_COLOR)));
			noEventsMsg.setTextColor(Color.parseColor(fontColorStr));
		}
		else
			selectDateBtn.setTextColor(appTitlecolor);
		
		// The same day is kept in two forms: the database key and the long underlined text on the
		// button.
		selectedDate = dbDateFormatter.format(new Date());
		selectDateBtn.setText(Html.fromHtml("<u>"+formatter.format(new Date())+"</u>"));
		
		findViewById(R.id.selectDateBtnLayoutId).setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if (datePicker != null)
	        		datePicker.show();
	        }
	    });
		
		if ( customFonts.isEnabled()) {
			listLabel.setTypeface(customFonts.getNormalFont());
			noEventsMsg.setTypeface(customFonts.getNormalFont());
			searchField.setTypeface(customFonts.getNormalFont());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reopens the database and rebuilds the helper if it was closed earlier, for instance by
		// the sync task's onCancelled.
		if (dataSource == null || ! dataSource.isOpen()) {
			dataSource = new DataSource(this);
			dataSource.open();
			dataHelper = new EventsDataHelper(dataSource.getDatabase());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the list and calendar are refreshed when the user comes back
		// from another screen.
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursorAdapter != null)
			cursorAdapter.changeCursor(null);
		// A running sync still uses dataSource, so its onCancelled closes it instead.
		if (dataSource != null && (myThread == null || myThread.getStatus() == AsyncTask.Status.FINISHED))
			dataSource.close();
		
		// Cancelling happens after the close check, so a task still running when that check ran
		// closes dataSource itself in onCancelled.
		if (myThread != null)
			myThread.cancel(true);
	}
	
	@Override
	public void finish() {
		// Clears the unread entries before leaving, whether the user goes back or the activity
		// finishes itself after switching views.
		clearUnReadMarks();
	    overridePendingTransition(0, 0);
	    super.finish();
	}
	
	/**
	 * Deletes stored "event" unread entries for the categories in clearCategories, then resets
	 * that list to the current selection for the next clearing. The database is reopened first if
	 * it is closed.
	 */
	private void clearUnReadMarks() {
		if (dataSource == null || ! dataSource.isOpen()) {
			dataSource = new DataSource(this);
			dataSource.open();
		}
		
		AppNewDataHelper helper = new AppNewDataHelper(dataSource.getDatabase());
		helper.delete("event", clearCategories);
		clearCategories = new ArrayList<String>(selectedCategories);
	}
	
	private String getFormattedDateFromCalendar(Calendar calendar) {
		return dbDateFormatter.format(calendar.getTime());
	}
	
	/**
	 * If parsing fails, the calendar is left at the current time, so an empty or malformed string
	 * gives today.
	 */
	private Calendar getCalendarFromDateStr(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dbDateFormatter.parse(date));
		}catch (Exception e) {}
		return calendar;
	}
	
	/*
	 * CREATE OPTIONS MENU
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Every item shares the id Menu.NONE, so items are told apart by title; only EVENT_LIST is
		// handled here and the rest go to super.
		MenuItem listItem = menu.add(Menu.NONE, Menu.NONE, 10, "EVENT_LIST");
		listItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		listItem.setIcon(R.drawable.ic_list);
		MenuItem searchItem = menu.add(Menu.NONE, Menu.NONE, 10, "SEARCH_VIEW");
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		searchItem.setIcon(R.drawable.ic_search);
		
		// The category item appears only when the swipe menu config is not "0" and event
		// categories exist.
		if (! swipeMenuConfig.equals("0") && globalStorage.getCategoryMap("event").size() > 0 ) {
			MenuItem rightMenuItem = menu.add(Menu.NONE, Menu.NONE, 10, "RIGHT_MENU");
			rightMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			rightMenuItem.setIcon(R.drawable.ic_category);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/*
	 * OPTIONS MENU SELECT
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getTitleCondensed() != null && item.getTitleCondensed().equals("EVENT_LIST")) {
        	// Saves the current selection as the default and clears unread entries before
        	// switching to the full list.
        	rightMenuClosed();
        	Intent i = new Intent(this, EventListActivity.class);
			// With SWIPE_MENU "2", the list screen starts as a root and this one finishes, so the
			// two swap places rather than stacking.
			if (getResources().getString(R.string.SWIPE_MENU).equals("2") ) {
				i.putExtra("IS_ROOT", true);
				startActivityForResult(i, 0);
				finish();
			} else {
				startActivityForResult(i, 0);
			}
        } 
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		// For a cursor-backed list, the item is the cursor moved to the tapped row, and
		// cursorToEvent reads it from there.
		Cursor item = (Cursor) listView.getItemAtPosition(position);
		EventModel event = dataHelper.cursorToEvent(item);
		addTracker("event", "D", ""+event.getId(), event.getTitle(), false, "event-A-", "", "");
		// Opens the event, then clears unread entries for the current categories.
		eventSelected(v.getContext(), event, false);
		clearUnReadMarks();
	}
	
	/**
	 * Re-queries events for the given day. With an advanced request it first loads the page config
	 * and, if one is linked, the module cell that the adapter uses for row styling. Callers pass
	 * selectedDate, which the filter provider also reads.
	 */
	public void reloadTable(String date) {
		if (isAdvRequest) {
			ConfPage pageConfig = (new ConfPageDataHelper(dataSource.getDatabase())).getPageConfig("event", "A", "");
			if (pageConfig != null) {
				if ( pageConfig.getLinkCellId() > 0 ) {
					moduleCell = (new ConfModuleCellDataHelper(dataSource.getDatabase())).getModuleCellForId(pageConfig.getLinkCellId());
				}
				setAdvPageBackground(pageConfig);
			}
		}
		
		EditText searchField = (EditText)findViewById(R.id.pageSrchFldId);
		// The list's previous cursor is closed before it is replaced.
		if (cursorAdapter != null)
			cursorAdapter.changeCursor(null);
		// The query combines the selected categories, the day, the current search text and the
		// label shown for all-day events.
		mainCursor = dataHelper.getAllEventsCursorForDate(selectedCategories, date, searchField.getText().toString(), globalStorage.getLabel("APP_EVENTS_ALL_DAY"));
		toggleNoEventsMessage(mainCursor.getCount());
		
		cursorAdapter = new EventCursorAdapter(this, mainCursor, moduleCell);
		lv.setAdapter(cursorAdapter);
		cursorAdapter.notifyDataSetChanged();
		// Typed search text re-runs the same query for selectedDate, with the typed text in place
		// of the field's earlier value.
		cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence str) {
            	return dataHelper.getAllEventsCursorForDate(selectedCategories, selectedDate, str.toString(), globalStorage.getLabel("APP_EVENTS_ALL_DAY"));
            }
        });
        
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            
 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
 
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// The filter runs asynchronously and swaps the adapter's cursor with the result of
            	// runQuery.
            	cursorAdapter.getFilter().filter(s);
            	cursorAdapter.notifyDataSetChanged();
            }
        });
	}
	
	private void loadData() {
		TextView sCateLabel = (TextView)findViewById(R.id.selected_category_label);
		sCateLabel.setTextColor(Color.parseColor(fontColorStr));
		if ( customFonts.isEnabled())
			sCateLabel.setTypeface(customFonts.getNormalFont());
		
		// The label has three cases: all categories (hidden when none exist), multiple categories,
		// or the name of the single selected category.
		if ( selectedCategories == null || selectedCategories.size() == 0 ) {
			if ( globalStorage.getCategoryMap("event").size() > 0 )
				sCateLabel.setText(globalStorage.getLabel("APP_EVENTS_LIST_CATEGORIES")+" "+globalStorage.getLabel("APPLICATION_ALL_CATEGORY"));
			else
				sCateLabel.setVisibility(View.GONE);
		}else {
			if ( selectedCategories.size() > 1 )
				sCateLabel.setText(globalStorage.getLabel("APP_EVENTS_LIST_CATEGORIES")+" "+globalStorage.getLabel("APPLICATION_MULTIPLE_CATEGORY"));
			else
				sCateLabel.setText(globalStorage.getLabel("APP_EVENTS_LIST_CATEGORIES")+" "+globalStorage.getEventCategory(selectedCategories.get(0)) );
		}
		
		noEventsMsg.setText(globalStorage.getLabel("APP_EVENTS_EMPTY_DATE"));
		reloadTable(selectedDate);
		// Passes null as the category argument and the three-dot drawable as the day marker.
		List<EventDay> events = dataHelper.getAllDatesWithEvents(null, DrawableUtils.getThreeDots(this));
		// The picker is recreated on each loadData, so event marks and the selected day follow the
		// latest data.
		datePicker = new DatePicker(this);
		datePicker.setCalendarEvents(events);
		datePicker.setSelectedDate(getCalendarFromDateStr(selectedDate));
		datePicker.setOnDayClickListener(new OnDayClickListener() {
			@Override
		    public void onDayClick(EventDay eventDay) {
            Calendar calendar = eventDay.getCalendar();
            dateSelectedInPicker(calendar);
		    }
		});
		// The today button selects the current day through the same path as tapping a day.
		datePicker.setOnTodayClickListener(new DatePicker.OnTodayClickListener() {
			@Override
			public void onClick() {
			Calendar calendar = Calendar.getInstance();
		    dateSelectedInPicker(calendar);
			}
		});
 		datePicker.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
			@Override
		    public void onChange() { }
		});
		datePicker.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
			@Override
            public void onChange() {}
		});
	}
	
	/**
	 * selectedDate is updated before reloadTable because the filter provider reads it. The search
	 * field is emptied and hidden so the new day's list is not narrowed by old text.
	 */
	private void dateSelectedInPicker(Calendar calendar) {
		selectDateBtn.setText(Html.fromHtml("<u>"+formatter.format(calendar.getTime())+"</u>"));
		datePicker.setSelectedDate(calendar);
		selectedDate = getFormattedDateFromCalendar(calendar);
		EditText searchField = (EditText)findViewById(R.id.pageSrchFldId);
		searchField.setText("");
		searchField.setVisibility(View.GONE);
		reloadTable(selectedDate);
		datePicker.close();
	}

	@Override
	public void startReplication() {
		// The last-update label is reformatted only when it is 19 characters long, the yyyy-MM-dd
		// HH:mm:ss length; a parse failure keeps the raw text. Otherwise the progress message
		// stays empty.
		String last_sync = globalStorage.getLabel("APP_LAST_UPDATED");
		String progressDMsg = "";
		if ( last_sync != null && last_sync.length() == 19) {
			try {
				SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date newDate = myFormat.parse(last_sync);
				last_sync = new SimpleDateFormat("EEEE, dd MMM yyyy 'at' hh:mm a").format(newDate);
			}catch (Exception e){}
			progressDMsg = globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG1")+last_sync+globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG2");
		}
		progress = new ProgressDialog(this);
		progress.setMessage(progressDMsg);
		progress.show();
		custId = getResources().getString(R.string.CUST_ID);
		// A new task is created on every refresh; an AsyncTask instance can run only once.
		myThread = new GetDataFromServer();
		myThread.execute(new URL[0]);
	}

	private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {
		
		protected void onPostExecute(Long result) {
			postProcess();
		}

		/**
		 * Takes over closing the database that onDestroy skipped while this task was running.
		 */
		protected void onCancelled() {
			dataSource.close();
		}

		/**
		 * The Long result is always null; onPostExecute ignores it and reads updateSuccessful
		 * instead.
		 */
		protected Long doInBackground(URL... urls) {
			// When offline, the import is skipped and the refresh counts as failed.
			// Global storage is still repopulated from the local labels.
			updateSuccessful = false;
			if (isConnectedToNetwork()) {
				updateSuccessful = ServiceRequest.importNewData(dataSource,
						imageCache, custId, false, isAdvRequest, _context, userEmail,
						pref.getBoolean("HasFilterChanged", false));
				if (updateSuccessful) {
					// On success, image downloads start, the replication time is stored and the
					// prompt time is reset to 0.
					imageCache.startDownload(custId);
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong("lastReplicatedDate",
							new Date().getTime());
					editor.putLong("lastPromptDisplayedTime", 0);
					editor.commit();
				}
			}
			LabelDataHelper helper = new LabelDataHelper(dataSource.getDatabase());
			String l_date = helper.getLabel("APP_LAST_UPDATED");
			// Global storage is rebuilt only when the local labels hold a last-update value.
			if (l_date != null && l_date.length() > 0) {
				ServiceRequest.populateGlobalStorage(dataSource);
			}

			return null;
		}
	}

	/**
	 * Shows a failure dialog that uses labels when the failure title label is non-empty and
	 * built-in English text otherwise. Menus and data are reloaded even after a failure, and
	 * stopReplication runs last.
	 */
	private void postProcess() {
		if (!updateSuccessful) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null
					&& globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0) {
				builder.setMessage(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_MSG"));
				builder.setTitle(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE"));
				builder.setNeutralButton(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_CANCEL_BUTTON"), null);

			} else {
				builder.setMessage("Unable to connect to Server. Please check your Internet Connection.");
				builder.setTitle("Replication Failed!");
				builder.setNeutralButton("OK", null);
			}
			builder.show();
		}

		// reload right and left menu
		reloadLeftRightNavMenu();
		loadData();
		stopReplication();
	}

	@Override
	public void stopReplication() {
		if (lv != null)
			lv.setReplicationStarted(false);
		// progress is created in startReplication, so this assumes a refresh was started first.
		progress.dismiss();
	}

	@Override
	public void rightMenuClosed() {
		clearUnReadMarks();
		storeDefaultCategory(selectedCategories, moduleCatKey);
		loadData();
	}

	@Override
	public String getDefaultCategory() {
		// Returns empty when no default has been stored; onCreate then falls back to the intent
		// extra.
		return pref.getString(moduleCatKey, "");
	}

	@Override
	public void searchView() {
		EditText searchText = (EditText)findViewById(R.id.pageSrchFldId);
		if ( searchText.getVisibility() == View.VISIBLE ) {
			searchText.setText("");
			searchText.clearFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			searchText.setVisibility(View.GONE);
		}else {
			searchText.setVisibility(View.VISIBLE);
			if (searchText.requestFocus()) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
	
	/**
	 * Shows the footer message only when the day's query returned no rows.
	 */
	private void toggleNoEventsMessage(int count) {
		if (count > 0)
			noEventsMsg.setVisibility(View.GONE);
		else
			noEventsMsg.setVisibility(View.VISIBLE);
	}
}
