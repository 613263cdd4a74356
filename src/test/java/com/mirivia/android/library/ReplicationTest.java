/*
 * Drives the app's sync paths through Robolectric, using menu items chosen by title, pull-down
 * gestures on lists, and a TestServer whose answer and hold latch each test sets. Content is
 * seeded with TestContent.load, which stores a fresh lastReplicatedDate. Backdating that
 * preference by seven hours is what makes HomeActivity start a KILLSELF launcher. The hold latch
 * keeps a request open so a screen can be closed or destroyed mid-import. The polling loops then
 * idle the main looper until that screen's dataSource closes. Every server is stopped in a finally
 * block so the port is free for the next test.
 */
package com.mirivia.android.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.TrackerDataHelper;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.utils.Replication;
import com.mirivia.android.utils.TestServer;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.TestContent;
import com.mirivia.app.activity.EventDateListActivity;
import com.mirivia.app.activity.HomeActivity;
import com.mirivia.app.activity.MessagesListActivity;
import com.mirivia.app.activity.NewsListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import static com.mirivia.android.library.LauncherActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplicationTest {

	/**
	 * Walks the toolbar menu until an item's title equals the given text, then performs that item.
	 * The loop has no upper bound, so the title must be present: an absent one runs getItem past
	 * the last item.
	 */
	private static void select(Activity a, String title) {
		Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
		int i = 0;
		while (!menu.getItem(i).getTitle().equals(title))
			i++;
		((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
	}

	private static void pull(ListView lv) throws Exception {
		// Converts 100 dp to pixels for a downward drag: DOWN at y 10, then MOVE and UP at 10 plus
		// d. On a density of 2 that is 200 px, so the list sees a pull from y 10 to y 210.
		float d = 100 * lv.getResources().getDisplayMetrics().density;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 10 + d, 0));
		// The pull must open a progress dialog at once. The loop then idles the main looper every
		// 50 ms for up to 30 s until the dialog hides, so the background work can post its result;
		// the last assertion fails if it never does.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		for (long end = System.currentTimeMillis() + 30000; progress.isShowing() && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!progress.isShowing());
	}

	@Test
	public void refreshItemRestartsLauncherAndCloseItemLeavesIt() throws Exception {
		// REFRESH after a failed first load replaces the screen; a due sync adds a KILLSELF launcher; CLOSE leaves it
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		select(home, "REFRESH");
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing() && !next.getBooleanExtra("KILLSELF", false));

		TestContent.load(false);
		// Backdates the last sync by 7 × 3,600,000 ms (seven hours) so the next HomeActivity
		// starts a KILLSELF launcher. The current time that TestContent.load just stored would not
		// do that.
		prefs().edit().putLong("lastReplicatedDate", System.currentTimeMillis() - 7 * 3600000L).commit();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		next = shadowOf(home).getNextStartedActivity();
		assertTrue(!home.isFinishing() && next.getBooleanExtra("KILLSELF", false));
		TestServer server = new TestServer();
		server.answer = "{\"last_updated\":\"2024-06-01 10:00:00\"}";
		try {
			// The launcher is built from the intent home started, so it runs with the KILLSELF
			// extra home asked for.
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
			assertNull(run(launcher));
			assertEquals("2024-06-01 10:00:00", AppTreeGlobalStorage.getInstance().getLabel("APP_LAST_UPDATED"));
			// A second launcher from the same intent is closed through CLOSE. It must finish,
			// store a lastReplicationFailDate above zero and start no screen.
			launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
			select(launcher, "CLOSE");
			assertTrue(launcher.isFinishing() && prefs().getLong("lastReplicationFailDate", 0) > 0);
			assertNull(shadowOf(launcher).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	@Test
	public void closeDuringTheImportLeavesItsDatabaseOpenUntilItEnds() throws Exception {
		// the cancelled import still stores on the launcher's database, which closes after it; home then reads its rows
		TestContent.load(false);
		prefs().edit().putLong("lastReplicatedDate", System.currentTimeMillis() - 7 * 3600000L).commit();
		TestServer server = new TestServer();
		server.answer = "{\"last_updated\":\"2024-06-01 10:00:00\"}";
		// The latch starts at one, so the launcher's request reaches the server and then waits
		// there. server.path turning non-null is the sign that it arrived.
		server.hold = new CountDownLatch(1);
		Intent next;
		try {
			ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
			// An empty-bodied wait, sleeping 20 ms per turn for up to 30 s, until the request is
			// recorded. Closing any earlier would not test a close during the import.
			for (long end = System.currentTimeMillis() + 30000; server.path == null && System.currentTimeMillis() < end; Thread.sleep(20));
			select(launcher.get(), "CLOSE");
			next = shadowOf(launcher.get()).getNextStartedActivity();
			// The started intent is taken before destroy. It is used below to build HomeActivity,
			// so home reads the rows this import stores.
			launcher.destroy();
			// Destroying the launcher must not close the database that the held import still
			// writes to.
			assertTrue(launcher.get().dataSource.isOpen());
			server.hold.countDown();
			// Idling the main looper lets the released import post back and close the database.
			for (long end = System.currentTimeMillis() + 30000; launcher.get().dataSource.isOpen() && System.currentTimeMillis() < end; Thread.sleep(20))
				shadowOf(Looper.getMainLooper()).idle();
			assertFalse(launcher.get().dataSource.isOpen());
		} finally {
			// Counted down again here so that a failed assertion never leaves the server's handler
			// blocked on the latch before stop.
			server.hold.countDown();
			server.stop();
		}
		assertEquals("2024-06-01 10:00:00", AppTreeGlobalStorage.getInstance().getLabel("APP_LAST_UPDATED"));
		ListView rows = (ListView) Robolectric.buildActivity(HomeActivity.class, next).setup().get().findViewById(R.id.home_list);
		assertTrue(rows.getAdapter().getCount() > 0);
	}

	@Test
	public void leavingDuringAPullDownLeavesItsDatabaseOpenUntilItEnds() throws Exception {
		TestContent.load(false);
		TestServer server = new TestServer();
		server.answer = "{\"last_updated\":\"2024-06-01 10:00:00\"}";
		try {
			for (Class<? extends AppTreeBaseActivity> c : Arrays.asList(MessagesListActivity.class, EventDateListActivity.class)) {
				// A fresh latch and a cleared path are needed each round. The path left by the
				// first screen's request would otherwise end the next wait at once, before the
				// second screen had asked.
				server.hold = new CountDownLatch(1);
				server.path = null;
				ActivityController<? extends AppTreeBaseActivity> screen = Robolectric.buildActivity(c).setup();
				((Replication) screen.get()).startReplication();
				for (long end = System.currentTimeMillis() + 30000; server.path == null && System.currentTimeMillis() < end; Thread.sleep(20));
				screen.destroy();
				assertTrue(c.getName(), screen.get().dataSource.isOpen());
				server.hold.countDown();
				for (long end = System.currentTimeMillis() + 30000; screen.get().dataSource.isOpen() && System.currentTimeMillis() < end; Thread.sleep(20))
					shadowOf(Looper.getMainLooper()).idle();
				assertFalse(screen.get().dataSource.isOpen());
			}
		} finally {
			server.hold.countDown();
			server.stop();
		}
	}

	@Test
	public void pullDownImportsIntoListsAndCanRunAgain() throws Exception {
		// the third pull shows the list was reset, and ends in the failure dialog
		TestContent.load(false);
		// Fields shared by the pulled message and event: enabled, a publish window wide enough to
		// include the day the test runs, and _id 9.
		String w = "\"enabled\":1,\"publish_start\":\"2000-01-01\",\"publish_end\":\"2999-12-31\",\"_id\":9,\"title\":\"Pulled\"";
		TestServer server = new TestServer();
		// The event is dated today, taken from the clock at run time, so it is current when the
		// events screen lists it.
		server.answer = "{\"last_updated\":\"2024-06-01 10:00:00\",\"messages\":[{\"msg_date\":\"2024-06-01 10:00:00\"," + w + "}],"
				+ "\"events\":[{\"event_date\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\",\"all_day\":\"1\"," + w + "}]}";
		ListView messages = (ListView) Robolectric.buildActivity(MessagesListActivity.class).setup().get().findViewById(R.id.news_list);
		ListView events = (ListView) Robolectric.buildActivity(EventDateListActivity.class).setup().get().findViewById(R.id.event_list);
		// Counts taken before the pulls; each pull must add exactly the one pulled row.
		int count = messages.getAdapter().getCount(), eventCount = events.getAdapter().getCount();
		try {
			pull(messages);
			pull(events);
		} finally {
			// Once the server is stopped, the third pull below reaches no server and must end in
			// the "Update failed" dialog. That it opens and hides its progress dialog again shows
			// a list can be pulled more than once.
			server.stop();
		}
		assertEquals(count + 1, messages.getAdapter().getCount());
		assertEquals(eventCount + 1, events.getAdapter().getCount());
		pull(events);
		assertEquals("Update failed", title(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void navigationStoresTrackerRowsOnlyWithAnAnalyticsUrl() throws Exception {
		TestContent.load(false);
		prefs().edit().putString("user_email", "member@example.com").commit();
		DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
		ds.open();
		// The stored groups are expected back in the tracker row comma-joined in this order, as
		// "VU,lu".
		new UserGroupDataHelper(ds.getDatabase()).setUserGroups(new ArrayList<String>(Arrays.asList("VU", "lu")));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.home_list);
		int row = 0;
		// Finds the first home row whose module is news. Like select, it assumes such a row
		// exists.
		while (!"news".equals(((SimpleRowItem) list.getAdapter().getItem(row)).getModule()))
			row++;
		list.getAdapter().getView(row, null, list).performClick();
		assertEquals(NewsListActivity.class.getName(), started(home));
		// The click must store exactly one tracker row. Its m, ty, hs, uid and ug fields, joined
		// by spaces, must read news, A, 1, the stored e-mail and the two groups.
		assertEquals(1, new TrackerDataHelper(ds.getDatabase()).getAllRecords().length());
		JSONObject t = new TrackerDataHelper(ds.getDatabase()).getAllRecords().getJSONObject(0);
		assertEquals("news A 1 member@example.com VU,lu", t.get("m") + " " + t.get("ty") + " " + t.get("hs") + " " + t.get("uid") + " " + t.get("ug"));

		// Emptying the labels map drops the analytics URL label that the import loaded. The second
		// click must therefore add no tracker row, and the count stays 1.
		AppTreeGlobalStorage.getInstance().setLabelsMap(new HashMap<String, String>());
		list.getAdapter().getView(row, null, list).performClick();
		assertEquals(1, new TrackerDataHelper(ds.getDatabase()).getAllRecords().length());
		ds.close();
	}
}
