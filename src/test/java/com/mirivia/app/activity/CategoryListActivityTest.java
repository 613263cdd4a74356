/*
 * Tests CategoryListActivity for each module after TestContent.load. Small static helpers start a
 * screen with string extras, lay out its list, click a row and read which activity and id it
 * started. They also render the adapter as text, with header rows shown as H: plus their trimmed
 * desc. db marks items as new or switches a filter off directly in the database before a screen is
 * built. The expected strings then show [New] marks and missing rows.
 */
package com.mirivia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.*;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.*;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.TestContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

	/**
	 * extras are key, value pairs, so an even count is required; an odd count reads past the end
	 * of the array.
	 */
	static <T extends Activity> T start(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static ListView list(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// populateItems lays out the list so rows exist as child views and item clicks can be
		// performed.
		shadowOf(lv).populateItems();
		return lv;
	}

	static Intent click(Activity a, ListView lv, int pos) {
		shadowOf(lv).performItemClick(pos);
		// Returns null when the click starts nothing, as a header row does in articleTree.
		return shadowOf(a).getNextStartedActivity();
	}

	static String opened(Intent i) {
		// Gives the class name without its package, plus the category extra if present and
		// otherwise id. A category extra of "" leaves a trailing space, as in "NewsListActivity ".
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + (i.hasExtra("category") ? i.getStringExtra("category") : i.getStringExtra("id"));
	}

	static String titles(ListView lv, int textId) {
		List<String> rows = new ArrayList<String>();
		// Reads only laid-out child views, so rows not laid out are left out, as are rows that
		// lack the given TextView.
		for (int k = 0; k < lv.getChildCount(); k++) {
			TextView t = (TextView) lv.getChildAt(k).findViewById(textId);
			if (t != null)
				rows.add(t.getText().toString());
		}
		return rows.toString();
	}

	static void menu(Activity a, String title) {
		Menu m = shadowOf(a).getOptionsMenu();
		// Selects every item with the given title, not only the first.
		for (int k = 0; k < m.size(); k++)
			if (title.equals(m.getItem(k).getTitle()))
				a.onOptionsItemSelected(m.getItem(k));
	}

	static void search(Activity a, String text, ListView lv, int count) throws Exception {
		menu(a, "SEARCH_VIEW");
		((EditText) a.findViewById(R.id.pageSrchFldId)).setText(text);
		// Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper until the adapter
		// has the expected count. If it never does, the caller's assertions see the wrong rows.
		for (int k = 0; k < 100 && lv.getAdapter().getCount() != count; k++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		shadowOf(lv).populateItems();
	}

	static String text(Activity a, int... ids) {
		String s = "";
		// Each id's text is prefixed with |, so ids reading a and b give "|a|b".
		for (int id : ids)
			s += "|" + ((TextView) a.findViewById(id)).getText();
		return s;
	}

	/**
	 * Opens its own DataSource so the marks are stored before the screen under test reads them. A
	 * null filterOff leaves every filter on.
	 */
	static void db(String module, String cat, String doc, String filterOff) {
		DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
		ds.open();
		new AppNewDataHelper(ds.getDatabase()).addNewData(module, cat, doc);
		if (filterOff != null)
			new FiltersDataHelper(ds.getDatabase()).setFilterEnabled(filterOff, false);
		ds.close();
	}

	private String rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			SimpleRowItem item = (SimpleRowItem) lv.getAdapter().getItem(k);
			// A header with an empty desc shows as a plain "H:", as the footer rows do.
			rows.add(item.isHeader() ? "H:" + item.getDesc().trim() : item.getTitle());
		}
		return rows.toString();
	}

	// news categories with new-data marks; a row opens its list
	@Test
	public void newsCategoriesMarkNewDataAndOpenTheList() throws Exception {
		TestContent.load(false);
		// Marks news category 1 doc 3 as new, so All and Community carry [New] while Sports does
		// not. Row 2 is Community and opens NewsListActivity with category 1; row 1, All, opens it
		// with an empty category.
		db("news", "1", "3", null);
		CategoryListActivity a = start(CategoryListActivity.class, "module", "news");
		ListView lv = list(a, R.id.category_list);
		assertEquals("News", a.getTitle().toString());
		assertEquals("[H:Pick a news category., [New] All, [New] Community, Sports, H:]", rows(lv));
		assertEquals("NewsListActivity 1", opened(click(a, lv, 2)));
		assertEquals("NewsListActivity ", opened(click(a, lv, 1)));
	}

	// a news list or the news feed that finishes clears the marks of what it showed (category 1; every feed)
	@Test
	public void finishedListsClearTheirMarks() throws Exception {
		TestContent.load(false);
		db("news", "1", "3", null);
		db("nf", "2", "sc-1", null);
		// Finishing these screens must clear the marks, so the lists built afterwards show no
		// [New].
		start(NewsListActivity.class, "category", "1").finish();
		start(SocialFeedActivity.class, "category", "").finish();
		assertEquals("[H:Pick a news category., All, Community, Sports, H:]", rows(list(start(CategoryListActivity.class, "module", "news"), R.id.category_list)));
		assertEquals("[H:Posts from the town's pages., All, General, Sports club, Town hall, H:]", rows(list(start(CategoryListActivity.class, "module", "nf"), R.id.category_list)));
	}

	// each module opens its list; APP_DISABLE_CALENDAR; switched-off feeds left out
	@Test
	public void otherModulesOpenTheirLists() throws Exception {
		TestContent.load(false);
		// Marks nf category 2 as new and switches filter 1 off. Compared with the nf list in
		// finishedListsClearTheirMarks, Town hall is then missing.
		db("nf", "2", "sc-1", "1");
		// Each case gives the module, the row position and the expected opened screen with its id.
		String[][] cases = {{"event", "3", "EventDateListActivity 11"}, {"directory", "2", "DirectoryListActivity 20"},
				{"service", "3", "ServiceListActivity 31"}, {"nf", "3", "SocialFeedActivity 2"}};
		for (String[] c : cases) {
			CategoryListActivity a = start(CategoryListActivity.class, "module", c[0]);
			assertEquals(c[2], opened(click(a, list(a, R.id.category_list), Integer.parseInt(c[1]))));
		}
		CategoryListActivity a = start(CategoryListActivity.class, "module", "nf");
		assertEquals("[H:Posts from the town's pages., [New] All, General, [New] Sports club, H:]", rows(list(a, R.id.category_list)));
		// The config map is changed in place on the singleton. The event row then opens
		// EventListActivity with an empty category instead of the date list.
		AppTreeGlobalStorage.getInstance().getConfigMap().put("APP_DISABLE_CALENDAR", "1");
		a = start(CategoryListActivity.class, "module", "event");
		assertEquals("EventListActivity ", opened(click(a, list(a, R.id.category_list), 1)));
	}

	// article group children; rows open by type
	@Test
	public void articleTree() throws Exception {
		TestContent.load(false);
		CategoryListActivity a = start(CategoryListActivity.class, "module", "article", "id", "1");
		ListView lv = list(a, R.id.category_list);
		assertEquals("About the town", a.getTitle().toString());
		// The rows are the children of article 1, between its header and footer texts. Row 1 opens
		// AboutUsActivity for id 2, and row 2 opens ContactDialogActivity for id 3.
		assertEquals("[H:Everything about Riverton., History, Visitor guide, H:More pages are added every month.]", rows(lv));
		assertEquals("AboutUsActivity 2", opened(click(a, lv, 1)));
		assertEquals("ContactDialogActivity 3", opened(click(a, lv, 2)));
		assertEquals(null, click(a, lv, 0));
	}

	// ADV settings: category rows get the configured cell
	@Test
	@Config(qualifiers = "television")
	public void advancedCellsOnCategoryRows() throws Exception {
		// load(true) imports with adv set, under the television qualifier. The All row gets no
		// cell config, while row 2 gets one with title colour 1E5A8C.
		TestContent.load(true);
		CategoryListActivity a = start(CategoryListActivity.class, "module", "news");
		ListView lv = list(a, R.id.category_list);
		assertEquals("[H:Pick a news category., All, Community, Sports, H:]", rows(lv));
		assertEquals(null, ((SimpleRowItem) lv.getAdapter().getItem(1)).getCellConfig());
		assertEquals("1E5A8C", ((SimpleRowItem) lv.getAdapter().getItem(2)).getCellConfig().getTitleColor());
	}
}
