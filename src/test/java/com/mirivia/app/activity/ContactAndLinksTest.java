/*
 * Robolectric tests for the contact dialog, the contact-us article and the alert list, checking
 * where each tap sends the user. Screens are built from string extras and their views are clicked.
 * The test then reads the next intent Robolectric recorded and compares its data URI or target
 * screen. The helpers sync, next, idleUntil and rows come from MessagesAndFeedTest. Every test
 * starts from the content loaded in setUp. Tests that need extra alerts sync them through a
 * TestServer and must stop it themselves.
 */
package com.mirivia.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.utils.TestServer;
import com.mirivia.app.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.*;

import static com.mirivia.app.activity.MessagesAndFeedTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactAndLinksTest {

	/**
	 * alerts() and both viewer assertions use this one address, so the embedded-viewer URL and the
	 * download intent are checked against the same link.
	 */
	private static final String PDF = AppConfig.API_URL + "/docs/minutes.pdf";

	@Before
	public void setUp() throws Exception {
		// Loads the fixture content before each test so every screen reads the same stored
		// documents.
		TestContent.load(false);
	}

	/**
	 * Extras are read as key/value pairs, so ("type","dir","id","1") puts type=dir and id=1; an
	 * odd count throws at extras[i + 1]. setup() runs create, start and resume, so the views exist
	 * when this returns.
	 */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent in = new Intent();
		for (int i = 0; i < extras.length; i += 2)
			in.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/**
	 * Pops the next recorded intent and returns its data URI. If the click started nothing,
	 * getNextStartedActivity returns null and this throws, so use it only on views expected to
	 * launch an intent.
	 */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	/**
	 * The three alert dates fall one day apart in descending order, so the newest-first list puts
	 * them at positions 0, 1 and 2. The server is returned still running and the caller must stop
	 * it.
	 */
	private static TestServer alerts() throws Exception {
		return sync("'alerts':[{'_id':3,'title':'Pay','alert_date':'2999-01-03','link':'https://pay.secure.example.org/bill'},{'_id':4,'title':'Minutes','alert_date':'2999-01-02','link':'" + PDF + "'},{'_id':5,'title':'Agenda','alert_date':'2999-01-01','link':'" + AppConfig.API_URL + "/i/docs/agenda.pdf'}]}");
	}

	// a document's contact actions: call, mail and map outside, its website in the app, its detail page
	@Test
	public void contactDialogOffersTheDocumentsActions() {
		ContactDialogActivity a = open(ContactDialogActivity.class, "type", "dir", "id", "1");
		// This entry's mobile action must stay hidden while phone, mail and map each launch an
		// intent.
		assertEquals(View.GONE, a.findViewById(R.id.contactMobileId).getVisibility());
		assertEquals("tel:+15550110", click(a, R.id.contactPhoneId));
		assertEquals("mailto:library@riverton.example", click(a, R.id.contactEmailId));
		// The comma between latitude and longitude arrives URL-encoded as %2C in the map query.
		assertEquals("geo:0,0?q=51.5%2C-0.13", click(a, R.id.contactMapId));
		// Website and detail open in-app screens, so next() is used here; it also asserts the
		// target class, not just a URI.
		a.findViewById(R.id.contactWebsiteId).performClick();
		assertEquals("https://www.example.org/library", next(a, WebViewer.class).getStringExtra("url"));
		a.findViewById(R.id.contactDetailId).performClick();
		assertEquals("1", next(a, DirectoryDetailActivity.class).getStringExtra("id"));
	}

	// the contact-us article offers its actions
	@Test
	public void contactUsOffersTheArticlesActions() {
		ContactUs a = open(ContactUs.class, "id", "5");
		a.findViewById(R.id.contactWebsiteId).performClick();
		assertEquals("https://www.example.org", next(a, WebViewer.class).getStringExtra("url"));
	}

	// the stored alerts newest first; one without a link opens nothing
	@Test
	public void alertsNewestFirst() {
		NotificationActivity a = open(NotificationActivity.class);
		ListView lv = a.findViewById(R.id.alert_list);
		assertEquals(Arrays.asList("Storm warning", "Water outage"), rows(lv, R.id.alertTitleId));
		shadowOf(lv).performItemClick(0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// a secure-domain link opens outside; a PDF first asks for storage, then shows in the viewer that offers the file
	@Test
	public void secureDomainAndPdfInTheViewer() throws Exception {
		// Only the stored alerts are needed here, so the server is stopped right after the sync.
		alerts().stop();
		NotificationActivity a = open(NotificationActivity.class);
		ListView lv = a.findViewById(R.id.alert_list);
		shadowOf(lv).performItemClick(0);
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://pay.secure.example.org/bill", out.getDataString());
		shadowOf(lv).performItemClick(1);
		// The first tap on the PDF alert records only a permission request, and the following null
		// check shows nothing else was queued.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A second tap, with the permission still not granted, goes to the viewer instead of
		// asking again.
		shadowOf(lv).performItemClick(1);
		WebViewer w = Robolectric.buildActivity(WebViewer.class, next(a, WebViewer.class)).setup().get();
		// The viewer loads the PDF through the embedded document-viewer address with the raw PDF
		// link appended, unencoded.
		assertEquals("http://docs.google.com/gview?embedded=true&url=" + PDF, shadowOf((WebView) w.findViewById(R.id.webViewerId)).getLastLoadedUrl());
		assertEquals(PDF, click(w, R.id.webDownloadId));
	}

	// with storage allowed a PDF link is downloaded and handed to a PDF app; a docs link
	// is named after its path; a failed download shows in the viewer
	@Test
	public void pdfIsDownloadedAndHandedToAPdfApp() throws Exception {
		// Storage is granted and mounted, and the public directory is pointed at external storage,
		// so the download can be written somewhere readable.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		TestServer server = alerts();
		final Activity a = open(NotificationActivity.class);
		try {
			ListView lv = a.findViewById(R.id.alert_list);
			// The answer must be set before the tap, because the download reads it.
			server.answer = "%PDF-1.4 minutes";
			shadowOf(lv).performItemClick(1);
			// The download finishes off the main thread, so the test polls until an intent is
			// recorded.
			idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
			Intent pdf = shadowOf(a).getNextStartedActivity();
			assertEquals("application/pdf", pdf.getType());
			// Reading the first line back through the content resolver shows the saved file holds
			// exactly the server's answer.
			assertEquals("%PDF-1.4 minutes", new Scanner(a.getContentResolver().openInputStream(pdf.getData())).nextLine());
			shadowOf(lv).performItemClick(2);
			idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
			// The agenda link lives under a different path, yet its file is still named after the
			// last path segment.
			assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/agenda.pdf"));
			// With a 404 the download fails, and the tap falls back to the viewer with the same
			// embedded URL.
			server.status = 404;
			shadowOf(lv).performItemClick(1);
			idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
			assertEquals("http://docs.google.com/gview?embedded=true&url=" + PDF, next(a, WebViewer.class).getStringExtra("url"));
		} finally {
			// Stops the server even when an assertion fails, so it does not outlive the test.
			server.stop();
		}
	}
}
