/*
 * Runs LauncherActivity under Robolectric, sometimes against a local TestServer, and checks where
 * it sends the user: after a first import, after a failed replication with its dialog, after a
 * resync that is skipped or due, and in left-menu mode. Shared preferences hold the first-load
 * flag and the success and failure timestamps that decide whether the server is contacted, so each
 * test sets them before it builds the launcher. run() keeps the main looper moving until the
 * launcher starts an activity, finishes, or shows a dialog.
 */
package com.mirivia.android.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.mirivia.android.utils.TestServer;
import com.mirivia.app.AppConfig;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.PreferenceData;
import com.mirivia.app.TestContent;
import com.mirivia.app.activity.HomeActivity;
import com.mirivia.app.activity.NewsListActivity;
import com.mirivia.app.activity.SocialFeedActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private static final String HOME = HomeActivity.class.getName();

	static SharedPreferences prefs() {
		return PreferenceData.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static Intent run(Activity a) throws Exception {
		// Idles the main looper repeatedly, 50 ms apart, because results may be posted after a
		// single idle pass; after 30 s it fails.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			// Returns null when the launcher stopped on a dialog or finished without starting
			// anything.
			if (next != null || a.isFinishing() || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()))
				return next;
		}
		throw new AssertionError("launcher did not finish");
	}

	static String started(Activity a) {
		// Takes the next started intent off the queue and fails if there is none.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static String title(Dialog d) {
		return ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
	}

	@Before
	public void clearStorage() {
		// The storage singleton outlives each test, so clearing its labels keeps one test's server
		// labels out of the next dialog title.
		AppTreeGlobalStorage.getInstance().setLabelsMap(new HashMap<String, String>());
	}

	@Test
	public void firstStartImportsFillsStorageAndOpensHome() throws Exception {
		TestServer server = new TestServer();
		// Replacing ${BASE} with the API URL makes the stub content's addresses point where the
		// app sends requests.
		server.answer = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content.json")), "UTF-8").replace("${BASE}", AppConfig.API_URL)).put("last_updated", "2024-05-01 10:00:00").toString();
		try {
			assertEquals(HOME, run(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getComponent().getClassName());
		} finally {
			server.stop();
		}
		// The label comes from the imported content, which shows the storage was filled.
		assertEquals("Update failed", AppTreeGlobalStorage.getInstance().getLabel("APPLICATION_REPLICATION_FAILED_TITLE"));
		// A successful first import clears isInitialLoad and records a replication time.
		assertTrue(!prefs().getBoolean("isInitialLoad", true) && prefs().getLong("lastReplicatedDate", 0) > 0);
	}

	@Test
	public void unreachableServerShowsFailureDialogWhoseButtonOpensHome() throws Exception {
		// first start without data: fixed texts; a due sync after an import: the server's labels
		for (String expected : new String[] { "Replication Failed!", "Update failed" }) {
			// On the second pass the content is loaded, the last success was 7 h ago and no
			// failure is recorded, so a sync is due.
			if (expected.startsWith("U")) {
				// The failed first start left isInitialLoad true.
				assertTrue(prefs().getBoolean("isInitialLoad", false));
				TestContent.load(false);
				prefs().edit().putLong("lastReplicatedDate", System.currentTimeMillis() - 7 * 3600000L).putLong("lastReplicationFailDate", 0).commit();
			}
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			// No TestServer runs here, so the request fails and the launcher stops on the dialog
			// without starting anything.
			assertNull(run(launcher));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(expected, title(dialog));
			assertTrue(prefs().getLong("lastReplicationFailDate", 0) > 0);
			// button3 is the dialog's neutral button.
			dialog.findViewById(android.R.id.button3).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(HOME, started(launcher));
		}
	}

	@Test
	public void laterStartContactsServerOnlyWhenReplicationIsDue() throws Exception {
		TestContent.load(false);
		TestServer server = new TestServer();
		server.answer = "{\"last_updated\":\"2024-06-01 10:00:00\"}";
		try {
			long hour = 3600000L, now = System.currentTimeMillis();
			// recent success (APP_REPLICATION_FREQ 6 h); then an old success but a recent failure
			for (long[] times : new long[][] { { now - hour, 0 }, { now - 7 * hour, now - hour } }) {
				prefs().edit().putLong("lastReplicatedDate", times[0]).putLong("lastReplicationFailDate", times[1]).commit();
				LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
				assertEquals(HOME, started(launcher));
				// A null path means no request reached the server.
				assertNull(server.path);
			}
			// Moving the failure back to 7 h makes the sync due.
			prefs().edit().putLong("lastReplicationFailDate", now - 7 * hour).commit();
			assertEquals(HOME, run(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getComponent().getClassName());
			// The server's last_updated becomes the APP_LAST_UPDATED label.
			assertEquals("2024-06-01 10:00:00", AppTreeGlobalStorage.getInstance().getLabel("APP_LAST_UPDATED"));
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(qualifiers = "television")
	public void leftMenuModeOpensStoredRowOrDefaultModule() throws Exception {
		TestContent.load(true);
		// With nothing stored the launcher opens SocialFeedActivity; after news/A is saved it
		// opens NewsListActivity, and both times the activity is opened as root.
		for (Class<?> expected : new Class<?>[] { SocialFeedActivity.class, NewsListActivity.class }) {
			Intent next = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
			assertEquals(expected.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("IS_ROOT", false));
			prefs().edit().putString("leftnav_module", "news").putString("leftnav_target", "A").commit();
		}
	}
}
