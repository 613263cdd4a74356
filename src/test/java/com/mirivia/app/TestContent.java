/*
 * Seeds the database and AppTreeGlobalStorage the way a first sync does. load reads
 * stubs/content.json, replaces ${BASE} with the API URL and turns numeric dates into real ones
 * relative to now. It serves the result from a TestServer and runs an initial import followed by
 * populateGlobalStorage. It then marks the initial load as done and the last sync as now, so
 * screens built afterwards see no sync due.
 */
package com.mirivia.app;

import android.content.Context;

import com.mirivia.android.database.DataSource;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.android.utils.ServiceRequest;
import com.mirivia.android.utils.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Fills the app the way its first sync does: a server inside the test answers with the content of
 * stubs/content.json (numeric dates are day offsets from today), ServiceRequest imports it and
 * populateGlobalStorage loads it.
 */
public final class TestContent {

	public static void load(boolean adv) throws Exception {
		// Read relative to the working directory, so tests must run from the module root.
		String json = new String(Files.readAllBytes(Paths.get("stubs/content.json")), StandardCharsets.UTF_8);
		TestServer server = new TestServer();
		// last_updated is overwritten with a fixed value, so every seeded database carries the
		// same stamp whatever the file says.
		server.answer = shiftDates(new JSONObject(json.replace("${BASE}", AppConfig.API_URL))).put("last_updated", "2020-01-01 00:00:00").toString();
		Context context = RuntimeEnvironment.getApplication();
		DataSource dataSource = new DataSource(context);
		dataSource.open();
		try {
			// An initial load with an empty e-mail and no filter change, with adv passed through.
			// A false result throws, so no test runs on half-seeded data.
			if (!ServiceRequest.importNewData(dataSource, new ImageCacheManager(context), "demo", true, adv, context, "", false))
				throw new IllegalStateException("import failed");
			ServiceRequest.populateGlobalStorage(dataSource);
		} finally {
			dataSource.close();
			server.stop();
		}
		PreferenceData.getSharedPreferences(context).edit().putBoolean("isInitialLoad", false).putLong("lastReplicatedDate", new Date().getTime()).commit();
	}

	/**
	 * Mutates o in place and returns it. Nested objects and objects inside arrays are walked,
	 * while arrays nested in arrays and non-numeric values are left as they are.
	 */
	private static JSONObject shiftDates(JSONObject o) throws Exception {
		for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object v = o.get(key);
			if (v instanceof JSONObject) {
				shiftDates((JSONObject) v);
			} else if (v instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) v).length(); i++)
					if (((JSONArray) v).get(i) instanceof JSONObject)
						shiftDates(((JSONArray) v).getJSONObject(i));
			} else if (v instanceof Number && key.matches("news_date|event_date|alert_date|publish_start|publish_end|created_on|msg_date|msg_date_str")) {
				// A number is a day offset from now, and fractions are allowed. -2 gives two days
				// ago; 0.5 gives twelve hours ahead, since 0.5 × 86,400,000 ms is 43,200,000 ms.
				long time = new Date().getTime() + Math.round(((Number) v).doubleValue() * 86400000L);
				// msg_date_str gets an English day, month-name, year form, created_on and msg_date
				// get a date and time, and the other listed keys get a bare date.
				String pattern = key.equals("msg_date_str") ? "dd MMM yyyy" : key.endsWith("_on") || key.equals("msg_date") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
				o.put(key, new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time)));
			}
		}
		return o;
	}
}
