/*
 * Rows are built in loadData from AppTreeGlobalStorage, and each is coloured in
 * RightNavAdapter.getView by checking isSelected against the activity's selectedCategories. A tap
 * goes through itemSelected, which computes a new list, stores it on the activity, redraws so the
 * highlights follow and then notifies the activity. The activity is held only after initialize, so
 * loadData and taps depend on that call coming first.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.ArrayList;
import java.util.Map;

/**
 * Category menu on the right side of a list screen. The first row stands for all categories, the
 * others are the module's categories from AppTreeGlobalStorage. A chosen row replaces the
 * activity's selection and closes the menu; with ALLOW_MULTI_CAT (the activity's
 * allowMultiCategory) a row is added to or taken out of the selection and the menu stays open.
 * Either way the activity gets the selection through setSelectedCategories and applies it in
 * rightNavCategorySelected. An empty selection means all.
 */
public class RightNavListView extends ListView {

	private AppTreeBaseActivity baseActivity = null;
	protected AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
	private String module = null;
	private int bgColor;
	private int fgColor;
	private int defaultFgColor;
	private RightNavAdapter adapter;

	public RightNavListView(Context context) {
		super(context);
	}

	public RightNavListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightNavListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run before the list is used. The selection colours are read the same way as the left
	 * menu's.
	 */
	public void initialize(AppTreeBaseActivity base, String module) {
		baseActivity = base;
		this.module = module;
		// The selection background comes from ATL_NAV_SELECT_COLOR when it is seven characters
		// long, else from BGCOLOR_TITLE under the same test, else grey. The length test accepts
		// only the #RRGGBB form, so a shorter or eight-digit value falls through to the next
		// source.
		if (getResources().getString(R.string.ATL_NAV_SELECT_COLOR).length() == 7)
			bgColor = Color.parseColor(getResources().getString(R.string.ATL_NAV_SELECT_COLOR));
		else if (globalStorage.getConfig("BGCOLOR_TITLE") != null && globalStorage.getConfig("BGCOLOR_TITLE").length() == 7)
			bgColor = Color.parseColor(globalStorage.getConfig("BGCOLOR_TITLE"));
		else
			bgColor = Color.GRAY;
		// Selected text uses FGCOLOR_TITLE under the same seven-character test, else white.
		if (globalStorage.getConfig("FGCOLOR_TITLE") != null && globalStorage.getConfig("FGCOLOR_TITLE").length() == 7)
			fgColor = Color.parseColor(globalStorage.getConfig("FGCOLOR_TITLE"));
		else
			fgColor = Color.WHITE;
		// Unselected text and the 1 px dividers share this colour.
		defaultFgColor = getResources().getColor(R.color.rightSwipeMenuFontColor);
		setDivider(new ColorDrawable(defaultFgColor));
		setDividerHeight(1);
		loadData();
	}

	/**
	 * Rebuilds the rows from the module's categories and highlights the activity's current
	 * selection (the all row when nothing is selected).
	 */
	public void loadData() {
		adapter = new RightNavAdapter(baseActivity);
		// The all row carries an empty id, which isSelected and itemSelected treat as no category.
		adapter.add(new SimpleRowItem(globalStorage.getLabel("APPLICATION_ALL_CATEGORY"), ""));
		Map<String, String> catMap = globalStorage.getCategoryMap(module);
		// Rows follow the key order of whatever Map getCategoryMap returns.
		for (String categoryId : catMap.keySet()) {
			adapter.add(new SimpleRowItem(catMap.get(categoryId), categoryId));
		}
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private boolean isSelected(SimpleRowItem item) {
		ArrayList<String> selected = baseActivity.selectedCategories;
		// A null or empty selection highlights only the all row; otherwise only rows whose id is
		// in the list are highlighted.
		if (selected == null || selected.size() == 0)
			return item.getModule().equals("");
		return selected.contains(item.getModule());
	}

	private void itemSelected(SimpleRowItem item) {
		String category = item.getModule();
		// A new list is built each time, so the activity's current list is never changed in place
		// before setSelectedCategories receives the result.
		ArrayList<String> selected = new ArrayList<String>();
		// In multi mode, with selection [a], tapping b gives [a, b] and then tapping a gives [b].
		// Tapping the all row skips both branches and gives an empty list in either mode.
		if (baseActivity.allowMultiCategory && category.length() > 0) {
			if (baseActivity.selectedCategories != null)
				selected.addAll(baseActivity.selectedCategories);
			if (selected.contains(category))
				selected.remove(category);
			else
				selected.add(category);
		} else if (category.length() > 0) {
			selected.add(category);
		}
		// The selection must be stored before the redraw, since getView reads selectedCategories
		// through isSelected.
		baseActivity.setSelectedCategories(selected);
		adapter.notifyDataSetChanged();
		// Only single-choice mode closes the drawer, and only when the activity has a drawerLayout
		// and a rightNavView.
		if (!baseActivity.allowMultiCategory && baseActivity.drawerLayout != null) {
			View rightNavView = baseActivity.findViewById(R.id.rightNavView);
			if (rightNavView != null)
				baseActivity.drawerLayout.closeDrawer(rightNavView);
		}
		// Called last, after the new selection is stored, so the handler already sees it in
		// selectedCategories; the tapped id is empty for the all row.
		baseActivity.rightNavCategorySelected(category, false);
	}

	public class RightNavAdapter extends ArrayAdapter<SimpleRowItem> {

		public RightNavAdapter(Context context) {
			// Resource 0 is passed because getView() inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a reused view keeps its old colours and listener, so both are set
			// again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_row_right, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			SimpleRowItem item = getItem(position);
			if (CustomFonts.getInstance().isEnabled())
				title.setTypeface(CustomFonts.getInstance().getNormalFont());
			title.setText(item.getTitle());
			if (isSelected(item)) {
				title.setBackgroundColor(bgColor);
				title.setTextColor(fgColor);
			} else {
				title.setBackgroundColor(Color.TRANSPARENT);
				title.setTextColor(defaultFgColor);
			}
			// The item is kept in the tag so the listener reads the row's current item, not the
			// one shown when the view was first created.
			convertView.setTag(item);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemSelected((SimpleRowItem) v.getTag());
				}
			});
			return convertView;
		}
	}
}
