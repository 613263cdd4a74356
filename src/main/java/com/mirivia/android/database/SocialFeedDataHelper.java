/*
 * Stores social feeds and their post rows and reads them back, along with dated feed lists of
 * articles, news, directory entries, events and services. Feeds are upserted by _id in
 * social_feed. Posts live in social_feed_data keyed by feed_id and are managed by deleting all
 * posts of a feed and adding them one by one. The five list methods after getAllSocialFeeds each
 * format today once, bind it four times into a fixed query, turn every row into a model and close
 * the cursor.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.database.model.SocialFeedModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SocialFeedDataHelper extends DataHelper {

	public SocialFeedDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}

	public void addFeed(SocialFeedModel model) {
		database.insert("social_feed", null,  model.getContentValues());
	}
	
	public void updateFeed(SocialFeedModel model) {
		database.update("social_feed", model.getContentValues(), "_id=" + model.getId(), null);
	}
	
	public void insertOrUpdateFeed(SocialFeedModel model) {
		// exists picks update or insert by _id.
		if(exists("social_feed", "_id", model.getId() + "")) {
			updateFeed(model);
		} 
		else {
			addFeed(model);
		}
	}
	
	public void deleteFeed(int id) {
		database.delete("social_feed", "_id = " + id, null);
	}
	
	public int getFeedCount() {
		return getCount("social_feed");
	}
	
	public Map<String, String> getCategoryList() {
		// Builds the feed choice list from each feed's title and _id, sorted by title.
		return getCategoryList("SELECT title, _id FROM social_feed ORDER BY title", false);
	}
	
	public String getFeedLabel(String feedId) {
		// Stays null when no feed has this id.
		String categoryName = null;
		Cursor cursor = database.rawQuery("SELECT title FROM social_feed WHERE _id = ? ", new String[] { feedId });
		if(cursor != null) {
			// On an empty cursor moveToFirst leaves isAfterLast true, so the check below covers
			// the no-match case.
			cursor.moveToFirst();
			if(!cursor.isAfterLast()) {
				categoryName = cursor.getString(0);
			}
			cursor.close();
		}
		return categoryName;
	}
	
	public String getDefaultImage() {
		// Returned unchanged when no key_value row has text1 NEWS_FEED_DEFAULT_IMG; otherwise the
		// first row's value2 replaces it.
		String defaultImage = "";
		Cursor cursor = database.rawQuery("SELECT value2 FROM key_value WHERE text1 = ? ", new String[] { "NEWS_FEED_DEFAULT_IMG" });
		if(cursor != null) {
			cursor.moveToFirst();
			if(!cursor.isAfterLast()) {
				defaultImage = cursor.getString(0);
			}
			cursor.close();
		}
		return defaultImage;
	}
	
	/**
	 * Builds one model per joined row, so a feed with three posts gives three entries, ordered by
	 * feed _id descending and then by newest created_on.
	 */
	public ArrayList<SocialFeedDataModel> getAllSocialFeeds(ArrayList<String> feedIds) {
		ArrayList<SocialFeedDataModel> list = new ArrayList<SocialFeedDataModel>();
		Cursor cursor;
		if (feedIds == null || feedIds.size() == 0) {
			// With no ids given, IS NOT NULL drops feeds that have no posts.
			cursor = database.rawQuery("SELECT A._id, A.title, A.default_url, A.feed_type, A.feed_sub_type, A.max_count, A.feed_img_url , B.desc, B.feed_link, B.img_url, B.msg_id, B.created_on, B.post_type, B.has_updates FROM social_feed as A LEFT JOIN social_feed_data as B ON A._id = B.feed_id WHERE B.feed_id IS NOT NULL ORDER BY A._id DESC, B.created_on DESC", null);
		}else {
			ArrayList<String>  feedIdList = new ArrayList<String>(feedIds);
			String placeholders = "?";
			if(feedIdList != null &&  feedIdList.size() > 1) {
				placeholders = makePlaceholders(feedIdList.size());
			}
			// With ids given, a listed feed without posts still yields one row whose post columns
			// are null, and ids not in social_feed yield nothing.
			cursor = database.rawQuery("SELECT A._id, A.title, A.default_url, A.feed_type, A.feed_sub_type, A.max_count, A.feed_img_url , B.desc, B.feed_link, B.img_url, B.msg_id, B.created_on, B.post_type, B.has_updates FROM social_feed as A LEFT JOIN social_feed_data as B ON A._id = B.feed_id where A._id IN (" + placeholders + ")  ORDER BY A._id DESC, B.created_on DESC", feedIdList.toArray(new String[feedIdList.size()]));
		}
		
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursorToSocialFeedData(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	public ArrayList<ArticleModel> getAllArticleFeeds(){
		ArrayList<ArticleModel> list = new ArrayList<ArticleModel>();
		// Locale.ENGLISH keeps the digits ASCII whatever the device locale. The zero-padded
		// yyyy-MM-dd form sorts as text in the same order as by date.
		String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		Cursor cursor = database.rawQuery(ArticleQueryList.ALL_ARTICLESFEED_ITEMS, new String[] {dateStr, dateStr, dateStr, dateStr });
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursorToArticle(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	public ArrayList<NewsModel> getAllNewsFeed(){
		ArrayList<NewsModel> list = new ArrayList<NewsModel>();
		String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		Cursor cursor = database.rawQuery(NewsQueryList.ALL_NEWSFEED_ITEMS, new String[] {dateStr, dateStr, dateStr, dateStr });
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursorToNews(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	public ArrayList<DirectoryModel> getAllDirectoryFeeds(){
		ArrayList<DirectoryModel> list = new ArrayList<DirectoryModel>();
		String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		Cursor cursor = database.rawQuery(DirectoryQueryList.ALL_DIRFEED_ITEMS, new String[] {dateStr, dateStr, dateStr, dateStr });
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursorToDirectory(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	public ArrayList<EventModel> getAllEventFeeds(){
		ArrayList<EventModel> list = new ArrayList<EventModel>();
		String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		Cursor cursor = database.rawQuery(EventsQueryList.ALL_EVENTSFEED_ITEMS, new String[] {dateStr, dateStr, dateStr, dateStr });
		if(cursor != null) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				list.add(cursorToEvent(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	public ArrayList<ServiceModel> getAllServiceFeeds(){
		ArrayList<ServiceModel> list = new ArrayList<ServiceModel>();
		String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
		Cursor cursor = database.rawQuery(ServicesQueryList.ALL_SERVICEFEED_ITEMS, new String[] {dateStr, dateStr, dateStr, dateStr });
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursorToService(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Adds one post row of the feed model.getId().
	 */
	public void addFeedData(SocialFeedDataModel model) {
		ContentValues values = new ContentValues();
		// model.getId() goes into feed_id, and the row's own _id is not set here.
		values.put("feed_id", model.getId());
		values.put("desc", model.getDesc());
		values.put("feed_link", model.getFeedLink());
		values.put("img_url", model.getImgUrl());
		values.put("msg_id", model.getMsgId());
		values.put("created_on", model.getCreatedOn());
		values.put("post_type", model.getType());
		values.put("has_updates", model.getItemUpdated());
		database.insert("social_feed_data", null, values);
	}
	
	/**
	 * Removes every post row of this feed.
	 */
	public void deleteFeedData(int feedId) {
		database.delete("social_feed_data", "feed_id = ?", new String[] { "" + feedId });
	}
}
