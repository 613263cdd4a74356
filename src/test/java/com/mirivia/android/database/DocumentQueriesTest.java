/*
 * Checks the query helpers of each document type over a database that TestContent.load(false)
 * fills before every test, plus rows added through small builder methods. Dates are written
 * relative to today by day(), so publish windows hold whenever the tests run. Each result is
 * reduced to a list of ids, read from a cursor or from a model list, and compared as a string, so
 * both membership and order are checked. The builders write a document, its publish window and its
 * category or group links through the same helpers the app uses.
 */
package com.mirivia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.database.model.SocialFeedModel;
import com.mirivia.app.TestContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DocumentQueriesTest {

	private DataSource ds;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		TestContent.load(false);
		ds = new DataSource(RuntimeEnvironment.getApplication());
		ds.open();
		db = ds.getDatabase();
	}

	@After
	public void tearDown() {
		ds.close();
	}

	private static String day(int offset) {
		// Moves by whole days of 86400000 ms from now and formats as yyyy-MM-dd in the default
		// locale at call time: day(-1) is yesterday and day(0) today.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime() + offset * 86400000L));
	}

	private static ArrayList<String> list(String... s) {
		return new ArrayList<String>(Arrays.asList(s));
	}

	private static String ids(Cursor c) {
		List<String> ids = new ArrayList<String>();
		// Reads "_id" as text from every remaining row and then closes the cursor, so a cursor can
		// be passed here only once.
		while (c.moveToNext())
			ids.add(c.getString(c.getColumnIndex("_id")));
		c.close();
		return ids.toString();
	}

	private static String ids(List<?> models) throws Exception {
		List<Object> ids = new ArrayList<Object>();
		for (Object m : models)
			ids.add(m.getClass().getMethod("getId").invoke(m));
		return ids.toString();
	}

	private void dir(int id, String name, String address, String cat, int start, int end, String enabled, String sort) {
		DirectoryModel m = new DirectoryModel();
		// The name serves as both orderlist and title; start and end are day offsets for the
		// publish window.
		m.setId(id); m.setOrderlist(name); m.setTitle(name); m.setAddress(address); m.setPriority("2"); m.setSortOrder(sort);
		m.setEnabled(enabled); m.setPublishStart(day(start)); m.setPublishEnd(day(end));
		DirectoryDataHelper h = new DirectoryDataHelper(db);
		h.insertOrUpdateDirectory(m);
		h.addDirectoryCategories(id, cat);
	}

	private void service(int id, String title, String distance, String cat, int start, int end) {
		ServiceModel m = new ServiceModel();
		m.setId(id); m.setTitle(title); m.setAddress("Pier"); m.setDistance(distance); m.setPriority("3");
		m.setEnabled("1"); m.setPublishStart(day(start)); m.setPublishEnd(day(end));
		ServiceDataHelper h = new ServiceDataHelper(db);
		h.insertOrUpdateService(m);
		h.addServiceCategories(id, cat);
	}

	private void message(int id, String title, int start, int end, String... groups) {
		MessageModel m = new MessageModel();
		m.setId(id); m.setTitle(title); m.setMsg(""); m.setEnabled("1"); m.setMsgDate(day(-3) + " 10:00:00");
		m.setPublishStart(day(start)); m.setPublishEnd(day(end));
		MessageDataHelper h = new MessageDataHelper(db);
		h.insertOrUpdateMessage(m);
		for (String g : groups)
			h.addMessageGroup(id, g);
	}

	// Directory search binds categories, then today twice, then the keyword; window, enabled and flag order apply; one row a directory.
	@Test
	public void directorySearchBindsCategoriesDatesKeywordInOrder() {
		dir(3, "Main Hall", "3 Mill Lane", "21", 0, 0, "1", "5");
		dir(4, "Main Gate", "4 Main Street", "20", -9, -1, "1", "1");
		dir(5, "Main Pier", "5 Main Street", "20", -9, 9, "0", "1");
		dir(6, "Main Tower", "6 Main Street", "21", 1, 9, "1", "1");
		DirectoryDataHelper h = new DirectoryDataHelper(db);
		// Directory 3 now belongs to both 20 and 21.
		h.addDirectoryCategories(3, "20");
		ArrayList<String> cats = list("20", "21");
		// Directory 3 appears once despite its two categories; 4 (expired), 5 (disabled) and 6
		// (not yet started) are left out although their names contain "Main".
		assertEquals("[1, 3]", ids(h.getDirectoriesCursor(cats, "1", "Main")));
		// The category list passed in still holds two entries after the call.
		assertEquals(2, cats.size());
		assertEquals("[2, 3]", ids(h.getDirectoriesCursor(list("21"), "1", null)));
		// Flag "0" returns the same rows in reverse order, and an empty term filters nothing, just
		// as null does.
		assertEquals("[3, 2]", ids(h.getDirectoriesCursor(list("21"), "0", "")));
		// An empty category list applies no category filter; "Park" matches only the stored
		// directory 2.
		assertEquals("[2]", ids(h.getDirectoriesCursor(list(), "1", "Park")));
		assertEquals("[1, 2, 3]", ids(h.getDirectoriesCursor(list(), "1", null)));
	}

	// Service search binds categories, today twice, then the term for title, address and distance; one row a service.
	@Test
	public void serviceSearchBindsCategoriesDatesAndThreeTerms() {
		// Service 3's window ended yesterday; service 4 is published only today.
		service(3, "Ferry", "0.5 km", "31", -9, -1);
		service(4, "Boat hire", "9 km", "32", 0, 0);
		ServiceDataHelper h = new ServiceDataHelper(db);
		h.addServiceCategories(4, "31");
		// Service 3 carries "0.5 km" but has expired, so only the stored service 2 is returned.
		assertEquals("[2]", ids(h.getAllServices(list("30", "31"), "1", "0.5")));
		// Service 4 is linked to 31 and 32 but appears once.
		assertEquals("[2, 4]", ids(h.getAllServices(list("31", "32"), "1", null)));
		assertEquals("[1]", ids(h.getAllServices(list(), "1", "Depot")));
		// With no categories, all three current services appear; service 3 stays out because it
		// has expired.
		assertEquals("[1, 2, 4]", ids(h.getAllServices(list(), "0", null)));
	}

	// Tab "0" turns the legacy VU group into "lu"; without it only "au" and ungrouped messages show; other tabs ignore groups.
	@Test
	public void messagesFollowUserGroupsAndSearch() {
		// Message 4 is in groups au, lu and x; message 5 has expired and has no groups.
		message(4, "Parking permits", -9, 9, "au", "lu", "x");
		message(5, "Old notice", -9, -1);
		MessageDataHelper h = new MessageDataHelper(db);
		UserGroupDataHelper groups = new UserGroupDataHelper(db);
		// With no user groups set, the stored messages 3 and 1 appear, and 4 appears through "au";
		// message 2 stays hidden.
		assertEquals("[3, 1, 4]", ids(h.getMessagesCursor(null, "0")));
		groups.setUserGroups(list("VU", "x"));
		// VU read as lu, together with x, brings message 2 in; the empty term filters nothing.
		assertEquals("[2, 3, 1, 4]", ids(h.getMessagesCursor("", "0")));
		assertEquals("[2]", ids(h.getMessagesCursor("Council", "0")));
		groups.setUserGroups(list("au"));
		// With only "au" set, the search still reaches message 4.
		assertEquals("[4]", ids(h.getMessagesCursor("Parking", "0")));
		assertEquals("[3]", ids(h.getMessagesCursor("Main", "1")));
		// A null tab also ignores groups; expired message 5 never appears.
		assertEquals("[2, 3, 1, 4]", ids(h.getMessagesCursor(null, null)));
	}

	// A category is dropped when all its filters are off or it has no document in the publish window.
	@Test
	public void categoryListDropsCategoriesWithAllFiltersOff() {
		KeyValueDataHelper kv = new KeyValueDataHelper(db);
		// The seventh argument holds the filter names of category 32 ("Ferries"); category 33
		// ("Parks") has none.
		kv.addKeyValue(20, "service_cat", "Ferries", "32", null, null, "seniors, youth", null);
		kv.addKeyValue(21, "service_cat", "Parks", "33", null, null, null, null);
		service(3, "Ferry", "1 km", "32", -9, 9);
		// The only service in category 33 has expired, so 33 is never listed.
		service(4, "Park", "1 km", "33", -9, -1);
		FiltersDataHelper filters = new FiltersDataHelper(db);
		ServiceDataHelper h = new ServiceDataHelper(db);
		// Keys come back 32, 31, 30; 31 and 30 come from the stored content.
		assertEquals("[32, 31, 30]", h.getCategoryList().keySet().toString());
		filters.setFilterEnabled("youth", false);
		// With youth off, 32 stays because seniors is still on, while 31 disappears.
		assertEquals("{32=Ferries, 30=Waste}", h.getCategoryList().toString());
		filters.setFilterEnabled("seniors", false);
		// With both of 32's filters off it is dropped too, leaving 30.
		assertEquals("[30]", h.getCategoryList().keySet().toString());
	}

	// Related items follow the link rows the importer writes, in both directions.
	@Test
	public void relatedItemsFollowImportedLinks() throws Exception {
		EventsDataHelper events = new EventsDataHelper(db);
		DirectoryDataHelper dirs = new DirectoryDataHelper(db);
		ServiceDataHelper services = new ServiceDataHelper(db);
		assertEquals("[1]", ids(events.getRelatedNews("1")));
		assertEquals("[2]", ids(events.getRelatedEvents("4")));
		assertEquals("[3]", ids(dirs.getRelatedNews("1")));
		// The same link between directory 2 and service 2 is read from both sides.
		assertEquals("[2]", ids(dirs.getRelatedServices("2")));
		assertEquals("[2]", ids(services.getRelatedDirectory("2")));
		// Service 1 has no link and gives an empty list, not null.
		assertEquals("[]", ids(services.getRelatedDirectory("1")));
	}

	// Missing rows: getLabel gives "", getEvent and getNews an empty model, getArticle null.
	@Test
	public void missingRowsGiveTheDocumentedDefaults() {
		LabelDataHelper labels = new LabelDataHelper(db);
		// A label stored with a null value also reads back as "".
		labels.insertOrUpdateLabel("EMPTY", null);
		assertEquals("", labels.getLabel("EMPTY"));
		assertEquals("", labels.getLabel("NO_SUCH_LABEL"));
		assertEquals(0, new EventsDataHelper(db).getEvent("99").getId());
		assertEquals(0, new NewsDataHelper(db).getNews("99").getId());
		assertNull(new ArticleDataHelper(db).getArticle("99"));
	}

	// Feeds list what was published in the last 7 days, or updated within 30, newest first, whatever digits the locale writes.
	@Test
	public void feedsListRecentOrUpdatedDocuments() throws Exception {
		NewsDataHelper news = new NewsDataHelper(db);
		// Each row holds an id, a publish start offset and itemUpdated: 10 (3 days ago) qualifies;
		// 11 (10 days, not updated) does not; 12 (10 days, updated) does; 13 (40 days, updated) is
		// too old; 14 starts tomorrow; 15's window ended yesterday.
		int[][] rows = { { 10, -3, 0 }, { 11, -10, 0 }, { 12, -10, 1 }, { 13, -40, 1 }, { 14, 1, 1 }, { 15, -1, 0 } };
		for (int[] r : rows) {
			NewsModel m = new NewsModel();
			// Only row 15 ends yesterday; every other row ends nine days ahead.
			m.setId(r[0]); m.setEnabled("1"); m.setPublishStart(day(r[1])); m.setPublishEnd(day(r[0] == 15 ? -1 : 9)); m.setItemUpdated("" + r[2]);
			news.insertOrUpdateNews(m);
		}
		DirectoryModel d = new DirectoryModel();
		d.setId(7); d.setEnabled("1"); d.setPublishStart(day(-2)); d.setPublishEnd(day(9));
		new DirectoryDataHelper(db).insertOrUpdateDirectory(d);
		ServiceModel s = new ServiceModel();
		s.setId(7); s.setEnabled("1"); s.setPublishStart(day(-2)); s.setPublishEnd(day(9));
		new ServiceDataHelper(db).insertOrUpdateService(s);
		EventModel e = new EventModel();
		e.setId(7); e.setEnabled("1"); e.setPublishStart(day(-2)); e.setPublishEnd(day(9));
		new EventsDataHelper(db).insertOrUpdateEvent(e);
		ArticleModel a = new ArticleModel();
		a.setId(7); a.setEnabled("1"); a.setPublishStart(day(-2)); a.setPublishEnd(day(9));
		new ArticleDataHelper(db).insertOrUpdateArticle(a);
		Locale locale = Locale.getDefault();
		// The locale changes only after all rows are written, and finally restores it so later
		// tests keep the original default.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			SocialFeedDataHelper h = new SocialFeedDataHelper(db);
			// Row 10 comes before 12 because it was published more recently.
			assertEquals("[10, 12]", ids(h.getAllNewsFeed()));
			// One document of each other type, published two days ago, appears in its own feed;
			// the four id lists are joined into one string.
			assertEquals("[7][7][7][7]", ids(h.getAllDirectoryFeeds()) + ids(h.getAllServiceFeeds()) + ids(h.getAllEventFeeds()) + ids(h.getAllArticleFeeds()));
		} finally {
			Locale.setDefault(locale);
		}
	}

	// Social feeds: without ids only feeds with posts, grouped by feed, newest post first; with ids a postless feed stays.
	@Test
	public void socialFeedsJoinPosts() {
		SocialFeedModel f = new SocialFeedModel();
		// Feed 3 has no posts.
		f.setId(3); f.setTitle("Quiet page");
		SocialFeedDataHelper h = new SocialFeedDataHelper(db);
		h.insertOrUpdateFeed(f);
		StringBuilder all = new StringBuilder();
		for (SocialFeedDataModel m : h.getAllSocialFeeds(null))
			all.append(m.getId()).append(m.getMsgId()).append(' ');
		// Each entry is a feed id followed by a post id; feed 3 is missing, and feed 2's post
		// comes before feed 1's two posts.
		assertEquals("2sc-1 1th-1 1th-2 ", all.toString());
		StringBuilder some = new StringBuilder();
		for (SocialFeedDataModel m : h.getAllSocialFeeds(list("3", "1")))
			some.append(m.getId()).append(m.getMsgId()).append(' ');
		// With ids given, feed 3 appears with a null post id and feed 2 is left out.
		assertEquals("3null 1th-1 1th-2 ", some.toString());
	}
}
