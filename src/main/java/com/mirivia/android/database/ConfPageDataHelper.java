/*
 * Reads and writes page configuration rows in the confPage table through the SQLiteDatabase given
 * to the constructor. Writes are keyed on the row's _id, and insertOrUpdate first checks that id
 * with the inherited exists helper to choose between update and insert. getPageConfig finds the
 * best-matching row for a module and page type with one query that accepts every fallback, and
 * lets ORDER BY put the most specific match first.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ConfPage;

public class ConfPageDataHelper extends DataHelper{
	
	public ConfPageDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void add(ConfPage page)
	{
		database.insert("confPage", null, page.getContentValues());
	}
	
	public void update(ConfPage page)
	{
		database.update("confPage", page.getContentValues(), "_id=" + page.getId(), null);
	}
	
	public void insertOrUpdate(ConfPage page)
	{
		if(exists("confPage","_id",""+page.getId())){
			update(page);
		} else{
			add(page);
		}
	}
	
	public void delete(int key)
	{
		database.delete("confPage", "_id = " + key, null);
	}
	
	public int getPageCount(){
		return getCount("confPage");
	}
	
	/**
	 * Only the first row of the sorted result is read, and null is returned when no row matches.
	 * module must not be null, and moduleKey is read only when module is article.
	 */
	public ConfPage getPageConfig(String module, String pageType, String moduleKey)
	{
		Cursor cursor = null;
		String query = null;
		ConfPage page = null;
		if(module.equals("about_us"))
		{
			// Under DESC an empty module sorts after 'about_us', so an about_us row wins over a
			// default row with an empty module.
			query = "SELECT * FROM confPage where (module = '' OR module = 'about_us' ) ORDER BY module DESC,  page_type ASC ";
            cursor = database.rawQuery(query,null);
		}else if(module.equals("article") && moduleKey.length() > 0){
			query = "SELECT * FROM confPage where (("  
				 + "module = ?" +                         
                 " AND page_type = ? AND module_key = ?)" +                         
                 " OR (module = ?" +
                 " AND page_type = ? AND module_key = '')" +
                 " OR (module = ''" +
                 " AND page_type = ? )" +
                 " OR (module = ''" +
                 " AND page_type = 'A') )";

             // module_key DESC puts rows that carry the non-empty moduleKey ahead of rows whose
             // key is empty, so an exact key match is the row that gets read.
             query = query + " ORDER BY module_key DESC,  module DESC,  page_type DESC ";
            cursor = database.rawQuery(query, new String[]{module, pageType, moduleKey, module, pageType, pageType});
		}
		else
		{
			query = "SELECT * FROM confPage where (("  
					 + "module = ?" +                         
	                 " AND page_type = ? )" +                         
	                 " OR (module = ?" +
	                 " AND page_type = 'A')" +
	                 " OR (module = ''" +
	                 " AND page_type = ? )" +
	                 " OR (module = ''" +
	                 " AND page_type = 'A') ) ";

	         query = query + " ORDER BY module DESC,  page_type DESC ";
	        cursor = database.rawQuery(query, new String[]{module, pageType, module, pageType});
		}
		
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			page = cursorToConfPage(cursor);
		}
		if(cursor != null)
			cursor.close();
		
		return page;
	}
}
