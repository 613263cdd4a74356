/*
 * Drives one content sync. importNewData builds a request from the last sync time and the disabled
 * filters, then parses the JSON answer. It hands each section to a store method inside a single
 * database transaction. Every store method appends the image urls it meets to one shared list,
 * which is queued for download only after the commit. populateGlobalStorage reads the committed
 * tables back into the in-memory global storage, whose copies change only when it runs again.
 */
package com.mirivia.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppConfigDataHelper;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfDefaultCellDataHelper;
import com.mirivia.android.database.ConfHSButtonsDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.ConfSimpleCellDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.DirectoryDataHelper;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.KeyValueDataHelper;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.MessageDataHelper;
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.android.database.ServiceDataHelper;
import com.mirivia.android.database.SocialFeedDataHelper;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfDefaultCells;
import com.mirivia.android.database.model.ConfHSButtons;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.database.model.SocialFeedModel;
import com.mirivia.app.AppConfig;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.PreferenceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Syncs the customer's content from the server into the local database, and fills the global
 * storage from that database. The answer is JSON (stubs/StubServer.java serves the same): the
 * answer holds documents keyed by their column names, with lists for categories, filters, groups
 * and related ids, the ids deleted since the date asked, and the configuration sections.
 */
public class ServiceRequest {

	/**
	 * Asks the server for the content changed since APP_LAST_UPDATED (everything on the initial
	 * load, and after a filter change so documents of re-enabled filters come back) and stores it
	 * in one transaction. Returns true only when the answer was read and stored; on no answer or
	 * an unreadable one nothing is stored and false is returned.
	 */
	public static boolean importNewData(DataSource dataSource, ImageCacheManager imageCache, String custId, boolean isInitialLoad, boolean isAdvRequest, Context context, String userEmail, boolean hasFilterChanged) {
		SQLiteDatabase database = dataSource.getDatabase();
		LabelDataHelper labelHelper = new LabelDataHelper(database);
		// An empty since asks for everything, and it also decides below whether documents are
		// marked unread.
		String since = "";
		if (!isInitialLoad && !hasFilterChanged) {
			// The label is written only inside the import transaction. A failed import therefore
			// keeps the old value, and the next call asks for the same window again.
			since = labelHelper.getLabel("APP_LAST_UPDATED");
		}
		JSONObject answer;
		try {
			JSONObject request = new JSONObject();
			request.put("cust_id", custId);
			request.put("since", since);
			request.put("adv", isAdvRequest);
			request.put("user_email", userEmail == null ? "" : userEmail);
			request.put("disabled_filters", new JSONArray(new FiltersDataHelper(database).getAllDisabledFilters()));
			// Posted to the content endpoint under the API base; the whole answer is held in
			// memory as one string.
			String response = postJson(AppConfig.API_URL + "/api/content", request.toString());
			// postJson gives null on any network failure or error status. Nothing has been written
			// yet, so returning here leaves the database untouched.
			if (response == null) {
				return false;
			}
			// A body that is not a JSON object throws JSONException and is handled like a failed
			// request.
			answer = new JSONObject(response);
		} catch (JSONException e) {
			return false;
		}
		// An answer without last_updated is treated as unusable and nothing is stored, so the sync
		// window never advances on such an answer.
		String lastUpdated = answer.optString("last_updated", "");
		if (lastUpdated.length() == 0) {
			return false;
		}

		// New and updated documents are marked unread only on a load that asked for changes
		boolean markNew = since.length() > 0;
		// Filled by every store call below and queued only once the transaction has succeeded; on
		// any failure the collected urls are dropped.
		ArrayList<String> images = new ArrayList<String>();
		// All sections share one transaction. A JSONException or SQLException in any store call
		// skips setTransactionSuccessful, so endTransaction in the finally block rolls everything
		// back, including the APP_LAST_UPDATED label.
		database.beginTransaction();
		try {
			storeSettings(database, answer, images);
			storeNews(database, answer.optJSONArray("news"), markNew, images);
			storeEvents(database, answer.optJSONArray("events"), markNew, images);
			storeDirectory(database, answer.optJSONArray("directory"), markNew, images);
			storeServices(database, answer.optJSONArray("services"), markNew, images);
			storeArticles(database, answer.optJSONArray("articles"), images);
			storeMessages(database, answer.optJSONArray("messages"), markNew);
			storeAlerts(database, answer.optJSONArray("alerts"));
			storeSocialFeeds(database, answer.optJSONArray("social_feeds"), markNew, images);
			// Page configuration is read only on ADV requests; otherwise the conf tables keep
			// their content even if the answer carries conf sections.
			if (isAdvRequest) {
				storeConf(database, answer, images);
			}
			// Deletions run after all inserts, so an id that appears both in an update list and in
			// the deleted lists ends up removed.
			storeDeleted(database, answer.optJSONObject("deleted"));
			// Written inside the transaction, so the sync time advances only together with the
			// data it covers.
			labelHelper.insertOrUpdateLabel("APP_LAST_UPDATED", lastUpdated);
			database.setTransactionSuccessful();
		} catch (JSONException e) {
			return false;
		} catch (SQLException e) {
			return false;
		} finally {
			database.endTransaction();
		}

		// Preferences change only after the database commit succeeded; a failed import never
		// reaches this point.
		SharedPreferences pref = PreferenceData.getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Without a user object the stored name and barcode values keep what the last answer gave.
		JSONObject user = answer.optJSONObject("user");
		if (user != null) {
			editor.putString("user_firstname", str(user, "firstname"));
			editor.putString("barcode", str(user, "barcode"));
			editor.putString("barcode_error", str(user, "barcode_error"));
			// The barcode image goes through the same download queue as a server path built from
			// the value; barcode "12345" queues "/i/barcode/12345".
			if (str(user, "barcode").length() > 0) {
				images.add("/i/barcode/" + str(user, "barcode"));
			}
		}
		// The flag is cleared only after a successful import, so a failed import leaves it set.
		if (hasFilterChanged) {
			editor.putBoolean("HasFilterChanged", false);
		}
		editor.commit();
		// Blank urls from empty image fields are dropped by queueImages, so they need no filtering
		// here.
		imageCache.queueImages(images);
		return true;
	}

