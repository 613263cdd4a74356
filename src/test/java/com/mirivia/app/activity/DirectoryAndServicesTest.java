/*
 * Robolectric tests for the directory and service lists and their detail screens. They use the
 * CategoryListActivityTest helpers to start screens, read row titles, click rows, search and join
 * view texts. Each test first runs noPhone, so every screen is built on a device without
 * telephony.
 */
package com.mirivia.app.activity;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.app.TestContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.mirivia.app.activity.CategoryListActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectoryAndServicesTest {

	/**
	 * Must run before any screen is started, so the screens see both the fixture content and the
	 * no-phone state.
	 */
	private static void noPhone() throws Exception {
		TestContent.load(false);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
	}

	// directory rows, search, categories, detail (no phone: phone alone gives no contact page)
	@Test
	public void directoryListSearchAndDetail() throws Exception {
		noPhone();
		DirectoryListActivity a = start(DirectoryListActivity.class, "category", "");
		ListView lv = list(a, R.id.item_list);
		assertEquals("[City Library, Sports Centre]", titles(lv, android.R.id.text1));
		assertEquals("[1 Main Street, 20 Park Road]", titles(lv, android.R.id.text2));
		// The two rows open different screens, so row 1 shows an entry falling back to its detail
		// page when it cannot offer a contact page.
		assertEquals("ContactDialogActivity 1", opened(click(a, lv, 0)));
		assertEquals("DirectoryDetailActivity 2", opened(click(a, lv, 1)));
		search(a, "park", lv, 1);
		assertEquals("[Sports Centre]", titles(lv, android.R.id.text1));
		// A single category id keeps only matching entries. Two ids joined by "#~#" ("20#~#21")
		// keep the entries of either, here both.
		assertEquals("[Sports Centre]", titles(list(start(DirectoryListActivity.class, "category", "21"), R.id.item_list), android.R.id.text1));
		assertEquals(2, list(start(DirectoryListActivity.class, "category", "20#~#21"), R.id.item_list).getAdapter().getCount());
		// Each view's text is expected after a '|' separator, in the order the ids are passed.
		assertEquals("|Sports Centre|20 Park Road", text(start(DirectoryDetailActivity.class, "id", "2"), R.id.directoryDetailTitleId, R.id.directoryDetailAddressId));
	}

	// service rows, search, categories, detail
	@Test
	public void serviceListSearchAndDetail() throws Exception {
		noPhone();
		ServiceListActivity a = start(ServiceListActivity.class, "category", "ALL");
		ListView lv = list(a, R.id.item_list);
		assertEquals("[Waste collection, Bus shuttle]", titles(lv, android.R.id.text1));
		assertEquals("ContactDialogActivity 1", opened(click(a, lv, 0)));
		assertEquals("ServiceDetailActivity 2", opened(click(a, lv, 1)));
		// The search also matches the distance text: "0.5" finds only the shuttle's "0.5 km".
		search(a, "0.5", lv, 1);
		assertEquals("[Bus shuttle]", titles(lv, android.R.id.text1));
		assertEquals("[Waste collection]", titles(list(start(ServiceListActivity.class, "category", "30"), R.id.item_list), android.R.id.text1));
		assertEquals("|Bus shuttle|Station square|0.5 km", text(start(ServiceDetailActivity.class, "id", "2"), R.id.serviceDetailTitleId, R.id.serviceDetailAddressId, R.id.serviceDetailLocId));
	}
}
