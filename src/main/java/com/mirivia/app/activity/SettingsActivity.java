/*
 * Builds a fixed list of settings rows in onCreate and passes a tapped row, found by its position,
 * to the shared navigation handler. Rows are added in display order, so listItems positions match
 * list positions. The filter row appears only when that module is allowed, which shifts the other
 * rows down by one.
 */
package com.mirivia.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowAdapter;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.app.AppConfig;

import java.util.ArrayList;

/**
 * The screens that set things: filters (when that module is allowed), register, sign in and
 * reset passcode. A row opens through handleNavigationClick, which picks the security screen by
 * the row's desc: "R" register, "S" sign in, anything else reset.
 */
public class SettingsActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Row models in display order; they are also the adapter's data, so a list position indexes
	 * this list.
	 */
	private ArrayList<SimpleRowItem> listItems = new ArrayList<SimpleRowItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		setTitle(globalStorage.getLabel("APP_HOME_SETTINGS_LINK"));

		if (globalStorage.isModuleAllowed(AppConfig.MODULE_FILTER)) {
			addRow(globalStorage.getLabel("APP_HOME_FILTER_LINK"), AppConfig.MODULE_FILTER, null);
		}
		addRow(globalStorage.getLabel("APP_SEC_REGISTER_TITLE"), AppConfig.MODULE_SECURITY, "R");
		addRow(globalStorage.getLabel("APP_SEC_LOGIN_TITLE"), AppConfig.MODULE_SECURITY, "S");
		addRow(globalStorage.getLabel("APP_SEC_RESET_TITLE"), AppConfig.MODULE_SECURITY, "P");

		ListView lv = getListViewWithId(R.id.settings_list);
		lv.setAdapter(new SimpleRowAdapter(this, R.layout.simple_row_list_item, listItems));
		lv.setOnItemClickListener(this);
	}

	/**
	 * desc is null for the filter row and the screen letter for a security row.
	 */
	private void addRow(String title, String module, String desc) {
		SimpleRowItem item = new SimpleRowItem();
		item.setTitle(title);
		item.setModule(module);
		item.setDesc(desc);
		listItems.add(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// false keeps this screen underneath the one it opens, as on the home screen.
		handleNavigationClick(this, listItems.get(position), false);
	}
}
