/*
 * Reads and writes the articles table and its article_filters rows on the SQLiteDatabase passed
 * in. insertOrUpdateArticle picks update or insert by _id through the inherited exists check. The
 * reads turn rows into ArticleModel through the inherited cursorToArticle. getAllArticles filters
 * by the todaysDate that was fixed when the helper was built.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.table.Tbl_Articles;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the article tree (parent_id "0" is the root) and the article filter rows.
 */
public class ArticleDataHelper extends DataHelper {

	public ArticleDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void addArticle(ArticleModel model) {
		database.insert("articles", null, model.getContentValues());
	}
	
	public void updateArticle(ArticleModel model) {
		// The id is bound as text, so the row is found on _id alone; an id with no row changes
		// nothing, which is why insertOrUpdateArticle checks first.
		database.update("articles", model.getContentValues(), "_id = ?", new String[] { "" + model.getId() });
	}
	
	public void insertOrUpdateArticle(ArticleModel model) {
		// exists is given the id as text, e.g. id 42 is looked up as "42".
		if(exists("articles", "_id", model.getId() + "")) {
			updateArticle(model);
		} else {
			addArticle(model);
		}
	}
	
	public void deleteArticle(int id) {
		database.delete("articles", "_id = ?", new String[] { "" + id });
	}
	
	/**
	 * Every filter row stored under this article id by addArticleFilter is removed in one call.
	 */
	public void deleteArticleFilters(int id) {
		database.delete("article_filters", "_id = ?", new String[] { "" + id });
	}
	
	/**
	 * Each call inserts a new row, so one article can hold several filters under the same _id.
	 */
	public void addArticleFilter(int id, String filter) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("filter", filter);
		database.insert("article_filters", null, values);
	}
	
	/**
	 * Returns null when no article has this id.
	 */
	public ArticleModel getArticle(String id) {
		ArticleModel article = null;
		// The limit "1" stops at the first match, so getCount tells found (1) from not found (0).
		Cursor cursor = database.query("articles", Tbl_Articles.allColumn(), "_id = ?", new String[] { String.valueOf(id) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			article = cursorToArticle(cursor);
		}
		cursor.close();
		return article;
	}
	
	/**
	 * The enabled children of parentId inside their publish window, in priority, sort order and
	 * title order. Empty, never null, when there are none.
	 */
	public List<ArticleModel> getAllArticles(String parentId) {
		List<ArticleModel> list = new ArrayList<ArticleModel>();
		// The dates are yyyy-MM-dd text, which sorts in date order, and both bounds are inclusive,
		// so an article whose window starts or ends today is still listed.
		Cursor cursor = database.query("articles", Tbl_Articles.allColumn(), "parent_id = ? AND enabled = 1 AND publish_start <= ? AND publish_end >= ?",
				new String[] { String.valueOf(parentId), todaysDate, todaysDate }, null, null, "priority ASC, sort_order ASC, title ASC");
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the empty list comes back.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursorToArticle(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
}
