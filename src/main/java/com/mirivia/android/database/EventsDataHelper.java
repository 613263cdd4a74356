/*
 * Reads and writes the events table with its events_cat and event_filters link rows. It builds the
 * cursors behind the upcoming-event list and the per-day list, and gathers the dates that get a
 * calendar dot. Both list cursors come from one private builder, getEventsCursor. It adds the
 * publish-window test against todaysDate from DataHelper, then the optional category and search
 * conditions, and binds every value as a ? argument in the order its placeholder appears. The
 * related-item lookups hand the matching EventsQueryList query and the event id to the DataHelper
 * overloads.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.applandeo.materialcalendarview.EventDay;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.table.Tbl_Events;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Data access for events, their category and filter rows, the event lists and the calendar dots.
 */
public class EventsDataHelper extends DataHelper {

	public EventsDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void addEvent(EventModel model) {
		database.insert("events", null, model.getContentValues());
	}
	
	public void updateEvent(EventModel model) {
		database.update("events", model.getContentValues(), "_id = ?", new String[] { "" + model.getId() });
	}
	
	public void insertOrUpdateEvent(EventModel model) {
		// Whether exists finds the id as text decides between overwriting the row with the model's
		// content values and inserting a new one.
		if(exists("events", "_id", model.getId() + "")) {
			updateEvent(model);
		} else {
			addEvent(model);
		}
	}
	
	/**
	 * Also removes the events_cat rows of this id.
	 */
	public void deleteEvent(int id) {
		database.delete("events", "_id = ?", new String[] { "" + id });
		deleteEventCategories(id);
	}
	
	public void deleteEventCategories(int id) {
		database.delete("events_cat", "_id = ?", new String[] { "" + id });
	}
	
