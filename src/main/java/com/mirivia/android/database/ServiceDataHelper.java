/*
 * Stores and reads services, with their categories, filters and links to articles, news, events,
 * other services and directory entries, in SQLite. Services are upserted by _id. Each kind of link
 * has its own table, which here is only cleared per service or added to one row at a time.
 * getAllServices builds the list query from the chosen categories, the sort choice and the search
 * text, bound with todaysDate for the publish window. The related-item getters pass fixed queries
 * to inherited helpers that build the model lists.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.table.Tbl_Services;

import java.util.ArrayList;
import java.util.Map;

public class ServiceDataHelper extends DataHelper {

	public ServiceDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	public void addService(ServiceModel model) {
		database.insert("services", null,  model.getContentValues());
	}
	
	public void updateService(ServiceModel model) {
		database.update("services", model.getContentValues(), "_id=" + model.getId(), null);
	}
	
	public void insertOrUpdateService(ServiceModel model) {
		// exists picks update or insert, so callers need not know whether the service is already
		// stored.
		if(exists("services", "_id", model.getId() + "")) {
			updateService(model);
		} else {
			addService(model);
		}
	}
	
	public void deleteService(int id) {
		database.delete("services", "_id = " + id, null);
		// The category rows are removed with the service, while filter and link rows are left to
		// their own delete methods.
		deleteServiceCategories(id);
	}
	
	public void deleteServiceFilters(int id) {
		database.delete("service_filters", "_id = " + id, null);
	}
	
	public void addServiceFilter(int id, String filter) {
		ContentValues  values = new ContentValues();
		values.put("_id", id);
		values.put("filter", filter);
		database.insert("service_filters", null, values);
	}
	
	public void deleteServiceCategories(int id) {
		database.delete("services_cat", "_id = " + id, null);
		
	}
	
	public void addServiceCategories(int id, String category) {
		ContentValues  values = new ContentValues();
		values.put("_id", id);
		values.put("cat", category);
		database.insert("services_cat", null, values);
	}
	
	public void deleteServiceRelatedArticle(int servicesId) {
		// In article_services the article is the _id and the service is the related_id, so a
		// service's links are found by related_id. news_services and events_services use the same
		// layout.
		database.delete("article_services", "related_id = " + servicesId, null);
	}
	
	public void addServiceRelatedArticles(int servicesId, int articleId) {
		ContentValues  values = new ContentValues();
		values.put("_id", articleId);
		values.put("related_id", servicesId);
		database.insert("article_services", null, values);
	}
	
	public void deleteServicesRelatedNews(int servicesId) {
		database.delete("news_services", "related_id = " + servicesId, null);
	}
	
	public void addServicesRelatedNews(int servicesId, int newsId) {
		ContentValues  values = new ContentValues();
		values.put("_id", newsId);
		values.put("related_id", servicesId);
		database.insert("news_services", null, values);
	}
	
	public void deleteServicesRelatedEvents(int servicesId) {
		database.delete("events_services", "related_id = " + servicesId, null);
	}
	
	public void addServicesRelatedEvents(int servicesId, int eventId) {
		ContentValues  values = new ContentValues();
		values.put("_id", eventId);
		values.put("related_id", servicesId);
		database.insert("events_services", null, values);
	}
	
	public void deleteServicesRelatedServices(int id) {
		// In services_services and services_directory the service itself is the _id and the linked
		// item is the related_id, the reverse of the article, news and event link tables.
		database.delete("services_services", "_id = " + id, null);
	}
	
	public void addServicesRelatedServices(int id, int relatedServicesId) {
		ContentValues  values = new ContentValues();
		values.put("related_id", relatedServicesId);
		values.put("_id", id);
		database.insert("services_services", null, values);
	}
	
	public void deleteServicesRelatedDirectory(int id) {
		database.delete("services_directory", "_id = " + id, null);
	}
	
	public void addServicesRelatedDirectory(int id, int directoryId) {
		ContentValues  values = new ContentValues();
		values.put("related_id", directoryId);
		values.put("_id", id);
		database.insert("services_directory", null, values);
	}
	
	public int getServicesCount() {
		return getCount("services");
	}
	
	/**
	 * Returns a cursor over the matching services, which the caller closes. sortType must not be
	 * null: "0" sorts sort_order descending and any other value ascending, always after priority
	 * and before title. An empty category list switches to ALL_SERVICE_ITEMS, which binds only the
	 * two dates and any search terms.
	 */
	public Cursor getAllServices(ArrayList<String> servicesCategory, String sortType, String searchTxt) {
		Cursor cursor;
		
		// Copying the list keeps the dates and search terms appended below out of the caller's
		// list.
		ArrayList<String> queryParams = new ArrayList<String>(servicesCategory);
		String catPlaceholders = "?";
		if(queryParams.size() > 1) catPlaceholders = makePlaceholders(queryParams.size());
		// The markers are filled in order: each category, then publish_start, then publish_end,
		// then the three LIKE terms. DISTINCT removes the repeats the join gives a service filed
		// under several of the chosen categories.
		String genericWhere = "SELECT DISTINCT A." + ServicesQueryList.FLD_LIST + "  FROM services as A LEFT JOIN services_cat as B ON A._id = B._id WHERE B.cat  IN (" + catPlaceholders + ")  AND A.enabled = 1 and A.publish_start <= ? and A.publish_end >= ? ";
		String sortStr = " ORDER BY priority ASC,sort_order ASC,title ASC";
		if(sortType.equals("0")) sortStr = " ORDER BY priority ASC,sort_order DESC,title ASC";
		
		if(searchTxt != null &&  searchTxt.length() > 0) {
			searchTxt = "%" + searchTxt + "%";
			if(queryParams.size() > 0) {
				// For example, categories [a, b] and the search park bind [a, b, today, today,
				// %park%, %park%, %park%].
				queryParams.add(todaysDate); 
				queryParams.add(todaysDate); 
				queryParams.add(searchTxt);
				queryParams.add(searchTxt);
				queryParams.add(searchTxt);
				cursor = database.rawQuery(genericWhere + " AND ( title like ? OR address like ? OR distance like ? )"  +  sortStr, queryParams.toArray(new String[queryParams.size()]));
			}else {	
				cursor = database.rawQuery(ServicesQueryList.ALL_SERVICE_ITEMS + " AND ( title like ? OR address like ? OR distance like ? )" + sortStr,  new String[] { todaysDate, todaysDate, searchTxt, searchTxt, searchTxt});
			}
		}else {
			if(queryParams.size() > 0) {
				queryParams.add(todaysDate); 
				queryParams.add(todaysDate); 
				cursor = database.rawQuery(genericWhere + sortStr, queryParams.toArray(new String[queryParams.size()]));
			}else {
				cursor = database.rawQuery(ServicesQueryList.ALL_SERVICE_ITEMS + sortStr,  new String[] {todaysDate, todaysDate});
			}
		}
		return cursor;
	}
	
	public ServiceModel getService(String serviceId) {
		// The model starts blank, so an id with no row returns an empty ServiceModel rather than
		// null.
		ServiceModel service = new ServiceModel();
		Cursor cursor = this.database.query("services", Tbl_Services.allColumn(), "_id = ?", new String[] { String.valueOf(serviceId) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			service = cursorToService(cursor); 
		}
		cursor.close();
		
		return service;
	}
		
	public Map<String, String> getCategoryList() {
		// Lists only categories used by a service within the publish window, with each label
		// (text1) taken from the key_value row whose key is service_cat.
		return getCategoryListWithFilterValidation("SELECT DISTINCT text1 , value1 , filters FROM services as A LEFT JOIN services_cat as B ON A._id = B._id LEFT JOIN key_value as C on C.value1 = B.cat WHERE C.key = 'service_cat' AND A.publish_start <= ? and A.publish_end >= ? ORDER BY text1");
	}
	
	public ArrayList<NewsModel> getRelatedNews(String servicesId) {
		// Each related getter passes the service id and its fixed query to the inherited helper of
		// the same name.
		return getRelatedNews(servicesId, ServicesQueryList.ALL_RELATED_NEWS);
	}
	
	public ArrayList<EventModel> getRelatedEvents(String servicesId) {
		return getRelatedEvents(servicesId, ServicesQueryList.ALL_RELATED_EVENTS);
	}
	
	public ArrayList<ServiceModel> getRelatedServices(String servicesId) {
		return getRelatedServices(servicesId,ServicesQueryList.ALL_RELATED_SERVICES);
	}
	
	public ArrayList<DirectoryModel> getRelatedDirectory(String servicesId) {
		return getRelatedDirectory(servicesId,ServicesQueryList.ALL_RELATED_DIRECTORY);
	}
}
