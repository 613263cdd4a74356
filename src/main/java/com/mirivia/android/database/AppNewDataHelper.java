package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * New-data marks: app_new_data holds one row per new or updated document per category of its
 * module (messages use the category "ALL"). The rows stay until the user has seen the documents.
 */
public class AppNewDataHelper extends DataHelper {

	public AppNewDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	/**
	 * A document marked again in the same category keeps a single row.
	 */
	public void addNewData(String module, String cat, String docId) {
		database.delete("app_new_data", "module = ? AND cat = ? AND doc_id = ?", new String[] { module, cat, docId });
		ContentValues values = new ContentValues();
		values.put("module", module);
		values.put("cat", cat);
		values.put("doc_id", docId);
		database.insert("app_new_data", null, values);
	}
	
	/**
	 * Every module and category holding new data, as "module#~#cat", e.g. "message#~#ALL".
	 * Empty, never null, when nothing is new.
	 */
	public List<String> getAllNewData() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = database.rawQuery("SELECT DISTINCT module, cat FROM app_new_data", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursor.getString(0) + "#~#" + cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * The number of new documents of this module and category as text, or "" when the pair is
	 * not in all (the list getAllNewData returned).
	 */
	public String getBadgesForModule(String module, String key, List<String> all) {
		if(!all.contains(module + "#~#" + key))
			return "";
		return "" + countDocs("SELECT COUNT(DISTINCT doc_id) FROM app_new_data WHERE module = ? AND cat = ?", new String[] { module, key });
	}
	
	public int getBadgesForMessagesModule() {
		return countDocs("SELECT COUNT(DISTINCT doc_id) FROM app_new_data WHERE module = ?", new String[] { "message" });
	}
	
	/**
	 * The categories of this module holding new data. When there are any, "ALL" is among them, so
	 * the all-categories row is marked too. Empty, never null, when nothing is new.
	 */
	public List<String> getCategories(String module) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = database.rawQuery("SELECT DISTINCT cat FROM app_new_data WHERE module = ?", new String[] { module });
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		if(list.size() > 0 && !list.contains("ALL"))
			list.add("ALL");
		return list;
	}
	
	/**
	 * Clears the marks of these categories of the module; an empty list (all categories shown)
	 * clears every mark of the module.
	 */
	public void delete(String module, ArrayList<String> categories) {
		String where = "module = ?";
		ArrayList<String> args = new ArrayList<String>();
		if(categories != null && categories.size() > 0) {
			args.addAll(categories);
			where += " AND cat IN (" + makePlaceholders(args.size()) + ")";
		}
		args.add(0, module);
		String[] argArray = args.toArray(new String[args.size()]);
		// An event row shows its unread mark from has_updates, so that goes with the marks
		if(module.equals("event"))
			database.execSQL("UPDATE events SET has_updates = '0' WHERE _id IN (SELECT doc_id FROM app_new_data WHERE " + where + ")", argArray);
		database.delete("app_new_data", where, argArray);
	}
	
	/**
	 * Clears the marks of these documents of the module in every category.
	 */
	public void clearDocForIds(String module, String[] ids) {
		String placeholders = "?";
		if(ids.length > 1)
			placeholders = makePlaceholders(ids.length);
		String[] args = new String[ids.length + 1];
		args[0] = module;
		System.arraycopy(ids, 0, args, 1, ids.length);
		database.delete("app_new_data", "module = ? AND doc_id IN (" + placeholders + ")", args);
		// A message row shows its unread mark from has_updates, so that goes with the marks
		if(module.equals("message"))
			database.execSQL("UPDATE messages SET has_updates = '0' WHERE _id IN (" + placeholders + ")", ids);
	}
	
	private int countDocs(String query, String[] args) {
		int count = 0;
		Cursor cursor = database.rawQuery(query, args);
		if(cursor != null) {
			cursor.moveToFirst();
			if(!cursor.isAfterLast())
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
}
