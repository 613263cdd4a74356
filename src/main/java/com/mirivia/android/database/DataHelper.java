/*
 * Gives every data helper the SQLiteDatabase, a date string for publish-window checks, and the
 * shared reading code. Subclasses pass the database to the constructor, use exists to pick update
 * or insert, and use makePlaceholders to build IN lists. The list methods run SQL supplied by
 * callers, such as the query-list constants. They bind today or an id to it, walk the cursor from
 * first to last row and close it before returning. todaysDate is set once, so a helper kept past
 * midnight still filters by the day it was built.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the data helpers: the shared queries and the cursor to model conversions. The cursorTo*
 * methods read the current row by column name, so a column the cursor lacks leaves its field
 * unset.
 */
public class DataHelper {

	/**
	 * Set by this constructor; the subclasses assign the same database again after calling super.
	 */
	protected SQLiteDatabase database;

	/**
	 * Today as yyyy-MM-dd, the form of the publish_start and publish_end columns, fixed when the
	 * helper is made.
	 */
	protected String todaysDate;

	public DataHelper(SQLiteDatabase database) {
		this.database = database;
		// Locale.ENGLISH keeps the digits ASCII, and the zero-padded yyyy-MM-dd form compares as
		// text in date order against the stored publish_start and publish_end.
		todaysDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
	}

