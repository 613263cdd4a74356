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
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.app.AppTreeGlobalStorage;

/**
 * Message rows: title (with the new-data label while unread), text and date. Colours come from
 * the module cell's D set when one is configured, otherwise from the default priority colours.
 */
public class MessagesCursorAdapter extends CursorAdapter {

	private ConfModuleCells moduleCell;
	private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
	private CustomFonts customFonts = CustomFonts.getInstance();

	public MessagesCursorAdapter(Context context, Cursor c, ConfModuleCells moduleCell) {
		super(context, c, 0);
		this.moduleCell = moduleCell;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.message_list_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.msgRowTitle);
		TextView msg = (TextView) view.findViewById(R.id.msgRowText);
		TextView date = (TextView) view.findViewById(R.id.msgRowDate);

		String titleTxt = cursor.getString(cursor.getColumnIndex("title"));
		if ("1".equals(cursor.getString(cursor.getColumnIndex("has_updates"))))
			title.setText(globalStorage.getLabel("APP_DOC_NEW_DATA") + titleTxt);
		else
			title.setText(titleTxt);
		msg.setText(cursor.getString(cursor.getColumnIndex("msg")));
		date.setText(cursor.getString(cursor.getColumnIndex("msg_date_str")));

		if (customFonts.isEnabled()) {
			title.setTypeface(customFonts.getBoldFont());
			msg.setTypeface(customFonts.getNormalFont());
			date.setTypeface(customFonts.getNormalFont());
		}

		if (moduleCell == null) {
			view.setBackgroundColor(globalStorage.getBgColorForPriority(null));
			int fgColor = globalStorage.getFgColorForPriority(null);
			title.setTextColor(fgColor);
			msg.setTextColor(fgColor);
			date.setTextColor(fgColor);
		} else {
			// Like the feed rows, only six-digit values are applied.
			if (moduleCell.getBgColorD().length() == 6)
				view.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorD()));
			if (moduleCell.getTitleColorD().length() == 6)
				title.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorD()));
			if (moduleCell.getDesc1ColorD().length() == 6)
				msg.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorD()));
			if (moduleCell.getDesc2ColorD().length() == 6)
				date.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorD()));
		}
	}
}
