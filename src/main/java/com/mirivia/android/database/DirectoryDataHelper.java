/*
 * Keeps directory entries and their link tables in step with the SQLiteDatabase given to the
 * constructor, and reads them back for listings. Single-entry writes go to the directory table.
 * dir_cat, dir_filters and the article, news, events, services and directory link tables get rows
 * pairing two ids, or an id and a value, through matching add and delete methods.
 * getDirectoriesCursor builds the category-filtered, date-bounded listing query. The related-item
 * getters pass fixed queries from DirectoryQueryList to the two-argument readers of the same name
 * inherited from DataHelper.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.table.Tbl_Directory;

import java.util.ArrayList;
import java.util.Map;

public class DirectoryDataHelper extends DataHelper{
	
	
	public DirectoryDataHelper(SQLiteDatabase database)
	{
		super(database);
		this.database = database;
	}
	
	public void addDirectory(DirectoryModel directory) 
	{
		database.insert("directory", null, directory.getContentValues());
	}
	
	public void updateDirectory(DirectoryModel directory)
	{
		database.update("directory", directory.getContentValues(), "_id=" + directory.getId(), null);
	}
	
	public void insertOrUpdateDirectory(DirectoryModel directory)
	{
		if(exists("directory","_id",""+directory.getId())){
			updateDirectory(directory);
		} else{
			addDirectory(directory);
		}
	}
	
	/**
	 * Also clears the entry's dir_cat rows with the same _id. Filter and link rows are removed
	 * only through their own delete methods.
	 */
	public void deleteDirectory(int directoryKey)
	{
		database.delete("directory", "_id = " + directoryKey, null);
		deleteDirectoryCategories(directoryKey);
	}
	
	public void getAllDirectory(){
		
		Cursor cursor = database.query("directory", Tbl_Directory.allColumn(), null, null, null, null, null);
		cursor.moveToFirst();
		
        while (!cursor.isAfterLast()) {
        	cursor.moveToNext();
        }
        cursor.close();
		
	}
	
	public void deleteDirectoryFilters(int directoryKey)
	{
		database.delete("dir_filters", "_id = " + directoryKey, null);
	}
	
	/**
	 * Each call adds one row pairing the entry's _id with one filter string, and
	 * deleteDirectoryFilters removes every row for that _id.
	 */
	public void addDirectoryFilter(int id , String filter)
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put("_id",id);
		contentValues.put("filter", filter);

		database.insert("dir_filters", null, contentValues);
	}
	
	public void deleteDirectoryCategories(int directoryKey)
	{
		database.delete("dir_cat", "_id = " + directoryKey, null);
	}
	
	public void addDirectoryCategories(int id , String category)
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put("_id",id);
		contentValues.put("cat", category);

		database.insert("dir_cat", null, contentValues);
	}
	
	/**
	 * In article_directory the directory is stored in related_id, so this delete matches that
	 * column and not _id.
	 */
	public void deleteDirRelatedArticle(int directoryKey)
	{
		database.delete("article_directory", "related_id = " + directoryKey, null);
	}
	
	/**
	 * Argument order is (relatedId, id): relatedId goes to related_id and id goes to _id. The
	 * news, events and services variants below use the same mapping.
	 */
	public void addDirRelatedArticles(int relatedId, int id) 
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put("_id",id);
		contentValues.put("related_id", relatedId);

		database.insert("article_directory", null, contentValues);
		
	}
	
	public void deleteDirectoryRelatedNews(int directoryKey)
	{
		database.delete("news_directory", "related_id = " + directoryKey, null);
	}
	
	public void addDirectoryRelatedNews(int relatedId, int id) {
		
		ContentValues contentValues = new ContentValues();

		contentValues.put("_id",id);
		contentValues.put("related_id", relatedId);

		database.insert("news_directory", null, contentValues);
		
	}
	
	public void deleteDirectoryRelatedEvents(int directoryKey)
	{
		database.delete("events_directory", "related_id = " + directoryKey, null);
	}
	
	public void addDirectoryRelatedEvents(int relatedId, int id) 
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put("_id",id);
		contentValues.put("related_id", relatedId);

		database.insert("events_directory", null, contentValues);
	}
	
	public void deleteDirectoryRelatedServices(int directoryKey)
	{
		database.delete("services_directory", "related_id = " + directoryKey, null);
	}
	
	public void addDirectoryRelatedServices(int relatedId, int id) {
		
		ContentValues contentValues = new ContentValues();

		contentValues.put("_id",id);
		contentValues.put("related_id", relatedId);

		database.insert("services_directory", null, contentValues);
		
	}
	
	public void deleteDirectoryRelatedDirectory(int directoryKey)
	{
		database.delete("directory_directory", "_id = " + directoryKey, null);
	}
	
	/**
	 * Here the mapping is reversed: directoryId is stored as _id and relatedId as related_id. That
	 * is why deleteDirectoryRelatedDirectory matches on _id.
	 */
	public void addDirectoryRelatedDirectory(int directoryId, int relatedId) {
		
		ContentValues contentValues = new ContentValues();

		contentValues.put("_id",directoryId);
		contentValues.put("related_id", relatedId);

		database.insert("directory_directory", null, contentValues);
		
	}
	
	public int getDirectoryCount()
	{
		return getCount("directory");
	}
	
	/**
	 * categories and sortType must not be null. The list is copied so the date and keyword arguments
	 * appended below do not change the caller's list. The caller must close the returned cursor.
	 */
	public Cursor getDirectoriesCursor(ArrayList<String> categories,String sortType, String keyWord)
	{
		Cursor dirCursor = null;
		ArrayList<String> catList = new ArrayList<String>(categories);
		
		// A single category keeps the lone '?'. With more than one category, makePlaceholders
		// receives the list size, and the bound values must line up with the text it returns.
		String placeHolders = "?";
		if(catList.size() > 1)
			placeHolders = makePlaceholders(catList.size());
		
		
		// Bound values fill the IN list first, then the same date for publish_start and
		// publish_end, then any keyword pair. With the cat test in WHERE, the LEFT JOIN drops
		// entries that have no category row. DISTINCT folds an entry that matches several
		// categories into one row.
		String query = "SELECT DISTINCT A." + DirectoryQueryList.FLD_LIST + "  FROM directory as A LEFT JOIN dir_cat as B ON A._id = B._id WHERE A.enabled = 1 and B.cat IN (" + placeHolders + ") " +
		" and A.publish_start <= ? and A.publish_end >= ? ";

		String order = " ORDER BY priority ASC,sort_order ASC, orderlist ASC";
		// sortType "0" reverses only sort_order; priority and orderlist stay ascending.
		if(sortType.equals("0")){
			order = " ORDER BY priority ASC,sort_order DESC, orderlist ASC";
		}
		// keyword search using LIKE
		if(null != keyWord && keyWord.length() > 0){
			// Example: categories ["a","b"] with keyword "park" bind as a, b, date, date, %park%,
			// %park%. This matches orderlist or address values that contain park anywhere.
			keyWord = "%"+keyWord+"%";

			if(catList.size() > 0){
				catList.add(todaysDate);
				catList.add(todaysDate);
				catList.add(keyWord);
				catList.add(keyWord);
				
				String[] catArray = catList.toArray(new String[catList.size()]);

				dirCursor = database.rawQuery(query + " AND (orderlist like ? OR address like ? )" + order,catArray);
			}else{
				// An empty category list switches to ALL_DIR_ITEMS, which takes only the two date
				// values before the keyword pair.
				dirCursor = database.rawQuery(DirectoryQueryList.ALL_DIR_ITEMS + " AND (orderlist like ? OR address like ? )" + order, new String[] {todaysDate, todaysDate, keyWord, keyWord});
			}

		}else{
			if(catList.size() > 0){
				catList.add(todaysDate);
				catList.add(todaysDate);
				
				String[] catArray = catList.toArray(new String[catList.size()]);
				dirCursor = database.rawQuery(query + order, catArray);
			}else{
				dirCursor = database.rawQuery(DirectoryQueryList.ALL_DIR_ITEMS + order, new String[] {todaysDate, todaysDate});
			}
		}
		return dirCursor;
		
	}

	/**
	 * Returns an empty DirectoryModel instead of null when no row has that id.
	 */
	public DirectoryModel getDirectory(final String directoryId)
	{
		DirectoryModel dirItem = new DirectoryModel();
		Cursor cursor = database.query("directory", Tbl_Directory.allColumn(),
				"_id = " + directoryId, null,
				null, null, "1");

		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();
			dirItem = cursorToDirectory(cursor);

		}
		cursor.close();
		return dirItem;
	}
	public Map<String, String> getCategoryList() {

		// Labels come from key_value rows whose key is dir_cat and whose value1 equals a category
		// used by an entry inside its publish window. The two date placeholders are not bound
		// here.
		String query = "SELECT DISTINCT text1 , value1 , filters FROM directory as A LEFT JOIN dir_cat as B ON A._id = B._id LEFT JOIN key_value as C on C.value1 = B.cat WHERE C.key = 'dir_cat' and A.publish_start <= ? and A.publish_end >= ? ORDER BY text1";

		return getCategoryListWithFilterValidation(query);
	}

	public ArrayList<NewsModel> getRelatedNews(String directoryId)
	{
		return getRelatedNews(directoryId,DirectoryQueryList.ALL_RELATED_NEWS);
	}

	public ArrayList<EventModel> getRelatedEvents(String directoryId)
	{
		return getRelatedEvents(directoryId,DirectoryQueryList.ALL_RELATED_EVENTS);
	}

	public ArrayList<ServiceModel> getRelatedServices(String directoryId)
	{
		return getRelatedServices(directoryId,DirectoryQueryList.ALL_RELATED_SERVICES);
	}


	public ArrayList<DirectoryModel> getRelatedDirectory(String directoryId)
	{
		return getRelatedDirectory(directoryId,DirectoryQueryList.ALL_RELATED_DIRECTORY);
	}
}
