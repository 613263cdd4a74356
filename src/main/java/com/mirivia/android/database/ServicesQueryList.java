/*
 * Holds the SQL text the service screens run: the base service list, the news, events, services
 * and directory entries related to one service, and the service feed. Every value is a ? the
 * caller binds.
 */
package com.mirivia.android.database;

/**
 * The related-item queries take one ?, the service id. The feed query takes four ?, all today.
 */
public final class ServicesQueryList {
	/**
	 * _id comes first: callers prefix only the first column with the table alias.
	 */
	public static final String FLD_LIST = "_id, title, address, distance, brief, description, img_url, thumb_img, priority, phone, mobile, email, website, map_location, disable_view_popup, enabled, publish_start, publish_end, sort_order, has_updates";

	/**
	 * Ends inside its WHERE clause so callers can add conditions and the ORDER BY. The two ? are
	 * today for the publish window.
	 */
	public static final String ALL_SERVICE_ITEMS = "SELECT " + FLD_LIST + " FROM services WHERE enabled = 1 and publish_start <= ? and publish_end >= ?";

	/**
	 * news_services and events_services hold the service in related_id and the other item in _id,
	 * so ? is the service id matched against B.related_id.
	 */
	public static final String ALL_RELATED_NEWS = "SELECT A.* FROM news as A INNER JOIN news_services as B ON A._id = B._id WHERE B.related_id = ? AND A.enabled = 1 ORDER BY A.priority ASC, A.sort_order ASC, A.title ASC";

	public static final String ALL_RELATED_EVENTS = "SELECT A.* FROM events as A INNER JOIN events_services as B ON A._id = B._id WHERE B.related_id = ? AND A.enabled = 1 ORDER BY A.event_date ASC, A.title ASC";

	/**
	 * The services and directory link tables go the other way: B._id is this service and
	 * B.related_id the item shown.
	 */
	public static final String ALL_RELATED_SERVICES = "SELECT A.* FROM services as A INNER JOIN services_services as B ON A._id = B.related_id WHERE B._id = ? AND A.enabled = 1 ORDER BY A.priority ASC, A.sort_order ASC, A.title ASC";

	public static final String ALL_RELATED_DIRECTORY = "SELECT A.* FROM directory as A INNER JOIN services_directory as B ON A._id = B.related_id WHERE B._id = ? AND A.enabled = 1 ORDER BY A.priority ASC, A.sort_order ASC, A.orderlist ASC";

	/**
	 * Same rule as DirectoryQueryList.ALL_DIRFEED_ITEMS: inside the publish window and published
	 * in the last 7 days, or updated and published in the last 30 days.
	 */
	public static final String ALL_SERVICEFEED_ITEMS = "SELECT " + FLD_LIST + " FROM services WHERE enabled = 1 AND publish_start <= ? AND publish_end >= ? AND (publish_start >= date(?, '-7 days') OR (has_updates = '1' AND publish_start >= date(?, '-30 days'))) ORDER BY publish_start DESC, priority ASC, sort_order ASC";
}
