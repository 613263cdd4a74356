package com.mirivia.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.library.LauncherActivity;
import com.mirivia.android.utils.TestServer;
import com.mirivia.app.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.mirivia.app.activity.MessagesAndFeedTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		TestContent.load(false);
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String press(Activity a, int button) throws Exception {
		final Object before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(button).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	// registering sends the form with the chosen group; success stores the address and OK closes the screen
	@Test
	public void registerSendsTheFormWithTheChosenGroup() throws Exception {
		server.answer = "SUCCESS";
		SecurityRegisterActivity a = start(SecurityRegisterActivity.class);
		((RadioGroup) a.findViewById(R.id.rbg)).getChildAt(1).performClick();
		type(a, R.id.userFnameFld, "Ann");
		type(a, R.id.userLnameFld, "Lee");
		type(a, R.id.userEmailFld, "ann@example.com");
		assertEquals("Thank you. You are registered.", press(a, R.id.registerBtn));
		assertEquals("/api/sec/register", server.path);
		assertTrue(server.body, server.body.endsWith("&group=au"));
		assertEquals("ann@example.com", PreferenceData.getSharedPreferences(a).getString("user_email", ""));
		ok();
		assertTrue(a.isFinishing());
	}

	// a reset the server refuses shows the failure text, one it cannot be reached for the connection text
	@Test
	public void resetFailureAndNoServer() throws Exception {
		server.answer = "This e-mail address is not registered";
		SecurityResetActivity a = start(SecurityResetActivity.class);
		type(a, R.id.userEmailFld, "x@example.com");
		assertEquals("This e-mail address is not registered.", press(a, R.id.resetBtn));
		assertEquals("/api/sec/reset", server.path);
		server.stop();
		assertEquals("Unable to reach the server. Please try again later.", press(a, R.id.resetBtn));
	}

	// signing in stores the user and OK reloads the app's data for that user
	@Test
	public void loginStoresTheUserAndReloads() throws Exception {
		server.answer = "SUCCESS\n";
		SecurityLoginActivity a = start(SecurityLoginActivity.class);
		type(a, R.id.userEmailFld, "member@example.com");
		type(a, R.id.userPasscodeFld, "1234");
		assertEquals("You are signed in.", press(a, R.id.loginBtn));
		assertTrue(server.body.endsWith("&passcode=1234"));
		assertEquals("member@example.com", PreferenceData.getSharedPreferences(a).getString("user_email", ""));
		ok();
		assertTrue(next(a, LauncherActivity.class).getBooleanExtra("KILLSELF", false));
		assertTrue(a.isFinishing());
	}

	// the forms' own checks (empty required field, bad e-mail) answer without asking the server
	@Test
	public void formsCheckTheirFieldsFirst() throws Exception {
		String empty = "Please fill in all required fields.", bad = "Please enter a valid e-mail address.";
		SecurityRegisterActivity r = start(SecurityRegisterActivity.class);
		type(r, R.id.userFnameFld, "Ann");
		type(r, R.id.userEmailFld, "ann@example.com");
		assertEquals(empty, press(r, R.id.registerBtn));
		type(r, R.id.userLnameFld, "Lee");
		type(r, R.id.userEmailFld, "ann@example");
		assertEquals(bad, press(r, R.id.registerBtn));
		SecurityLoginActivity l = start(SecurityLoginActivity.class);
		type(l, R.id.userEmailFld, "member@example.com");
		assertEquals(empty, press(l, R.id.loginBtn));
		type(l, R.id.userPasscodeFld, "1234");
		type(l, R.id.userEmailFld, "member");
		assertEquals(bad, press(l, R.id.loginBtn));
		SecurityResetActivity s = start(SecurityResetActivity.class);
		assertEquals(bad, press(s, R.id.resetBtn));
		assertNull(server.path);
	}
}
