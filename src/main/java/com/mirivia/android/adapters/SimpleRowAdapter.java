package com.mirivia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.ArrayList;

/**
 * Rows of simple_row_list_item. Header rows show either their banner image or their desc, in the
 * colour the link type holds. Other rows show title, view description and thumbnail, coloured by
 * their simple cell settings when they have them (REQUEST_METHOD "ADV") and by the default
 * priority colours otherwise.
 */
public class SimpleRowAdapter extends ArrayAdapter<SimpleRowItem> {

	private Context context;
	private int layoutRes;
	private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
	private CustomFonts customFonts = CustomFonts.getInstance();

	public SimpleRowAdapter(Context context, int layoutRes, ArrayList<SimpleRowItem> items) {
		super(context, layoutRes, items);
		this.context = context;
		this.layoutRes = layoutRes;
	}

	/**
	 * Header and content rows are recycled separately, because a banner widens the thumbnail view.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isHeader() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		}
		SimpleRowItem item = getItem(position);
		View rowLayout = convertView.findViewById(R.id.rowLayout);
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.row_thumbnail);
		TextView title = (TextView) convertView.findViewById(R.id.row_title);
		TextView desc = (TextView) convertView.findViewById(R.id.row_desc);

		if (customFonts.isEnabled()) {
			title.setTypeface(customFonts.getNormalFont());
			desc.setTypeface(customFonts.getNormalFont());
		}

		if (item.isHeader()) {
			title.setVisibility(View.GONE);
			rowLayout.setBackgroundColor(Color.TRANSPARENT);
			if (item.getThumbnail() != null) {
				desc.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				thumbnail.setAdjustViewBounds(true);
				thumbnail.setImageBitmap(item.getThumbnail());
				thumbnail.setVisibility(View.VISIBLE);
			} else {
				thumbnail.setVisibility(View.GONE);
				desc.setText(item.getDesc());
				if (item.getLinkType() != null && item.getLinkType().length() == 7)
					desc.setTextColor(Color.parseColor(item.getLinkType()));
				desc.setVisibility(View.VISIBLE);
			}
		} else {
			title.setText(item.getTitle());
			title.setVisibility(View.VISIBLE);
			if (item.getViewDesc() != null && item.getViewDesc().length() > 0) {
				desc.setText(item.getViewDesc());
				desc.setVisibility(View.VISIBLE);
			} else {
				desc.setVisibility(View.GONE);
			}
			if (item.getThumbnail() != null) {
				thumbnail.setImageBitmap(item.getThumbnail());
				thumbnail.setVisibility(View.VISIBLE);
			} else {
				thumbnail.setVisibility(View.GONE);
			}

			// Cell colours are six hex digits without '#'; other lengths keep the default colours.
			int bgColor = globalStorage.getBgColorForPriority(null);
			int titleColor = globalStorage.getFgColorForPriority(null);
			int descColor = titleColor;
			ConfSimpleCells cell = item.getCellConfig();
			if (item.isAdvancedConfig() && cell != null) {
				if (cell.getBgColor().length() == 6)
					bgColor = Color.parseColor("#" + cell.getBgColor());
				if (cell.getTitleColor().length() == 6)
					titleColor = Color.parseColor("#" + cell.getTitleColor());
				if (cell.getDescColor().length() == 6)
					descColor = Color.parseColor("#" + cell.getDescColor());
			}
			rowLayout.setBackgroundColor(bgColor);
			title.setTextColor(titleColor);
			desc.setTextColor(descColor);
		}
		return convertView;
	}
}
