/*
 * Tests TrackerRequestHelper.sendUsageTrackersToServer. setUp points the APP_ANALYTICS_URL label
 * at the TestServer, sets APP_ANALYTICS_KEY and stores two tracker rows. Each test then sets the
 * server's answer, runs the upload and reads what stayed in the tracker table. Only ids that an
 * answer with status SUCCESS acknowledges are deleted.
 */
package com.mirivia.android.utils;

import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.TrackerDataHelper;
import com.mirivia.android.database.model.TrackerModel;
import com.mirivia.app.AppConfig;
import com.mirivia.app.AppTreeGlobalStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrackerRequestHelperTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		Map<String, String> labels = new HashMap<String, String>();
		labels.put("APP_ANALYTICS_URL", AppConfig.API_URL + "/api/tracker");
		labels.put("APP_ANALYTICS_KEY", "key1");
		AppTreeGlobalStorage.getInstance().setLabelsMap(labels);
		DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
		ds.open();
		TrackerDataHelper helper = new TrackerDataHelper(ds.getDatabase());
		// Two rows with doc ids 1 and 2, with ids from getNextTrackerId. On the fresh database
		// these ids are 1 and 2, which the answers below acknowledge.
		for (int i = 1; i <= 2; i++) {
			TrackerModel model = new TrackerModel();
			model.setId(helper.getNextTrackerId());
			model.setModule("news");
			model.setType("A");
			model.setDocId("" + i);
			// A non-ASCII title, checked after the upload to arrive unchanged in the posted JSON.
			model.setTitle("Caf\u00e9 news");
			model.setIsHS(0);
			model.setParentKey("");
			model.setRelatedTo("");
			model.setRelatedId("");
			model.setUserId("");
			model.setUsergroup("");
			model.setTimestamp("2024-05-01 10:00:00");
			helper.addTracker(model);
		}
		ds.close();
	}

	@After
	public void tearDown() {
		server.stop();
		AppTreeGlobalStorage.getInstance().setLabelsMap(new HashMap<String, String>());
	}

	/**
	 * Reads the table through a new DataSource and closes it before returning, so no connection
	 * outlives the check.
	 */
	private JSONArray storedTrackers() {
		DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
		ds.open();
		JSONArray records = new TrackerDataHelper(ds.getDatabase()).getAllRecords();
		ds.close();
		return records;
	}

	@Test
	public void uploadDeletesOnlyTheAcknowledgedIds() throws Exception {
		server.answer = "{\"status\":\"SUCCESS\",\"i\":[1]}";

		new TrackerRequestHelper(RuntimeEnvironment.getApplication()).sendUsageTrackersToServer();

		// The post carries the key as sk and both rows in array a. The answer acknowledged only id
		// 1, so only row 2 is left.
		JSONObject post = new JSONObject(server.body);
		assertEquals("key1", post.getString("sk"));
		assertEquals(2, post.getJSONArray("a").length());
		assertEquals("Caf\u00e9 news", post.getJSONArray("a").getJSONObject(0).getString("t"));
		JSONArray left = storedTrackers();
		assertEquals(1, left.length());
		assertEquals(2, left.getJSONObject(0).getInt("i"));
	}

	@Test
	public void failedUploadKeepsEveryTracker() {
		// Ids listed under a FAILED status do not count, so both rows stay.
		server.answer = "{\"status\":\"FAILED\",\"i\":[1,2]}";

		new TrackerRequestHelper(RuntimeEnvironment.getApplication()).sendUsageTrackersToServer();

		assertEquals(2, storedTrackers().length());
	}
}
