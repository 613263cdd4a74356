/*
 * Holds the SQL text of the articles feed; the caller runs it as a raw query and binds today's
 * date to all four ? marks.
 */
package com.mirivia.android.database;

public final class ArticleQueryList {
	/**
	 * Four ?, all today. Same rule as DirectoryQueryList.ALL_DIRFEED_ITEMS: inside the publish
	 * window and published in the last 7 days, or updated and published in the last 30 days.
	 */
	public static final String ALL_ARTICLESFEED_ITEMS = "SELECT * FROM articles WHERE enabled = 1 AND publish_start <= ? AND publish_end >= ? AND (publish_start >= date(?, '-7 days') OR (has_updates = '1' AND publish_start >= date(?, '-30 days'))) ORDER BY publish_start DESC, priority ASC, sort_order ASC";
}