	/**
	 * Only value is bound as an argument; table and column are written into the statement text, so
	 * callers pass plain table and column names here.
	 */
	public boolean exists(String table, String column, String value) {
		Cursor cursor = database.rawQuery("SELECT 1 FROM " + table + " WHERE " + column + " = ? LIMIT 1", new String[] { value });
		// Because of LIMIT 1 the count is 0 or 1, which is all that decides between update and
		// insert in the subclasses.
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	public int getCount(String table) {
		// COUNT(*) returns one row even for an empty table, giving 0; the moveToFirst check leaves
		// count at 0 if no row is there.
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + table, null);
		int count = 0;
		if (cursor.moveToFirst())
			count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * n comma-separated ? marks for an IN list, e.g. 3 gives "?,?,?".
	 */
	public String makePlaceholders(int n) {
		// Starts with one ? and adds ",?" for each of the other n - 1, so n of 0 or 1 both give
		// "?" and 4 gives "?,?,?,?".
		StringBuilder sb = new StringBuilder("?");
		for (int i = 1; i < n; i++) {
			sb.append(",?");
		}
		return sb.toString();
	}

	public void deleteAll(String table) {
		// A null where clause deletes every row; the table itself and its columns stay.
		database.delete(table, null, null);
	}

	/**
	 * The query selects the title first and the id second; the map goes from id to title in the
	 * query's order. With withPublishDates the query's two ? are bound to today (publish_start
	 * <= ? and publish_end >= ?); without it nothing is bound.
	 */
	public Map<String, String> getCategoryList(String sql, boolean withPublishDates) {
		Map<String, String> categories = new LinkedHashMap<String, String>();
		// A null argument array is what rawQuery takes for SQL with no ? marks.
		String[] args = withPublishDates ? new String[] { todaysDate, todaysDate } : null;
		Cursor cursor = database.rawQuery(sql, args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// For example, a row ("Sports", "12") becomes key "12" with value "Sports"; a repeated
			// id keeps its first position but takes the later title.
			categories.put(cursor.getString(1), cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return categories;
	}

	/**
	 * The query selects text1 (the label), value1 (the category id) and filters from key_value, and
	 * has two ? that are bound to today for the publish window. The map goes from category id to
	 * label. filters holds the comma-separated ids of the filters a category belongs to; a
	 * category is left out when it has filters and the user has switched all of them off (enabled
	 * = 0 in the filters table). A category without filters is always kept.
	 */
	public Map<String, String> getCategoryListWithFilterValidation(String sql) {
		// The disabled filter ids are loaded once through FiltersDataHelper before the query and
		// reused for every row.
		ArrayList<String> disabledFilters = new FiltersDataHelper(database).getAllDisabledFilters();
		Map<String, String> categories = new LinkedHashMap<String, String>();
		Cursor cursor = database.rawQuery(sql, new String[] { todaysDate, todaysDate });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// A category is put in the map only when hasEnabledFilter finds it has no filters or
			// at least one filter still on.
			if (hasEnabledFilter(cursor.getString(2), disabledFilters))
				categories.put(cursor.getString(1), cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return categories;
	}

	/**
	 * For example, filters "2, 5" with "2" disabled: " 5" trims to "5", which is not disabled, so
	 * this gives true; with both disabled it gives false. Blank entries such as the middle of
	 * "2,,5" are skipped. A value of only commas, such as ",", splits into no entries and gives
	 * false.
	 */
	private boolean hasEnabledFilter(String filters, ArrayList<String> disabledFilters) {
		if (filters == null || filters.trim().length() == 0)
			return true;
		for (String filter : filters.split(",")) {
			if (filter.trim().length() > 0 && !disabledFilters.contains(filter.trim()))
				return true;
		}
		return false;
	}

	/**
	 * The related-item queries take one ?, the id of the document whose related items are listed.
	 */
	public ArrayList<NewsModel> getRelatedNews(String id, String sql) {
		// Rows go through cursorToNews, which reads by column name, so the SQL has to select the
		// news columns under their own names, as the A.* queries do.
		ArrayList<NewsModel> list = new ArrayList<NewsModel>();
		Cursor cursor = database.rawQuery(sql, new String[] { id });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(cursorToNews(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Works like getRelatedNews and binds the same single id, but converts each row with
	 * cursorToEvent.
	 */
	public ArrayList<EventModel> getRelatedEvents(String id, String sql) {
		ArrayList<EventModel> list = new ArrayList<EventModel>();
		Cursor cursor = database.rawQuery(sql, new String[] { id });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(cursorToEvent(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Works like getRelatedNews, converting each row with cursorToService.
	 */
	public ArrayList<ServiceModel> getRelatedServices(String id, String sql) {
		ArrayList<ServiceModel> list = new ArrayList<ServiceModel>();
		Cursor cursor = database.rawQuery(sql, new String[] { id });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(cursorToService(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Works like getRelatedNews, converting each row with cursorToDirectory; its query binds the
	 * id to the link table's _id instead of related_id.
	 */
	public ArrayList<DirectoryModel> getRelatedDirectory(String id, String sql) {
		ArrayList<DirectoryModel> list = new ArrayList<DirectoryModel>();
		Cursor cursor = database.rawQuery(sql, new String[] { id });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(cursorToDirectory(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * A column the cursor lacks gives index -1 and returns null without reading. This lets queries
	 * that select fewer columns, such as FLD_LIST, still convert.
	 */
	private String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	/**
	 * Same as getString for whole numbers, where a missing column gives 0 instead of null.
	 */
	private int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getInt(index);
	}

	/**
	 * Reads only the row the cursor is on, so the caller must have moved it onto a row first.
	 */
	public ConfPage cursorToConfPage(Cursor cursor) {
		ConfPage page = new ConfPage();
		page.setId(getInt(cursor, "_id"));
		page.setModule(getString(cursor, "module"));
		page.setPageType(getString(cursor, "page_type"));
		page.setModuleKey(getString(cursor, "module_key"));
		page.setBgimage(getString(cursor, "bgimage"));
		page.setBgcolor(getString(cursor, "bgcolor"));
		page.setFgcolor(getString(cursor, "fgcolor"));
		page.setLinkCellId(getInt(cursor, "link_cell_id"));
		return page;
	}

	public DirectoryModel cursorToDirectory(Cursor cursor) {
		DirectoryModel directory = new DirectoryModel();
		directory.setId(getInt(cursor, "_id"));
		directory.setOrderlist(getString(cursor, "orderlist"));
		directory.setTitle(getString(cursor, "title"));
		directory.setAddress(getString(cursor, "address"));
		directory.setBrief(getString(cursor, "brief"));
		directory.setDescription(getString(cursor, "description"));
		directory.setImgUrl(getString(cursor, "img_url"));
		directory.setThumbImg(getString(cursor, "thumb_img"));
		directory.setPriority(getString(cursor, "priority"));
		directory.setPhone(getString(cursor, "phone"));
		directory.setMobile(getString(cursor, "mobile"));
		directory.setEmail(getString(cursor, "email"));
		directory.setWebsite(getString(cursor, "website"));
		directory.setMapLocation(getString(cursor, "map_location"));
		directory.setDisableViewPopup(getString(cursor, "disable_view_popup"));
		directory.setEnabled(getString(cursor, "enabled"));
		directory.setPublishStart(getString(cursor, "publish_start"));
		directory.setPublishEnd(getString(cursor, "publish_end"));
		directory.setSortOrder(getString(cursor, "sort_order"));
		// has_updates is kept as text; the feed queries treat the value "1" as updated.
		directory.setItemUpdated(getString(cursor, "has_updates"));
		return directory;
	}

	public ServiceModel cursorToService(Cursor cursor) {
		ServiceModel service = new ServiceModel();
		service.setId(getInt(cursor, "_id"));
		service.setTitle(getString(cursor, "title"));
		service.setAddress(getString(cursor, "address"));
		// distance is read like any other column, so it stays null when the query does not select
		// it.
		service.setDistance(getString(cursor, "distance"));
		service.setBrief(getString(cursor, "brief"));
		service.setDescription(getString(cursor, "description"));
		service.setImgUrl(getString(cursor, "img_url"));
		service.setThumbImg(getString(cursor, "thumb_img"));
		service.setPriority(getString(cursor, "priority"));
		service.setPhone(getString(cursor, "phone"));
		service.setMobile(getString(cursor, "mobile"));
		service.setEmail(getString(cursor, "email"));
		service.setWebsite(getString(cursor, "website"));
		service.setMapLocation(getString(cursor, "map_location"));
		service.setDisableViewPopup(getString(cursor, "disable_view_popup"));
		service.setEnabled(getString(cursor, "enabled"));
		service.setPublishStart(getString(cursor, "publish_start"));
		service.setPublishEnd(getString(cursor, "publish_end"));
		service.setSortOrder(getString(cursor, "sort_order"));
		service.setItemUpdated(getString(cursor, "has_updates"));
		return service;
	}

	public ArticleModel cursorToArticle(Cursor cursor) {
		ArticleModel article = new ArticleModel();
		article.setId(getInt(cursor, "_id"));
		// parent_id is kept as text, matching getAllArticles, which binds its parentId as a string
		// such as "0" for the root.
		article.setParentId(getString(cursor, "parent_id"));
		article.setTitle(getString(cursor, "title"));
		article.setBrief(getString(cursor, "brief"));
		article.setDescription(getString(cursor, "description"));
		article.setDocType(getString(cursor, "doc_type"));
		article.setImgUrl(getString(cursor, "img_url"));
		article.setThumbImg(getString(cursor, "thumb_img"));
		article.setPriority(getString(cursor, "priority"));
		article.setPhone(getString(cursor, "phone"));
		article.setMobile(getString(cursor, "mobile"));
		article.setEmail(getString(cursor, "email"));
		article.setWebsite(getString(cursor, "website"));
		article.setMapLocation(getString(cursor, "map_location"));
		article.setDisableViewPopup(getString(cursor, "disable_view_popup"));
		article.setIsContactUs(getString(cursor, "is_contact_us"));
		article.setSecuredLink(getString(cursor, "secured_link"));
		article.setEnabled(getString(cursor, "enabled"));
		article.setPublishStart(getString(cursor, "publish_start"));
		article.setPublishEnd(getString(cursor, "publish_end"));
		article.setSortOrder(getString(cursor, "sort_order"));
		article.setItemUpdated(getString(cursor, "has_updates"));
		return article;
	}

	public NewsModel cursorToNews(Cursor cursor) {
		NewsModel news = new NewsModel();
		news.setId(getInt(cursor, "_id"));
		news.setTitle(getString(cursor, "title"));
		news.setBrief(getString(cursor, "brief"));
		news.setDescription(getString(cursor, "description"));
		// news_date is kept as text, like every other field except _id.
		news.setNewsDate(getString(cursor, "news_date"));
		news.setImgUrl(getString(cursor, "img_url"));
		news.setThumbImg(getString(cursor, "thumb_img"));
		news.setPriority(getString(cursor, "priority"));
		news.setPhone(getString(cursor, "phone"));
		news.setMobile(getString(cursor, "mobile"));
		news.setEmail(getString(cursor, "email"));
		news.setWebsite(getString(cursor, "website"));
		news.setMapLocation(getString(cursor, "map_location"));
		news.setDisableViewPopup(getString(cursor, "disable_view_popup"));
		news.setEnabled(getString(cursor, "enabled"));
		news.setPublishStart(getString(cursor, "publish_start"));
		news.setPublishEnd(getString(cursor, "publish_end"));
		news.setSortOrder(getString(cursor, "sort_order"));
		news.setItemUpdated(getString(cursor, "has_updates"));
		return news;
	}

	public EventModel cursorToEvent(Cursor cursor) {
		EventModel event = new EventModel();
		event.setId(getInt(cursor, "_id"));
		event.setTitle(getString(cursor, "title"));
		event.setBrief(getString(cursor, "brief"));
		event.setDescription(getString(cursor, "description"));
		// event_date goes into the model's date field; ALL_RELATED_EVENTS orders by this column.
		event.setDate(getString(cursor, "event_date"));
		event.setStartTime(getString(cursor, "start_time"));
		event.setEndTime(getString(cursor, "end_time"));
		event.setAllDay(getString(cursor, "all_day"));
		event.setLocation(getString(cursor, "location"));
		event.setImgUrl(getString(cursor, "img_url"));
		event.setThumbImg(getString(cursor, "thumb_img"));
		event.setPriority(getString(cursor, "priority"));
		event.setPhone(getString(cursor, "phone"));
		event.setMobile(getString(cursor, "mobile"));
		event.setEmail(getString(cursor, "email"));
		event.setWebsite(getString(cursor, "website"));
		event.setMapLocation(getString(cursor, "map_location"));
		event.setDisableViewPopup(getString(cursor, "disable_view_popup"));
		event.setEnabled(getString(cursor, "enabled"));
		event.setPublishStart(getString(cursor, "publish_start"));
		event.setPublishEnd(getString(cursor, "publish_end"));
		event.setSortOrder(getString(cursor, "sort_order"));
		event.setItemUpdated(getString(cursor, "has_updates"));
		return event;
	}

	public SocialFeedDataModel cursorToSocialFeedData(Cursor cursor) {
		SocialFeedDataModel feedData = new SocialFeedDataModel();
		feedData.setId(getInt(cursor, "_id"));
		feedData.setTitle(getString(cursor, "title"));
		feedData.setDefaultUrl(getString(cursor, "default_url"));
		feedData.setFeedType(getString(cursor, "feed_type"));
		feedData.setFeedSubType(getString(cursor, "feed_sub_type"));
		feedData.setMaxCount(getString(cursor, "max_count"));
		feedData.setFeedImgUrl(getString(cursor, "feed_img_url"));
		feedData.setDesc(getString(cursor, "desc"));
		feedData.setFeedLink(getString(cursor, "feed_link"));
		feedData.setImgUrl(getString(cursor, "img_url"));
		feedData.setMsgId(getString(cursor, "msg_id"));
		feedData.setCreatedOn(getString(cursor, "created_on"));
		// post_type goes into the model's type field; no enabled or publish columns are read for
		// feed data.
		feedData.setType(getString(cursor, "post_type"));
		feedData.setItemUpdated(getString(cursor, "has_updates"));
		return feedData;
	}

	public MessageModel cursorToMessage(Cursor cursor) {
		MessageModel message = new MessageModel();
		message.setId(getInt(cursor, "_id"));
		message.setEnabled(getString(cursor, "enabled"));
		message.setTitle(getString(cursor, "title"));
		message.setMsg(getString(cursor, "msg"));
		message.setRelatedTo(getString(cursor, "related_to"));
		message.setRelatedId(getString(cursor, "related_id"));
		message.setMsgDate(getString(cursor, "msg_date"));
		// msg_date and msg_date_str are both kept, as text, exactly as stored.
		message.setMsgDateStr(getString(cursor, "msg_date_str"));
		message.setPublishStart(getString(cursor, "publish_start"));
		message.setPublishEnd(getString(cursor, "publish_end"));
		message.setLink(getString(cursor, "link"));
		message.setItemUpdated(getString(cursor, "has_updates"));
		return message;
	}
}
