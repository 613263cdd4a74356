/*
 * Collects the fields of one tracker row through setters and hands them over only as
 * ContentValues, since no field has a getter. The keys are short column names that differ from the
 * field names, so the whole mapping lives in getContentValues and must match the tracker table's
 * columns. id and isHS are ints. Every other value is a String and is written as NULL when unset.
 */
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

	public void setId(int id) {
		this.id = id;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsHS(int isHS) {
		this.isHS = isHS;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public void setRelatedTo(String relatedTo) {
		this.relatedTo = relatedTo;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsergroup(String usergroup) {
		this.usergroup = usergroup;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// The id field goes to column i, not to _id as in the other row classes.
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
