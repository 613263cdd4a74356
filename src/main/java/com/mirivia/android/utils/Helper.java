/*
 * Static helpers for screens: an id created once per install and kept in preferences, HTML shown
 * in a web view over the screen's own background, and rounded backgrounds sized by screen density.
 */
package com.mirivia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;

import com.mirivia.app.PreferenceData;

import java.util.UUID;

public class Helper {

	/**
	 * A random id made on first use and kept in the app preferences under AppTreeDeviceId, so the
	 * same value comes back until the app data is cleared.
	 */
	public static String getDeviceUID(Context context) {
		SharedPreferences pref = PreferenceData.getSharedPreferences(context);
		String deviceId = pref.getString("AppTreeDeviceId", "");
		// The empty default stands for "not created yet"; the new id is written at once, so later
		// calls read it back.
		if (deviceId.length() == 0) {
			deviceId = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("AppTreeDeviceId", deviceId);
			// commit writes synchronously, so a call made right after this one already sees the
			// stored id.
			editor.commit();
		}
		return deviceId;
	}

	/**
	 * Shows the html on a transparent page in the given font colour. The image directory is the
	 * base URL, so images the html names relatively load from the image cache.
	 */
	public static void loadWebView(WebView webview, String imageDir, String html, String fontColor) {
		if (html == null)
			html = "";
		// The colour text and the html are inserted into the page as given, so the colour must
		// already be a CSS colour value.
		String page = "<html><head><style type=\"text/css\">body { color: " + fontColor
				+ "; background-color: transparent; }</style></head><body>" + html + "</body></html>";
		String baseUrl = "file://" + imageDir + (imageDir.endsWith("/") ? "" : "/");
		// The view's own background must be transparent as well, or the transparent CSS body would
		// still show the view's default background.
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.loadDataWithBaseURL(baseUrl, page, "text/html", "UTF-8", null);
	}

	/**
	 * Replaces the view's background with a rounded rectangle (10dp corners) of the colour.
	 */
	public static void setRoundedCornerBackground(Context context, View view, int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		// The 10dp radius is turned into pixels, so corners look the same on every screen density.
		shape.setCornerRadius(10 * context.getResources().getDisplayMetrics().density);
		shape.setColor(color);
		view.setBackground(shape);
	}
}
