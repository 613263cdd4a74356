/*
 * Carries one post together with its feed's settings in memory. Unlike the other row classes it
 * has no getContentValues, so nothing here writes it back. Because of the join, the feed fields
 * (title, defaultUrl, feedType, feedSubType, maxCount, feedImgUrl) hold the same values for every
 * post of one feed, and defaultUrl and maxCount have setters only. priority and heading are not
 * row columns and stay null until a caller sets them.
 */
package com.mirivia.android.database.model;

/**
 * One post of a social feed with its feed's columns (social_feed joined with social_feed_data).
 * id is the feed's _id; type is the post_type; priority and heading are set by the screen that
 * lists the posts. getItemUpdated gives "" rather than null.
 */
public class SocialFeedDataModel {

	/**
	 * id identifies the feed, not the post, so several posts of one feed share it and id alone
	 * cannot tell them apart.
	 */
	private int id;
	private String title;
	private String defaultUrl;
	private String feedType;
	private String feedSubType;
	private String maxCount;
	private String feedImgUrl;
	private String desc;
	private String feedLink;
	private String imgUrl;
	private String msgId;
	private String createdOn;
	/**
	 * type holds post_type, which is separate from the feed-level feedType and feedSubType.
	 */
	private String type;
	private String itemUpdated;
	private String priority;
	private String heading;

	public SocialFeedDataModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDefaultUrl(String defaultUrl) {
		this.defaultUrl = defaultUrl;
	}

	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public String getFeedSubType() {
		return feedSubType;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFeedLink() {
		return feedLink;
	}

	public void setFeedLink(String feedLink) {
		this.feedLink = feedLink;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItemUpdated() {
		// A null itemUpdated reads as "", so callers can compare it with equals without a null
		// check.
		return itemUpdated == null ? "" : itemUpdated;
	}

	public void setItemUpdated(String itemUpdated) {
		this.itemUpdated = itemUpdated;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

}
