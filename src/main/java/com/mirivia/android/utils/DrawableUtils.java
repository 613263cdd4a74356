/*
 * Builds drawables in code from the configured title colour and the screen density, with no layout
 * resources.
 */
package com.mirivia.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.mirivia.app.AppTreeGlobalStorage;

public class DrawableUtils {

	/**
	 * The mark the date picker shows under days with events: three dots in a row, in the title
	 * background colour (BGCOLOR_TITLE, gray when not set as "#RRGGBB").
	 */
	public static Drawable getThreeDots(Context context) {
		String titleColor = AppTreeGlobalStorage.getInstance().getConfig("BGCOLOR_TITLE");
		// Only a seven-character value is parsed; a missing value or one of any other length falls
		// back to gray.
		int color = (titleColor != null && titleColor.length() == 7) ? Color.parseColor(titleColor) : Color.GRAY;
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (5 * density);
		// The step is one dot plus a 3dp gap, so neighbouring dots never touch.
		int step = size + (int) (3 * density);

		Drawable[] dots = new Drawable[3];
		for (int i = 0; i < 3; i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(color);
			dot.setSize(size, size);
			dots[i] = dot;
		}
		LayerDrawable threeDots = new LayerDrawable(dots);
		for (int i = 0; i < 3; i++) {
			// Every layer spans the full width minus its insets. With density 2, size is 10 and
			// step is 16, so the left and right insets are 0 and 32, then 16 and 16, then 32 and
			// 0. That places the dots 16 pixels apart in a row 42 pixels wide.
			threeDots.setLayerInset(i, i * step, 0, (2 - i) * step, 0);
		}
		return threeDots;
	}
}