	/**
	 * Labels, configs, modules, key values, filters and user groups. Each section is stored only
	 * when the answer has it.
	 */
	private static void storeSettings(SQLiteDatabase database, JSONObject answer, ArrayList<String> images) throws JSONException {
		JSONObject labels = answer.optJSONObject("labels");
		if (labels != null) {
			LabelDataHelper helper = new LabelDataHelper(database);
			Iterator<String> keys = labels.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Labels are upserted one key at a time, so labels the answer leaves out keep
				// their stored values.
				helper.insertOrUpdateLabel(key, labels.getString(key));
				// A label whose key ends in _BANNER_IMG holds an image url, so its value is also
				// queued.
				if (key.endsWith("_BANNER_IMG")) {
					images.add(labels.getString(key));
				}
			}
		}
		JSONObject configs = answer.optJSONObject("configs");
		if (configs != null) {
			AppConfigDataHelper helper = new AppConfigDataHelper(database);
			Iterator<String> keys = configs.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Configs are upserted the same way; keys missing from the answer stay as stored.
				helper.insertOrUpdateConfig(key, configs.getString(key));
			}
		}
		JSONArray modules = answer.optJSONArray("modules");
		if (modules != null) {
			new AppConfigDataHelper(database).setAllowedModules(toList(modules));
		}
		JSONArray keyValues = answer.optJSONArray("key_values");
		if (keyValues != null) {
			KeyValueDataHelper helper = new KeyValueDataHelper(database);
			// key_value is cleared first, so the answer's list replaces every row, including the
			// category rows that getCategoryMap reads.
			helper.deleteAll("key_value");
			for (int i = 0; i < keyValues.length(); i++) {
				JSONObject o = keyValues.getJSONObject(i);
				// _id must be numeric; getInt throws on anything else and the whole import rolls
				// back.
				helper.addKeyValue(o.getInt("_id"), str(o, "key"), str(o, "text1"), str(o, "value1"), str(o, "value2"), str(o, "desc"), str(o, "filters"), str(o, "filter_group"));
				// A row with text1 NEWS_FEED_DEFAULT_IMG carries an image url in value2.
				if (str(o, "text1").equals("NEWS_FEED_DEFAULT_IMG")) {
					images.add(str(o, "value2"));
				}
			}
		}
		JSONArray filters = answer.optJSONArray("filters");
		if (filters != null) {
			FiltersDataHelper helper = new FiltersDataHelper(database);
			for (int i = 0; i < filters.length(); i++) {
				JSONObject o = filters.getJSONObject(i);
				// Filters are only upserted here, so a filter the answer omits keeps its row.
				helper.insertOrUpdateFilter(str(o, "_id"), str(o, "title"), str(o, "type"));
			}
		}
		JSONArray groups = answer.optJSONArray("user_groups");
		if (groups != null) {
			new UserGroupDataHelper(database).setUserGroups(toList(groups));
		}
	}

	private static void storeNews(SQLiteDatabase database, JSONArray list, boolean markNew, ArrayList<String> images) throws JSONException {
		// A missing section means no changes for that module rather than an empty list, and stored
		// documents stay as they are; every store method below follows this rule.
		if (list == null) {
			return;
		}
		NewsDataHelper helper = new NewsDataHelper(database);
		AppNewDataHelper newDataHelper = new AppNewDataHelper(database);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			int id = o.getInt("_id");
			NewsModel m = new NewsModel();
			m.setId(id);
			m.setTitle(str(o, "title"));
			m.setBrief(str(o, "brief"));
			m.setDescription(str(o, "description"));
			m.setNewsDate(str(o, "news_date"));
			m.setImgUrl(str(o, "img_url"));
			m.setThumbImg(str(o, "thumb_img"));
			m.setPriority(str(o, "priority"));
			m.setPhone(str(o, "phone"));
			m.setMobile(str(o, "mobile"));
			m.setEmail(str(o, "email"));
			m.setWebsite(str(o, "website"));
			m.setMapLocation(str(o, "map_location"));
			m.setDisableViewPopup(str(o, "disable_view_popup"));
			m.setEnabled(str(o, "enabled"));
			m.setPublishStart(str(o, "publish_start"));
			m.setPublishEnd(str(o, "publish_end"));
			m.setSortOrder(str(o, "sort_order"));
			// Updated documents are flagged as well as new ones when markNew holds; on a full load
			// every document is stored as read.
			m.setItemUpdated(markNew ? "1" : "0");
			// The row is upserted first, then its category, filter and link rows are deleted and
			// re-added. Those lists therefore always mirror the latest answer, and a list absent
			// from the answer leaves the document with none.
			helper.insertOrUpdateNews(m);
			helper.deleteNewsCategories(id);
			for (String cat : toList(o.optJSONArray("categories"))) {
				helper.addNewsCategories(id, cat);
				if (markNew) {
					// One unread mark per category: a news item in categories 3 and 5 gets two
					// marks, both keyed by its id as text.
					newDataHelper.addNewData(AppConfig.MODULE_NEWS, cat, "" + id);
				}
			}
			helper.deleteNewsFilters(id);
			for (String filter : toList(o.optJSONArray("filters"))) {
				helper.addNewsFilter(id, filter);
			}
			// Only this news item's outgoing link rows are replaced; rows in which it is the
			// related_id belong to other items.
			relink(database, "news_news", id, o.optJSONArray("related_news"));
			relink(database, "news_events", id, o.optJSONArray("related_events"));
			// Both urls are queued even when empty; queueImages drops the blank ones.
			images.add(m.getImgUrl());
			images.add(m.getThumbImg());
		}
	}

	private static void storeEvents(SQLiteDatabase database, JSONArray list, boolean markNew, ArrayList<String> images) throws JSONException {
		if (list == null) {
			return;
		}
		EventsDataHelper helper = new EventsDataHelper(database);
		AppNewDataHelper newDataHelper = new AppNewDataHelper(database);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			int id = o.getInt("_id");
			EventModel m = new EventModel();
			m.setId(id);
			m.setTitle(str(o, "title"));
			m.setBrief(str(o, "brief"));
			m.setDescription(str(o, "description"));
			m.setDate(str(o, "event_date"));
			m.setStartTime(str(o, "start_time"));
			m.setEndTime(str(o, "end_time"));
			m.setAllDay(str(o, "all_day"));
			m.setLocation(str(o, "location"));
			m.setImgUrl(str(o, "img_url"));
			m.setThumbImg(str(o, "thumb_img"));
			m.setPriority(str(o, "priority"));
			m.setPhone(str(o, "phone"));
			m.setMobile(str(o, "mobile"));
			m.setEmail(str(o, "email"));
			m.setWebsite(str(o, "website"));
			m.setMapLocation(str(o, "map_location"));
			m.setDisableViewPopup(str(o, "disable_view_popup"));
			m.setEnabled(str(o, "enabled"));
			m.setPublishStart(str(o, "publish_start"));
			m.setPublishEnd(str(o, "publish_end"));
			m.setSortOrder(str(o, "sort_order"));
			// Unread flags follow the same rule as news.
			m.setItemUpdated(markNew ? "1" : "0");
			helper.insertOrUpdateEvent(m);
			helper.deleteEventCategories(id);
			for (String cat : toList(o.optJSONArray("categories"))) {
				helper.addEventCategories(id, cat);
				if (markNew) {
					newDataHelper.addNewData(AppConfig.MODULE_EVENTS, cat, "" + id);
				}
			}
			helper.deleteEventFilters(id);
			for (String filter : toList(o.optJSONArray("filters"))) {
				helper.addEventFilter(id, filter);
			}
			// Events only link to other events here; rows pairing news with events live in
			// news_events, which is filled from the news side.
			relink(database, "events_events", id, o.optJSONArray("related_events"));
			images.add(m.getImgUrl());
			images.add(m.getThumbImg());
		}
	}

	private static void storeDirectory(SQLiteDatabase database, JSONArray list, boolean markNew, ArrayList<String> images) throws JSONException {
		if (list == null) {
			return;
		}
		DirectoryDataHelper helper = new DirectoryDataHelper(database);
		AppNewDataHelper newDataHelper = new AppNewDataHelper(database);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			int id = o.getInt("_id");
			DirectoryModel m = new DirectoryModel();
			m.setId(id);
			m.setOrderlist(str(o, "orderlist"));
			m.setTitle(str(o, "title"));
			m.setAddress(str(o, "address"));
			m.setBrief(str(o, "brief"));
			m.setDescription(str(o, "description"));
			m.setImgUrl(str(o, "img_url"));
			m.setThumbImg(str(o, "thumb_img"));
			m.setPriority(str(o, "priority"));
			m.setPhone(str(o, "phone"));
			m.setMobile(str(o, "mobile"));
			m.setEmail(str(o, "email"));
			m.setWebsite(str(o, "website"));
			m.setMapLocation(str(o, "map_location"));
			m.setDisableViewPopup(str(o, "disable_view_popup"));
			m.setEnabled(str(o, "enabled"));
			m.setPublishStart(str(o, "publish_start"));
			m.setPublishEnd(str(o, "publish_end"));
			m.setSortOrder(str(o, "sort_order"));
			m.setItemUpdated(markNew ? "1" : "0");
			helper.insertOrUpdateDirectory(m);
			helper.deleteDirectoryCategories(id);
			for (String cat : toList(o.optJSONArray("categories"))) {
				helper.addDirectoryCategories(id, cat);
				if (markNew) {
					newDataHelper.addNewData(AppConfig.MODULE_DIRECTORY, cat, "" + id);
				}
			}
			helper.deleteDirectoryFilters(id);
			for (String filter : toList(o.optJSONArray("filters"))) {
				helper.addDirectoryFilter(id, filter);
			}
			// All five link kinds are cleared before re-adding, the same set that storeDeleted
			// clears when a directory entry is removed.
			deleteDirectoryLinks(helper, id);
			// Related ids must be numeric; toIntList throws otherwise and the import rolls back.
			for (int related : toIntList(o.optJSONArray("related_articles"))) {
				helper.addDirRelatedArticles(id, related);
			}
			for (int related : toIntList(o.optJSONArray("related_news"))) {
				helper.addDirectoryRelatedNews(id, related);
			}
			for (int related : toIntList(o.optJSONArray("related_events"))) {
				helper.addDirectoryRelatedEvents(id, related);
			}
			for (int related : toIntList(o.optJSONArray("related_services"))) {
				helper.addDirectoryRelatedServices(id, related);
			}
			for (int related : toIntList(o.optJSONArray("related_directory"))) {
				helper.addDirectoryRelatedDirectory(id, related);
			}
			images.add(m.getImgUrl());
			images.add(m.getThumbImg());
		}
	}

	private static void deleteDirectoryLinks(DirectoryDataHelper helper, int id) {
		helper.deleteDirRelatedArticle(id);
		helper.deleteDirectoryRelatedNews(id);
		helper.deleteDirectoryRelatedEvents(id);
		helper.deleteDirectoryRelatedServices(id);
		helper.deleteDirectoryRelatedDirectory(id);
	}

	private static void storeServices(SQLiteDatabase database, JSONArray list, boolean markNew, ArrayList<String> images) throws JSONException {
		if (list == null) {
			return;
		}
		ServiceDataHelper helper = new ServiceDataHelper(database);
		AppNewDataHelper newDataHelper = new AppNewDataHelper(database);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			int id = o.getInt("_id");
			ServiceModel m = new ServiceModel();
			m.setId(id);
			m.setTitle(str(o, "title"));
			m.setAddress(str(o, "address"));
			m.setDistance(str(o, "distance"));
			m.setBrief(str(o, "brief"));
			m.setDescription(str(o, "description"));
			m.setImgUrl(str(o, "img_url"));
			m.setThumbImg(str(o, "thumb_img"));
			m.setPriority(str(o, "priority"));
			m.setPhone(str(o, "phone"));
			m.setMobile(str(o, "mobile"));
			m.setEmail(str(o, "email"));
			m.setWebsite(str(o, "website"));
			m.setMapLocation(str(o, "map_location"));
			m.setDisableViewPopup(str(o, "disable_view_popup"));
			m.setEnabled(str(o, "enabled"));
			m.setPublishStart(str(o, "publish_start"));
			m.setPublishEnd(str(o, "publish_end"));
			m.setSortOrder(str(o, "sort_order"));
			m.setItemUpdated(markNew ? "1" : "0");
			helper.insertOrUpdateService(m);
			helper.deleteServiceCategories(id);
			for (String cat : toList(o.optJSONArray("categories"))) {
				helper.addServiceCategories(id, cat);
				if (markNew) {
					newDataHelper.addNewData(AppConfig.MODULE_SERVICES, cat, "" + id);
				}
			}
			helper.deleteServiceFilters(id);
			for (String filter : toList(o.optJSONArray("filters"))) {
				helper.addServiceFilter(id, filter);
			}
			// Service links are replaced the same way, except for the directory links covered in
			// deleteServiceLinks.
			deleteServiceLinks(helper, id);
			for (int related : toIntList(o.optJSONArray("related_articles"))) {
				helper.addServiceRelatedArticles(id, related);
			}
			for (int related : toIntList(o.optJSONArray("related_news"))) {
				helper.addServicesRelatedNews(id, related);
			}
			for (int related : toIntList(o.optJSONArray("related_events"))) {
				helper.addServicesRelatedEvents(id, related);
			}
			for (int related : toIntList(o.optJSONArray("related_services"))) {
				helper.addServicesRelatedServices(id, related);
			}
			images.add(m.getImgUrl());
			images.add(m.getThumbImg());
		}
	}

	/**
	 * services_directory is filled from the directory side (its related_services), so only the
	 * deletion of a service clears its rows there.
	 */
	private static void deleteServiceLinks(ServiceDataHelper helper, int id) {
		helper.deleteServiceRelatedArticle(id);
		helper.deleteServicesRelatedNews(id);
		helper.deleteServicesRelatedEvents(id);
		helper.deleteServicesRelatedServices(id);
	}

	private static void storeArticles(SQLiteDatabase database, JSONArray list, ArrayList<String> images) throws JSONException {
		if (list == null) {
			return;
		}
		ArticleDataHelper helper = new ArticleDataHelper(database);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			int id = o.getInt("_id");
			ArticleModel m = new ArticleModel();
			m.setId(id);
			// An empty parent_id becomes "0", the parent value populateGlobalStorage asks for when
			// it collects root articles.
			m.setParentId(str(o, "parent_id").length() > 0 ? str(o, "parent_id") : "0");
			m.setTitle(str(o, "title"));
			m.setBrief(str(o, "brief"));
			m.setDescription(str(o, "description"));
			m.setDocType(str(o, "doc_type"));
			m.setImgUrl(str(o, "img_url"));
			m.setThumbImg(str(o, "thumb_img"));
			m.setPriority(str(o, "priority"));
			m.setPhone(str(o, "phone"));
			m.setMobile(str(o, "mobile"));
			m.setEmail(str(o, "email"));
			m.setWebsite(str(o, "website"));
			m.setMapLocation(str(o, "map_location"));
			m.setDisableViewPopup(str(o, "disable_view_popup"));
			m.setIsContactUs(str(o, "is_contact_us"));
			m.setSecuredLink(str(o, "secured_link"));
			m.setEnabled(str(o, "enabled"));
			m.setPublishStart(str(o, "publish_start"));
			m.setPublishEnd(str(o, "publish_end"));
			m.setSortOrder(str(o, "sort_order"));
			// Articles are always stored as read and get no unread marks; storeArticles does not
			// receive markNew at all.
			m.setItemUpdated("0");
			helper.insertOrUpdateArticle(m);
			helper.deleteArticleFilters(id);
			for (String filter : toList(o.optJSONArray("filters"))) {
				helper.addArticleFilter(id, filter);
			}
			// A null related list, or one missing from the answer, just removes the article's rows
			// from the link table.
			relink(database, "article_articles", id, o.optJSONArray("related_articles"));
			relink(database, "article_news", id, o.optJSONArray("related_news"));
			relink(database, "article_events", id, o.optJSONArray("related_events"));
			images.add(m.getImgUrl());
			images.add(m.getThumbImg());
		}
	}

	private static void storeMessages(SQLiteDatabase database, JSONArray list, boolean markNew) throws JSONException {
		if (list == null) {
			return;
		}
		MessageDataHelper helper = new MessageDataHelper(database);
		AppNewDataHelper newDataHelper = new AppNewDataHelper(database);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			int id = o.getInt("_id");
			MessageModel m = new MessageModel();
			m.setId(id);
			m.setEnabled(str(o, "enabled"));
			m.setTitle(str(o, "title"));
			m.setMsg(str(o, "msg"));
			m.setRelatedTo(str(o, "related_to"));
			m.setRelatedId(str(o, "related_id"));
			m.setMsgDate(str(o, "msg_date"));
			m.setMsgDateStr(str(o, "msg_date_str"));
			m.setPublishStart(str(o, "publish_start"));
			m.setPublishEnd(str(o, "publish_end"));
			m.setLink(str(o, "link"));
			m.setItemUpdated(markNew ? "1" : "0");
			helper.insertOrUpdateMessage(m);
			helper.deleteMessageFilters(id);
			for (String filter : toList(o.optJSONArray("filters"))) {
				helper.addMessageFilter(id, filter);
			}
			// Groups are replaced like filters, so a message loses every group the answer no
			// longer lists.
			helper.deleteMessageGroups(id);
			for (String group : toList(o.optJSONArray("groups"))) {
				helper.addMessageGroup(id, group);
			}
			// Messages have no categories, so their single unread mark uses the fixed category
			// ALL.
			if (markNew) {
				newDataHelper.addNewData(AppConfig.MODULE_MESSAGES, "ALL", "" + id);
			}
		}
	}

	private static void storeAlerts(SQLiteDatabase database, JSONArray list) throws JSONException {
		if (list == null) {
			return;
		}
		MessageDataHelper helper = new MessageDataHelper(database);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			// Alerts are upserted by id and carry no filters, groups or unread marks; only the
			// deleted list removes them.
			helper.insertOrUpdateAlert(o.getInt("_id"), str(o, "title"), str(o, "msg"), str(o, "alert_date"), str(o, "link"));
		}
	}

	/**
	 * A feed comes with all its posts, which replace the stored ones. A post already stored keeps
	 * its unread flag; a post new on a load that asked for changes is unread.
	 */
	private static void storeSocialFeeds(SQLiteDatabase database, JSONArray list, boolean markNew, ArrayList<String> images) throws JSONException {
		if (list == null) {
			return;
		}
		SocialFeedDataHelper helper = new SocialFeedDataHelper(database);
		AppNewDataHelper newDataHelper = new AppNewDataHelper(database);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			int id = o.getInt("_id");
			SocialFeedModel feed = new SocialFeedModel();
			feed.setId(id);
			feed.setTitle(str(o, "title"));
			feed.setDefaultUrl(str(o, "default_url"));
			feed.setFeedType(str(o, "feed_type"));
			feed.setFeedSubType(str(o, "feed_sub_type"));
			feed.setMaxCount(str(o, "max_count"));
			feed.setFeedImgUrl(str(o, "feed_img_url"));
			helper.insertOrUpdateFeed(feed);
			images.add(feed.getFeedImgUrl());

			// Unread flags of the stored posts, keyed by msg_id. They are read before the posts
			// are wiped so they can be carried over.
			Map<String, String> storedPosts = new HashMap<String, String>();
			// Read with a raw query, so these column and table names must match the
			// social_feed_data table.
			Cursor cursor = database.rawQuery("SELECT msg_id, has_updates FROM social_feed_data WHERE feed_id = ?", new String[] { "" + id });
			// On an empty result moveToFirst leaves isAfterLast true, so the loop below runs zero
			// times.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				storedPosts.put(cursor.getString(0), cursor.getString(1));
				cursor.moveToNext();
			}
			cursor.close();
			// Every stored post of the feed goes; the answer's posts become the full new set.
			helper.deleteFeedData(id);

			JSONArray posts = o.optJSONArray("posts");
			// A feed without a posts array ends up with no posts at all.
			for (int j = 0; posts != null && j < posts.length(); j++) {
				JSONObject p = posts.getJSONObject(j);
				SocialFeedDataModel post = new SocialFeedDataModel();
				// The post carries its feed's id, which ties it to the feed.
				post.setId(id);
				post.setDesc(str(p, "desc"));
				post.setFeedLink(str(p, "feed_link"));
				post.setImgUrl(str(p, "img_url"));
				post.setMsgId(str(p, "msg_id"));
				post.setCreatedOn(str(p, "created_on"));
				post.setType(str(p, "post_type"));
				// Example: stored posts a→"1" and b→"0", and an answer with a, b and c and markNew
				// true. Then a stays "1", b stays "0", and c gets "1" plus one unread mark under
				// the feed id.
				if (storedPosts.containsKey(post.getMsgId())) {
					post.setItemUpdated(storedPosts.get(post.getMsgId()));
				} else {
					post.setItemUpdated(markNew ? "1" : "0");
					if (markNew) {
						newDataHelper.addNewData(AppConfig.MODULE_NEWSFEED, "" + id, post.getMsgId());
					}
				}
				helper.addFeedData(post);
				images.add(post.getImgUrl());
			}
		}
	}

	/**
	 * The ADV page settings; each section present in the answer replaces the stored one whole.
	 */
	private static void storeConf(SQLiteDatabase database, JSONObject answer, ArrayList<String> images) throws JSONException {
		JSONArray list = answer.optJSONArray("conf_pages");
		if (list != null) {
			ConfPageDataHelper helper = new ConfPageDataHelper(database);
			// Each section clears its table before inserting. A section that is present but empty
			// leaves the table empty, while an absent section keeps it.
			helper.deleteAll("confPage");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ConfPage m = new ConfPage();
				m.setId(o.getInt("_id"));
				m.setModule(str(o, "module"));
				m.setPageType(str(o, "page_type"));
				m.setModuleKey(str(o, "module_key"));
				m.setBgimage(str(o, "bgimage"));
				m.setBgcolor(str(o, "bgcolor"));
				m.setFgcolor(str(o, "fgcolor"));
				// optInt gives 0 when link_cell_id is missing or cannot be read as a number.
				m.setLinkCellId(o.optInt("link_cell_id"));
				helper.insertOrUpdate(m);
				// The background image is queued like any other image url, even when empty.
				images.add(str(o, "bgimage"));
			}
		}
		list = answer.optJSONArray("conf_module_cells");
		if (list != null) {
			ConfModuleCellDataHelper helper = new ConfModuleCellDataHelper(database);
			helper.deleteAll("conf_module_cells");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ConfModuleCells m = new ConfModuleCells();
				m.setId(o.getInt("_id"));
				m.setCellType(str(o, "cell_type"));
				m.setBgColorP(str(o, "bg_color_p"));
				m.setTitleColorP(str(o, "title_color_p"));
				m.setDesc1ColorP(str(o, "desc1_color_p"));
				m.setDesc2ColorP(str(o, "desc2_color_p"));
				m.setDesc3ColorP(str(o, "desc3_color_p"));
				m.setBgColorG(str(o, "bg_color_g"));
				m.setTitleColorG(str(o, "title_color_g"));
				m.setDesc1ColorG(str(o, "desc1_color_g"));
				m.setDesc2ColorG(str(o, "desc2_color_g"));
				m.setDesc3ColorG(str(o, "desc3_color_g"));
				m.setBgColorS(str(o, "bg_color_s"));
				m.setTitleColorS(str(o, "title_color_s"));
				m.setDesc1ColorS(str(o, "desc1_color_s"));
				m.setDesc2ColorS(str(o, "desc2_color_s"));
				m.setDesc3ColorS(str(o, "desc3_color_s"));
				m.setBgColorD(str(o, "bg_color_d"));
				m.setTitleColorD(str(o, "title_color_d"));
				m.setDesc1ColorD(str(o, "desc1_color_d"));
				m.setDesc2ColorD(str(o, "desc2_color_d"));
				m.setDesc3ColorD(str(o, "desc3_color_d"));
				helper.insertOrUpdate(m);
			}
		}
		list = answer.optJSONArray("conf_default_btns");
		if (list != null) {
			ConfDefaultCellDataHelper helper = new ConfDefaultCellDataHelper(database);
			helper.deleteAll("conf_default_btns");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ConfDefaultCells m = new ConfDefaultCells();
				m.setId(o.getInt("_id"));
				m.setModule(str(o, "module"));
				m.setModuleKey(str(o, "module_key"));
				m.setBtnType(str(o, "btn_type"));
				m.setLinkCellId(o.optInt("link_cell_id"));
				m.setImgUrl(str(o, "img_url"));
				helper.insertOrUpdate(m);
				images.add(m.getImgUrl());
			}
		}
		list = answer.optJSONArray("conf_simple_cells");
		if (list != null) {
			ConfSimpleCellDataHelper helper = new ConfSimpleCellDataHelper(database);
			helper.deleteAll("conf_simple_cells");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ConfSimpleCells m = new ConfSimpleCells();
				m.setId(o.getInt("_id"));
				m.setBgColor(str(o, "bg_color"));
				m.setTitleColor(str(o, "title_color"));
				m.setDescColor(str(o, "desc_color"));
				helper.insertOrUpdate(m);
			}
		}
		list = answer.optJSONArray("conf_hs_buttons");
		if (list != null) {
			ConfHSButtonsDataHelper helper = new ConfHSButtonsDataHelper(database);
			helper.deleteAll("conf_hs_buttons");
			// Buttons and their group rows are cleared together, so no group row outlives its
			// button.
			helper.deleteAll("conf_hs_buttons_groups");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ConfHSButtons m = new ConfHSButtons();
				m.setId(o.getInt("_id"));
				m.setTitle(str(o, "title"));
				m.setDesc(str(o, "desc"));
				m.setModule(str(o, "module"));
				m.setModuleKey(str(o, "module_key"));
				m.setKeyType(str(o, "key_type"));
				m.setLinkCellId(o.optInt("link_cell_id"));
				m.setSortOrder(str(o, "sort_order"));
				helper.insertOrUpdate(m);
				for (String group : toList(o.optJSONArray("groups"))) {
					helper.addGroup(o.getInt("_id"), group);
				}
			}
		}
	}

	/**
	 * Removes the documents the server deleted (or hides by a disabled filter), with their
	 * categories, filters, links and unread marks.
	 */
	private static void storeDeleted(SQLiteDatabase database, JSONObject deleted) throws JSONException {
		if (deleted == null) {
			return;
		}
		AppNewDataHelper newDataHelper = new AppNewDataHelper(database);
		NewsDataHelper newsHelper = new NewsDataHelper(database);
		// toIntList turns a missing list into no ids, so a module the deleted object does not name
		// is skipped.
		for (int id : toIntList(deleted.optJSONArray("news"))) {
			newsHelper.deleteNews(id);
			newsHelper.deleteNewsFilters(id);
			// relink with a null list only deletes, removing the rows whose _id is the deleted
			// item.
			relink(database, "news_news", id, null);
			relink(database, "news_events", id, null);
			newDataHelper.clearDocForIds(AppConfig.MODULE_NEWS, new String[] { "" + id });
		}
		EventsDataHelper eventsHelper = new EventsDataHelper(database);
		for (int id : toIntList(deleted.optJSONArray("events"))) {
			eventsHelper.deleteEvent(id);
			eventsHelper.deleteEventFilters(id);
			relink(database, "events_events", id, null);
			newDataHelper.clearDocForIds(AppConfig.MODULE_EVENTS, new String[] { "" + id });
		}
		DirectoryDataHelper directoryHelper = new DirectoryDataHelper(database);
		for (int id : toIntList(deleted.optJSONArray("directory"))) {
			directoryHelper.deleteDirectory(id);
			directoryHelper.deleteDirectoryFilters(id);
			deleteDirectoryLinks(directoryHelper, id);
			newDataHelper.clearDocForIds(AppConfig.MODULE_DIRECTORY, new String[] { "" + id });
		}
		ServiceDataHelper serviceHelper = new ServiceDataHelper(database);
		for (int id : toIntList(deleted.optJSONArray("services"))) {
			serviceHelper.deleteService(id);
			serviceHelper.deleteServiceFilters(id);
			deleteServiceLinks(serviceHelper, id);
			serviceHelper.deleteServicesRelatedDirectory(id);
			newDataHelper.clearDocForIds(AppConfig.MODULE_SERVICES, new String[] { "" + id });
		}
		ArticleDataHelper articleHelper = new ArticleDataHelper(database);
		// Articles carry no unread marks, so nothing is cleared in the unread table for them.
		for (int id : toIntList(deleted.optJSONArray("articles"))) {
			articleHelper.deleteArticle(id);
			articleHelper.deleteArticleFilters(id);
			relink(database, "article_articles", id, null);
			relink(database, "article_news", id, null);
			relink(database, "article_events", id, null);
		}
		MessageDataHelper messageHelper = new MessageDataHelper(database);
		for (int id : toIntList(deleted.optJSONArray("messages"))) {
			messageHelper.deleteMessage(id);
			messageHelper.deleteMessageFilters(id);
			messageHelper.deleteMessageGroups(id);
			newDataHelper.clearDocForIds(AppConfig.MODULE_MESSAGES, new String[] { "" + id });
		}
		for (int id : toIntList(deleted.optJSONArray("alerts"))) {
			messageHelper.deleteAlert(id);
		}
		SocialFeedDataHelper feedHelper = new SocialFeedDataHelper(database);
		for (int id : toIntList(deleted.optJSONArray("social_feeds"))) {
			// The posts are removed together with the feed row itself.
			feedHelper.deleteFeedData(id);
			feedHelper.deleteFeed(id);
		}
	}

	/**
	 * Replaces the link rows of a document in a link table (_id = the document, related_id = the
	 * linked one). A null list only removes them.
	 */
	private static void relink(SQLiteDatabase database, String table, int id, JSONArray related) throws JSONException {
		// Deletes by the document's id only, then inserts one row per related id in list order;
		// relink(..., "news_news", 7, [3, 9]) leaves the rows (7, 3) and (7, 9).
		database.delete(table, "_id = ?", new String[] { "" + id });
		for (int relatedId : toIntList(related)) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("related_id", relatedId);
			database.insert(table, null, values);
		}
	}

	/**
	 * Value of a column in a wire object as text; "" when missing or null.
	 */
	private static String str(JSONObject o, String key) {
		// isNull covers both a missing key and a JSON null; without this check optString would
		// give the text "null" for a JSON null. Numbers come back as their text, so 5 becomes "5".
		if (o.isNull(key)) {
			return "";
		}
		return o.optString(key, "");
	}

	private static ArrayList<String> toList(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// A null array gives an empty list, which the store methods rely on to clear a
			// document's rows when the answer omits a list.
			list.add(array.getString(i));
		}
		return list;
	}

	private static ArrayList<Integer> toIntList(JSONArray array) throws JSONException {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// A value that getInt cannot turn into an int throws JSONException, which rolls the
			// import back.
			list.add(array.getInt(i));
		}
		return list;
	}

	/**
	 * Posts a JSON body and returns the answer body, or null when the server cannot be reached or
	 * answers with an error status.
	 */
	private static String postJson(String targetUrl, String body) {
		String response = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(targetUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			connection.setConnectTimeout(15000);
			// Timeouts are in milliseconds: 15 s to connect and 60 s between reads.
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			OutputStream os = connection.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// getInputStream throws an IOException for error statuses (400 and above); the catch
			// turns that into null.
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// Line endings are rebuilt as "\n" and a trailing one is added; neither changes
				// how the JSON parses.
				sb.append(line).append("\n");
			}
			br.close();
			response = sb.toString();
		} catch (IOException e) {
			response = null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	/**
	 * Fills the global storage from the database: labels, configs, allowed modules, the category
	 * maps of news, events, directory and services (key_value rows, id to name), and the root
	 * articles as navigation rows.
	 */
	public static void populateGlobalStorage(DataSource dataSource) {
		SQLiteDatabase database = dataSource.getDatabase();
		// Each part is read fresh from the database on every call, so calling this after an import
		// brings the new data into memory.
		AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
		globalStorage.setLabelsMap(new LabelDataHelper(database).getAllLabels());
		AppConfigDataHelper configHelper = new AppConfigDataHelper(database);
		globalStorage.setConfigMap(configHelper.getAllConfigs());
		globalStorage.setAllowedModules(configHelper.getAllowedModules());
		globalStorage.setNewsCatMap(getCategoryMap(database, "news_cat"));
		globalStorage.setEventsCatMap(getCategoryMap(database, "event_cat"));
		globalStorage.setDirCatMap(getCategoryMap(database, "dir_cat"));
		globalStorage.setServiceCatMap(getCategoryMap(database, "service_cat"));

		ArrayList<SimpleRowItem> rootArticles = new ArrayList<SimpleRowItem>();
		// Root articles are those stored with parent "0", which storeArticles gives to every
		// article with an empty parent_id.
		for (ArticleModel article : new ArticleDataHelper(database).getAllArticles("0")) {
			SimpleRowItem item = new SimpleRowItem();
			item.setTitle(article.getTitle());
			item.setModule(AppConfig.MODULE_ARTICLES);
			// The article id travels as text in the desc field and its doc_type as the link type,
			// so a tap on the row can open the article.
			item.setDesc(article.getId() + "");
			item.setLinkType(article.getDocType());
			rootArticles.add(item);
		}
		globalStorage.setRootArticlesList(rootArticles);
	}

	/**
	 * Category id (value1) to name (text1) of one category key, in the server's order.
	 */
	private static Map<String, String> getCategoryMap(SQLiteDatabase database, String key) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// ORDER BY _id into a LinkedHashMap keeps rows in id order. A value1 repeated under one
		// key keeps the first row's position but the last row's name.
		Cursor cursor = database.rawQuery("SELECT value1, text1 FROM key_value WHERE key = ? ORDER BY _id", new String[] { key });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			map.put(cursor.getString(0), cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		return map;
	}

	/**
	 * Numeric entities are limited to 6 hex or 7 decimal digits, so an oversized number never
	 * matches and cannot overflow parseInt.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]{1,6}|#[0-9]{1,7}|[a-zA-Z]+);");

	/**
	 * Turns HTML entities ("&amp;", "&quot;", "&#39;", "&#x2019;" ...) into their characters.
	 * Unknown entities stay as they are.
	 */
	public static String decodeHtml(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String entity = matcher.group(1);
			String replacement = matcher.group();
			// "&#x2019;" takes the hex branch: 0x2019 is a valid code point, so it becomes that
			// single character. An eight-digit decimal entity does not match the pattern and stays
			// as text.
			if (entity.startsWith("#x") || entity.startsWith("#X")) {
				replacement = codePoint(Integer.parseInt(entity.substring(2), 16), replacement);
			} else if (entity.startsWith("#")) {
				replacement = codePoint(Integer.parseInt(entity.substring(1)), replacement);
			} else if (entity.equals("amp")) {
				replacement = "&";
			} else if (entity.equals("lt")) {
				replacement = "<";
			} else if (entity.equals("gt")) {
				replacement = ">";
			} else if (entity.equals("quot")) {
				replacement = "\"";
			} else if (entity.equals("apos")) {
				replacement = "'";
			} else if (entity.equals("nbsp")) {
				replacement = "\u00a0";
			}
			// Names other than the six above, such as "&copy;", keep the whole match.
			// quoteReplacement stops a "$" or "\" in the replacement from being read as a group
			// reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Copies the text after the last entity, so input without any entity comes back unchanged.
		matcher.appendTail(sb);
		return sb.toString();
	}

	private static String codePoint(int codePoint, String original) {
		// Numbers above 0x10FFFF are left as the original entity text instead of making toChars
		// throw.
		if (Character.isValidCodePoint(codePoint)) {
			return new String(Character.toChars(codePoint));
		}
		return original;
	}
}
