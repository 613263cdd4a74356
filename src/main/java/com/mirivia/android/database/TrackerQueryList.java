/*
 * Holds the tracker SQL: the column list, a select of all rows, and a one-row query for the
 * highest i, which getNextTrackerId reads.
 */
package com.mirivia.android.database;

public final class TrackerQueryList {
	public static final String FLD_LIST = "i, m, ty, di, t, hs, plk, rt, ri, ts, uid, ug"; 

		
	public static final String ALL_TRACKERS =  "SELECT i, m, ty, di, t, hs, plk, rt, ri, ts, uid, ug FROM tracker";
	
	public static final String LATEST_ID =  "SELECT i FROM tracker ORDER BY i DESC LIMIT 1";
}
