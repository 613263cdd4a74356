/*
 * Draws a count badge: setCount stores the text and asks for a redraw, and draw paints a filled
 * red circle at the top right of the bounds with the count centred in it. Both paints are set up
 * once in the constructor and reused on every draw.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The count drawn as a red dot with white digits in the top right corner of its bounds, for the
 * ic_badge layer of the menu icon. Nothing is drawn for an empty count or "0".
 */
public class BadgeDrawable extends Drawable {

	private Paint badgePaint;
	private Paint textPaint;
	private Rect textRect = new Rect();
	private String count = "";

	public BadgeDrawable(Context context) {
		// The size is 10 scaled pixels, so the digits follow the user's font-size setting; at a
		// scaledDensity of 2 the text is 20 px.
		float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

		badgePaint = new Paint();
		badgePaint.setColor(Color.RED);
		badgePaint.setAntiAlias(true);
		badgePaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCount(String count) {
		// Null becomes an empty string so the length check in draw cannot fail; invalidateSelf
		// makes the host redraw with the new value.
		this.count = count != null ? count : "";
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (count.length() == 0 || count.equals("0"))
			return;
		Rect bounds = getBounds();
		// The radius is a quarter of the shorter side, so the circle touches the right and top
		// edges. For 48x48 bounds the radius is 12, with the centre 12 px in from the right and
		// from the top.
		float radius = Math.min(bounds.width(), bounds.height()) / 4f;
		float centerX = bounds.right - radius;
		float centerY = bounds.top + radius;
		canvas.drawCircle(centerX, centerY, radius, badgePaint);
		textPaint.getTextBounds(count, 0, count.length(), textRect);
		// drawText takes a baseline, so adding half the glyph height centres the digits on
		// centerY; with digits 14 px tall the baseline sits 7 px below the centre.
		canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
