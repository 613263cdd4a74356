/*
 * Holds one social_feed row and converts it to ContentValues keyed by the table's column names.
 * All columns but the integer id are Strings, max_count included. Every column is put on each
 * call, so an unset field is written as NULL.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of the social_feed table.
 */
public class SocialFeedModel {

	private int id;
	/**
	 * Only id and feedImgUrl can be read back. The other fields are setter-only and leave the
	 * object through getContentValues.
	 */
	private String title;
	private String defaultUrl;
	private String feedType;
	private String feedSubType;
	private String maxCount;
	private String feedImgUrl;

	public SocialFeedModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDefaultUrl(String defaultUrl) {
		this.defaultUrl = defaultUrl;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public void setFeedSubType(String feedSubType) {
		this.feedSubType = feedSubType;
	}

	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}

	public String getFeedImgUrl() {
		return feedImgUrl;
	}

	public void setFeedImgUrl(String feedImgUrl) {
		this.feedImgUrl = feedImgUrl;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		values.put("default_url", defaultUrl);
		values.put("feed_type", feedType);
		values.put("feed_sub_type", feedSubType);
		values.put("max_count", maxCount);
		values.put("feed_img_url", feedImgUrl);
		return values;
	}

}
