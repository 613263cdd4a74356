/*
 * Watches touches on the list to detect a downward pull that starts at its top. Once the pull
 * passes the distance, it calls startReplication on the Replication set through setReplication.
 * The replicationStarted flag blocks repeat calls, so a screen must clear it with
 * setReplicationStarted(false) before another pull can work.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mirivia.android.utils.Replication;

/**
 * A ListView that starts a replication when it is pulled down while already at its top. A pull
 * counts once it passes PULL_DISTANCE_DP; replication then runs only once, until the screen
 * reports the end through setReplicationStarted(false).
 */
public class CustomListView extends ListView {

	private static final int PULL_DISTANCE_DP = 80;
	private Replication replication = null;
	private boolean replicationStarted = false;
	/**
	 * Where the finger was when the list was last seen at its top; -1 while it is not.
	 */
	private float pullStartY = -1;

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setReplication(Replication replication) {
		this.replication = replication;
	}

	public void setReplicationStarted(boolean started) {
		this.replicationStarted = started;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Leaving the top resets the start point, so a pull begun in the middle of the list
			// never counts.
			if (!isAtTop()) {
				pullStartY = -1;
			} else if (pullStartY < 0) {
				// Later moves are measured from this point: at density 2 the finger must go more
				// than 80 × 2 = 160 px below it.
				pullStartY = ev.getY();
			} else if (ev.getY() - pullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
					&& replication != null && !replicationStarted) {
				// The flag is set before the call, so later moves in this and later gestures do
				// nothing until it is cleared.
				replicationStarted = true;
				replication.startReplication();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling ends the gesture, so the next pull measures from a fresh start
			// point.
			pullStartY = -1;
			break;
		}
		// Events are always passed on, so the list still scrolls and handles taps normally during
		// a pull.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		// The list is at its top when the first item is visible and its top is not above the
		// padding; an empty list counts as at its top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
