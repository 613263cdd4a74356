/*
 * Builds a red pill-shaped count label and attaches it over a target view. The constructor styles
 * the label, then either reuses the BadgeFrame that already holds the target, dropping the earlier
 * badge there, or swaps a new BadgeFrame into the target's slot in its parent. show() is the only
 * way this class makes the badge visible.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over the right end of a target view. The target is moved into a
 * FrameLayout that takes its place and layout params, with the badge on top; a target already
 * wrapped keeps its frame and only its old badge is replaced. Hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		// Sizes are in dp, multiplied by density: at density 2 the minimum width is 40 px and the
		// side padding 12 px.
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (20 * density));
		setPadding((int) (6 * density), 0, (int) (6 * density), 0);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(10 * density);
		background.setColor(Color.RED);
		setBackground(background);
		setVisibility(View.GONE);

		// A 20 dp height with a 10 dp corner radius makes the background a pill. The badge is
		// vertically centred at the right, 10 dp from the edge.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) (20 * density), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		lp.rightMargin = (int) (10 * density);

		// With no parent the badge is styled but attached nowhere, so show() has no visible
		// effect.
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof BadgeFrame) {
			// Scanning backwards keeps the indexes of unvisited children valid while views are
			// removed, so a target keeps only one badge however often one is made.
			for (int i = parent.getChildCount() - 1; i >= 0; i--) {
				if (parent.getChildAt(i) instanceof BadgeView)
					parent.removeViewAt(i);
			}
			parent.addView(this, lp);
		} else if (parent != null) {
			// The index and layout params are read before removal, so the frame takes exactly the
			// target's position and size in the parent.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			BadgeFrame frame = new BadgeFrame(context);
			parent.addView(frame, index, targetParams);
			// The target fills the frame's width and keeps its own height. The badge is added
			// after it so that it draws on top.
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			frame.addView(this, lp);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private static class BadgeFrame extends FrameLayout {
		BadgeFrame(Context context) {
			super(context);
		}
	}
}
