/*
 * Lists the stored alerts with title, date and message in a custom row, colouring each text with
 * the app font colour. The cursor and database opened in onCreate stay open for the whole life of
 * the screen, because the adapter reads rows as they are shown. A tapped row reads its link
 * straight from the cursor.
 */
package com.mirivia.app.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.MessageDataHelper;
import com.mirivia.android.library.AppTreeBaseActivity;

/**
 * The stored alerts, newest first. An alert that carries a link opens it through openLink.
 */
public class NotificationActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener {

	private Cursor cursor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		setTitle(globalStorage.getLabel("APP_HOME_NOTIFICATIONS_LINK"));

		// The cursor stays open while the list shows it; onDestroy closes both.
		dataSource = new DataSource(this);
		dataSource.open();
		cursor = new MessageDataHelper(dataSource.getDatabase()).getAlertsCursor();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.notification_list_row, cursor,
				new String[] {"title", "alert_date", "msg"},
				new int[] {R.id.alertTitleId, R.id.alertDateId, R.id.alertMsgId}, 0);
		// Parsed once and captured by the binder below.
		final int color = Color.parseColor(fontColorStr);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Only colours the text; returning false lets the adapter set it.
				((TextView) view).setTextColor(color);
				return false;
			}
		});
		ListView lv = getListViewWithId(R.id.alert_list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor row = (Cursor) parent.getItemAtPosition(position);
		// The adapter item is the cursor moved to the tapped row, so the link and title columns
		// are read without another query. A row with a null or empty link does nothing.
		String link = row.getString(row.getColumnIndex("link"));
		if (link != null && link.length() > 0) {
			openLink(link, row.getString(row.getColumnIndex("title")), false, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null)
			cursor.close();
		if (dataSource != null)
			dataSource.close();
	}
}
