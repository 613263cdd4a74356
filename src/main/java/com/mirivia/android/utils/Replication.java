/*
 * Declares only the start of a sync run and the notice of its end; how a run works and reports
 * back is up to each implementing screen.
 */
package com.mirivia.android.utils;

/**
 * Implemented by screens whose CustomListView refreshes from the server when pulled down.
 * stopReplication must end with CustomListView.setReplicationStarted(false) so the next pull
 * starts a new run.
 */
public interface Replication {

	public void startReplication();

	public void stopReplication();
}
