package com.mirivia.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.mirivia.android.R;
import com.mirivia.android.database.*;
import com.mirivia.android.utils.*;
import com.mirivia.app.PreferenceData;
import com.mirivia.app.TestContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.mirivia.app.activity.CategoryListActivityTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NewsAndEventsTest {

	private static String date(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private static View day(View v, int offset) {
		if (v instanceof GridView) {
			GridView g = (GridView) v;
			String ymd = "yyyy-MM-dd", month = date(offset, "yyyy-MM");
			for (int k = 0; k < 42 && new SimpleDateFormat(ymd).format(g.getAdapter().getItem(15)).startsWith(month); k++)
				if (new SimpleDateFormat(ymd).format(g.getAdapter().getItem(k)).equals(date(offset, ymd)))
					return g.getChildAt(k);
		} else if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				if (day(((ViewGroup) v).getChildAt(k), offset) != null)
					return day(((ViewGroup) v).getChildAt(k), offset);
		return null;
	}

	// news rows, search, rows open detail or contact page, detail
	@Test
	public void newsListSearchAndDetail() throws Exception {
		TestContent.load(false);
		NewsListActivity a = start(NewsListActivity.class, "category", "");
		ListView lv = list(a, R.id.item_list);
		assertEquals("[Town hall reopens, Junior league starts, Library hours extended]", titles(lv, android.R.id.text1));
		assertEquals("ContactDialogActivity 1", opened(click(a, lv, 0)));
		assertEquals("NewsDetailActivity 3", opened(click(a, lv, 2)));
		search(a, "sign up", lv, 1);
		assertEquals("[Junior league starts]", titles(lv, android.R.id.text1));
		assertEquals(2, list(start(NewsListActivity.class, "category", "1"), R.id.item_list).getAdapter().getCount());
		NewsDetailActivity d = start(NewsDetailActivity.class, "id", "3");
		assertEquals("|Library hours extended|" + date(-5, "EEEE MMM dd, yyyy") + "|Open until 9 pm on weekdays.",
				text(d, R.id.newsDetailTitleId, R.id.newsDetailDateId, R.id.newsDetailBriefId));
	}

	// day list, search, picker dots, empty day message
	@Test
	public void eventDateListPickerSearchAndEmptyDay() throws Exception {
		TestContent.load(false);
		EventDateListActivity a = start(EventDateListActivity.class, "category", "");
		ListView lv = list(a, R.id.event_list);
		assertEquals("|Showing: All", text(a, R.id.selected_category_label));
		assertEquals("[Farmers market, Council meeting]", titles(lv, R.id.eventRowTitle));
		assertEquals(View.GONE, a.findViewById(R.id.noEventslabel).getVisibility());
		search(a, "square", lv, 2);
		assertEquals("[Farmers market]", titles(lv, R.id.eventRowTitle));
		a.findViewById(R.id.selectDateBtnLayoutId).performClick();
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		for (int off = 0; off < 4; off++)
			assertEquals("day " + off, off % 3 == 0, ((ImageView) day(d.getWindow().getDecorView(), off).findViewById(com.applandeo.materialcalendarview.R.id.dayIcon)).getDrawable() != null);
		View day = day(d.getWindow().getDecorView(), 1);
		GridView g = (GridView) day.getParent();
		g.performItemClick(day, g.indexOfChild(day), 0);
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.pageSrchFldId).getVisibility());
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(lv.getAdapter().isEnabled(0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.noEventslabel).getVisibility());
		assertEquals("|No events on this day.", text(a, R.id.noEventslabel));
		assertEquals("|" + date(1, "EEEE MMM dd, yyyy"), text(a, R.id.selectDateButton));
	}

	// unread marks from a later sync cleared on open; category label, stored category
	@Test
	public void eventUnreadMarksAndCategoryLabel() throws Exception {
		TestContent.load(false);
		Context ctx = RuntimeEnvironment.getApplication();
		TestServer server = new TestServer();
		server.answer = "{\"last_updated\":\"2020-01-02 00:00:00\",\"events\":[{\"_id\":2,\"title\":\"Farmers market\",\"event_date\":\"" + date(0, "yyyy-MM-dd")
				+ "\",\"enabled\":1,\"publish_start\":\"2000-01-01\",\"publish_end\":\"2999-12-31\",\"categories\":[\"11\"]}]}";
		DataSource ds = new DataSource(ctx);
		ds.open();
		assertTrue(ServiceRequest.importNewData(ds, new ImageCacheManager(ctx), "demo", false, false, ctx, "", false));
		server.stop();
		EventDateListActivity a = start(EventDateListActivity.class, "category", "10#~#11");
		ListView lv = list(a, R.id.event_list);
		assertEquals("|Showing: Several categories", text(a, R.id.selected_category_label));
		assertEquals("[[New] Farmers market, Council meeting]", titles(lv, R.id.eventRowTitle));
		assertEquals("[11, ALL]", new AppNewDataHelper(ds.getDatabase()).getCategories("event").toString());
		assertEquals("ContactDialogActivity 2", opened(click(a, lv, 0)));
		assertEquals("[]", new AppNewDataHelper(ds.getDatabase()).getCategories("event").toString());
		assertEquals("[Farmers market, Council meeting]", titles(list(start(EventDateListActivity.class, "category", "10#~#11"), R.id.event_list), R.id.eventRowTitle));
		ds.close();
		assertEquals("|Showing: Council", text(start(EventDateListActivity.class, "category", "10"), R.id.selected_category_label));
		PreferenceData.getSharedPreferences(ctx).edit().putString("event_category", "11").commit();
		assertEquals("|Showing: Markets & fairs", text(start(EventDateListActivity.class, "category", "10"), R.id.selected_category_label));
		menu(a, "EVENT_LIST");
		assertEquals("EventListActivity null", opened(Shadows.shadowOf(a).getNextStartedActivity()));
	}

	// upcoming list of a category, rows open, detail
	@Test
	public void eventListAndDetail() throws Exception {
		TestContent.load(false);
		EventListActivity a = start(EventListActivity.class, "category", "11");
		ListView lv = list(a, R.id.item_list);
		assertEquals("[Farmers market, Summer fair]", titles(lv, R.id.eventRowTitle));
		assertEquals("[All day, All day]", titles(lv, R.id.eventRowTime));
		assertEquals("EventDetailActivity 2", opened(click(a, lv, 0)));
		assertEquals("ContactDialogActivity 4", opened(click(a, lv, 1)));
		search(a, "park", lv, 1);
		assertEquals("[Summer fair]", titles(lv, R.id.eventRowTitle));
		EventDetailActivity d = start(EventDetailActivity.class, "id", "1");
		assertEquals("|Council meeting|18:00 - 20:00|Town hall|Open meeting of the town council.",
				text(d, R.id.eventDetailTitleId, R.id.eventDetailDateId, R.id.eventDetailLocationId, R.id.eventDetailDescId));
	}
}
