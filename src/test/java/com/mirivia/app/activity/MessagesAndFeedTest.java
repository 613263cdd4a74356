/*
 * Robolectric tests for the message list (opening, searching, refreshing, unread marks), the
 * social feed and the feed filters. This file also holds the static helpers that
 * ContactAndLinksTest imports: idleUntil polls background work, rows reads row texts, next pops
 * and checks the next intent, and sync imports a JSON fragment into the database. Any TestServer a
 * test creates must be stopped by that test.
 */
package com.mirivia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.*;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.android.utils.ServiceRequest;
import com.mirivia.android.utils.TestServer;
import com.mirivia.app.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndFeedTest {

	/**
	 * A feed as feedRows reports it: the section heading marked with "#", then its posts newest
	 * first.
	 */
	private static final List<String> TOWN_HALL = Arrays.asList("#Town hall", "The town hall is open again!", "Council meeting agenda is online.");

	@Before
	public void setUp() throws Exception {
		TestContent.load(false);
	}

	/**
	 * Runs at most 300 rounds of a 20 ms sleep plus a main-looper idle, about six seconds. The
	 * sleep lets background threads progress, and the idle runs what they post back. The condition
	 * is then asserted, so a timeout fails the test.
	 */
	static void idleUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Each position is inflated fresh with a null convertView, so recycling plays no part in the
	 * texts read.
	 */
	static List<String> rows(ListView lv, int textId) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			list.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return list;
	}

	/**
	 * Consumes the intent. If nothing was started, the null intent makes this throw before any
	 * comparison.
	 */
	static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The answer is prefixed with a last_updated field and an opening brace, so the caller's
	 * fragment must supply the remaining fields and the closing brace. populateGlobalStorage runs
	 * after the import so in-memory storage matches the database. On failure the server is stopped
	 * before the assertion fails. On success the caller owns it.
	 */
	static TestServer sync(String answer) throws Exception {
		TestServer server = new TestServer();
		server.answer = "{'last_updated':'2020-01-02 00:00:00'," + answer;
		Context c = RuntimeEnvironment.getApplication();
		DataSource ds = new DataSource(c);
		ds.open();
		boolean ok = ServiceRequest.importNewData(ds, new ImageCacheManager(c), "demo", false, false, c, "", false);
		ServiceRequest.populateGlobalStorage(ds);
		ds.close();
		if (!ok)
			server.stop();
		assertTrue(ok);
		return server;
	}

	private static List<String> feedRows(ListView lv) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView h = v.findViewById(R.id.sectionHeading);
			boolean m = v.findViewById(R.id.postMediumLayout).getVisibility() == View.VISIBLE;
			// A visible heading is reported as "#" plus its text. A post reports its medium or
			// plain description, whichever layout is showing.
			list.add(h.getVisibility() == View.VISIBLE ? "#" + h.getText() : ((TextView) v.findViewById(m ? R.id.postMediumDesc : R.id.postDesc)).getText().toString());
		}
		return list;
	}

	private static ListView feed(String category) {
		Intent in = new Intent().putExtra("category", category);
		return Robolectric.buildActivity(SocialFeedActivity.class, in).setup().get().findViewById(R.id.feed_list);
	}

	// the user's messages newest first; a row opens its related document, one without any shows the no-details alert
	@Test
	public void messageOpensItsDocumentOrShowsTheNoDetailsAlert() {
		MessagesListActivity a = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.news_list);
		assertEquals(Arrays.asList("Road works on Main Street", "Welcome to the app"), rows(lv, R.id.msgRowTitle));
		shadowOf(lv).performItemClick(0);
		assertEquals("1", next(a, NewsDetailActivity.class).getStringExtra("id"));
		shadowOf(lv).performItemClick(1);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("No further details are available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	// the tracker row of a tap leaves the list's database open, so a message about an article opens it
	@Test
	public void messageOpensItsArticleAfterTheTrackerRow() throws Exception {
		// The server is needed only for the import, so it is stopped before the screen is built.
		sync("'messages':[{'_id':5,'enabled':1,'title':'History','related_to':'articles','related_id':'2','msg_date':'2999-01-01','publish_start':'2000-01-01','publish_end':'2999-12-31'}]}").stop();
		MessagesListActivity a = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
		shadowOf((ListView) a.findViewById(R.id.news_list)).performItemClick(0);
		assertEquals("2", next(a, AboutUsActivity.class).getStringExtra("id"));
	}

	// the search menu item shows the field, typing filters the list, the item again hides and clears it
	@Test
	public void searchFiltersTheMessages() throws Exception {
		MessagesListActivity a = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
		final ListView lv = a.findViewById(R.id.news_list);
		// Idling first lets work posted during setup run before the toolbar menu is read.
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().getItem(0);
		assertEquals("SEARCH_VIEW", search.getTitle());
		a.onOptionsItemSelected(search);
		EditText field = a.findViewById(R.id.pageSrchFldId);
		assertEquals(View.VISIBLE, field.getVisibility());
		field.setText("main street");
		// Filtering completes asynchronously, so the test polls for the single match.
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Road works on Main Street", rows(lv, R.id.msgRowTitle).get(0));
		a.onOptionsItemSelected(search);
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals(View.GONE, field.getVisibility());
	}

	// a pull-down refresh making the user a legacy "VU" member shows "lu" messages; a new one is marked until opened
	@Test
	public void refreshBringsGroupMessagesAndUnreadMarks() throws Exception {
		MessagesListActivity a = Robolectric.buildActivity(MessagesListActivity.class).setup().get();
		final ListView lv = a.findViewById(R.id.news_list);
		// The server must answer while replication runs. Four rows means the new message plus the
		// group's message were added to the two stored ones.
		TestServer server = new TestServer();
		server.answer = "{'last_updated':'2020-01-02 00:00:00','user_groups':['VU'],'messages':[{'_id':4,'enabled':1,'title':'Bins','msg_date':'2999-01-01','publish_start':'2000-01-01','publish_end':'2999-12-31'}]}";
		try {
			a.startReplication();
			idleUntil(() -> lv.getAdapter().getCount() == 4);
		} finally {
			server.stop();
		}
		assertEquals(Arrays.asList("[New] Bins", "Council meeting tonight", "Road works on Main Street", "Welcome to the app"), rows(lv, R.id.msgRowTitle));
		shadowOf(lv).performItemClick(0);
		// Opening the new message removes its "[New] " prefix.
		assertEquals("Bins", rows(lv, R.id.msgRowTitle).get(0));
	}

	// category "" shows each feed (highest id first) with its posts newest first; a post opens its link, a section nothing
	@Test
	public void feedShowsEachFeedAndOpensAPost() {
		ListView lv = feed("");
		// Positions 0 to 1 are the sports feed and 2 to 4 the town hall feed, which fixes their
		// order.
		assertEquals(Arrays.asList("#Sports club", "Junior league sign-up closes Friday."), feedRows(lv).subList(0, 2));
		assertEquals(TOWN_HALL, feedRows(lv).subList(2, 5));
		Activity a = (Activity) lv.getContext();
		shadowOf(lv).performItemClick(0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Position 3 is the first town hall post, just after its heading.
		shadowOf(lv).performItemClick(3);
		assertEquals("https://www.example.org/townhall/1", next(a, WebViewer.class).getStringExtra("url"));
	}

	// without a module cell a post's text (medium or plain) takes the row's text colour, as its title does
	@Test
	public void postTextTakesTheTitleColour() {
		ListView lv = feed("");
		// Row 1 uses the medium layout and row 3 the plain one, so both description views are
		// checked.
		for (int row : new int[] { 1, 3 }) {
			View v = lv.getAdapter().getView(row, null, lv);
			boolean m = v.findViewById(R.id.postMediumLayout).getVisibility() == View.VISIBLE;
			assertEquals(row == 1, m);
			assertEquals(((TextView) v.findViewById(R.id.postTitle)).getCurrentTextColor(), ((TextView) v.findViewById(m ? R.id.postMediumDesc : R.id.postDesc)).getCurrentTextColor());
		}
	}

	// a recycled post row with a feed image does not show that image on a section row
	@Test
	public void recycledRowDropsTheFeedImage() throws Exception {
		// A 4x4 PNG is written under the file name the feed looks up, before the feed is built, so
		// the post at row 1 has an image.
		java.io.File f = new java.io.File(new ImageCacheManager(RuntimeEnvironment.getApplication()).getImageDirectory(), "_i_feeds_2.png");
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(f));
		ListView lv = feed("");
		View post = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, post.findViewById(R.id.postThumbnail).getVisibility());
		// Handing the image row back for the section at row 0 must hide the thumbnail.
		assertEquals(View.GONE, lv.getAdapter().getView(0, post, lv).findViewById(R.id.postThumbnail).getVisibility());
	}

	// a feed id shows only that feed; GENERAL shows only the app's recent documents, marked new, opening their page
	@Test
	public void feedByIdAndGeneralDocuments() throws Exception {
		assertEquals(TOWN_HALL, feedRows(feed("1")));
		// GENERAL lists nothing until a recent document exists.
		assertEquals(0, feed("GENERAL").getAdapter().getCount());
		// Today's date as the publish start makes the synced news count as recent.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		sync("'news':[{'_id':9,'title':'Bridge','brief':'On Friday.','description':'x','enabled':1,'publish_start':'" + today + "','publish_end':'2999-12-31'}]}").stop();
		ListView lv = feed("GENERAL");
		assertEquals(Arrays.asList("#General", "On Friday."), feedRows(lv));
		assertEquals("[New] Bridge", rows(lv, R.id.postTitle).get(1));
		shadowOf(lv).performItemClick(1);
		assertEquals("9", next((Activity) lv.getContext(), NewsDetailActivity.class).getStringExtra("id"));
	}

	// switching a feed filter off stores it, sets HasFilterChanged and leaves that feed out of the news feed
	@Test
	public void filterSwitchedOffLeavesTheFeed() {
		FiltersActivity f = Robolectric.buildActivity(FiltersActivity.class).setup().get();
		ListView lv = f.findViewById(R.id.filter_list);
		assertEquals(Arrays.asList("Seniors", "Youth programmes", "Sports club", "Town hall"), rows(lv, android.R.id.text1));
		// Sports club starts switched on, and tapping it switches it off.
		assertTrue(lv.isItemChecked(2));
		shadowOf(lv).performItemClick(2);
		assertFalse(lv.isItemChecked(2));
		assertTrue(PreferenceData.getSharedPreferences(f).getBoolean("HasFilterChanged", false));
		// With Sports club off, ALL shows only the town hall feed.
		assertEquals(TOWN_HALL, feedRows(feed("ALL")));
	}
}
