/*
 * Gives every caller the same private SharedPreferences file, so a value written in one place can
 * be read in another.
 */
package com.mirivia.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one preferences file shared by the screens, the launcher and the tracker upload.
 */
public class PreferenceData {

	public static final String PREF_NAME = "AppTreePreferences";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
