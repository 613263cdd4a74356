/*
 * Stores the home-screen buttons and their group limits, and reads back the buttons a user may
 * see. insertOrUpdate writes a button by _id through the inherited exists check, and addGroup adds
 * one group row per call. getAllHSButtons joins the two tables to filter by the user's groups.
 * getArticlesForId loads articles for a bracketed id list through the inherited cursorToArticle.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfHSButtons;
import com.mirivia.android.database.table.Tbl_Articles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data access for conf_hs_buttons, the home-screen and left-menu buttons (REQUEST_METHOD "ADV"),
 * and conf_hs_buttons_groups, the user groups a button is limited to.
 */
public class ConfHSButtonsDataHelper extends DataHelper {

	public ConfHSButtonsDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void insertOrUpdate(ConfHSButtons button) {
		if(exists("conf_hs_buttons", "_id", "" + button.getId())) {
			database.update("conf_hs_buttons", button.getContentValues(), "_id = ?", new String[] { "" + button.getId() });
		} else {
			database.insert("conf_hs_buttons", null, button.getContentValues());
		}
	}
	
	/**
	 * Every call adds a row, so a button limited to several groups has one row per group under its
	 * _id.
	 */
	public void addGroup(int buttonId, String group) {
		ContentValues values = new ContentValues();
		values.put("_id", buttonId);
		values.put("groups", group);
		database.insert("conf_hs_buttons_groups", null, values);
	}
	
	/**
	 * The buttons with no group rows plus those limited to one of userGroups, in sort order. Never
	 * null.
	 */
	public ArrayList<ConfHSButtons> getAllHSButtons(ArrayList<String> userGroups) {
		ArrayList<ConfHSButtons> list = new ArrayList<ConfHSButtons>();
		// With the LEFT JOIN, a button with no group rows yields one row with B.groups NULL and is
		// kept. A button with group rows yields one row per group. DISTINCT folds repeats when
		// several of its groups match.
		String query = "SELECT DISTINCT A._id, A.title, A.desc, A.module, A.module_key, A.key_type, A.link_cell_id, A.sort_order FROM conf_hs_buttons as A LEFT JOIN conf_hs_buttons_groups as B ON A._id = B._id WHERE B.groups IS NULL";
		String[] args = null;
		// With null or empty userGroups nothing is appended or bound, so only the buttons without
		// group rows are returned.
		if(userGroups != null && userGroups.size() > 0) {
			String placeholders = "?";
			if(userGroups.size() > 1)
				placeholders = makePlaceholders(userGroups.size());
			// The OR is added after the whole WHERE, e.g. groups "a" and "b" give "WHERE B.groups
			// IS NULL OR B.groups IN (?,?)" bound to a and b.
			query += " OR B.groups IN (" + placeholders + ")";
			args = userGroups.toArray(new String[userGroups.size()]);
		}
		Cursor cursor = database.rawQuery(query + " ORDER BY A.sort_order ASC, A._id ASC", args);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ConfHSButtons button = new ConfHSButtons();
			// Values are read by position, following the column order of the SELECT above.
			button.setId(cursor.getInt(0));
			button.setTitle(cursor.getString(1));
			button.setDesc(cursor.getString(2));
			// A NULL module or module_key becomes "", so callers always get a non-null string for
			// these two.
			button.setModule(cursor.getString(3) != null ? cursor.getString(3) : "");
			button.setModuleKey(cursor.getString(4) != null ? cursor.getString(4) : "");
			button.setKeyType(cursor.getString(5));
			button.setLinkCellId(cursor.getInt(6));
			button.setSortOrder(cursor.getString(7));
			list.add(button);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * idList is a bracketed, comma-separated id list such as "(3,7)". Returns the articles found,
	 * keyed by their id as a string.
	 */
	public Map<String, ArticleModel> getArticlesForId(String idList) {
		Map<String, ArticleModel> articles = new HashMap<String, ArticleModel>();
		// For example "(3, 7)" loses its brackets and splits into "3" and " 7"; the trim makes
		// these "3" and "7", which are bound to two ? marks.
		String[] ids = idList.replace("(", "").replace(")", "").split(",");
		for(int i = 0; i < ids.length; i++)
			ids[i] = ids[i].trim();
		String placeholders = "?";
		if(ids.length > 1)
			placeholders = makePlaceholders(ids.length);
		Cursor cursor = database.query("articles", Tbl_Articles.allColumn(), "_id IN (" + placeholders + ")", ids, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			ArticleModel article = cursorToArticle(cursor);
			// Keys are the id as text, e.g. "7"; a requested id that has no row is simply absent
			// from the map.
			articles.put("" + article.getId(), article);
			cursor.moveToNext();
		}
		cursor.close();
		return articles;
	}
}
