/*
 * Tests ServiceRequest.importNewData and populateGlobalStorage against a TestServer. Each test
 * sets the JSON answer and runs an import into a freshly opened DataSource. It then checks the
 * request body the server recorded and what the data helpers and AppTreeGlobalStorage now hold.
 * For unusable answers importNewData returns false, and those tests check that nothing was kept.
 * Because the global storage is a singleton, tearDown empties its maps and lists for the next
 * test.
 */
package com.mirivia.android.utils;

import android.content.Context;

import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.PreferenceData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

	/**
	 * Fields that keep an item enabled and inside a publish window wide enough to include the day
	 * the test runs.
	 */
	private static final String WINDOW = "\"enabled\":1,\"publish_start\":\"2000-01-01\",\"publish_end\":\"2999-12-31\"";

	private TestServer server;
	private Context context;
	private DataSource dataSource;
	private ImageCacheManager imageCache;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		context = RuntimeEnvironment.getApplication();
		dataSource = new DataSource(context);
		dataSource.open();
		imageCache = new ImageCacheManager(context);
	}

	@After
	public void tearDown() {
		dataSource.close();
		server.stop();
		AppTreeGlobalStorage storage = AppTreeGlobalStorage.getInstance();
		storage.setLabelsMap(new HashMap<String, String>());
		storage.setConfigMap(new HashMap<String, String>());
		storage.setAllowedModules(new ArrayList<String>());
		storage.setRootArticlesList(new ArrayList<SimpleRowItem>());
	}

	private boolean importData(boolean isInitialLoad, boolean hasFilterChanged) {
		return ServiceRequest.importNewData(dataSource, imageCache, "demo", isInitialLoad, false, context, "a@b.com", hasFilterChanged);
	}

	@Test
	public void initialLoadStoresTheAnswerAndFillsGlobalStorage() throws Exception {
		server.answer = "{\"last_updated\":\"2024-05-01 10:00:00\",\"labels\":{\"APP_HOME_NEWS_LINK\":\"News\"},"
				+ "\"configs\":{\"bt\":\"1E5A8C\"},\"modules\":[\"news\",\"article\"],"
				+ "\"key_values\":[{\"_id\":1,\"key\":\"news_cat\",\"text1\":\"Sports\",\"value1\":\"2\"}],"
				+ "\"news\":[{\"_id\":1,\"title\":\"Cup final\",\"img_url\":\"/i/news/1.png\"," + WINDOW + ",\"categories\":[\"2\"]}],"
				+ "\"articles\":[{\"_id\":5,\"parent_id\":0,\"title\":\"About\",\"doc_type\":\"G\"," + WINDOW + "}]}";

		assertTrue(importData(true, false));

		JSONObject request = new JSONObject(server.body);
		assertEquals("/api/content", server.path);
		assertEquals("demo", request.getString("cust_id"));
		// An initial load sends an empty since, asking for everything.
		assertEquals("", request.getString("since"));
		assertEquals("a@b.com", request.getString("user_email"));
		assertEquals("Cup final", new NewsDataHelper(dataSource.getDatabase()).getNews("1").getTitle());
		assertEquals("2024-05-01 10:00:00", new LabelDataHelper(dataSource.getDatabase()).getLabel("APP_LAST_UPDATED"));
		// the initial load marks nothing as new
		assertTrue(new AppNewDataHelper(dataSource.getDatabase()).getCategories("news").isEmpty());

		ServiceRequest.populateGlobalStorage(dataSource);
		AppTreeGlobalStorage storage = AppTreeGlobalStorage.getInstance();
		assertEquals("News", storage.getLabel("APP_HOME_NEWS_LINK"));
		// populateGlobalStorage returns the config key bt as BGCOLOR_TITLE, with a leading #.
		assertEquals("#1E5A8C", storage.getConfig("BGCOLOR_TITLE"));
		assertTrue(storage.isModuleAllowed("article"));
		assertEquals("Sports", storage.getNewsCategory("2"));
		// Articles with parent_id 0 become root rows. The row's desc carries the article id 5, and
		// its link type carries the doc_type G.
		SimpleRowItem root = storage.getRootArticlesList().get(0);
		assertEquals("About", root.getTitle());
		assertEquals("article", root.getModule());
		assertEquals("5", root.getDesc());
		assertEquals("G", root.getLinkType());
	}

	@Test
	public void laterLoadAsksForChangesMarksThemNewAndDeletes() throws Exception {
		// The first import stores news 1 and records the answer's last_updated. The second run is
		// not initial, so its request must send that stored value as since.
		server.answer = "{\"last_updated\":\"2024-05-01 10:00:00\",\"news\":[{\"_id\":1,\"title\":\"Old\"," + WINDOW + "}]}";
		assertTrue(importData(true, false));

		server.answer = "{\"last_updated\":\"2024-05-02 08:00:00\",\"news\":[{\"_id\":2,\"title\":\"New\"," + WINDOW
				+ ",\"categories\":[\"3\"]}],\"deleted\":{\"news\":[1]}}";
		assertTrue(importData(false, false));

		assertEquals("2024-05-01 10:00:00", new JSONObject(server.body).getString("since"));
		NewsDataHelper helper = new NewsDataHelper(dataSource.getDatabase());
		// deleted.news lists ids to remove, so news 1 is gone. The new news 2 is flagged with
		// item-updated 1, and its category 3 is marked as new.
		assertFalse(helper.exists("news", "_id", "1"));
		assertEquals("1", helper.getNews("2").getItemUpdated());
		assertTrue(new AppNewDataHelper(dataSource.getDatabase()).getCategories("news").contains("3"));
	}

	@Test
	public void filterChangeAsksForEverythingWithTheDisabledFilters() throws Exception {
		// A stored last update that the filter change must ignore: the request still asks with an
		// empty since.
		new LabelDataHelper(dataSource.getDatabase()).insertOrUpdateLabel("APP_LAST_UPDATED", "2024-05-01 10:00:00");
		FiltersDataHelper filters = new FiltersDataHelper(dataSource.getDatabase());
		filters.insertOrUpdateFilter("youth", "Youth", "F");
		filters.setFilterEnabled("youth", false);
		// The preference is true beforehand. Read afterwards with a default of true, it gives
		// false only if the import wrote false.
		PreferenceData.getSharedPreferences(context).edit().putBoolean("HasFilterChanged", true).commit();
		server.answer = "{\"last_updated\":\"2024-05-02 08:00:00\"}";

		assertTrue(importData(false, true));

		JSONObject request = new JSONObject(server.body);
		assertEquals("", request.getString("since"));
		assertEquals("youth", request.getJSONArray("disabled_filters").getString(0));
		assertFalse(PreferenceData.getSharedPreferences(context).getBoolean("HasFilterChanged", true));
	}

	@Test
	public void unreadableAnswerStoresNothing() {
		// the news entry lacks its _id, after the labels were already written
		server.answer = "{\"last_updated\":\"2024-05-01 10:00:00\",\"labels\":{\"APP_HOME_NEWS_LINK\":\"News\"},\"news\":[{\"title\":\"x\"}]}";

		// The missing _id makes the import fail after the labels were written. The label lookups
		// then return empty strings, showing the earlier writes were not kept.
		assertFalse(importData(true, false));

		LabelDataHelper labels = new LabelDataHelper(dataSource.getDatabase());
		assertEquals("", labels.getLabel("APP_HOME_NEWS_LINK"));
		assertEquals("", labels.getLabel("APP_LAST_UPDATED"));
	}

	@Test
	public void answerWithoutLastUpdatedIsRefused() {
		// Without last_updated the answer is refused, and its labels are not kept.
		server.answer = "{\"labels\":{\"APP_HOME_NEWS_LINK\":\"News\"}}";

		assertFalse(importData(true, false));
		assertEquals("", new LabelDataHelper(dataSource.getDatabase()).getLabel("APP_HOME_NEWS_LINK"));
	}

	@Test
	public void serverErrorReturnsFalse() {
		// A 500 status makes the import return false even though the body is a valid answer.
		server.status = 500;
		server.answer = "{\"last_updated\":\"2024-05-01 10:00:00\"}";

		assertFalse(importData(true, false));
	}

	@Test
	public void decodeHtmlTurnsEntitiesIntoCharacters() {
		// The named entities amp, lt and gt, the decimal &#39; and &#65;, and the hex &#x2019; are
		// decoded. The unknown &bogus; stays as written.
		assertEquals("Tom & Jerry's <b> \u2019A &bogus;", ServiceRequest.decodeHtml("Tom &amp; Jerry&#39;s &lt;b&gt; &#x2019;&#65; &bogus;"));
	}
}
