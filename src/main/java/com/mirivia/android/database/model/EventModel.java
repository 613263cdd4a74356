/*
 * Holds one events row, writes it back as ContentValues, and formats the event's time span for
 * display through getTime. All columns except the integer id are Strings, so dates, times and the
 * all-day flag pass through without parsing. getTime reads startTime, endTime and allDay. These
 * three have setters but no getters, so callers reach them only through getTime or
 * getContentValues.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of the events table. The event_date column is read through getDate.
 */
public class EventModel {

	private int id;
	private String title;
	private String brief;
	private String description;
	/**
	 * date holds the event_date column, and no format is enforced on it here.
	 */
	private String date;
	private String startTime;
	private String endTime;
	/**
	 * getTime compares allDay with "1", and any other stored value means a timed event.
	 */
	private String allDay;
	private String location;
	private String imgUrl;
	private String thumbImg;
	private String priority;
	private String phone;
	private String mobile;
	private String email;
	private String website;
	private String mapLocation;
	private String disableViewPopup;
	private String enabled;
	private String publishStart;
	private String publishEnd;
	private String sortOrder;
	private String itemUpdated;

	public EventModel() {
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

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setAllDay(String allDay) {
		this.allDay = allDay;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getMapLocation() {
		return mapLocation;
	}

	public void setMapLocation(String mapLocation) {
		this.mapLocation = mapLocation;
	}

	public String getDisableViewPopup() {
		return disableViewPopup;
	}

	public void setDisableViewPopup(String disableViewPopup) {
		this.disableViewPopup = disableViewPopup;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public void setPublishStart(String publishStart) {
		this.publishStart = publishStart;
	}

	public void setPublishEnd(String publishEnd) {
		this.publishEnd = publishEnd;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getItemUpdated() {
		return itemUpdated;
	}

	public void setItemUpdated(String itemUpdated) {
		this.itemUpdated = itemUpdated;
	}

	/**
	 * The time line of a detail or list row: allDayLabel for an all-day event, otherwise the start
	 * time, followed by " - " and the end time when there is one.
	 */
	public String getTime(String allDayLabel) {
		// Only the exact string "1" marks an all-day event. Any other value, including null,
		// "true" or "0", falls through to the start and end times.
		if ("1".equals(allDay))
			return allDayLabel;
		// A null start time becomes "" so the length check below cannot throw. With no start time
		// the result is "" even when an end time exists.
		String time = startTime == null ? "" : startTime;
		// Worked cases: start "09:00" with end "11:30" gives "09:00 - 11:30". Start "09:00" with
		// end null or "" gives "09:00". Start null with end "11:30" gives "".
		if (time.length() > 0 && endTime != null && endTime.length() > 0)
			time = time + " - " + endTime;
		return time;
	}

	/**
	 * Writes every column on each call, so unset fields go in as NULL. The date field goes to
	 * event_date and itemUpdated goes to has_updates, column names that differ from the field
	 * names.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// _id is always present, and it is 0 if setId was never called.
		values.put("_id", id);
		values.put("title", title);
		values.put("brief", brief);
		values.put("description", description);
		values.put("event_date", date);
		values.put("start_time", startTime);
		values.put("end_time", endTime);
		values.put("all_day", allDay);
		values.put("location", location);
		values.put("img_url", imgUrl);
		values.put("thumb_img", thumbImg);
		values.put("priority", priority);
		values.put("phone", phone);
		values.put("mobile", mobile);
		values.put("email", email);
		values.put("website", website);
		values.put("map_location", mapLocation);
		values.put("disable_view_popup", disableViewPopup);
		values.put("enabled", enabled);
		values.put("publish_start", publishStart);
		values.put("publish_end", publishEnd);
		values.put("sort_order", sortOrder);
		values.put("has_updates", itemUpdated);
		return values;
	}

}