	/**
	 * Adds one (_id, cat) row and removes nothing, so replacing an event's categories means
	 * calling deleteEventCategories first, then this once per category.
	 */
	public void addEventCategories(int id, String category) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("cat", category);
		database.insert("events_cat", null, values);
	}
	
	public void deleteEventFilters(int id) {
		database.delete("event_filters", "_id = ?", new String[] { "" + id });
	}
	
	public void addEventFilter(int id, String filter) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("filter", filter);
		database.insert("event_filters", null, values);
	}
	
	/**
	 * Returns an empty EventModel, not null, when no row has this id.
	 */
	public EventModel getEvent(String id) {
		EventModel event = new EventModel();
		// The limit "1" returns at most one row even if _id were repeated.
		Cursor cursor = database.query("events", Tbl_Events.allColumn(), "_id = ?", new String[] { String.valueOf(id) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			event = cursorToEvent(cursor);
		}
		cursor.close();
		return event;
	}
	
	/**
	 * The events of one day (date as yyyy-MM-dd). See getEventsCursor.
	 */
	public Cursor getAllEventsCursorForDate(ArrayList<String> categories, String date, String searchText, String allDayLabel) {
		// Equality, so only rows whose event_date text equals date exactly are returned.
		return getEventsCursor(categories, " AND A.event_date = ?", date, searchText, allDayLabel);
	}
	
	/**
	 * The upcoming events, from today on. See getEventsCursor.
	 */
	public Cursor getAllEventsCursor(ArrayList<String> categories, String searchTxt, String allDayLabel) {
		// Besides the bound date, the only difference from the per-day cursor is >=, which drops
		// events dated before todaysDate.
		return getEventsCursor(categories, " AND A.event_date >= ?", todaysDate, searchTxt, allDayLabel);
	}
	
	/**
	 * Enabled events inside their publish window that match the date condition, in the given
	 * categories (empty means all), whose title, location or brief contains searchText when it is
	 * not empty. Besides the events columns the cursor has event_time, the time text a row shows:
	 * allDayLabel for an all-day event, else "start_time - end_time". Ordered by date, start time,
	 * sort order and title. The caller must close the cursor.
	 */
	private Cursor getEventsCursor(ArrayList<String> categories, String dateCondition, String date, String searchText, String allDayLabel) {
		ArrayList<String> args = new ArrayList<String>();
		// DISTINCT over A's columns and event_time folds the repeats the LEFT JOIN makes. An event
		// with categories a and b gives two joined rows but one result row when no category is
		// filtered. Worked event_time: start 09:00 and end 10:00 give "09:00 - 10:00", and an
		// empty end gives "09:00".
		String query = "SELECT DISTINCT " + NewsDataHelper.columnsOf(Tbl_Events.allColumn())
				+ ", CASE WHEN A.all_day = '1' THEN ? ELSE IFNULL(A.start_time, '') || CASE WHEN A.end_time IS NULL OR A.end_time = '' THEN '' ELSE ' - ' || A.end_time END END AS event_time"
				+ " FROM events as A LEFT JOIN events_cat as B ON A._id = B._id WHERE A.enabled = 1 AND A.publish_start <= ? AND A.publish_end >= ?" + dateCondition;
		// Arguments follow placeholder order. The CASE ? in the select list comes before the two
		// publish-window ? and the date ?, so allDayLabel must be added first.
		args.add(allDayLabel);
		args.add(todaysDate);
		args.add(todaysDate);
		args.add(date);
		// With a category filter, an event with no events_cat row has B.cat NULL and is left out;
		// without a filter such events stay in.
		if(categories != null && categories.size() > 0) {
			String placeholders = "?";
			if(categories.size() > 1)
				placeholders = makePlaceholders(categories.size());
			query += " AND B.cat IN (" + placeholders + ")";
			args.addAll(categories);
		}
		if(searchText != null && searchText.length() > 0) {
			// The % on both sides lets LIKE match the text anywhere, and the same value fills all
			// three ?.
			searchText = "%" + searchText + "%";
			query += " AND (A.title like ? OR A.location like ? OR A.brief like ?)";
			args.add(searchText);
			args.add(searchText);
			args.add(searchText);
		}
		query += " ORDER BY A.event_date ASC, A.start_time ASC, A.sort_order ASC, A.title ASC";
		return database.rawQuery(query, args.toArray(new String[args.size()]));
	}
	
	/**
	 * One calendar marker with the dots drawable for each date that has an enabled event inside its
	 * publish window, in the given categories (null or empty means all).
	 */
	public List<EventDay> getAllDatesWithEvents(ArrayList<String> categories, Drawable dots) {
		List<EventDay> days = new ArrayList<EventDay>();
		ArrayList<String> args = new ArrayList<String>();
		// No event_date condition, so past dates still inside the publish window get dots too.
		// DISTINCT gives one row per date however many events or categories share it.
		String query = "SELECT DISTINCT A.event_date FROM events as A LEFT JOIN events_cat as B ON A._id = B._id WHERE A.enabled = 1 AND A.publish_start <= ? AND A.publish_end >= ?";
		args.add(todaysDate);
		args.add(todaysDate);
		if(categories != null && categories.size() > 0) {
			String placeholders = "?";
			if(categories.size() > 1)
				placeholders = makePlaceholders(categories.size());
			query += " AND B.cat IN (" + placeholders + ")";
			args.addAll(categories);
		}
		query += " ORDER BY A.event_date ASC";
		// Parsed in the default time zone, so each marker is local midnight of that date; parse
		// reads the leading date and ignores any text after it.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Cursor cursor = database.rawQuery(query, args.toArray(new String[args.size()]));
		// On an empty result the cursor is already after the last row, so the loop does not run
		// and the list is empty.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			// A date that does not parse gets no marker.
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(format.parse(cursor.getString(0)));
				days.add(new EventDay(calendar, dots));
			} catch(Exception e) {
			}
			cursor.moveToNext();
		}
		cursor.close();
		return days;
	}
	
	public ArrayList<EventModel> getRelatedEvents(String eventId) {
		// The query's single ? is bound to eventId by the DataHelper overload.
		return getRelatedEvents(eventId, EventsQueryList.ALL_RELATED_EVENTS);
	}
	
	public ArrayList<ServiceModel> getRelatedServices(String eventId) {
		return getRelatedServices(eventId, EventsQueryList.ALL_RELATED_SERVICES);
	}
	
	public ArrayList<DirectoryModel> getRelatedDirectory(String eventId) {
		return getRelatedDirectory(eventId, EventsQueryList.ALL_RELATED_DIRECTORY);
	}
	
	public ArrayList<NewsModel> getRelatedNews(String eventId) {
		return getRelatedNews(eventId, EventsQueryList.ALL_RELATED_NEWS);
	}
}
