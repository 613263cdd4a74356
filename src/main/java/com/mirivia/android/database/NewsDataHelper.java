/*
 * Reads and writes the news table with its news_cat and news_filters link rows, and builds the
 * news list cursor. columnsOf is shared with EventsDataHelper. It turns a column array into an
 * aliased select list, so a joined query still returns the plain column names the cursor readers
 * look up.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.table.Tbl_News;

import java.util.ArrayList;

/**
 * Data access for news, their category and filter rows, and the news list.
 */
public class NewsDataHelper extends DataHelper {

	public NewsDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void addNews(NewsModel model) {
		database.insert("news", null, model.getContentValues());
	}
	
	public void updateNews(NewsModel model) {
		database.update("news", model.getContentValues(), "_id = ?", new String[] { "" + model.getId() });
	}
	
	public void insertOrUpdateNews(NewsModel model) {
		// Whether exists finds the id as text decides between overwriting the row with the model's
		// content values and inserting a new one.
		if(exists("news", "_id", model.getId() + "")) {
			updateNews(model);
		} else {
			addNews(model);
		}
	}
	
	/**
	 * Also removes the news_cat rows of this id.
	 */
	public void deleteNews(int id) {
		database.delete("news", "_id = ?", new String[] { "" + id });
		deleteNewsCategories(id);
	}
	
	public void deleteNewsCategories(int id) {
		database.delete("news_cat", "_id = ?", new String[] { "" + id });
	}
	
	/**
	 * Adds one row and removes nothing; to replace the categories, call deleteNewsCategories
	 * first.
	 */
	public void addNewsCategories(int id, String category) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("cat", category);
		database.insert("news_cat", null, values);
	}
	
	public void deleteNewsFilters(int id) {
		database.delete("news_filters", "_id = ?", new String[] { "" + id });
	}
	
	public void addNewsFilter(int id, String filter) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("filter", filter);
		database.insert("news_filters", null, values);
	}
	
	/**
	 * Returns an empty NewsModel, not null, when no row has this id.
	 */
	public NewsModel getNews(String id) {
		NewsModel news = new NewsModel();
		// At most one row, read into the model by cursorToNews.
		Cursor cursor = database.query("news", Tbl_News.allColumn(), "_id = ?", new String[] { String.valueOf(id) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			news = cursorToNews(cursor);
		}
		cursor.close();
		return news;
	}
	
	/**
	 * Enabled news inside their publish window, in the given categories (empty means all), whose
	 * title or brief contains searchTxt when it is not empty. Ordered by priority, sort order,
	 * then newest first. The caller must close the cursor.
	 */
	public Cursor getNewsCursor(ArrayList<String> categories, String searchTxt) {
		ArrayList<String> args = new ArrayList<String>();
		// DISTINCT over A's columns folds the duplicate rows the LEFT JOIN gives for an item with
		// several categories. With a category filter, an item with no news_cat row has B.cat NULL
		// and is dropped.
		String query = "SELECT DISTINCT " + columnsOf(Tbl_News.allColumn()) + " FROM news as A LEFT JOIN news_cat as B ON A._id = B._id WHERE A.enabled = 1 AND A.publish_start <= ? AND A.publish_end >= ?";
		// The two today values fill the publish-window ?; the category and search values follow in
		// the order their conditions are appended.
		args.add(todaysDate);
		args.add(todaysDate);
		if(categories != null && categories.size() > 0) {
			String placeholders = "?";
			// Every category is bound below, so the list must hold categories.size() question
			// marks.
			if(categories.size() > 1)
				placeholders = makePlaceholders(categories.size());
			query += " AND B.cat IN (" + placeholders + ")";
			args.addAll(categories);
		}
		if(searchTxt != null && searchTxt.length() > 0) {
			// The same %text% value fills both ?, so a match in either title or brief is enough.
			searchTxt = "%" + searchTxt + "%";
			query += " AND (A.title like ? OR A.brief like ?)";
			args.add(searchTxt);
			args.add(searchTxt);
		}
		// Within equal priority and sort order, the newest news_date comes first.
		query += " ORDER BY A.priority ASC, A.sort_order ASC, A.news_date DESC";
		return database.rawQuery(query, args.toArray(new String[args.size()]));
	}
	
	/**
	 * "A._id AS _id, A.title AS title, ..." so the joined cursor keeps the plain column names.
	 */
	static String columnsOf(String[] columns) {
		StringBuilder list = new StringBuilder();
		for(String column : columns) {
			// The separator goes before every column except the first, so the list has no trailing
			// comma.
			if(list.length() > 0)
				list.append(", ");
			list.append("A.").append(column).append(" AS ").append(column);
		}
		return list.toString();
	}
}
