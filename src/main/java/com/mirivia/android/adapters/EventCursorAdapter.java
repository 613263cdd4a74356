package com.mirivia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.app.AppTreeGlobalStorage;

/**
 * Event rows: title (with the new-data label when the event is unread), time and location.
 * Colours follow the event priority: the module cell's P, G, S or D set when one is configured,
 * otherwise the priority colours of the app config.
 */
public class EventCursorAdapter extends CursorAdapter {

	private ConfModuleCells moduleCell;
	private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
	private CustomFonts customFonts = CustomFonts.getInstance();

	public EventCursorAdapter(Context context, Cursor c, ConfModuleCells moduleCell) {
		super(context, c, 0);
		this.moduleCell = moduleCell;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.event_list_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		EventModel event = new EventModel();
		event.setTitle(getString(cursor, "title"));
		event.setStartTime(getString(cursor, "start_time"));
		event.setEndTime(getString(cursor, "end_time"));
		event.setAllDay(getString(cursor, "all_day"));
		event.setLocation(getString(cursor, "location"));
		event.setPriority(getString(cursor, "priority"));
		event.setItemUpdated(getString(cursor, "has_updates"));

		TextView title = (TextView) view.findViewById(R.id.eventRowTitle);
		TextView time = (TextView) view.findViewById(R.id.eventRowTime);
		TextView location = (TextView) view.findViewById(R.id.eventRowLocation);

		if ("1".equals(event.getItemUpdated()))
			title.setText(globalStorage.getLabel("APP_DOC_NEW_DATA") + event.getTitle());
		else
			title.setText(event.getTitle());
		time.setText(event.getTime(globalStorage.getLabel("APP_EVENTS_ALL_DAY")));
		if (event.getLocation() != null && event.getLocation().length() > 0) {
			location.setText(event.getLocation());
			location.setVisibility(View.VISIBLE);
		} else {
			location.setVisibility(View.GONE);
		}

		if (customFonts.isEnabled()) {
			title.setTypeface(customFonts.getBoldFont());
			time.setTypeface(customFonts.getNormalFont());
			location.setTypeface(customFonts.getNormalFont());
		}

		String priority = event.getPriority();
		if (moduleCell == null) {
			view.setBackgroundColor(globalStorage.getBgColorForPriority(priority));
			int fgColor = globalStorage.getFgColorForPriority(priority);
			title.setTextColor(fgColor);
			time.setTextColor(fgColor);
			location.setTextColor(fgColor);
		} else {
			String bg, titleColor, timeColor, locationColor;
			if ("1".equals(priority)) {
				bg = moduleCell.getBgColorP();
				titleColor = moduleCell.getTitleColorP();
				timeColor = moduleCell.getDesc1ColorP();
				locationColor = moduleCell.getDesc2ColorP();
			} else if ("2".equals(priority)) {
				bg = moduleCell.getBgColorG();
				titleColor = moduleCell.getTitleColorG();
				timeColor = moduleCell.getDesc1ColorG();
				locationColor = moduleCell.getDesc2ColorG();
			} else if ("3".equals(priority)) {
				bg = moduleCell.getBgColorS();
				titleColor = moduleCell.getTitleColorS();
				timeColor = moduleCell.getDesc1ColorS();
				locationColor = moduleCell.getDesc2ColorS();
			} else {
				bg = moduleCell.getBgColorD();
				titleColor = moduleCell.getTitleColorD();
				timeColor = moduleCell.getDesc1ColorD();
				locationColor = moduleCell.getDesc2ColorD();
			}
			// Like the feed rows, only six-digit values are applied.
			if (bg.length() == 6)
				view.setBackgroundColor(Color.parseColor("#" + bg));
			if (titleColor.length() == 6)
				title.setTextColor(Color.parseColor("#" + titleColor));
			if (timeColor.length() == 6)
				time.setTextColor(Color.parseColor("#" + timeColor));
			if (locationColor.length() == 6)
				location.setTextColor(Color.parseColor("#" + locationColor));
		}
	}

	/**
	 * Columns the query did not select read as null.
	 */
	private String getString(Cursor cursor, String column) {
		int idx = cursor.getColumnIndex(column);
		return idx >= 0 ? cursor.getString(idx) : null;
	}
}
