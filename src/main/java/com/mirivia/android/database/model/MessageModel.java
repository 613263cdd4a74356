/*
 * Holds one messages row and writes it back as ContentValues keyed by column name. Every column
 * except the integer id is a String, including msg_date and msg_date_str, so no date parsing
 * happens here. enabled, msg, msgDate, msgDateStr, publishStart and publishEnd have setters only,
 * and they leave the object only through getContentValues.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of the messages table. getItemUpdated gives "" rather than null.
 */
public class MessageModel {

	private int id;
	private String enabled;
	private String title;
	private String msg;
	private String relatedTo;
	private String relatedId;
	private String msgDate;
	private String msgDateStr;
	private String publishStart;
	private String publishEnd;
	private String link;
	private String itemUpdated;

	public MessageModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRelatedTo() {
		return relatedTo;
	}

	public void setRelatedTo(String relatedTo) {
		this.relatedTo = relatedTo;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}

	public void setMsgDateStr(String msgDateStr) {
		this.msgDateStr = msgDateStr;
	}

	public void setPublishStart(String publishStart) {
		this.publishStart = publishStart;
	}

	public void setPublishEnd(String publishEnd) {
		this.publishEnd = publishEnd;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getItemUpdated() {
		// The default applies only when the value is read. getContentValues below writes the raw
		// field, so an unset value is stored as NULL in has_updates.
		return itemUpdated == null ? "" : itemUpdated;
	}

	public void setItemUpdated(String itemUpdated) {
		this.itemUpdated = itemUpdated;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// _id is always written, and it is 0 if setId was never called.
		values.put("_id", id);
		values.put("enabled", enabled);
		values.put("title", title);
		values.put("msg", msg);
		// related_to and related_id are both text, and the id is not checked against any other
		// table here.
		values.put("related_to", relatedTo);
		values.put("related_id", relatedId);
		values.put("msg_date", msgDate);
		values.put("msg_date_str", msgDateStr);
		values.put("publish_start", publishStart);
		values.put("publish_end", publishEnd);
		values.put("link", link);
		values.put("has_updates", itemUpdated);
		return values;
	}

}
