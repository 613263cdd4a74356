/*
 * Robolectric tests for the home list, the left navigation menu, the right category menu, the
 * about-us, article and barcode pages and the settings list. Helpers build a screen from an intent
 * aimed at its class and collect the visible rows of a list into a title-to-view map in list
 * order. Other helpers read a row's badge, write string preferences and pop the next recorded
 * intent. Rows are built when a screen is created, so after changing the database or preferences a
 * test starts the screen again before checking.
 */
package com.mirivia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.library.BadgeDrawable;
import com.mirivia.android.library.BadgeView;
import com.mirivia.app.PreferenceData;
import com.mirivia.app.TestContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAndMenusTest {

	/**
	 * A null intent means a fresh empty one. setClass aims it at c, and setup() runs the lifecycle
	 * through resume.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, (i == null ? new Intent() : i).setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/**
	 * Footer views are excluded from the count, and each row is inflated fresh with a null
	 * convertView. Rows whose title is not visible are skipped. The LinkedHashMap keeps list
	 * order, and a repeated title replaces the earlier row under the same key.
	 */
	private static Map<String, View> rows(Activity a, int listId, int titleId) {
		ListView lv = (ListView) a.findViewById(listId);
		Map<String, View> rows = new LinkedHashMap<String, View>();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			TextView t = (TextView) r.findViewById(titleId);
			if (t.getVisibility() == View.VISIBLE)
				rows.put(t.getText().toString(), r);
		}
		return rows;
	}

	private static Map<String, View> rows(Activity a, int listId) {
		return rows(a, listId, R.id.row_title);
	}

	private static List<String> titles(Map<String, View> rows) {
		return new ArrayList<String>(rows.keySet());
	}

	/**
	 * Reads the last child of the title's parent and returns its text if it is a BadgeView, or ""
	 * otherwise, so "" means the row has no badge.
	 */
	private static String badge(View row) {
		ViewGroup p = (ViewGroup) row.findViewById(R.id.row_title).getParent();
		View b = p.getChildAt(p.getChildCount() - 1);
		return b instanceof BadgeView ? ((BadgeView) b).getText().toString() : "";
	}

	/**
	 * Takes key/value pairs like the open helpers. commit() writes synchronously, so a screen
	 * started next reads the new values.
	 */
	private static void prefs(String... kv) {
		android.content.SharedPreferences.Editor e = PreferenceData.getSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < kv.length; i += 2)
			e.putString(kv[i], kv[i + 1]);
		e.commit();
	}

	/**
	 * Returns null when nothing was started, which the tests use to assert that a tap opened
	 * nothing.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	// home rows from allowed modules and root articles; a row opens its screen, home stays; a gone link article opens nothing.
	@Test
	public void homeRowsOpenTheirScreens() throws Exception {
		TestContent.load(false);
		HomeActivity home = start(HomeActivity.class, null);
		Map<String, View> rows = rows(home, R.id.home_list);
		assertEquals(Arrays.asList("About us", "Alerts", "News feed", "News", "Events", "Directory", "Services", "Messages",
				"About the town", "Council website", "Contact us", "Filters"), titles(rows));
		ListView lv = (ListView) home.findViewById(R.id.home_list);
		// Passing row 0 as the recycled view for position 1 checks that a reused row shows its
		// title again.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv).findViewById(R.id.row_title).getVisibility());
		rows.get("News").performClick();
		Intent i = next(home);
		assertEquals(NewsListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("", i.getStringExtra("category"));
		// Opening a module from home keeps the home screen alive underneath.
		assertFalse(home.isFinishing());
		rows.get("About the town").performClick();
		i = next(home);
		assertEquals(CategoryListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));
		// Deleting the linked article after the rows are built makes the existing row point at a
		// missing document, so its tap must start nothing.
		DataSource ds = new DataSource(home);
		ds.open();
		ds.getDatabase().delete("articles", "_id = ?", new String[] {"4"});
		ds.close();
		rows.get("Council website").performClick();
		assertNull(next(home));
	}

	// ADV: HS buttons by user group and barcode; a keyed row passes its category.
	@Test
	@Config(qualifiers = "television")
	public void homeAdvButtonsFollowGroupsAndBarcode() throws Exception {
		TestContent.load(true);
		HomeActivity home = start(HomeActivity.class, null);
		Map<String, View> rows = rows(home, R.id.home_list);
		assertEquals(Arrays.asList("News feed", "News", "Community news", "Events", "Directory", "Services", "Messages",
				"About the town", "Alerts", "Register", "Sign in", "Filters", "Settings"), titles(rows));
		rows.get("Community news").performClick();
		Intent i = next(home);
		assertEquals(NewsListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("category"));

		DataSource ds = new DataSource(home);
		ds.open();
		// Giving the user a group and a barcode adds rows, but only to a home screen created
		// afterwards, hence the restart.
		new UserGroupDataHelper(ds.getDatabase()).setUserGroups(new ArrayList<String>(Arrays.asList("VU")));
		ds.close();
		prefs("barcode", "100200300", "barcode_error", "");
		home = start(HomeActivity.class, null);
		rows = rows(home, R.id.home_list);
		assertTrue(titles(rows).containsAll(Arrays.asList("Visitor guide", "Member card")));
		rows.get("Visitor guide").performClick();
		i = next(home);
		assertEquals(ContactDialogActivity.class.getName(), i.getComponent().getClassName());
		rows.get("Member card").performClick();
		// The card row opens its page with the BARCODE flag, the same extra the barcode-page test
		// passes to AboutUsActivity.
		assertTrue(next(home).getBooleanExtra("BARCODE", false));
	}

	// stored row highlighted; message badges (rows, menu icon); rows open as new roots.
	@Test
	@Config(qualifiers = "television")
	public void leftMenuHighlightBadgesAndRootNavigation() throws Exception {
		TestContent.load(true);
		// These stored values identify the current module, target and document, which decide which
		// row is highlighted.
		prefs("leftnav_module", "news", "leftnav_target", "C", "leftnav_doc", "1");
		Intent root = new Intent().putExtra("IS_ROOT", true).putExtra("category", "1");
		NewsListActivity a = start(NewsListActivity.class, root);
		Map<String, View> rows = rows(a, R.id.menu_left_list);
		for (Map.Entry<String, View> e : rows.entrySet()) {
			int bg = ((ColorDrawable) e.getValue().findViewById(R.id.row_title).getBackground()).getColor();
			// The row's title is the assertion message. Exactly one row, Community news, has a
			// non-transparent background. A background that is not a ColorDrawable fails the cast.
			assertEquals(e.getKey(), e.getKey().equals("Community news"), bg != Color.TRANSPARENT);
			assertEquals("", badge(e.getValue()));
		}
		// With no unread messages the toolbar icon is not a layered drawable, so no badge layer
		// exists.
		assertFalse(((Toolbar) a.findViewById(R.id.toolbar)).getNavigationIcon() instanceof LayerDrawable);

		DataSource ds = new DataSource(a);
		ds.open();
		AppNewDataHelper an = new AppNewDataHelper(ds.getDatabase());
		// Two new message entries make the Messages badge read "2" on a restarted screen.
		an.addNewData("message", "ALL", "1");
		an.addNewData("message", "ALL", "3");
		ds.close();
		a = start(NewsListActivity.class, root);
		rows = rows(a, R.id.menu_left_list);
		assertEquals("2", badge(rows.get("Messages")));
		ListView lv = (ListView) a.findViewById(R.id.menu_left_list);
		// Reusing the badged Messages row for position 1 must drop the badge.
		assertEquals("", badge(lv.getAdapter().getView(1, rows.get("Messages"), lv)));
		LayerDrawable icon = (LayerDrawable) ((Toolbar) a.findViewById(R.id.toolbar)).getNavigationIcon();
		assertTrue(icon.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);

		// Each tap starts a root intent, finishes the current screen and stores the row title. The
		// loop keeps clicking on the same, already finishing, screen.
		for (String t : new String[] {"Events", "Directory", "Services"}) {
			rows.get(t).performClick();
			Intent i = next(a);
			assertTrue(i.getBooleanExtra("IS_ROOT", false));
			assertTrue(a.isFinishing());
			assertEquals(t, a.getPref().getString("leftnav_title", ""));
			// The started screen is built from the recorded intent itself and must not finish on
			// its own.
			assertFalse(start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).isFinishing());
		}
	}

	// a category filters the day's events, is stored and applies on the next start.
	@Test
	public void rightMenuCategoryFiltersAndIsStored() throws Exception {
		TestContent.load(false);
		EventDateListActivity a = start(EventDateListActivity.class, null);
		assertEquals(Arrays.asList("All", "Council", "Markets & fairs"), titles(rows(a, R.id.menu_right_list)));
		assertEquals(Arrays.asList("Council meeting", "Farmers market"), eventTitles(a));
		rows(a, R.id.menu_right_list).get("Markets & fairs").performClick();
		assertEquals(Arrays.asList("Farmers market"), eventTitles(a));
		// Choosing a category stores its id, and choosing All later stores an empty string.
		assertEquals("11", a.getPref().getString("event_category", null));
		assertEquals("Showing: Markets & fairs", ((TextView) a.findViewById(R.id.selected_category_label)).getText().toString());
		// A new screen reads the stored category, so the filter survives a restart.
		a = start(EventDateListActivity.class, null);
		assertEquals(Arrays.asList("Farmers market"), eventTitles(a));
		rows(a, R.id.menu_right_list).get("All").performClick();
		assertEquals(2, eventTitles(a).size());
		assertEquals("", a.getPref().getString("event_category", null));
	}

	/**
	 * The TreeSet sorts titles and drops duplicates, so the result is alphabetical, not list
	 * order, and sizes count distinct titles.
	 */
	private static List<String> eventTitles(Activity a) {
		return new ArrayList<String>(new TreeSet<String>(rows(a, R.id.event_list, R.id.eventRowTitle).keySet()));
	}

	/**
	 * Returns the HTML of the web view's last loadDataWithBaseURL call.
	 */
	private static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.aboutUsWebViewId)).getLastLoadDataWithBaseURL().data;
	}

	// about-us page, article page (header opens its dialog), barcode page and its error path.
	@Test
	public void aboutUsArticleAndBarcodePages() throws Exception {
		TestContent.load(false);
		AboutUsActivity a = start(AboutUsActivity.class, null);
		assertEquals("About Riverton", a.getTitle().toString());
		assertTrue(page(a).contains("Welcome to Riverton"));
		a = start(AboutUsActivity.class, new Intent().putExtra("ARTICLE", true).putExtra("id", "2"));
		assertEquals("History", ((TextView) a.findViewById(R.id.docTitleId)).getText().toString());
		a.findViewById(R.id.docHeaderId).performClick();
		Intent i = next(a);
		assertEquals(ContactDialogActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("id"));
		// An article id with no stored article makes the screen finish at once.
		assertTrue(start(AboutUsActivity.class, new Intent().putExtra("ARTICLE", true).putExtra("id", "99")).isFinishing());
		prefs("barcode", "100200300", "user_firstname", "Alex");
		a = start(AboutUsActivity.class, new Intent().putExtra("BARCODE", true));
		assertTrue(page(a).contains("Card of Alex"));
		assertTrue(page(a).contains("Number: 100200300"));
		// Earlier barcode and name values stay set. Only the error is added, and it alone must
		// hide the number.
		prefs("barcode_error", "expired");
		a = start(AboutUsActivity.class, new Intent().putExtra("BARCODE", true));
		assertFalse(page(a).contains("100200300"));
	}

	// each settings row opens its screen.
	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		TestContent.load(false);
		SettingsActivity a = start(SettingsActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.settings_list);
		// The array order is the list order, and the equal count shows there are no extra rows.
		Class<?>[] screens = {FiltersActivity.class, SecurityRegisterActivity.class, SecurityLoginActivity.class, SecurityResetActivity.class};
		assertEquals(screens.length, lv.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			lv.performItemClick(null, i, 0);
			assertEquals(screens[i].getName(), next(a).getComponent().getClassName());
		}
	}
}
