package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of the tracker table.
 */
public class TrackerModel {

	private int id;
	private String module;
	private String type;
	private String docId;
	private String title;
	private int isHS;
	private String parentKey;
	private String relatedTo;
	private String relatedId;
	private String timestamp;
	private String userId;
	private String usergroup;

	public TrackerModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsHS() {
		return isHS;
	}

	public void setIsHS(int isHS) {
		this.isHS = isHS;
	}

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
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

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsergroup() {
		return usergroup;
	}

	public void setUsergroup(String usergroup) {
		this.usergroup = usergroup;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("i", id);
		values.put("m", module);
		values.put("ty", type);
		values.put("di", docId);
		values.put("t", title);
		values.put("hs", isHS);
		values.put("plk", parentKey);
		values.put("rt", relatedTo);
		values.put("ri", relatedId);
		values.put("ts", timestamp);
		values.put("uid", userId);
		values.put("ug", usergroup);
		return values;
	}

}
