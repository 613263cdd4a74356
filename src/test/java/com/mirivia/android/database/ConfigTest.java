/*
 * Checks how configuration reaches AppTreeGlobalStorage and the screens. The first test reads the
 * values TestContent loads and the per-priority colours, then writes config rows under short tags
 * and runs ServiceRequest.populateGlobalStorage so that they override the loaded values. The
 * second test checks which page row ConfPageDataHelper picks from module, page type and key, and
 * checks that an activity's background follows that row. Both tests depend on the shared storage
 * singleton and on the database contents that TestContent writes.
 */
package com.mirivia.android.database;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.mirivia.android.utils.ServiceRequest;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.TestContent;
import com.mirivia.app.activity.EventDateListActivity;
import com.mirivia.app.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/**
	 * Converts expected hex strings into the int colours the storage returns, so results compare
	 * as numbers.
	 */
	private static int c(String hex) {
		return Color.parseColor(hex);
	}

	// config tags to keys/colours, priority colours, short-value fallbacks, app background.
	@Test
	public void configTagsAndPriorityColours() throws Exception {
		TestContent.load(false);
		AppTreeGlobalStorage g = AppTreeGlobalStorage.getInstance();
		assertEquals("#1E5A8C", g.getConfig("BGCOLOR_TITLE"));
		assertEquals("L", g.getConfig("HOMESCREEN_TYPE"));
		// Each row holds a priority, a background and a foreground; null and the unknown "9" both
		// fall back to the same default pair.
		String[][] p = {{"1", "#FFF3E0", "#BF360C"}, {"2", "#FFFDE7", "#6D4C41"}, {"3", "#ECEFF1", "#37474F"}, {null, "#455A64", "#FFFFFF"}, {"9", "#455A64", "#FFFFFF"}};
		for (String[] r : p) {
			assertEquals(c(r[1]), g.getBgColorForPriority(r[0]));
			assertEquals(c(r[2]), g.getFgColorForPriority(r[0]));
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(c("#F5F5F5"), ((ColorDrawable) home.getWindow().getDecorView().getBackground()).getColor());

		DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
		ds.open();
		AppConfigDataHelper h = new AppConfigDataHelper(ds.getDatabase());
		// The values are three hex digits, empty, and six digits without "#"; the checks below
		// show that the first two fall back to white and black and that the third gains a "#"
		// under BGCOLOR_TITLE.
		h.insertOrUpdateConfig("bp", "ABC");
		h.insertOrUpdateConfig("fp", "");
		h.insertOrUpdateConfig("bt", "000000");
		// An unknown tag is stored under its own name.
		h.insertOrUpdateConfig("custom", "x");
		ServiceRequest.populateGlobalStorage(ds);
		ds.close();
		assertEquals(c("#ffffff"), g.getBgColorForPriority("1"));
		assertEquals(c("#000000"), g.getFgColorForPriority("1"));
		assertEquals("#000000", g.getConfig("BGCOLOR_TITLE"));
		assertEquals("x", g.getConfig("custom"));
	}

	// ADV: getPageConfig picks the best matching row; the event page uses it.
	@Test
	@Config(qualifiers = "television")
	public void pageConfigBestMatch() throws Exception {
		TestContent.load(true);
		EventDateListActivity a = Robolectric.buildActivity(EventDateListActivity.class).setup().get();
		assertEquals(c("#E3F2FD"), ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor());

		DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
		ds.open();
		ConfPageDataHelper h = new ConfPageDataHelper(ds.getDatabase());
		// Each row holds a module, a page type, a key and the expected row id; the first three are
		// joined into the failure message so a mismatch names its case.
		String[][] cases = {{"article", "C", "1", "5"}, {"article", "C", "2", "1"}, {"event", "D", "", "2"}, {"news", "C", "", "3"}, {"news", "D", "", "1"}, {"about_us", null, null, "4"}};
		for (String[] r : cases)
			assertEquals(r[0] + r[1] + r[2], Integer.parseInt(r[3]), h.getPageConfig(r[0], r[1], r[2]).getId());
		// Row 6 is a keyless article/C row and row 7 a D row with no module; afterwards an
		// unmatched key picks 6, the exact key still picks 5, and 7 is chosen for D on any module,
		// even in place of news/D row 1.
		ds.getDatabase().execSQL("INSERT INTO confPage (_id, module, page_type, module_key) VALUES (6, 'article', 'C', ''), (7, '', 'D', '')");
		assertEquals(6, h.getPageConfig("article", "C", "2").getId());
		assertEquals(5, h.getPageConfig("article", "C", "1").getId());
		assertEquals(7, h.getPageConfig("article", "D", "9").getId());
		assertEquals(7, h.getPageConfig("news", "D", "").getId());
		// With rows 1 and 7 gone, nothing matches a directory D request and the result is null.
		h.delete(1);
		h.delete(7);
		assertNull(h.getPageConfig("directory", "D", ""));
		ds.close();
	}
}
