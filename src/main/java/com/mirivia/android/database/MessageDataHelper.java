/*
 * Stores and reads messages, their filter and group rows, and alerts in SQLite, and checks whether
 * the item a message points to is present. Messages are upserted by _id. Their filters and groups
 * live in side tables keyed by the same _id, and the only ways to change them here are to delete
 * all rows of a message or add one row at a time. getMessagesCursor picks one of six queries from
 * the tab and the search text, and each one keeps only enabled messages whose publish window holds
 * the inherited todaysDate. Each is…DocAvailable method runs the same one-row lookup against a
 * different content table.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.database.table.Tbl_Articles;
import com.mirivia.android.database.table.Tbl_Directory;
import com.mirivia.android.database.table.Tbl_Events;
import com.mirivia.android.database.table.Tbl_News;
import com.mirivia.android.database.table.Tbl_Services;

import java.util.ArrayList;

public class MessageDataHelper extends DataHelper {

	public MessageDataHelper(SQLiteDatabase database) {
		super(database);
		this.database = database;
	}
	
	/**
	 * Inserts the model's values as a new row without checking first, so use insertOrUpdateMessage
	 * when the _id may already be stored.
	 */
	public void addMessage(MessageModel model) {
		database.insert("messages", null,  model.getContentValues());
	}
	
	public void updateMessage(MessageModel model) {
		// The row is matched by the _id concatenated into the where clause, so a model whose id
		// has no row updates nothing.
		database.update("messages", model.getContentValues(), "_id=" + model.getId(), null);
	}
	
	public void insertOrUpdateMessage(MessageModel model) {
		// The id is passed to exists as text, and the result picks update or insert, so one call
		// covers both new and changed messages.
		if(exists("messages", "_id", model.getId() + "")) {
			updateMessage(model);
		} else {
			addMessage(model);
		}
	}
	
	public void deleteMessage(int messageId) {
		database.delete("messages", "_id = " + messageId, null);
	}
	
	/**
	 * Removes every filter row of the message, because filter rows have no update of their own.
	 */
	public void deleteMessageFilters(int messageId) {
		database.delete("messages_filters", "_id = " + messageId, null);
	}
	
	public void addMessageFilter(int messageId, String filter) {
		ContentValues  values = new ContentValues();
		// The message id goes in _id, so one message can own several filter rows that share that
		// key.
		values.put("_id", messageId);
		values.put("filter", filter);
		database.insert("messages_filters", null, values);
	}
	
	/**
	 * Clears all group rows of the message, and addMessageGroup writes them back one group name at
	 * a time.
	 */
	public void deleteMessageGroups(int messageId) {
		database.delete("messages_groups", "_id = " + messageId, null);
	}
	
	public void addMessageGroup(int messageId, String group) {
		ContentValues  values = new ContentValues();
		values.put("_id", messageId);
		// The group name goes into the groups column, which getMessagesCursor compares with the
		// user's groups.
		values.put("groups", group);
		database.insert("messages_groups", null, values);
	}
	
	public int getMessagesCount() {
		return getCount("messages");
	}	
	
	/**
	 * Returns enabled messages whose publish_start to publish_end window holds todaysDate, ordered
	 * by newest msg_date and then by title. Tab "0" also filters by group, while any other tab,
	 * including null, skips the group table. A non-empty searchTxt is wrapped as %text% and
	 * matched as a substring of title, msg or msg_date_str. The caller must close the cursor.
	 */
	public Cursor getMessagesCursor(String searchTxt, String tab) {
		Cursor cursor;
		if(tab != null && tab.equals("0")) {
				// The legacy "VU" group is replaced by "lu" and matched against the message groups
				boolean isOldUserGroup = false;
				UserGroupDataHelper userGroupHelper = new UserGroupDataHelper(database);
				
				ArrayList<String> userGroups = userGroupHelper.getUserGroups();
				// The query compares against the user's own groups only when they include "VU".
				// Otherwise it falls back to the fixed group "au". The list is changed in place:
				// "VU" is removed and "lu" is appended, so [x, VU] becomes [x, lu].
				if(userGroups != null && userGroups.contains("VU")) {
					isOldUserGroup = true;
					userGroups.remove("VU");
					userGroups.add("lu");
				}
				
				if(isOldUserGroup == true) {
					// The IN list needs one marker per group so that its length matches the group
					// values bound to it, and a single group keeps the plain "?".
					String placeholders = "?";
					if(userGroups != null &&   userGroups.size() > 1) 
						placeholders = makePlaceholders(userGroups.size());
					
					if(searchTxt != null &&  searchTxt.length() > 0) {
						searchTxt = "%" + searchTxt + "%";
						// Both dates are inserted at index 0 so the argument order matches the
						// SQL: publish_start, publish_end, each group, then the three LIKE terms.
						// For example, groups [x, lu] and the search bus give [today, today, x,
						// lu, %bus%, %bus%, %bus%].
						userGroups.add(0, todaysDate); 
						userGroups.add(0, todaysDate); 
						userGroups.add(searchTxt);
						userGroups.add(searchTxt);
						userGroups.add(searchTxt);
						
						// DISTINCT removes the duplicate rows the LEFT JOIN yields when a message
						// has several group rows. Messages with no group row still pass through
						// groups IS NULL.
						cursor = database.rawQuery("SELECT DISTINCT A._id, enabled, title, msg, related_to, related_id, msg_date, msg_date_str, publish_start, publish_end, link, has_updates FROM messages as A LEFT JOIN messages_groups as B ON A._id = B._id  where enabled = 1 and publish_start <= ? and publish_end >= ? and ( groups IS NULL OR groups IN ( " + placeholders + ") )" +
								"  AND ( title like ? OR msg like ? OR msg_date_str like ? ) ORDER BY msg_date DESC, title ASC", userGroups.toArray(new String[userGroups.size()]));
					}else {
						userGroups.add(0, todaysDate); 
						userGroups.add(0, todaysDate); 
						cursor = database.rawQuery("SELECT DISTINCT A._id, enabled, title, msg, related_to, related_id, msg_date, msg_date_str, publish_start, publish_end, link, has_updates FROM messages as A LEFT JOIN messages_groups as B ON A._id = B._id  where enabled = 1 and publish_start <= ? and publish_end >= ? and ( groups IS NULL OR groups IN ( " + placeholders + ") )" +
								"  ORDER BY msg_date DESC, title ASC", userGroups.toArray(new String[userGroups.size()]));
					}
				}else {
					if(searchTxt != null &&  searchTxt.length() > 0) {
						searchTxt = "%" + searchTxt + "%";
						// Uses the same date window and search, but a message shows only if it has
						// no group row or a group equal to "au".
						cursor = database.rawQuery("SELECT DISTINCT A._id, enabled, title, msg, related_to, related_id, msg_date, msg_date_str, publish_start, publish_end, link, has_updates FROM messages as A LEFT JOIN messages_groups as B ON A._id = B._id  where enabled = 1 and publish_start <= ? and publish_end >= ? and ( groups IS NULL OR groups = ? )  AND ( title like ? OR msg like ? OR msg_date_str like ? ) ORDER BY msg_date DESC, title ASC",
								new String[] { todaysDate, todaysDate, "au", searchTxt, searchTxt, searchTxt});
					}else {
						cursor = database.rawQuery("SELECT DISTINCT A._id, enabled, title, msg, related_to, related_id, msg_date, msg_date_str, publish_start, publish_end, link, has_updates FROM messages as A LEFT JOIN messages_groups as B ON A._id = B._id  where enabled = 1 and publish_start <= ? and publish_end >= ? and ( groups IS NULL OR groups = ? )  ORDER BY msg_date DESC, title ASC",
								new String[] { todaysDate, todaysDate, "au"});
					}	 
				}				
			}else {
				if(searchTxt != null &&  searchTxt.length() > 0) {
					searchTxt = "%" + searchTxt + "%";
					// Outside tab "0" no join is made, so group rows never hide a message.
					cursor = database.rawQuery("SELECT _id, enabled, title, msg, related_to, related_id, msg_date, msg_date_str, publish_start, publish_end, link, has_updates FROM messages where enabled = 1 and publish_start <= ? and publish_end >= ?  AND ( title like ? OR msg like ? OR msg_date_str like ? ) ORDER BY msg_date DESC, title ASC",
							new String[] { todaysDate, todaysDate, searchTxt, searchTxt, searchTxt });
				}else {
					cursor = database.rawQuery("SELECT _id, enabled, title, msg, related_to, related_id, msg_date, msg_date_str, publish_start, publish_end, link, has_updates FROM messages where enabled = 1 and publish_start <= ? and publish_end >= ?  ORDER BY msg_date DESC, title ASC",
							new String[] { todaysDate, todaysDate });
				}
			}
		
		return cursor;
	}
	
	public boolean isNewsDocAvailable(String newsId) {
		boolean isAvailable = false;
		// Returns true when the news table has a row with this _id, and asks for at most one row
		// because only presence matters. The events, directory, services and articles checks below
		// do the same against their own tables.
		Cursor cursor = this.database.query("news", Tbl_News.allColumn(), "_id = ?", new String[] { String.valueOf(newsId) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			isAvailable = true;
		}
		cursor.close();
		return isAvailable;
	}
	
	public boolean isEventDocAvailable(String eventId) {
		boolean isAvailable = false;
		Cursor cursor = this.database.query("events", Tbl_Events.allColumn(), "_id = ?", new String[] { String.valueOf(eventId) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			isAvailable = true;
		}
		cursor.close();
		return isAvailable;
	}
	
	public boolean isContactDocAvailable(String contactId) {
		boolean isAvailable = false;
		Cursor cursor = this.database.query("directory", Tbl_Directory.allColumn(), "_id = ?", new String[] { String.valueOf(contactId) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			isAvailable = true;
		}
		cursor.close();
		return isAvailable;
	}
		
	public boolean isServiceDocAvailable(String serviceId) {
		boolean isAvailable = false;
		Cursor cursor = this.database.query("services", Tbl_Services.allColumn(), "_id = ?", new String[] { String.valueOf(serviceId) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			isAvailable = true;
		}
		cursor.close();
		return isAvailable;
	}
	
	public boolean isArticleDocAvailable(String articleId) {
		boolean isAvailable = false;
		Cursor cursor = this.database.query("articles", Tbl_Articles.allColumn(), "_id = ?", new String[] { String.valueOf(articleId) }, null, null, null, "1");
		if(cursor != null && cursor.getCount() > 0) {
			isAvailable = true;
		}
		cursor.close();
		return isAvailable;
	}		

	public void insertOrUpdateAlert(int id, String title, String msg, String alertDate, String link) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		values.put("msg", msg);
		values.put("alert_date", alertDate);
		values.put("link", link);
		// _id is in the values too, so update and insert write the same columns and an insert
		// keeps the caller's id.
		if(exists("alerts", "_id", id + "")) {
			database.update("alerts", values, "_id = ?", new String[] { "" + id });
		} else {
			database.insert("alerts", null, values);
		}
	}
	
	public void deleteAlert(int id) {
		database.delete("alerts", "_id = ?", new String[] { "" + id });
	}
	
	/**
	 * Columns _id, title, msg, alert_date, link, newest first. The caller must close the cursor.
	 */
	public Cursor getAlertsCursor() {
		// Alerts with the same alert_date come out with the higher _id first.
		return database.rawQuery("SELECT _id, title, msg, alert_date, link FROM alerts ORDER BY alert_date DESC, _id DESC", null);
	}
}
