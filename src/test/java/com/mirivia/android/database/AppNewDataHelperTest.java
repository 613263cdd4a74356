/*
 * Checks the helpers that keep "new content" marks and tracker rows against a real database, which
 * is opened through DataSource before each test and closed after it. The first test takes marks
 * through adding, badge counting and both kinds of clearing. The second checks how the next
 * tracker id is chosen and how records come out as JSON.
 */
package com.mirivia.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.model.TrackerModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppNewDataHelperTest {

	private DataSource ds;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		ds = new DataSource(RuntimeEnvironment.getApplication());
		ds.open();
		db = ds.getDatabase();
	}

	@After
	public void tearDown() {
		ds.close();
	}

	// Marks count distinct documents per module and category, "ALL" joins the marked categories, clearing works per category and per document.
	@Test
	public void marksBadgesAndClearing() {
		AppNewDataHelper h = new AppNewDataHelper(db);
		assertTrue(h.getCategories("news").isEmpty());
		h.addNewData("news", "1", "10");
		// The duplicate mark (news, 1, 10) counts once, so category 1 holds documents 10 and 11
		// and its badge below is "2".
		h.addNewData("news", "1", "10");
		h.addNewData("news", "1", "11");
		h.addNewData("news", "2", "11");
		h.addNewData("news", "3", "12");
		h.addNewData("message", "ALL", "5");
		h.addNewData("message", "ALL", "6");
		List<String> all = h.getAllNewData();
		assertEquals("2", h.getBadgesForModule("news", "1", all));
		// A category without marks gives "", not "0".
		assertEquals("", h.getBadgesForModule("news", "4", all));
		// The two "ALL" message marks for documents 5 and 6 give 2.
		assertEquals(2, h.getBadgesForMessagesModule());
		assertEquals("[1, 2, 3, ALL]", h.getCategories("news").toString());
		assertEquals("[ALL]", h.getCategories("message").toString());
		// Deleting categories 1 and 2 leaves category 3 with document 12, so "ALL" stays listed.
		h.delete("news", new ArrayList<String>(Arrays.asList("1", "2")));
		assertEquals("[3, ALL]", h.getCategories("news").toString());
		h.addNewData("news", "1", "12");
		// Clearing document 12 removes its marks in categories 1 and 3 at once; the unknown id 99
		// changes nothing.
		h.clearDocForIds("news", new String[] { "12", "99" });
		assertTrue(h.getCategories("news").isEmpty());
		// An empty category list clears every message mark, so no marks remain anywhere.
		h.delete("message", new ArrayList<String>());
		assertEquals("[]", h.getAllNewData().toString());
	}

	// The next tracker id follows the highest stored i, not the row count; records keep i and hs as numbers.
	@Test
	public void nextTrackerIdAndRecords() throws Exception {
		TrackerDataHelper h = new TrackerDataHelper(db);
		assertEquals(1, h.getNextTrackerId());
		// Storing id 41 before 5 shows the next id is the highest i plus one (42), not the row
		// count plus one (3).
		for (int i : new int[] { 41, 5 }) {
			TrackerModel m = new TrackerModel();
			m.setId(i);
			m.setModule("news");
			m.setType("A"); m.setDocId("1"); m.setTitle(""); m.setParentKey(""); m.setRelatedTo(""); m.setRelatedId("");
			m.setTimestamp(""); m.setUserId(""); m.setUsergroup("");
			m.setIsHS(1);
			h.addTracker(m);
		}
		assertEquals(42, h.getNextTrackerId());
		// Id 5 comes first even though 41 was stored first.
		JSONObject first = h.getAllRecords().getJSONObject(0);
		assertEquals(5, first.get("i"));
		assertEquals(1, first.get("hs"));
		assertEquals("news", first.get("m"));
	}
}
