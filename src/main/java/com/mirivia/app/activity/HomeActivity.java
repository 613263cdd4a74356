/*
 * Home screen that shows the module rows of a LeftNavListView as its content and routes taps
 * through the shared navigation handler.
 */
package com.mirivia.app.activity;

import android.os.Bundle;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.library.LeftNavListView;

/**
 * First screen when SWIPE_MENU is not "2": the module rows of the left menu, shown as the page.
 */
public class HomeActivity extends AppTreeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is the home screen, so it offers neither a home button nor an up arrow.
		hasHomeButton = false;
		enableUpNavigation(false);
		// Runs after the two flags are set, so setup in the base class already sees them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilt on every start, so rows and badges follow the data after a sync.
		((LeftNavListView) findViewById(R.id.home_list)).initialize(this);
	}

	/**
	 * The rows call this when tapped. Unlike the side menu, the home screen stays underneath the
	 * screen it opens.
	 */
	@Override
	public void leftNavSelected(SimpleRowItem simpleRowItem) {
		// The shared handler opens whichever module screen the row names.
		handleNavigationClick(this, simpleRowItem, false);
	}
}
