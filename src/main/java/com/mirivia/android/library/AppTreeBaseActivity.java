/*
 * A base activity for the app's screens. On create it loads custom fonts, reads the shared
 * preferences and, once the first data load has finished, rebuilds the global config store from
 * the local database if it is empty. Subclasses then call initialiseToolbar and setupSwipeMenu to
 * build the toolbar and optional left and right drawers. The swipe menu mode, the drawer layout
 * and the IS_ROOT intent extra then decide how the back, up and menu items behave. onResume checks
 * a replication interval and can start the launcher to reload data. The selection helpers send
 * rows to detail, contact dialog or list screens and store usage trackers that a background task
 * posts. openLink chooses between downloading a PDF, an external app and the in-app web viewer.
 */
package com.mirivia.android.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.TrackerDataHelper;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.TrackerModel;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.android.utils.CustomTypefaceSpan;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.android.utils.ServiceRequest;
import com.mirivia.android.utils.TrackerRequestHelper;
import com.mirivia.app.AppTreeGlobalStorage;
import com.mirivia.app.PreferenceData;
import com.mirivia.app.activity.AboutUsActivity;
import com.mirivia.app.activity.CategoryListActivity;
import com.mirivia.app.activity.ContactDialogActivity;
import com.mirivia.app.activity.ContactUs;
import com.mirivia.app.activity.DirectoryDetailActivity;
import com.mirivia.app.activity.DirectoryListActivity;
import com.mirivia.app.activity.EventDateListActivity;
import com.mirivia.app.activity.EventDetailActivity;
import com.mirivia.app.activity.EventListActivity;
import com.mirivia.app.activity.FiltersActivity;
import com.mirivia.app.activity.HomeActivity;
import com.mirivia.app.activity.MessagesListActivity;
import com.mirivia.app.activity.NewsDetailActivity;
import com.mirivia.app.activity.NewsListActivity;
import com.mirivia.app.activity.NotificationActivity;
import com.mirivia.app.activity.SecurityLoginActivity;
import com.mirivia.app.activity.SecurityRegisterActivity;
import com.mirivia.app.activity.SecurityResetActivity;
import com.mirivia.app.activity.ServiceDetailActivity;
import com.mirivia.app.activity.ServiceListActivity;
import com.mirivia.app.activity.SettingsActivity;
import com.mirivia.app.activity.SocialFeedActivity;
import com.mirivia.app.activity.WebViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppTreeBaseActivity extends AppCompatActivity {

	protected static final String TAG = "BASE LIBRARY";
	/**
	 * Gates sop. It defaults to true, so sop writes warning-level log lines unless a subclass
	 * clears it.
	 */
	protected boolean isDebugEnabled = true;
	/**
	 * Set in onCreate when the REQUEST_METHOD resource is "ADV". In handleNavigationClick it lets
	 * rows whose target is not "A" pass their desc to list screens as the category, and it changes
	 * how the "nf" row is routed.
	 */
	protected boolean isAdvRequest = false;
	private boolean updateSuccessful = false;



	/**
	 * A shared handle that onCreate and getBackButtonDrawable open and close. addTracker and
	 * handleNavigationClick use their own local DataSource instances instead.
	 */
	protected DataSource dataSource = null;
	/**
	 * Changed only through enableActionButtons. It must be set before initialiseToolbar and
	 * onCreateOptionsMenu run, because both read it to decide whether to touch the support action
	 * bar at all.
	 */
	private boolean hasActionBar = true;
	private boolean enableUpNavigation = true;
	/**
	 * Adds a HOME item, but only when the swipe menu mode is "0". In the drawer modes the left
	 * menu takes the place of the home button.
	 */
	protected boolean hasHomeButton = true;
	/**
	 * Adds a REFRESH item. onCreateOptionsMenu also adds that item while isInitialLoad is still
	 * true, whatever this flag holds.
	 */
	protected boolean hasRefreshButton = false;
	private boolean enableSearchAction = false;
	/**
	 * When true, the up item is not sent to backButtonPressed. The title-based item checks in
	 * onOptionsItemSelected still run.
	 */
	protected boolean ignoreUpNavigation = false;
	/**
	 * Applied again on each onResume, so a screen that clears it before resuming keeps the sensor
	 * orientation.
	 */
	protected boolean lockToPortrait = true;
	protected WebView webview = null;
	protected CustomFonts customFonts = null;
	/**
	 * Singleton config and label store. onCreate fetches it again after populateGlobalStorage has
	 * filled it from the database.
	 */
	protected AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
	protected int bgColor;
	protected int fontColor;
	/**
	 * Text colour passed to Helper.loadWebView. setAppBgColor and setAdvPageBackground replace it,
	 * so they must run before loadWebView for their colour to reach the HTML.
	 */
	protected String fontColorStr = "#000000";
	/**
	 * When true, onResume skips the replication check, so a loading screen never relaunches the
	 * launcher over itself.
	 */
	protected boolean isLoadingScreen = false;
	/**
	 * Swipe menu mode read from the SWIPE_MENU resource. "0" means no drawer and "2" adds the left
	 * navigation menu; any other non-"0" value gets the drawer layout without that menu. It stays
	 * "0" until setupSwipeMenu or onCreateOptionsMenu reads the resource.
	 */
	protected String swipeMenuConfig = "0";
	protected boolean allowMultiCategory = false;
	/**
	 * Filled by setSelectedCategories and read by storeDefaultCategory. The field holds the
	 * caller's list itself.
	 */
	protected ArrayList<String> selectedCategories = new ArrayList<String>();
	protected ArrayList<String> clearCategories = new ArrayList<String>();
	/**
	 * When true, a FORWARD share item is added and forwarded to forwardClicked. In other screens a
	 * FORWARD title is ignored.
	 */
	protected boolean isDetailView = false;


	/**
	 * Created by showProgressBar. While it is null, hideProgressBar does nothing, and that
	 * includes leaving the touch-blocking window flag in place.
	 */
	private ProgressBar downloadingProgressBar = null;
	/**
	 * Set once the storage permission has been asked for, or once it has been denied for good.
	 * While it is false, openLink and checkWriteExternalPermission may still trigger a request.
	 */
	protected boolean storageAccessRequested = false;

	/**
	 * The latest background tracker upload. addTracker starts a new task on every call, and
	 * _context gives that task the activity for TrackerRequestHelper.
	 */
	private SendTrackerDataToServer myThread = null;
	private Context _context = null;

	protected DrawerLayout drawerLayout;
	/**
	 * Null means the device has not been checked yet. supportsTelephony fills it on first use and
	 * returns the cached value after that.
	 */
	private Boolean hasVoiceSupport;
	protected SharedPreferences pref;

	protected ImageCacheManager imageCache;


	/**
	 * Requires a content view that contains R.id.toolbar. The up indicator comes from
	 * getBackButtonDrawable. On a root screen in mode "2" that is the menu icon with a message
	 * badge, but only if setupSwipeMenu has already set swipeMenuConfig; otherwise the default "0"
	 * gives the plain back arrow.
	 */
	protected void initialiseToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.mainTitleFontColor));
		setSupportActionBar(toolbar);

		if (hasActionBar == true) {
			if (enableUpNavigation) {
				getSupportActionBar().setHomeAsUpIndicator(getBackButtonDrawable());
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
		}
	}

	protected Toolbar toolbar;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getResources().getString(R.string.CUSTOM_FONT_REGULAR).length() > 0 || getResources().getString(R.string.USE_DEFAULT_FONT).length() > 0) {
			CustomFonts.setupCustomFonts(getResources(), getAssets());
		} else {
			if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).length() > 0) {
				if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("X")) {
					CustomFonts.setupCustomBoldItalicFont(getResources(), getAssets());
				} else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("I")) {
					CustomFonts.setupCustomItalicFont(getResources(), getAssets());
				} else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("B")) {
					CustomFonts.setupCustomBoldFont(getResources(), getAssets());
				} else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("N")) {
					CustomFonts.setupCustomNormalFont(getResources(), getAssets());
				}
			}
		}

		pref = PreferenceData.getSharedPreferences(this);

		// The store is rebuilt from the database only after the first load has finished
		// (isInitialLoad false). On a first run it stays empty until the launcher fills it.
		if ((globalStorage == null) || !globalStorage.isSet()) {
			if (pref.getBoolean("isInitialLoad", true) == false) {
				dataSource = new DataSource(this);
				dataSource.open();
				ServiceRequest.populateGlobalStorage(dataSource);
				dataSource.close();
				globalStorage = AppTreeGlobalStorage.getInstance();
			}
		}
		customFonts = CustomFonts.getInstance();

		imageCache = new ImageCacheManager(this);


		// A missing or different REQUEST_METHOD value leaves isAdvRequest false.
		if (getResources().getString(R.string.REQUEST_METHOD) != null && getResources().getString(R.string.REQUEST_METHOD).equals("ADV")) {
			isAdvRequest = true;
		}

		if (getResources().getBoolean(R.bool.ALLOW_MULTI_CAT) == true) {
			allowMultiCategory = true;
		}
	}

	/**
	 * Logs the stored registration id through sop. When no id is stored, the log line shows
	 * "null".
	 */
	private void displayFirebaseRegId() {
		String regId = pref.getString("firebase_reg_id", null);
		sop("-- NOTIFICATION -- Firebase reg id: (From Base Library)" + regId);
	}

	/**
	 * Writes this class's full name, or "" when storeActivity is false, under CURRENT_ACTIVITY.
	 * handleNavigationClick reads it so that it does not stack a second messages list. commit
	 * writes the value synchronously before returning.
	 */
	protected void storeCurrentActivityName(boolean storeActivity) {
		SharedPreferences.Editor editor = pref.edit();
		if (storeActivity) {
			editor.putString("CURRENT_ACTIVITY", this.getClass().getName());
		} else {
			editor.putString("CURRENT_ACTIVITY", "");
		}

		editor.commit();
	}
	
	/**
	 * Records this screen as current each time it becomes visible. In mode "2" it also reloads the
	 * left menu, so the badge and the items reflect changes made while another screen was in
	 * front.
	 */
	public void onStart() {
	    super.onStart();
	    storeCurrentActivityName(true);
	    if (swipeMenuConfig != null && swipeMenuConfig.equals("2")) {
			reloadLeftNavMenu();
	    }
	}
	
	public void onStop() {
	    super.onStop();
	}

	/**
	 * With USE_CUSTOM_TITLE_BAR "Y", the title gets a typeface span chosen by the same X/I/B/N
	 * code as in onCreate, or the normal custom font when no code is set and custom fonts are on.
	 * The span path sets the title on the support action bar, so it expects initialiseToolbar to
	 * have run. If no typeface is found, the platform setTitle is used.
	 */
	public void setTitle(CharSequence title) {
		if (getResources().getString(R.string.USE_CUSTOM_TITLE_BAR).equals("Y") == true) {
			Typeface typeface = null;
			CustomFonts customFonts = CustomFonts.getInstance();

			if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).length() > 0) {
				if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("X")) {
					typeface = customFonts.getBoldItalicFont();
				} else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("I")) {
					typeface = customFonts.getItalicFont();
				} else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("B")) {
					typeface = customFonts.getBoldFont();
				} else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("N")) {
					typeface = customFonts.getNormalFont();
				}
			} else {
				if (customFonts.isEnabled()) {
					typeface = customFonts.getNormalFont();
				}
			}

			if (typeface == null) {
				super.setTitle(title);
			} else {
				final SpannableString s =
						new SpannableString(title);
				s.setSpan(new CustomTypefaceSpan("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(s);

			}
		} else {
			super.setTitle(title);
		}
	}
	
	/**
	 * Passing a null module means the right drawer is never built, whatever needRightMenu says.
	 */
	protected void setupSwipeMenu(boolean needRightMenu) {
		setupSwipeMenu(needRightMenu, null);
	}
	
	/**
	 * For any mode other than "0", the layout must contain mainDrawerLayout. Mode "2" inflates the
	 * left menu into the drawer and lets the list load its rows. The right menu is built only when
	 * both needRightMenu and a module are given, and closing that drawer calls rightMenuClosed so
	 * subclasses can react to the categories chosen there.
	 */
	protected void setupSwipeMenu(boolean needRightMenu, String module) {
		swipeMenuConfig = getResources().getString(R.string.SWIPE_MENU);
		if (swipeMenuConfig.equals("0") == false) {
			drawerLayout = (DrawerLayout) findViewById(R.id.mainDrawerLayout);
			if (swipeMenuConfig.equals("2")) {
				LayoutInflater inflater = getLayoutInflater();
				inflater.inflate(R.layout.swipe_menu_left, drawerLayout);
				LeftNavListView menuLeftList = (LeftNavListView) findViewById(R.id.menu_left_list);
				menuLeftList.initialize(this);
				RelativeLayout currentLayout = (RelativeLayout) findViewById(R.id.leftNavView);
				if (currentLayout != null) {
					if (getResources().getBoolean(R.bool.swipe_menu_has_bg_img) == true) {
						currentLayout.setBackground(getResources().getDrawable(R.drawable.left_menu_bg));
					}
				}
			}
			if (needRightMenu && module != null) {
				LayoutInflater inflater = getLayoutInflater();
				inflater.inflate(R.layout.swipe_menu_right, drawerLayout);
				RightNavListView menuRightList = (RightNavListView) findViewById(R.id.menu_right_list);
				menuRightList.initialize(this, module);
				drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
					public void onDrawerClosed(View drawerView) {
						rightMenuClosed();
					}
					public void onDrawerOpened(View drawerView) {

					}
					public void onDrawerSlide(View drawerView, float slideOffset) {
					}
					public void onDrawerStateChanged(int newState) {

					}
				});
				RelativeLayout currentLayout = (RelativeLayout) findViewById(R.id.rightNavView);
				if (currentLayout != null) {
					if (getResources().getBoolean(R.bool.swipe_menu_has_bg_img) == true) {
						currentLayout.setBackground(getResources().getDrawable(R.drawable.right_menu_bg));
					}
				}
			} else {
				drawerLayout.addDrawerListener(null);
			}
		}
	}
	
	/**
	 * Reloads the right menu's data only when that list was inflated by setupSwipeMenu. The left
	 * menu handles the same check itself.
	 */
	protected void reloadLeftRightNavMenu() {
		reloadLeftNavMenu();
		RightNavListView menuRightList = (RightNavListView) findViewById(R.id.menu_right_list);
		if (menuRightList != null) {
			menuRightList.loadData();
		}
	}
	
	/**
	 * Refreshes the up icon's badge before reloading the rows, so the message count and the menu
	 * show the same data. Screens without the left list skip both.
	 */
	protected void reloadLeftNavMenu() {
		LeftNavListView menuLeftList = (LeftNavListView) findViewById(R.id.menu_left_list);
		if (menuLeftList != null) {
			reloadBackButton();
			menuLeftList.loadData();
		}
	}
	
	/**
	 * Toggles the left drawer. It does nothing when no drawer layout or left panel was set up.
	 */
	protected void leftSwipeButtonPressed() {
		if (drawerLayout != null) {
			RelativeLayout currentLayout = (RelativeLayout) findViewById(R.id.leftNavView);
			if (currentLayout != null) {
				if (drawerLayout.isDrawerOpen(currentLayout)) {
					drawerLayout.closeDrawer(currentLayout);
				} else {
					drawerLayout.openDrawer(currentLayout);
				}
			}
		}
	}
	
	/**
	 * Toggles the right drawer, which is reached through a RIGHT_MENU menu item. It does nothing
	 * when the right panel was never inflated.
	 */
	protected void rightSwipeButtonPressed() {
		if (drawerLayout != null) {
			RelativeLayout currentLayout = (RelativeLayout) findViewById(R.id.rightNavView);
			if (currentLayout != null) {
				if (drawerLayout.isDrawerOpen(currentLayout)) {
					drawerLayout.closeDrawer(currentLayout);
				} else {
					drawerLayout.openDrawer(currentLayout);
				}
			}
		}
	}

	/**
	 * Accepts only 7-character values such as "#1A2B3C". Any other length leaves the window
	 * background and fontColorStr unchanged. A 7-character value that is not valid hex makes
	 * Color.parseColor throw.
	 */
	protected void setAppBgColor() {
		String appBg = globalStorage.getConfig("BGCOLOR_APP");
		if (appBg != null && appBg.length() == 7) {
			this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(appBg));
		}
		appBg = globalStorage.getConfig("FGCOLOR_APP");
		if (appBg != null && appBg.length() == 7) {
			fontColorStr = globalStorage.getConfig("FGCOLOR_APP");
		}
	}

	/**
	 * A cached background image, if one is found, fills the window and wins over the colour.
	 * Otherwise a 6-digit colour such as "FFFFFF" gets a "#" prefix and becomes "#FFFFFF".
	 * getBgimage, getBgcolor and getFgcolor must not return null, because their lengths are read
	 * without a check.
	 */
	protected void setAdvPageBackground(ConfPage confPage) {
		if (confPage != null) {
			Bitmap bgImageBitmap = null;
			if (confPage.getBgimage().length() > 0) {
				bgImageBitmap = imageCache.getImage(confPage.getBgimage());
			}
			if (bgImageBitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bgImageBitmap);
				drawable.setGravity(Gravity.FILL);
				this.getWindow().getDecorView().setBackgroundDrawable(drawable);
			} else {
				if (confPage.getBgcolor().length() == 6) {
					if (swipeMenuConfig.equals("0") == true) {
						this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#" + confPage.getBgcolor()));
					} else {
						this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#" + confPage.getBgcolor()));
					}
				}
			}

			if (confPage.getFgcolor().length() == 6) {
				fontColorStr = "#" + confPage.getFgcolor();
			}
		}
	}

	protected void sop(String str) {
		if (isDebugEnabled) {
			Log.w(TAG, str);
		}
	}

	/**
	 * Decides whether onResume should reload data. It returns true when the configured number of
	 * hours has passed since the latest replication attempt, or when DO_FULL_RELOAD is set and the
	 * installed versionName differs from CURRENT_APP_VERSION. This method never writes
	 * CURRENT_APP_VERSION, so the forced state lasts until another part of the app stores it.
	 */
	protected boolean checkLastReplicationTime() {
		Date currentDate = new Date();
		Date fromDate = null;

		boolean forceReplicateForNewApp = false;

		if (getResources().getBoolean(R.bool.DO_FULL_RELOAD) == true) {
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				SharedPreferences sharedPreferences = PreferenceData.getSharedPreferences(AppTreeBaseActivity.this);
				String currentVersion = pInfo.versionName;
				String previousVersion = sharedPreferences.getString("CURRENT_APP_VERSION", "");
				if (currentVersion != null && currentVersion.equals(previousVersion) == false) {
					forceReplicateForNewApp = true;
				}
			} catch (Exception e) {
			}
		}

		long lastReplicatedDate = pref.getLong("lastReplicatedDate", 0);
		long lastReplicatedFailDate = pref.getLong("lastReplicationFailDate", 0);

		// With no success or failure timestamp stored, only a version change triggers a reload.
		// The interval is not checked.
		if (lastReplicatedDate <= 0 && lastReplicatedFailDate <= 0) {
			if (forceReplicateForNewApp == true) {
				return true;
			}
		} else {
			boolean isLastReplicationFailed = false;

			// The interval counts from the later of the last success and the last failure. When
			// the failure is later, it also marks the last attempt as failed.
			if (lastReplicatedDate > lastReplicatedFailDate) {
				fromDate = new Date(lastReplicatedDate);
			} else {
				fromDate = new Date(lastReplicatedFailDate);
				isLastReplicationFailed = true;
			}

			// APP_REPLICATION_FREQ is in hours, and a non-numeric value makes parseInt throw. An
			// empty or zero value returns false even after a version change. For example, with 6
			// hours the limit is 21600 s, so a success 7 hours ago (diff 25200) returns true.
			String replicationFreq = globalStorage.getConfig("APP_REPLICATION_FREQ");
			if (replicationFreq != null && replicationFreq.length() > 0) {
				int replFreq = Integer.parseInt(replicationFreq);
				if (replFreq > 0) {
					long currentTime = currentDate.getTime();
					long fromTime = fromDate.getTime();
					long diff = (currentTime - fromTime) / 1000;
					if (diff > (replFreq * 60 * 60)) {
						return true;
					} else {
						// Example: after a version change, a failure 5 minutes ago (diff 300,
						// below 600) returns false. A failure 15 minutes ago, still inside the
						// interval, returns true.
						if (forceReplicateForNewApp == true && isLastReplicationFailed == true && diff < (60 * 10)) {
							// if last replication failed for the same version,
							// don't keep continuously replicating but wait for
							// 10 minutes till next replication
							return false;
						}

						if (forceReplicateForNewApp == true) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Skipped on the loading screen and before the first full load. Only then is the stored state
	 * complete enough to compare timestamps.
	 */
	private void checkShouldReplicate() {
		if (isLoadingScreen == false && pref.getBoolean("isInitialLoad", true) == false) {
			if (checkLastReplicationTime() == true) {
				_reloadData();
			}
		}
	}

	public void onPause() {
        super.onPause();
    }

	/**
	 * Orientation is locked before the replication check. That check may start the launcher.
	 */
	public void onResume() {
        super.onResume();
		if (lockToPortrait == true) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		checkShouldReplicate();
    }

	/**
	 * On a root screen in left-menu mode the up icon becomes the menu icon with the message badge.
	 * The data source is opened on demand for the count, and closed again when opened here.
	 */
	private Drawable getBackButtonDrawable() {
		Drawable backButtonDrawable = getResources().getDrawable(R.drawable.ic_back);
		if (swipeMenuConfig.equals("2") && getIntent().getBooleanExtra("IS_ROOT", false) == true) {
			// When the caller's data source is already open it is borrowed and left open, so its
			// owner keeps a working connection.
			boolean openedHere = dataSource == null || dataSource.isOpen() == false;
			if (openedHere) {
				dataSource = new DataSource(this);
				dataSource.open();
			}
			AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
			int badgeCount = appNewDataHelper.getBadgesForMessagesModule();
			if (openedHere)
				dataSource.close();
			// A zero count gives the plain menu icon from setBadgeCount, with no badge layer.
			backButtonDrawable = setBadgeCount(this, R.drawable.ic_menu, badgeCount);
		}
		return backButtonDrawable;
	}

	/**
	 * Only root screens in mode "2" show the badge icon, so other screens keep the indicator set
	 * in initialiseToolbar.
	 */
	protected void reloadBackButton() {
		if (swipeMenuConfig.equals("2") && getIntent().getBooleanExtra("IS_ROOT", false) == true) {
			getSupportActionBar().setHomeAsUpIndicator(getBackButtonDrawable());
		}
	}

	/**
	 * Builds the up icon. Any nonzero count, for example 3 drawn as "3", puts the main icon and a
	 * BadgeDrawable into the two layers of ic_badge_drawable. mutate gives this layer drawable its
	 * own state, so replacing its layers does not change other drawables loaded from the same
	 * resource.
	 */
	private Drawable setBadgeCount(Context context, int resId, int count) {
		Drawable drawable = getResources().getDrawable(resId);
		if (count == 0) {
			return drawable;
		}

		LayerDrawable icon = (LayerDrawable) getResources().getDrawable(R.drawable.ic_badge_drawable);

		BadgeDrawable badge = new BadgeDrawable(context);
		badge.setCount(String.valueOf(count));
		icon.mutate();
		icon.setDrawableByLayerId(R.id.ic_badge, badge);
		icon.setDrawableByLayerId(R.id.ic_main_icon, drawable);
		return icon;
	}

    /**
     * Items are added by title only, with no id and all at order 10. onOptionsItemSelected
     * identifies them through getTitleCondensed, which returns the title when no condensed title
     * is set. Any renamed title must be changed in both places.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

		if (hasActionBar) {
			swipeMenuConfig = getResources().getString(R.string.SWIPE_MENU);


			if (enableUpNavigation) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}

			if (swipeMenuConfig.equals("0") == true) {
				if (hasHomeButton) {
					MenuItem homeItem = menu.add(Menu.NONE, Menu.NONE, 10, "HOME");
					homeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					homeItem.setIcon(R.drawable.ic_home);
				}
			}

			if (hasRefreshButton || pref.getBoolean("isInitialLoad", true)) {
				MenuItem reloadItem = menu.add(Menu.NONE, Menu.NONE, 10, "REFRESH");
				reloadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				reloadItem.setIcon(R.drawable.ic_refresh);
			}

			if (isDetailView == true) {
				MenuItem forwardItem = menu.add(Menu.NONE, Menu.NONE, 10, "FORWARD");
				forwardItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				forwardItem.setIcon(R.drawable.ic_share);
			}

		}
	    return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * An empty hook that subclasses may override. Nothing in this class calls it.
     */
    protected void checkIfReplicationRequired() { }
    
    /**
     * Before the first load has finished, this screen is replaced by the launcher. After that, the
     * launcher is started with the KILLSELF extra and this activity stays in the back stack.
     */
    protected void _reloadData() {

		Intent intent = new Intent(this, LauncherActivity.class);
		if (pref.getBoolean("isInitialLoad", true) == true) {
			startActivity(intent);
			finish();
		} else {
			intent.putExtra("KILLSELF", true);
			startActivity(intent);
		}

    }

    /**
     * In mode "2", a root screen's up icon opens the left drawer and other screens close. In the
     * other modes, the task root first opens the home screen, so closing the last screen does not
     * leave the app.
     */
    protected void backButtonPressed() {
		if (swipeMenuConfig.equals("2") == true) {
			if (getIntent().getBooleanExtra("IS_ROOT", false) == true) {
				leftSwipeButtonPressed();
			} else {
				finish();
			}
		} else {

			if (isTaskRoot()) {
				homeButtonPressed();
			}
			finish();
		}
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing home instance forward and removes the activities
     * above it. It does not create a second home screen.
     */
    protected void homeButtonPressed() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }
	
	/**
	 * An empty hook run when the right drawer closes or a right-menu category is chosen.
	 * Subclasses use it to reload filtered content.
	 */
	public void rightMenuClosed() {
		
	}
    
    /**
     * The up item is handled first. The title checks then run as well, and the event is always
     * passed to super. SEARCH_VIEW and RIGHT_MENU items are never added here, so they must come
     * from subclass menus. FORWARD is honoured only on detail views.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
		if (ignoreUpNavigation == false && item.getItemId() == android.R.id.home) {
			backButtonPressed();
		}


		if (item.getTitleCondensed() != null) {
			if (item.getTitleCondensed().equals("HOME")) {
				homeButtonPressed();
			} else if (item.getTitleCondensed().equals("REFRESH")) {
				_reloadData();
			} else if (item.getTitleCondensed().equals("SEARCH_VIEW")) {
				searchView();
			} else if (item.getTitleCondensed().equals("RIGHT_MENU")) {
				rightSwipeButtonPressed();
			} else if ((isDetailView == true) && item.getTitleCondensed().equals("FORWARD")) {
				forwardClicked();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public void forwardClicked() {
	}

	public void searchView() {

	}
    
    /**
     * getActiveNetworkInfo returns null when there is no active network, and the method then
     * returns false.
     */
    public boolean isConnectedToNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
			return true;
		}
		return false;
	}
    
    /**
     * These setters only store flags. Call them before initialiseToolbar and before the options
     * menu is built.
     */
    protected void enableActionButtons(boolean enable) {
    	hasActionBar = enable;
    }
    
    protected void enableUpNavigation(boolean enable) {
    	enableUpNavigation = enable;
    }

	protected void enableSearchActionButton(boolean enable) {
		enableSearchAction = enable;
	}


	/**
	 * Loads the background and text colours for the given priority from the global store into
	 * bgColor and fontColor, which subclasses then read.
	 */
	protected void setBgAndFgColors(String priority, Context context) {
		bgColor = globalStorage.getBgColorForPriority(priority);
		fontColor	= globalStorage.getFgColorForPriority(priority);
	}

	/**
	 * With enableRowSpacing set to "Y", the dividers become a 15-pixel transparent gap, so the
	 * rows look spaced apart. Otherwise the list keeps its layout's divider.
	 */
	protected ListView getListViewWithId(int id) {
		ListView list = (ListView)findViewById(id);
		if (getString(R.string.enableRowSpacing) != null &&  getString(R.string.enableRowSpacing).equals("Y")) {
			list.setDivider(new ColorDrawable(Color.TRANSPARENT));
			list.setDividerHeight(15);
		}
		return list;
	}

	/**
	 * Only the height changes. The height keeps the bitmap's aspect ratio at 96% of the display
	 * width. For example, an 800x600 bitmap on a 1080-pixel display gives 0.75 × 1036.8 = 777.6,
	 * which rounds to 778. The image view must already have layout params.
	 */
	public void resizeImageView(ImageView imageView, Bitmap bitmap) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		double imageRatio = bitmap.getHeight() * 1.0 / bitmap.getWidth();
		double allowedWidth = display.getWidth() * 0.96;
		imageRatio *= allowedWidth;
		int newHeight = (int) Math.round(imageRatio);
		imageView.setVisibility(View.VISIBLE);
		imageView.getLayoutParams().height = newHeight;
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Keeps the found WebView in the webview field and renders the HTML with the image cache
	 * directory and the current fontColorStr.
	 */
	protected void loadWebView(int webviewId, String html) {
		webview = (WebView) findViewById(webviewId);
		Helper.loadWebView(webview, imageCache.getImageDirectory(), html, fontColorStr);
	}

	/**
	 * Each model overload sends the same five contact fields to the private check below.
	 */
	protected boolean hasAdditionalDetails (ArticleModel model) {
		return hasAdditionalDetails(model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation());
	}

	protected boolean hasAdditionalDetails (NewsModel model) {
		return hasAdditionalDetails(model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation());
	}

	protected boolean hasAdditionalDetails (EventModel model) {
		return hasAdditionalDetails(model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation());
	}

	protected boolean hasAdditionalDetails (DirectoryModel model) {
		return hasAdditionalDetails(model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation());
	}

	protected boolean hasAdditionalDetails (ServiceModel model) {
		return hasAdditionalDetails(model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation());
	}

	/**
	 * Phone and mobile count only on devices that can place calls, while email, website and map
	 * location always count. For example, a tablet without a phone radio and a row holding only a
	 * phone number gives false.
	 */
	private boolean hasAdditionalDetails (String phone, String mobile, String email, String website, String mapLocation) {
		if ((supportsTelephony() && phone != null && phone.length() > 0) || (supportsTelephony() && mobile != null && mobile.length() > 0) || (email != null && email.length() > 0) || (website != null && website.length() > 0) || (mapLocation != null && mapLocation.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any phone type other than PHONE_TYPE_NONE counts as support. A missing TelephonyManager
	 * counts as no support.
	 */
	protected boolean supportsTelephony() {
		if (hasVoiceSupport == null) {
			TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tel != null && tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				hasVoiceSupport = true;
			} else {
				hasVoiceSupport = false;
			}
		}
		return hasVoiceSupport;
	}

	/**
	 * Empty or null input returns false before the platform email pattern is tried.
	 */
	protected boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * The button's background must be a GradientDrawable shape, or the cast throws. The text and
	 * fill use the colours for a null priority, and the normal custom font is applied when custom
	 * fonts are on.
	 */
	protected void styleButton(int buttonId, String text) {
		Button button = (Button)findViewById(buttonId);
		button.setTextColor(globalStorage.getFgColorForPriority(null));

		GradientDrawable shape= (GradientDrawable)button.getBackground();
		shape.setColor(globalStorage.getBgColorForPriority(null));

        button.setText(text);

		if (customFonts.isEnabled()) {
			button.setTypeface(customFonts.getNormalFont());
		}
	}

	/**
	 * Text that is null or only whitespace hides the view with GONE, so it takes no space. Only
	 * non-blank text gets the given colour.
	 */
	protected void styleTextView(int textViewId, String text, int fontColor) {
		TextView textView = (TextView)findViewById(textViewId);
		if (text != null && text.trim().length() > 0) {
			textView.setText(text);
			textView.setTextColor(fontColor);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		if (customFonts.isEnabled()) {
			textView.setTypeface(customFonts.getNormalFont());
		}
	}
    
    /**
     * The shorter form always allows the PDF download path. Only fileDownloadFailed passes false,
     * so that a failed download is not retried.
     */
    protected void openLink(String url, String title, boolean isSecure, boolean isRoot) {
    	openLink(url, title, isSecure, isRoot, true);
    }



	/**
	 * Does nothing without parentRelativeLayout. The spinner is 100 by 100 pixels and centred.
	 * FLAG_NOT_TOUCHABLE blocks touch input for the whole window until hideProgressBar clears it.
	 */
	protected void showProgressBar() {
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.parentRelativeLayout);
		if (layout != null) {
			downloadingProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(downloadingProgressBar, layoutParams);
			downloadingProgressBar.setVisibility(View.VISIBLE);

			// Block touch input while the download is in progress
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Downloads a PDF off the main thread. The execute arguments go in this order: url, file name,
	 * title, secure flag and root flag, with both flags as "1" or "0". onPostExecute runs on the
	 * main thread, and a null result means failure.
	 */
	private class DownloadFile extends AsyncTask<String, Void, Long> {

		private File pdfFile;
		private String fileUrl;
		private String title;
		private boolean isSecure;
		private boolean isRootActivity;

		protected void onPostExecute(Long param) {
			if (param == null) {
				fileDownloadFailed(fileUrl, title, isSecure, isRootActivity);
			} else {
				fileDownloaded(pdfFile, fileUrl, title, isSecure, isRootActivity);
			}
		}

		@Override
		protected Long doInBackground(String... arg0) {
			fileUrl = arg0[0];
			String filename = arg0[1];
			title = arg0[2];
			isSecure = (arg0[3] != null && arg0[3].equals("1"));
			isRootActivity = (arg0[4] != null && arg0[4].equals("1"));

			// Uses the public Documents folder when it exists, and otherwise the top of external
			// storage. It returns null when neither exists, which sends the link to the fallback
			// viewer.
			File directory	= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			if (!directory.exists()) {
				directory = Environment.getExternalStorageDirectory();
			}

			if (!directory.exists()) {
				return null;
			}

			// Files go into a subfolder named after the app, so a second download of the same name
			// reuses the same path.
			File appDir	= new File(directory, getResources().getString(R.string.app_name));
			if (!appDir.exists()) {
				appDir.mkdir();
			}

			pdfFile	= new File(appDir, filename);
			try {
				// createNewFile returns false for an existing file, and the FileOutputStream then
				// overwrites that file. Scanning afterwards makes the file visible to other apps.
				pdfFile.createNewFile();
				downloadTheFile(fileUrl, pdfFile);
				scanMedia(pdfFile);
				return 1L;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * An HTTP error status or a dropped connection throws, so the caller reports the failure.
		 */
		private void downloadTheFile(String url, File file) throws IOException {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				con.connect();
				try (InputStream is = con.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
					con.getContentLength();
					// A 1 MiB buffer is used. The loop stops when read returns -1 at the end of
					// the stream, and each chunk is written with its exact byte count.
					byte[] bs = new byte[1024 * 1024];
					int count;
					while ((count = is.read(bs)) > 0) {
						fos.write(bs, 0, count);
					}
				}
			} finally {
				con.disconnect();
			}
		}
	}

	/**
	 * Clears the touch block set by showProgressBar together with hiding the spinner, so the
	 * screen responds again after a download succeeds or fails.
	 */
	protected void hideProgressBar() {
		if (downloadingProgressBar != null) {
			downloadingProgressBar.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Broadcasts a media scan so the downloaded file shows up for other apps, such as the PDF
	 * viewer started by openPdfFile.
	 */
	protected void scanMedia(File file) {
		Uri uri = Uri.fromFile(file);
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(scanFileIntent);
	}

	/* Checks if external storage is available for read and write */
	protected boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts. A read-only mount or missing storage returns false, and the
		// PDF is not downloaded.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * On API 23 and above, this returns false until the permission is granted; older versions
	 * grant it at install and always return true. A request with code 2 is sent only while
	 * storageAccessRequested is false. Once the user has been asked before and the rationale check
	 * returns false, which means the permission was denied for good, the flag is set so no further
	 * prompts appear.
	 */
	protected boolean checkWriteExternalPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				if (storageAccessRequested == false) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							2);
				}

				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) == false && pref.getBoolean("requestedStoragePermission", false) == true) {
					storageAccessRequested = true;
				}

				// Records that a request has happened, so later calls can tell a first request
				// from a permanent denial.
				if (pref.getBoolean("requestedStoragePermission", false) == false) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("requestedStoragePermission", true);
					editor.commit();
				}
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}


    /**
     * Runs in this order: tag form links, try a local PDF download, mark secure domains, then open
     * the link. A successful download start skips the final step, and the result comes back
     * through fileDownloaded or fileDownloadFailed.
     */
    protected void openLink(String url, String title, boolean isSecure, boolean isRoot, boolean allowPdfDownload) {
		String secondaryUrl = "";
		// Form links containing the customer id get the user email and device id as u and d
		// parameters. A URL without a query gets "?u=…&d=…"; one that already has a query gets
		// "&u=…&d=…". Both values are URL-encoded.
		if (url != null && url.toLowerCase().indexOf("forms.example/w/form/") > 0 && url.indexOf(getResources().getString(R.string.CUST_ID)) > 0) {
			String deviceId = Helper.getDeviceUID(this);
			String user = pref.getString("user_email", "").length() > 0 ? pref.getString("user_email", "") : "";
			url = url + (url.indexOf("?") < 0 ? "?" : "&") + "u=" + Uri.encode(user) + "&d=" + Uri.encode(deviceId);
		}

		boolean handledInternally = false;
		if (allowPdfDownload && url != null && url.toLowerCase().endsWith(".pdf")) {
			if (checkWriteExternalPermission()) {
				if (isExternalStorageWritable()) {
					String filename = getFileNameFromUrl(url);
					if (filename != null && filename.length() > 0) {
						handledInternally = true;
						showProgressBar();
						new DownloadFile().execute(url, filename, title, isSecure ? "1" : "0", isRoot ? "1" : "0");
					}
				}
			} else {
				// On the first attempt without permission, the flag is set and nothing opens, so
				// the user can answer the request. A later call finds the flag set and falls
				// through to the web viewer.
				if (storageAccessRequested == false) {
					storageAccessRequested = !storageAccessRequested;
					return;
				}
			}
		}

		// APP_ANDROID_SECURE_DOMAINS holds one domain or a "#"-separated list and must be longer
		// than 5 characters. A URL that contains any of those domains after its first character is
		// opened in an external app instead of WebViewer.
		if (url != null && isSecure == false) {
			String secureDomainsString = globalStorage.getLabel("APP_ANDROID_SECURE_DOMAINS");
			if (secureDomainsString != null && secureDomainsString.length() > 5) {
				if (secureDomainsString.indexOf("#") > 0) {
					String[] secureDomains = secureDomainsString.split("#");
					for (String secureDomain : secureDomains) {
						if (url.indexOf(secureDomain) > 0) {
							isSecure = true;
						}
					}
				} else {
					if (url.indexOf(secureDomainsString) > 0) {
						isSecure = true;
					}
				}
			}
		}


        // PDF links and /i/docs/ links are wrapped in an online document viewer URL. The original
        // link is kept as download_url for WebViewer. Secure links open through ACTION_VIEW, and
        // the rest open in WebViewer with their title and IS_ROOT extras.
        if (handledInternally == false) {
			if (url != null) {
				if (url.toLowerCase().endsWith(".pdf")) {
					secondaryUrl = url;
					url = "http://docs.google.com/gview?embedded=true&url=" + url;
				} else if (url.toLowerCase().indexOf("/i/docs/") > 0) {
					secondaryUrl = url;
					url = "https://view.officeapps.live.com/op/embed.aspx?src=" + url;
				}
			}

			if (isSecure) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				Intent intent = new Intent(AppTreeBaseActivity.this, WebViewer.class);
				if (title != null ) {
					intent.putExtra("title", title);
				}

				if (url != null ) {
					intent.putExtra("url", url);
					intent.putExtra("download_url", secondaryUrl);
				}

				if (isRoot) {
					intent.putExtra("IS_ROOT", true);
				}

				startActivityForResult(intent, 0);
			}
		}
	}




	/**
	 * A non-manual event with popup disabled ("1") goes straight to the detail screen. Otherwise
	 * the contact dialog opens when the event has contact fields, is manual, or has no
	 * description; everything else opens the detail screen. Manual events add local=YES, and the
	 * id is always passed as a string.
	 */
	public void eventSelected(Context context, EventModel model, boolean isManual) {

		if (model.getDisableViewPopup() != null && model.getDisableViewPopup().equals("1") && isManual == false) {
		 	Intent intent = new Intent(context, EventDetailActivity.class);
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else if (hasAdditionalDetails(model) || isManual == true || model.getDescription() == null || model.getDescription().length() <= 0) {
			Intent intent = new Intent(context, ContactDialogActivity.class);
			intent.putExtra("type", "event");
			if (isManual) {
				intent.putExtra("local", "YES");
			}
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(context, EventDetailActivity.class);
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Uses the same routing order as eventSelected, with "dir" as the dialog type and the
	 * directory detail screen.
	 */
	public void directorySelected(Context context, DirectoryModel model, boolean isManual) {
		if (model.getDisableViewPopup() != null && model.getDisableViewPopup().equals("1") && isManual == false) {
			Intent intent = new Intent(context, DirectoryDetailActivity.class);
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else if (hasAdditionalDetails(model) || isManual == true || model.getDescription() == null || model.getDescription().length() <= 0) {
					Intent intent = new Intent(context, ContactDialogActivity.class);
			intent.putExtra("type", "dir");
			if (isManual) {
				intent.putExtra("local", "YES");
			}
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(context, DirectoryDetailActivity.class);
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * The contact-us flag is checked first, even for manual items, and opens ContactUs. The other
	 * branches follow eventSelected's order. The full-page view is AboutUsActivity with the
	 * ARTICLE extra, and only the ContactUs and AboutUsActivity intents carry IS_ROOT.
	 */
	public void articleSelected(Context context, ArticleModel model, boolean isManual, boolean isRoot) {
		if (model.getIsContactUs() != null && model.getIsContactUs().equals("1")) {
			Intent intent = new Intent(context, ContactUs.class);
			intent.putExtra("id", model.getId() + "");
			if (isRoot) {
				intent.putExtra("IS_ROOT", true);
			}
			startActivityForResult(intent, 0);
		} else if (isManual == false && model.getDisableViewPopup() != null && model.getDisableViewPopup().equals("1")) {
			Intent intent = new Intent(context, AboutUsActivity.class);
			intent.putExtra("ARTICLE", true);
			intent.putExtra("id", model.getId() + "");
			if (isRoot) {
				intent.putExtra("IS_ROOT", true);
			}
			startActivityForResult(intent, 0);
		} else if (hasAdditionalDetails(model) || isManual == true || model.getDescription() == null || model.getDescription().length() <= 0) {
			Intent intent = new Intent(context, ContactDialogActivity.class);
			intent.putExtra("type", "article");
			if (isManual) {
				intent.putExtra("local", "YES");
			}
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(context, AboutUsActivity.class);
			intent.putExtra("ARTICLE", true);
			intent.putExtra("id", model.getId() + "");
			if (isRoot) {
				intent.putExtra("IS_ROOT", true);
			}
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Uses the same routing order as eventSelected, with "news" as the dialog type and the news
	 * detail screen.
	 */
	public void newsSelected(Context context, NewsModel model, boolean isManual) {
		if (model.getDisableViewPopup() != null && model.getDisableViewPopup().equals("1") && isManual == false) {
			Intent intent = new Intent(context, NewsDetailActivity.class);
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else if (hasAdditionalDetails(model) || isManual == true || model.getDescription() == null || model.getDescription().length() <= 0) {
					Intent intent = new Intent(context, ContactDialogActivity.class);
			intent.putExtra("type", "news");
			if (isManual) {
				intent.putExtra("local", "YES");
			}
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(context, NewsDetailActivity.class);
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Uses the same routing order as eventSelected, with "service" as the dialog type and the
	 * service detail screen.
	 */
	public void serviceSelected(Context context, ServiceModel model, boolean isManual) {
		if (model.getDisableViewPopup() != null && model.getDisableViewPopup().equals("1") && isManual == false) {
			Intent intent = new Intent(context, ServiceDetailActivity.class);
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else if (hasAdditionalDetails(model) || isManual == true || model.getDescription() == null || model.getDescription().length() <= 0) {
			Intent intent = new Intent(context, ContactDialogActivity.class);
			intent.putExtra("type", "service");
			if (isManual) {
				intent.putExtra("local", "YES");
			}
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent(context, ServiceDetailActivity.class);
			intent.putExtra("id", model.getId() + "");
			startActivityForResult(intent, 0);
		}
	}

	public void setSelectedCategories(ArrayList<String> selectedCategories) {
		this.selectedCategories = selectedCategories;
	}

	/**
	 * A hook that returns "" here. Subclasses return the category stored for their module.
	 */
	public String getDefaultCategory() {
		return "";
	}

	/**
	 * Saves from the selectedCategories field set through setSelectedCategories. With
	 * multi-category on, ["a","b"] is stored as "a#~#b"; otherwise only the first entry is kept.
	 * An empty list stores "".
	 */
	protected void storeDefaultCategory(ArrayList<String> selectedCategories, String module) {
		// A null module stores nothing. commit writes the value synchronously.
		if (module != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (this.selectedCategories.size() > 0) {
				if (allowMultiCategory) {
					editor.putString(module, TextUtils.join("#~#", this.selectedCategories));
				} else {
					editor.putString(module, this.selectedCategories.get(0));
				}
			} else {
				editor.putString(module, "");
			}
			editor.commit();
		}
	}

	/**
	 * Fills parent key, related-to and related-id with empty strings.
	 */
	public void addTracker(String module, String docType, String docId, String comments, boolean isHomeScreen) {
		addTracker(module, docType, docId, comments, isHomeScreen, "", "", "");
	}

	/**
	 * Does nothing unless the APP_ANALYTICS_URL label is set. A row is written with the next
	 * tracker id: addlInfo goes to the parent key, defaultCategory to related-to and category to
	 * related-id. The user's groups are joined with commas, so ["a","b"] becomes "a,b". The time
	 * is formatted in GMT. Every call then starts a new upload task.
	 */
	public void addTracker(String module, String docType, String docId, String comments, boolean isHomeScreen, String addlInfo, String defaultCategory, String category) {
		String analyticsUrl = globalStorage.getLabel("APP_ANALYTICS_URL");
		if (analyticsUrl != null && analyticsUrl.length() > 0) {
			DataSource dataSource = new DataSource(this);
			dataSource.open();

			TrackerDataHelper helper = new TrackerDataHelper(dataSource.getDatabase());
			TrackerModel trackerModel = new TrackerModel();
			trackerModel.setId(helper.getNextTrackerId());
			trackerModel.setModule(module);
			trackerModel.setType(docType);
			trackerModel.setDocId(docId);
			trackerModel.setTitle(comments);
			if (isHomeScreen == true) {
				trackerModel.setIsHS(1);
			} else {
				trackerModel.setIsHS(0);
			}
			trackerModel.setParentKey(addlInfo);
			trackerModel.setRelatedTo(defaultCategory);
			trackerModel.setRelatedId(category);

			if (pref.getString("user_email", "").length() > 0) {
				trackerModel.setUserId(pref.getString("user_email", ""));
				UserGroupDataHelper userGroupDataHelper = new UserGroupDataHelper(dataSource.getDatabase());
				ArrayList<String> userGroups = userGroupDataHelper.getUserGroups();
				if (userGroups.size() > 0) {
					trackerModel.setUsergroup(TextUtils.join(",", userGroups));
				} else {
					trackerModel.setUsergroup("");
				}
			} else {
				trackerModel.setUserId("");
				trackerModel.setUsergroup("");
			}

			Date dt = new Date();
			// Locale.ENGLISH keeps the digits ASCII, and GMT makes timestamps comparable across
			// device time zones.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			trackerModel.setTimestamp(df.format(dt));

			helper.addTracker(trackerModel);

			dataSource.close();

			_context = this;
			myThread = new SendTrackerDataToServer();
			myThread.execute(new URL[0]);
		}
	}

	/**
	 * Runs TrackerRequestHelper on a background thread, only while a network is connected. When
	 * offline, this task sends nothing.
	 */
	private class SendTrackerDataToServer extends AsyncTask<URL, Integer, Long> {
		protected Long doInBackground(URL... urls) {
			if (isConnectedToNetwork()) {
				TrackerRequestHelper helper = new TrackerRequestHelper(_context);
				helper.sendUsageTrackersToServer();
			}
			return null;
		}
		protected void onPostExecute(Long result) {

		}
	}

	public SharedPreferences getPref() {
		return pref;
	}


	/**
	 * Header and footer rows are ignored. Each module records a tracker and picks a target screen.
	 * Article rows use their link type as the tracker type, and security rows use their desc. The
	 * chosen screen is started for a result, with IS_ROOT when isRoot is set. An unknown module, a
	 * filtered message row, or an article link that opens another way leaves intent null and
	 * starts nothing here.
	 */
	protected void handleNavigationClick(Context context, SimpleRowItem simpleRowItem, boolean isRoot) {
		String swipeMenuType = getResources().getString(R.string.SWIPE_MENU);
		Intent intent = null;
		if (simpleRowItem.isHeader() == false && simpleRowItem.isFooter() == false) {
			if (simpleRowItem.getModule().equals("about_us")) {
				addTracker(simpleRowItem.getModule(), "A", "", simpleRowItem.getTitle(), true);
				intent = new Intent(context, AboutUsActivity.class);
			} else if (simpleRowItem.getModule().equals("alerts")) {
				addTracker(simpleRowItem.getModule(), "A", "", simpleRowItem.getTitle(), true);
				intent = new Intent(context, NotificationActivity.class);
			} else if (simpleRowItem.getModule().equals("nf")) {
				addTracker(simpleRowItem.getModule(), "A", "", simpleRowItem.getTitle(), true);
				// The category list or plain feed is used only with no drawer ("0") and when the
				// request mode is not ADV or the row targets "A". In every other case the feed
				// opens filtered by the row's desc.
				if (swipeMenuType.equals("0") == true && (isAdvRequest == false || simpleRowItem.getTarget().equals("A"))) {
					if (globalStorage.getLabel("APP_ENABLE_NEWSFEED_CB") != null && globalStorage.getLabel("APP_ENABLE_NEWSFEED_CB").equals("Y") ) {
						intent = new Intent(context, CategoryListActivity.class);
						intent.putExtra("module", simpleRowItem.getModule());
					} else {
						intent = new Intent(context, SocialFeedActivity.class);
					}
				} else {
					intent = new Intent(context, SocialFeedActivity.class);
					intent.putExtra("category", simpleRowItem.getDesc());
				}
			} else if (simpleRowItem.getModule().equals("article")) {
				// Article rows without a link type record no tracker and open nothing.
				if (simpleRowItem.getLinkType() != null) {
					DataSource dataSource = new DataSource(this);
					dataSource.open();
					ArticleDataHelper articleDataHelper = new ArticleDataHelper(dataSource.getDatabase());
					ArticleModel articleModel = articleDataHelper.getArticle(simpleRowItem.getDesc());
					dataSource.close();

					String linkTypeForTracker = simpleRowItem.getLinkType();
					// A "D" link to a contact-us article is tracked as type "C", so contact-page
					// visits are counted apart from plain articles.
					if (linkTypeForTracker.equals("D") && articleModel != null && articleModel.getIsContactUs() != null && articleModel.getIsContactUs().equals("1")) {
						linkTypeForTracker = "C";
					}

					addTracker(simpleRowItem.getModule(), linkTypeForTracker, simpleRowItem.getDesc(), simpleRowItem.getTitle(), true);

					// A D or L row whose article is no longer stored opens nothing.
					if (simpleRowItem.getLinkType().equals("D") && articleModel != null) {
						articleSelected(context, articleModel, false, isRoot);
					} else if (simpleRowItem.getLinkType().equals("G")) {
						intent = new Intent(context, CategoryListActivity.class);
						intent.putExtra("module", simpleRowItem.getModule());
						intent.putExtra("id", simpleRowItem.getDesc());
					} else if (simpleRowItem.getLinkType().equals("L") && articleModel != null) {
						boolean isSecured = (articleModel != null && articleModel.getSecuredLink() != null && articleModel.getSecuredLink().equals("1"));
						openLink(articleModel.getWebsite(), articleModel.getTitle(), isSecured, isRoot);
					}
				}
			} else if (simpleRowItem.getModule().equals("setting")) {
				addTracker(simpleRowItem.getModule(), "A", "", simpleRowItem.getTitle(), true);
				intent = new Intent(context, SettingsActivity.class);
			} else if (simpleRowItem.getModule().equals("filter")) {
				addTracker(simpleRowItem.getModule(), "A", "", simpleRowItem.getTitle(), true);
				intent = new Intent(context, FiltersActivity.class);
			} else if (simpleRowItem.getModule().equals("barcode")) {
				addTracker(simpleRowItem.getModule(), "A", "", simpleRowItem.getTitle(), true);
				intent = new Intent(context, AboutUsActivity.class);
				intent.putExtra("BARCODE", true);
			} else if (simpleRowItem.getModule().equals("security")) {
				String type = simpleRowItem.getDesc();
				addTracker(simpleRowItem.getModule(), type, "", simpleRowItem.getTitle(), true);
				// "R" opens registration and "S" opens login. Any other value, including an empty
				// one, opens the reset screen.
				if (type.equals("R")) {
					intent = new Intent(context, SecurityRegisterActivity.class);
				} else if (type.equals("S")) {
					intent = new Intent(context, SecurityLoginActivity.class);
				} else {
					intent = new Intent(context, SecurityResetActivity.class);
				}
			} else {
				addTracker(simpleRowItem.getModule(), "A", "", simpleRowItem.getTitle(), true);
				// With no drawer, a row targeting "A" whose module has categories opens the
				// category list. Otherwise the list screens get the row's desc as the category
				// only in ADV mode for rows not targeting "A", and "" otherwise.
				if ((swipeMenuType.equals("0") == true && globalStorage.getCategoryMap(simpleRowItem.getModule()).size() > 0) && simpleRowItem.getTarget().equals("A")) {
					intent = new Intent(context, CategoryListActivity.class);
					intent.putExtra("module", simpleRowItem.getModule());
				} else {
					if (simpleRowItem.getModule().equals("news")) {
						intent = new Intent(context, NewsListActivity.class);
						if (isAdvRequest && simpleRowItem.getTarget().equals("A") == false) {
							intent.putExtra("category", simpleRowItem.getDesc());
						} else {
							intent.putExtra("category", "");
						}
					} else if (simpleRowItem.getModule().equals("event")) {
						// APP_DISABLE_CALENDAR set to "1" swaps the calendar view for a plain
						// event list.
						if (globalStorage.getConfig("APP_DISABLE_CALENDAR") != null && globalStorage.getConfig("APP_DISABLE_CALENDAR").equals("1")) {
							intent = new Intent(context, EventListActivity.class);
						} else {
							intent = new Intent(context, EventDateListActivity.class);
						}
						if (isAdvRequest && simpleRowItem.getTarget().equals("A") == false) {
							intent.putExtra("category", simpleRowItem.getDesc());
						} else {
							intent.putExtra("category", "");
						}
					} else if (simpleRowItem.getModule().equals("directory")) {
						intent = new Intent(context, DirectoryListActivity.class);
						if (isAdvRequest && simpleRowItem.getTarget().equals("A") == false) {
							intent.putExtra("category", simpleRowItem.getDesc());
						} else {
							intent.putExtra("category", "");
						}
					} else if (simpleRowItem.getModule().equals("service")) {
						intent = new Intent(context, ServiceListActivity.class);
						if (isAdvRequest && simpleRowItem.getTarget().equals("A") == false) {
							intent.putExtra("category", simpleRowItem.getDesc());
						} else {
							intent.putExtra("category", "");
						}
					} else if (simpleRowItem.getModule().equals("message")) {
						// Opens the messages list unless that list is the recorded current screen
						// and this activity is not the task root. This stops a second copy from
						// being stacked.
						if (this.isTaskRoot() || pref.getString("CURRENT_ACTIVITY", "").length() <= 0 || pref.getString("CURRENT_ACTIVITY", "").equals(MessagesListActivity.class.getName()) == false) {
							intent = new Intent(context, MessagesListActivity.class);
						} else {
							intent = null;
						}
					}
				}
			}

			if (intent != null) {
				if (isRoot) {
					intent.putExtra("IS_ROOT", true);
				}
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Reloads the left menu when the right menu asks for it, then runs the same hook as closing
	 * the right drawer.
	 */
	public void rightNavCategorySelected(String category, boolean needReload) {
		if (needReload) {
			reloadLeftNavMenu();
		}
		rightMenuClosed();
	}

	/**
	 * Stores the chosen row under the leftnav_ keys, opens its target as a root screen, and
	 * finishes this one. The left menu therefore replaces the current screen instead of stacking
	 * on it.
	 */
	public void leftNavSelected(SimpleRowItem simpleRowItem) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("leftnav_module", simpleRowItem.getModule());
		editor.putString("leftnav_target", simpleRowItem.getTarget());
		editor.putString("leftnav_doc", simpleRowItem.getDesc());
		editor.putString("leftnav_doc_type", simpleRowItem.getLinkType());
		editor.putString("leftnav_title", simpleRowItem.getTitle());
		editor.commit();

		handleNavigationClick(this, simpleRowItem, true);
		finish();
	}

	/**
	 * Back closes an open right drawer first, then an open left drawer, and finishes the screen
	 * only when neither is open. With no drawer, back always finishes.
	 */
	public void onBackPressed() {
		if (swipeMenuConfig.equals("0")) {
			finish();
		} else if (drawerLayout != null) {
			RelativeLayout leftnavLayout = (RelativeLayout) findViewById(R.id.leftNavView);
			RelativeLayout rightnavLayout = (RelativeLayout) findViewById(R.id.rightNavView);
			if (rightnavLayout != null && drawerLayout.isDrawerOpen(rightnavLayout)) {
				drawerLayout.closeDrawer(rightnavLayout);
			} else if (leftnavLayout != null && drawerLayout.isDrawerOpen(leftnavLayout)) {
				drawerLayout.closeDrawer(leftnavLayout);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Derives the local file name. For ".../i/docs/abc123/view" it returns "abc123.pdf", taking
	 * the segment after /i/docs/; with no slash after it, ".../i/docs/report.pdf" gives that segment,
	 * "report.pdf". For ".../files/report.pdf" it returns "report.pdf". Any other
	 * URL gives null, and openLink then skips the download.
	 */
	protected String getFileNameFromUrl(String url) {
		String filename = null;
		if (url.toLowerCase().indexOf("/i/docs/") > 0) {
			String docurl = url.substring(url.toLowerCase().indexOf("/i/docs/") + 8);
			// A segment after /i/docs/ that has no further slash is returned unchanged, with no
			// ".pdf" added.
			filename = docurl.indexOf("/") < 0 ? docurl : docurl.substring(0, docurl.toLowerCase().indexOf("/")) + ".pdf";
		} else if (url.toLowerCase().endsWith(".pdf")) {
			filename = url.substring(url.toLowerCase().lastIndexOf("/") + 1);
		}
		return filename;
	}

	/**
	 * The authority must match a FileProvider declared for this package as
	 * "<package>.com.mirivia.android.provider", or getUriForFile throws. Returns false when no
	 * activity accepts the intent, and the caller then falls back to the web viewer.
	 */
	protected boolean openPdfFile(File file) {
		boolean fileOpened = false;
		Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".com.mirivia.android.provider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setDataAndType(uri, "application/pdf");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A missing PDF viewer or a wrong provider authority ends up here and leaves fileOpened
		// false.
		try {
			startActivity(intent);
			fileOpened = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileOpened;
	}

	/**
	 * The file URL is passed on as secondaryUrl. When no app can open the file, the link is opened
	 * again through the non-download path.
	 */
	private void fileDownloaded(File downloadedFile, String secondaryUrl, String title, boolean isSecure, boolean isRootActivity) {
		hideProgressBar();
		if (openPdfFile(downloadedFile) == false) {
			fileDownloadFailed(secondaryUrl, title, isSecure, isRootActivity);
		}

	}

	/**
	 * Passing false for allowPdfDownload makes openLink skip the download branch. The PDF then
	 * goes to the online viewer, or to an external app for secure links, instead of being
	 * downloaded again.
	 */
	private void fileDownloadFailed(String secondaryUrl, String title, boolean isSecure, boolean isRootActivity) {
		hideProgressBar();
		openLink(secondaryUrl, title, isSecure, isRootActivity, false);
	}
}
