/*
 * Runs the whole app against a separate server process rather than an in-test one. It starts
 * stubs/StubServer.java in its own JVM on a free loopback port, points both URL properties at it,
 * builds LauncherActivity and idles the main looper until the launcher starts a screen. That
 * screen is then built from the same intent. Its title is printed, followed by the visible texts
 * of each row of the first visible ListView found depth-first. The child process is destroyed in
 * finally, whatever fails.
 */
package com.mirivia.android.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; README: mvn -B test -Dtest=StartApp [-Dqualifiers=television]): runs the stand-in server of stubs/ on
 * loopback, points the app's server URL setting at it, launches LauncherActivity, lets the sync finish,
 * follows into the first screen the app opens and prints that screen's title and rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		int port;
		// Port 0 asks the system for any free port. The socket is closed at once so the child
		// process can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Launches the running JDK's own java binary with the .java file as the program, passing
		// the port and the content file. inheritIO puts the child's output in the test log.
		Process stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/StubServer.java", String.valueOf(port), "stubs/content.json").inheritIO().start();
		try {
			// Polls by connecting every 100 ms; a successful connection means the child is
			// listening. It gives up after about 300 tries (roughly 30 s), or as soon as the child
			// has exited.
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception e) {
					if (i > 300 || !stub.isAlive())
						throw new IllegalStateException("stand-in server did not start");
					Thread.sleep(100);
				}
			}
			System.setProperty("mirivia.api.url", "http://127.0.0.1:" + port);
			System.setProperty("mirivia.api.url.secure", "http://127.0.0.1:" + port);

			// The leading + adds the given qualifiers, such as television, to the current
			// configuration instead of replacing it.
			if (System.getProperty("qualifiers") != null)
				RuntimeEnvironment.setQualifiers("+" + System.getProperty("qualifiers"));
			Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			Intent next = null;
			// Idles the main looper each turn, for up to 120 s, so the launcher's sync can post
			// back and start its screen.
			for (long end = System.currentTimeMillis() + 120000; next == null && System.currentTimeMillis() < end; ) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(launcher).getNextStartedActivity();
				if (next == null)
					Thread.sleep(100);
			}
			if (next == null)
				throw new IllegalStateException("the launcher opened no screen");

			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) screen.findViewById(com.mirivia.android.R.id.toolbar);
			// Prefers the toolbar's title and falls back to the activity title when the screen has
			// no toolbar.
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + (toolbar != null ? toolbar.getTitle() : screen.getTitle()));
			ListView list = findList(screen.getWindow().getDecorView());
			ListAdapter adapter = list == null ? null : list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(adapter.getView(i, null, list), row);
				// Rows with no visible text are skipped. For the rest, the last three characters,
				// the trailing " | " separator, are cut off.
				if (row.length() > 0)
					System.out.println("  " + row.substring(0, row.length() - 3));
			}
		} finally {
			stub.destroy();
		}
	}

	/**
	 * Depth-first search that returns the first visible ListView, or null when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static void texts(View v, StringBuilder out) {
		// Appends each visible, non-empty TextView's text followed by " | ", in depth-first order.
		// Texts "Title" and "Date" give "Title | Date | ".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
