/*
 * Holds the SQL text the event screens run for related items and for the event feed; each caller
 * binds the ? values.
 */
package com.mirivia.android.database;

/**
 * The related-item queries take one ?, the event id. The feed query takes four ?, all today.
 */
public final class EventsQueryList {

	/**
	 * Here the link row's related_id is the event and _id the news item, the reverse of the three
	 * queries below, where B._id is the event and B.related_id the item shown.
	 */
	public static final String ALL_RELATED_NEWS = "SELECT A.* FROM news as A INNER JOIN news_events as B ON A._id = B._id WHERE B.related_id = ? AND A.enabled = 1 ORDER BY A.priority ASC, A.sort_order ASC, A.title ASC";

	public static final String ALL_RELATED_EVENTS = "SELECT A.* FROM events as A INNER JOIN events_events as B ON A._id = B.related_id WHERE B._id = ? AND A.enabled = 1 ORDER BY A.event_date ASC, A.title ASC";

	public static final String ALL_RELATED_SERVICES = "SELECT A.* FROM services as A INNER JOIN events_services as B ON A._id = B.related_id WHERE B._id = ? AND A.enabled = 1 ORDER BY A.priority ASC, A.sort_order ASC, A.title ASC";

	public static final String ALL_RELATED_DIRECTORY = "SELECT A.* FROM directory as A INNER JOIN events_directory as B ON A._id = B.related_id WHERE B._id = ? AND A.enabled = 1 ORDER BY A.priority ASC, A.sort_order ASC, A.orderlist ASC";

	/**
	 * Same rule as DirectoryQueryList.ALL_DIRFEED_ITEMS: inside the publish window and published
	 * in the last 7 days, or updated and published in the last 30 days.
	 */
	public static final String ALL_EVENTSFEED_ITEMS = "SELECT * FROM events WHERE enabled = 1 AND publish_start <= ? AND publish_end >= ? AND (publish_start >= date(?, '-7 days') OR (has_updates = '1' AND publish_start >= date(?, '-30 days'))) ORDER BY publish_start DESC, priority ASC, sort_order ASC";
}
