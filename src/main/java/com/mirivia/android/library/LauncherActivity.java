/*
 * Runs a loading screen that decides whether to pull fresh data from the server, imports it on a
 * background AsyncTask, and then routes the user to the app's first screen. onCreate opens the
 * DataSource, reads the KILLSELF and isFromNotification extras, and sets requestServer. When no
 * request is needed, it calls finish at once. Otherwise GetDataFromServer imports the data and
 * updates the preferences, then onPostExecute hands over to postProcess, which shows a failure
 * dialog or calls finish. finish is overridden so that each call opens the home screen unless the
 * activity was started with KILLSELF.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.utils.ServiceRequest;
import com.mirivia.app.PreferenceData;
import com.mirivia.app.activity.AboutUsActivity;
import com.mirivia.app.activity.CategoryListActivity;
import com.mirivia.app.activity.ContactUs;
import com.mirivia.app.activity.DirectoryListActivity;
import com.mirivia.app.activity.EventDateListActivity;
import com.mirivia.app.activity.EventListActivity;
import com.mirivia.app.activity.HomeActivity;
import com.mirivia.app.activity.MessagesListActivity;
import com.mirivia.app.activity.NewsListActivity;
import com.mirivia.app.activity.ServiceListActivity;
import com.mirivia.app.activity.SocialFeedActivity;
import com.mirivia.app.activity.WebViewer;

import java.net.URL;
import java.util.Date;

public class LauncherActivity extends AppTreeBaseActivity {

	/**
	 * Kept so that onDestroy can check the task's status and cancel it.
	 */
	private GetDataFromServer myThread = null;
	private Context _context = null;
	/**
	 * Set from the KILLSELF extra. When true, finish closes the activity without opening another
	 * screen, and the CLOSE menu item is always offered.
	 */
	private boolean killSelf = false;
	private boolean fromNotification = false;
	/**
	 * Written on the background thread and read in postProcess. AsyncTask calls onPostExecute on
	 * the main thread after doInBackground returns.
	 */
	private boolean updateSuccessful = false;
	private String custId;
	private String userEmail = "";
	/**
	 * Starts true and is only cleared in onCreate. When false, no task is started.
	 */
	private boolean requestServer = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate, so this state is already in place while the base class runs
		// its own onCreate.
		isLoadingScreen = true;
		enableActionButtons(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null) {
			toolbar.setTitleTextColor(getResources().getColor(R.color.mainTitleFontColor));
			setSupportActionBar(toolbar);
			// With the customer-icon flag on, the customer drawable becomes the up indicator and
			// ignoreUpNavigation is set for the base class to act on.
			if(getResources().getBoolean(R.bool.hs_cust_icon)) {
				ignoreUpNavigation = true;
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_customer);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
		}
		custId = getResources().getString(R.string.CUST_ID);
        _context = this;
		// Closed in onDestroy, or in the task's onCancelled when an import is still running at
		// destroy time.
		dataSource = new DataSource(this);
		dataSource.open();

		if(getIntent().getBooleanExtra("KILLSELF",false))
			killSelf = true;

		if(getIntent().getBooleanExtra("isFromNotification",false))
			fromNotification = true;

        LabelDataHelper labelDataHelper = new LabelDataHelper(dataSource.getDatabase());
        // An empty APP_LAST_UPDATED label forces isInitialLoad to true, whatever the preference
        // held before.
        if(labelDataHelper.getLabel("APP_LAST_UPDATED").equals("")) {
            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putBoolean("isInitialLoad", true);
            prefEdit.commit();
        }
        TextView loadingMsgLabel = (TextView) findViewById(R.id.loadingMsgLabelId);
        // reset permission flag if its initiall load /reload.
        if(pref.getBoolean("isInitialLoad", true)) {
            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putBoolean("requestedStoragePermission", false);
            prefEdit.commit();
            if (loadingMsgLabel != null) {
                loadingMsgLabel.setText(getResources().getString(R.string.INITIAL_LOAD_MSG));
            }
        } else {
            // Only an ordinary launch can skip the server. A start from a notification or with
            // KILLSELF always requests, and so does any launch where checkLastReplicationTime
            // returns true.
            if (!fromNotification && !killSelf && !checkLastReplicationTime())
				requestServer = false;
            try {
                // The version comparison only swaps in the initial-load message. It does not force
                // a reload or store the new version here.
                if (requestServer && getResources().getBoolean(R.bool.DO_FULL_RELOAD)) {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    SharedPreferences preferences = PreferenceData.getSharedPreferences(LauncherActivity.this);
                    String currentAppVersion = packageInfo.versionName;
                    String prefLastVersion = preferences.getString("CURRENT_APP_VERSION", "");
                    if (currentAppVersion != null && !currentAppVersion.equals(prefLastVersion)) {
                        if(loadingMsgLabel != null)
                            loadingMsgLabel.setText(getResources().getString(R.string.INITIAL_LOAD_MSG));
                    }
                }
            } catch (Exception e) {
                // if version is not found. ignore.
            }
        }

        if(loadingMsgLabel != null && customFonts.isEnabled()) {
			loadingMsgLabel.setTypeface(customFonts.getNormalFont());
		}
		
		// When no request is needed, finish runs directly from onCreate, and the overridden finish
		// still opens the home screen.
		if(requestServer) {
            // A missing or blank user_email leaves userEmail as "" for the import call.
            if(pref.getString("user_email", "").length() > 0) {
                userEmail = pref.getString("user_email", "");
            }
			myThread = new GetDataFromServer();
			myThread.execute();
		} else {
			finish();
		}
		
	}

	
	@Override
    public void finish() {
		// Every close through here first starts the next screen unless killSelf is set.
		// overridePendingTransition(0, 0) removes the window animation for this close.
		if(!killSelf) {
			openHomeScreen();
		}
		overridePendingTransition(0, 0);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running import still uses dataSource, so its onCancelled closes it instead.
		if(dataSource != null && (myThread == null || myThread.getStatus() == AsyncTask.Status.FINISHED))
			dataSource.close();
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so postProcess
		// and its finish are skipped for a destroyed activity.
		if (myThread != null) {
			myThread.cancel(true);
		}
	}
	
	private class GetDataFromServer extends AsyncTask<URL, Integer, Long>
	       {
	     @Override
	    protected Long doInBackground(URL... urls) {

			// Mirrors onCreate, which only executes the task when requestServer is true.
			if(!requestServer)
				return null;

			// With no network no import runs. updateSuccessful stays false, so postProcess shows
			// the failure dialog.
			if (isConnectedToNetwork()) {

				// A non-initial load passes the stored HasFilterChanged flag. An initial load
				// passes true as the fourth argument and always false for the last.
				if(!pref.getBoolean("isInitialLoad", true)) {
					updateSuccessful = ServiceRequest.importNewData(dataSource,imageCache,custId, false,isAdvRequest,_context, userEmail,pref.getBoolean("HasFilterChanged", false));
				} else {
					updateSuccessful = ServiceRequest.importNewData(dataSource,imageCache,custId, true,isAdvRequest,_context, userEmail, false);
				}
				// On success the launcher stamps lastReplicatedDate, resets
				// lastPromptDisplayedTime to 0 and clears isInitialLoad, so the next launch takes
				// the non-initial branch in onCreate. commit writes synchronously, which happens
				// off the main thread here.
				if(updateSuccessful) {
					imageCache.startDownload(custId);
                    SharedPreferences.Editor prefEdit = pref.edit();
					prefEdit.putLong("lastReplicatedDate", new Date().getTime());
                    prefEdit.putLong("lastPromptDisplayedTime", 0);
					prefEdit.putBoolean("isInitialLoad", false);
                    prefEdit.commit();
				}
				
			} 
			// Runs whether or not the network was up or the import succeeded, so data stored
			// earlier is loaded into global storage whenever the label is non-empty.
			String last_updated_date = new LabelDataHelper(dataSource.getDatabase()).getLabel("APP_LAST_UPDATED");
			if(last_updated_date != null && last_updated_date.length() > 0 ) {
				ServiceRequest.populateGlobalStorage(dataSource);
			}

	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Long result) {
	    	 postProcess();
	    }

	    @Override
	    protected void onCancelled() {
	    	 // Closes the DataSource that onDestroy left open because this task was still running.
	    	 dataSource.close();
	    }
	    
	}

	private void postProcess() {
		// Failure covers both a failed import and the no-network case. In both, the time is stored
		// as lastReplicationFailDate before the dialog shows.
		if(requestServer && !updateSuccessful ) {

            SharedPreferences.Editor prefEdit = pref.edit();
            prefEdit.putLong("lastReplicationFailDate", new Date().getTime());
            prefEdit.commit();

			DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            // The dialog's only button leaves through finish, so the home screen still
			            // opens after a failure.
			            finish();
			        }
			    };
			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
			    // Server-supplied labels are used only when the title label is non-empty; the
			    // message and button labels are then taken as they are. Otherwise the dialog uses
			    // fixed English text.
			    if(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null && globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0) {
			    	builder.setMessage(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_MSG"));
				    builder.setTitle(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE"));
			    	builder.setNeutralButton(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_CANCEL_BUTTON"), onDialogClickListener);
			    } else {
			    	builder.setMessage("Unable to connect to Server. Please check your Internet Connection.");
				    builder.setTitle("Replication Failed!");
			    	builder.setNeutralButton("OK", onDialogClickListener);
			    }
			    	
		        builder.show();
		} else {
			finish();
		}
	}

	private void openHomeScreen() {
		Intent moduleIntent = null;
		// A SWIPE_MENU value of "2" routes through the saved leftnav preferences or
		// DEFAULT_MODULE. Any other value uses the fixed activities in the final else branch.
		if (getResources().getString(R.string.SWIPE_MENU) != null && getResources().getString(R.string.SWIPE_MENU).equals("2")) {
			// A notification launch overwrites the saved leftnav target with the message module,
			// or with "nf" when messages are disabled, so the next block always opens it.
			if(fromNotification) {
				if(getResources().getBoolean(R.bool.ALLOW_MESSAGES)) {
					SharedPreferences.Editor prefEdit = pref.edit();
					prefEdit.putString("leftnav_module", "message");
					prefEdit.putString("leftnav_target", "A");
					prefEdit.putString("leftnav_doc", "");
					// putString with null removes the key, so the later read of leftnav_doc_type
					// returns its "" default.
					prefEdit.putString("leftnav_doc_type", null);
					prefEdit.commit();
				} else {
					SharedPreferences.Editor prefEdit = pref.edit();
					prefEdit.putString("leftnav_module", "nf");
					prefEdit.putString("leftnav_target", "A");
					prefEdit.putString("leftnav_doc", "");
					prefEdit.putString("leftnav_doc_type", null);
					prefEdit.commit();
				}
			}
			// Rebuilds the last saved navigation entry and passes it to handleNavigationClick with
			// true.
			if(pref.getString("leftnav_module", "").length() > 0) {
				SimpleRowItem rowItem = new SimpleRowItem();
				rowItem.setModule(pref.getString("leftnav_module", ""));
				rowItem.setTarget(pref.getString("leftnav_target", ""));
				rowItem.setDesc(pref.getString("leftnav_doc", ""));
				rowItem.setLinkType(pref.getString("leftnav_doc_type", ""));
				rowItem.setTitle(pref.getString("leftnav_title",""));
				handleNavigationClick(this, rowItem, true);
			} else if (getResources().getString(R.string.DEFAULT_MODULE) != null && getResources().getString(R.string.DEFAULT_MODULE).length() > 0){
				if(getResources().getString(R.string.DEFAULT_MODULE).equals("news_feed"))
					moduleIntent = new Intent(this, SocialFeedActivity.class);
				else if(getResources().getString(R.string.DEFAULT_MODULE).equals("news")){
					moduleIntent = new Intent(this, NewsListActivity.class);
					moduleIntent.putExtra("category", "");
				} else if(getResources().getString(R.string.DEFAULT_MODULE).equals("events_cal")){
					moduleIntent = new Intent(this, EventDateListActivity.class);
					moduleIntent.putExtra("category", "");
				} else if(getResources().getString(R.string.DEFAULT_MODULE).equals("events_list")){
					moduleIntent = new Intent(this, EventListActivity.class);
					moduleIntent.putExtra("category", "");
				} else if(getResources().getString(R.string.DEFAULT_MODULE).equals("contacts")){
					moduleIntent = new Intent(this, DirectoryListActivity.class);
					moduleIntent.putExtra("category", "");
				} else if(getResources().getString(R.string.DEFAULT_MODULE).equals("services")){
					moduleIntent = new Intent(this, ServiceListActivity.class);
					moduleIntent.putExtra("category", "");
				} else if(getResources().getString(R.string.DEFAULT_MODULE).equals("article_list")){
					moduleIntent = new Intent(this, CategoryListActivity.class);
					moduleIntent.putExtra("module", "article");
					moduleIntent.putExtra("id", getResources().getString(R.string.DEFAULT_MODULE_PARAM));
				} else if(getResources().getString(R.string.DEFAULT_MODULE).equals("article")){
					ArticleDataHelper articleDataHelper = new ArticleDataHelper(dataSource.getDatabase());
					ArticleModel article = articleDataHelper.getArticle(getResources().getString(R.string.DEFAULT_MODULE_PARAM));
					if(article != null) {
						// Doc type "L" opens the article's website in WebViewer. Any other type,
						// null included, opens AboutUsActivity by id. An article that is not found
						// falls back to the social feed.
						if(article.getDocType() != null && article.getDocType().equals("L")) {
							moduleIntent = new Intent(this, WebViewer.class);
							moduleIntent.putExtra("title", article.getTitle());
							moduleIntent.putExtra("url", article.getWebsite());
						} else {
							moduleIntent = new Intent(this, AboutUsActivity.class);
							moduleIntent.putExtra("ARTICLE", true);
							moduleIntent.putExtra("id", getResources().getString(R.string.DEFAULT_MODULE_PARAM));
						}
					} else {
						moduleIntent = new Intent(this, SocialFeedActivity.class);
					}
				} else if(getResources().getString(R.string.DEFAULT_MODULE).equals("contact_us")){
					moduleIntent = new Intent(this, ContactUs.class);
					moduleIntent.putExtra("id", getResources().getString(R.string.DEFAULT_MODULE_PARAM));
				}  else if(getResources().getString(R.string.DEFAULT_MODULE).equals("welcome")){
					moduleIntent = new Intent(this, AboutUsActivity.class);
				} else {
					moduleIntent = new Intent(this, SocialFeedActivity.class);
				}

				// Every DEFAULT_MODULE branch above assigns moduleIntent, and each target starts
				// with IS_ROOT set to true.
				moduleIntent.putExtra("IS_ROOT", true);
				startActivityForResult(moduleIntent, 0);

			} else {
				moduleIntent = new Intent(this, SocialFeedActivity.class);
				moduleIntent.putExtra("IS_ROOT", true);
				startActivityForResult(moduleIntent, 0);
			}
			
		} else {
			if(fromNotification) {

				if(getResources().getBoolean(R.bool.ALLOW_MESSAGES)) {
					// Starts the messages list unless this activity is not the task root and
					// CURRENT_ACTIVITY already names MessagesListActivity. In that case nothing is
					// started, and finish just closes the launcher.
					if(isTaskRoot() || pref.getString("CURRENT_ACTIVITY", "").length() <= 0 || !pref.getString("CURRENT_ACTIVITY", "").equals(MessagesListActivity.class.getName())) {
						moduleIntent = new Intent(this, MessagesListActivity.class);
						startActivityForResult(moduleIntent, 0);
					}
				} else {
					moduleIntent = new Intent(this, SocialFeedActivity.class);
					startActivityForResult(moduleIntent, 0);
				}
			} else {
				// An ordinary launch in this mode goes to HomeActivity without the IS_ROOT extra.
				moduleIntent = new Intent(this, HomeActivity.class);
				startActivityForResult(moduleIntent, 0);
			}
			
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// CLOSE is offered for KILLSELF starts and after an initial load has completed, so a first
		// load cannot be closed from the menu.
		if(killSelf || !pref.getBoolean("isInitialLoad", true)) {
			MenuItem item = menu.add(Menu.NONE,Menu.NONE, 10, "CLOSE");
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			item.setIcon(R.drawable.ic_close);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// getTitleCondensed falls back to the title when no condensed title is set, which is how
		// this matches the item added as "CLOSE".
		if(item.getTitleCondensed() != null && item.getTitleCondensed().equals("CLOSE")) {
			sop("FINISH PRESSED");
            SharedPreferences.Editor prefEdit = pref.edit();
            // Closing records the time under the same failure key that postProcess writes.
            prefEdit.putLong("lastReplicationFailDate", new Date().getTime());
            prefEdit.commit();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	
}
