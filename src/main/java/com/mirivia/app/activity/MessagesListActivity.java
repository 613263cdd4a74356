/*
 * Shows the locally stored messages in a searchable list, opens whatever each tapped message
 * points to, and refreshes the data from the server on pull-down. onCreate opens the DataSource
 * and builds the MessageDataHelper, and onStart calls loadData, which builds a cursor adapter over
 * the filtered messages and wires the search box to the adapter's filter. startReplication shows a
 * progress dialog and runs GetDataFromServer, whose onPostExecute calls postProcess to report
 * failure, reload the list and dismiss the dialog. The dataSource field is shared by list queries,
 * click handling and the background import, so onDestroy closes it itself only when no sync task
 * is unfinished.
 */
package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;

import com.mirivia.android.R;
import com.mirivia.android.adapters.MessagesCursorAdapter;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.LabelDataHelper;
import com.mirivia.android.database.MessageDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.MessageModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.library.CustomListView;
import com.mirivia.android.utils.Replication;
import com.mirivia.android.utils.ServiceRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements Replication and hands itself to the list through setReplication in loadData, so the
 * list can start and stop a refresh on this activity.
 */
public class MessagesListActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener,Replication {
	
	private CustomListView lv;
    private MessagesCursorAdapter cursorAdapter;
    private MessageDataHelper dataHelper;
    /**
     * Cursor currently backing the adapter; each loadData replaces it with a fresh query.
     */
    private Cursor mainCursor=null;
    private ProgressDialog progress;
    private Context _context= null;
    private String custId;
    /**
     * Written by the background task and read in postProcess once that task has posted its result.
     */
    private boolean updateSuccessful=false;
    /**
     * The latest sync task; onDestroy checks its status to decide who closes dataSource.
     */
    private GetDataFromServer myThread=null;
    /**
     * Stays empty unless the stored user_email preference is non-empty; passed to the server
     * import.
     */
    private String userEmail="";
    /**
     * Set only in the advanced mode when the page config has a link cell id above zero; otherwise
     * the adapter gets null.
     */
    private ConfModuleCells moduleCell=null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_messages_list);
	        
	        setupSwipeMenu(false);
	        
	        setAppBgColor();
	        
	        initialiseToolbar();
	        setTitle(globalStorage.getLabel("APP_MESSAGES_LIST_TITLE"));
	        
	        _context = this;
	        
	        if (pref.getString("user_email", "").length() > 0) 
	        	userEmail = pref.getString("user_email", "");
	        
	        // This connection stays open for the activity's life and is closed in onDestroy or,
	        // during a sync, in the task's onCancelled.
	        dataSource = new DataSource(this);
	        dataSource.open();
	        
            EditText editText = (EditText)findViewById(R.id.pageSrchFldId);
            editText.setTextColor(Color.parseColor(fontColorStr));
            if (customFonts.isEnabled()) editText.setTypeface(customFonts.getNormalFont());    
	        
            dataHelper = new MessageDataHelper(dataSource.getDatabase());
	        
	        lv = (CustomListView) getListViewWithId(R.id.news_list);	               
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Reloading on every start re-queries the list after returning from a detail screen, so
	  // cleared unread marks show.
	  loadData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
		// The adapter returns its cursor moved to the tapped row, which cursorToMessage reads.
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		MessageModel messageModel = dataHelper.cursorToMessage(cursor);
		
		boolean newActivityFound = false;
		Intent intent = null;
		if (messageModel != null){
			String relatedTo = messageModel.getRelatedTo();
			String relatedId = messageModel.getRelatedId();
			
			// The first letter of relatedTo is logged as the type, so "news" is tracked as "n".
			String relatedType = (relatedTo != null && relatedTo.length() > 0) ? relatedTo.substring(0, 1) : "";
			addTracker("message", "D", ""+messageModel.getId(), messageModel.getTitle(), false, "message-A-", relatedType, ""+relatedId);					

        	// A target is opened only if relatedId parses to a positive int; "abc" gives 0 through
        	// getIntFromString and drops to the news-list branch below.
        	if ((relatedTo != null && relatedTo.length() > 0) && 
        		(relatedId != null && relatedId.length() > 0 && getIntFromString(relatedId) > 0)){
        		
        		// Each branch checks that the referenced document exists locally before opening
        		// its detail screen; a missing one leaves newActivityFound false and shows the
        		// alert.
        		if (relatedTo.equals("news") && dataHelper.isNewsDocAvailable(relatedId)) {
            		newActivityFound = true;
        			intent = new Intent(this, NewsDetailActivity.class);	                	
                	intent.putExtra("id", relatedId);
                	
                } else if (relatedTo.equals("articles") && dataHelper.isArticleDocAvailable(relatedId)) {
                	ArticleModel article = new ArticleDataHelper(dataSource.getDatabase()).getArticle(relatedId);
                	// Article doc types D, G and L are handled; any other type leaves
                	// newActivityFound false.
                	if (article.getDocType().equals("D")){
	                	if (article.getIsContactUs() != null && article.getIsContactUs().equals("1")) {
	                		newActivityFound = true;
	                		intent = new Intent(view.getContext(), ContactUs.class); 
	                		intent.putExtra("id", ""+article.getId());
	                	}else {
	                		newActivityFound = true;
	                		intent = new Intent(view.getContext(), AboutUsActivity.class);
	                		intent.putExtra("ARTICLE", true);
	                		intent.putExtra("id", ""+article.getId());
	                	}
                	}else if (article.getDocType().equals("G")) {
                		newActivityFound = true;
                		intent = new Intent(view.getContext(), CategoryListActivity.class);
                		intent.putExtra("module", "article");
                		intent.putExtra("id", relatedId);
                	} else if (article.getDocType().equals("L")){
                		// Links open through openLink, so newActivityFound is true while intent
                		// stays null: nothing is started and no alert is shown.
                		boolean securedLink = (article != null && article.getSecuredLink() != null && article.getSecuredLink().equals("1")) ? true: false;
                    	openLink(article.getWebsite(), article.getTitle(), securedLink, false);
                    	newActivityFound = true;
                	}

	            } else if (relatedTo.equals("events") && dataHelper.isEventDocAvailable(relatedId)) {
	            	newActivityFound = true;
	                intent = new Intent(this, EventDetailActivity.class);	                	
	                intent.putExtra("id", relatedId);
	                
	        	}else if (relatedTo.equals("directory") && dataHelper.isContactDocAvailable(relatedId)) {
	        		newActivityFound = true;
	        		intent = new Intent(this, DirectoryDetailActivity.class);	                	
	                intent.putExtra("id", relatedId);
	        		
	            }else if (relatedTo.equals("services") && dataHelper.isServiceDocAvailable(relatedId)) {
	            	newActivityFound = true;	            	
                	intent = new Intent(this, ServiceDetailActivity.class);	
                	intent.putExtra("id", relatedId);

	            } else if (relatedTo.equals("feed")) {
	            	newActivityFound = true;
	            	String link = messageModel.getLink();
	            	if (link != null && link.length() > 0) {
		            		openLink(link,messageModel.getTitle(), false, false);
	            	} else {
		            	    intent = new Intent(this, SocialFeedActivity.class);
	            	}
	        	}
        		
        		
            }else if (relatedTo != null && relatedTo.equals("news")) {
            		// A news message without a usable id opens the news list instead of a single
            		// item.
            		newActivityFound = true;
        			intent = new Intent(this, NewsListActivity.class); 
            } 
        	
        	// Intent is null when a link was opened, so only screen targets are started here.
        	if (newActivityFound && intent != null) {
        			startActivityForResult(intent,0);
        	}
    		// A value of "1" marks the message unread; the mark is cleared and the list reloaded
    		// here only if no new screen opened, because onStart reloads it on return.
    		if (messageModel.getItemUpdated().equals("1")){
    			clearUnReadMarks(""+messageModel.getId());
    			reloadBackButton();
    			if (!newActivityFound) loadData();
    		}
		}
		
		// Reached with no target either when the message could not be read or when no branch
		// matched.
		if (!newActivityFound) {
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		alert.setMessage(globalStorage.getLabel("APPLICATION_NO_ADD_DETAILS_MSG"));                           
    		alert.setNeutralButton("Ok",null);
    		alert.show();
    	}
	}
	
	@Override
	public void finish() {
        // Called before super.finish to suppress the exit animation.
        overridePendingTransition(0, 0);
	    super.finish();
	}
	
	private void clearUnReadMarks(String id){
		// The connection may already be closed, so it is reopened before clearing the mark.
		if (dataSource == null || !dataSource.isOpen()){
			dataSource = new DataSource(this);
			dataSource.open();
		}		
		AppNewDataHelper appNewDataHelper = new AppNewDataHelper(dataSource.getDatabase());
		appNewDataHelper.clearDocForIds("message", new String[] {id});
	}
	
	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // Detaching the cursor lets the adapter close it before the connection goes away.
	  if (cursorAdapter != null)
		  cursorAdapter.changeCursor(null);
	  
	  // A running sync still uses dataSource, so its onCancelled closes it instead.
	  if(dataSource != null && (myThread == null || myThread.getStatus() == AsyncTask.Status.FINISHED))
		  dataSource.close();
	  
	  // If the task is still running, cancelling it leads to onCancelled, which closes dataSource
	  // instead.
	  if (myThread != null) myThread.cancel(true);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The item has no id and order 10; its title is a plain string, not a label lookup.
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, 10, "SEARCH_VIEW");
	    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    item.setIcon(R.drawable.ic_search);
	    return super.onCreateOptionsMenu(menu);
    }

	@Override
    public void searchView() {
	    
		EditText mainSearchBox = (EditText)findViewById(R.id.pageSrchFldId);
		
		// Acts as a toggle: hiding clears the text, which through the text watcher resets the
		// filter to all messages, and also hides the keyboard.
		if (mainSearchBox.getVisibility() == View.VISIBLE){
			mainSearchBox.setText("");
			mainSearchBox.clearFocus();
			      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			      imm.hideSoftInputFromWindow(mainSearchBox.getWindowToken(), 0);
			mainSearchBox.setVisibility(View.GONE);
		}else {
			mainSearchBox.setVisibility(View.VISIBLE);				
			
			if (mainSearchBox.requestFocus()) {
			    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(mainSearchBox, InputMethodManager.SHOW_IMPLICIT);
			}

		}
	 	return;   
       
    }
	
	private void loadData(){
	
		
		// In the advanced mode the page config supplies the background and, if linked, the module
		// cell the adapter uses.
		if (isAdvRequest){
			ConfPageDataHelper confPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());				
			ConfPage confPage = confPageDataHelper.getPageConfig("message", "A", "");
			if (confPage != null) {
				if (confPage.getLinkCellId() > 0) moduleCell = new ConfModuleCellDataHelper(dataSource.getDatabase()).getModuleCellForId(confPage.getLinkCellId());
				setAdvPageBackground(confPage);
			}
		}
        
        EditText inputSearch = (EditText)findViewById(R.id.pageSrchFldId);
        // The list's previous cursor is closed before it is replaced.
        if (cursorAdapter != null)
        	cursorAdapter.changeCursor(null);
        // The query uses the current search text, so a reload keeps the active filter.
        mainCursor = dataHelper.getMessagesCursor(inputSearch.getText().toString(), globalStorage.getLabel("APP_FILTER_BASED_GROUPING"));
		cursorAdapter = new MessagesCursorAdapter(this,mainCursor, moduleCell);
		lv.setAdapter(cursorAdapter);
		lv.setOnItemClickListener(this);
		lv.setReplication(this);
		cursorAdapter.notifyDataSetChanged();
		
		// Each filter request runs a fresh query with the typed text, and the adapter swaps in the
		// returned cursor.
		cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence query) {
				return dataHelper.getMessagesCursor(query.toString(), globalStorage.getLabel("APP_FILTER_BASED_GROUPING"));
			}
		});
		
		 inputSearch.addTextChangedListener(new TextWatcher() {
			@Override				
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Each keystroke re-filters the list with the full current text.
				cursorAdapter.getFilter().filter(cs);
				cursorAdapter.notifyDataSetChanged();
			}
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
	    });
		
	}
	
	private void postProcess() {
		// Labelled texts are used only when the title label is non-empty; otherwise fixed English
		// texts are shown.
		if (!updateSuccessful) {
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		if (globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE") != null && globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE").length() > 0) {
	    		alert.setMessage(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_MSG"));                           
	    		alert.setTitle(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_TITLE"));   
	    		alert.setNeutralButton(globalStorage.getLabel("APPLICATION_REPLICATION_FAILED_CANCEL_BUTTON"),null);
    		}else {
    			alert.setMessage("Unable to connect to Server. Please check your Internet Connection.");                           
	    		alert.setTitle("Replication Failed!");   
	    		alert.setNeutralButton("OK", null);
    		}
    		alert.show();
    	}
    	// The menu and list reload even after a failure, then stopReplication dismisses the
    	// progress dialog.
    	reloadLeftRightNavMenu();
    	loadData();
    	stopReplication();
    }
	
	/**
	 * Code specific to pull down to refresh on any page
	 */
	public void startReplication(){
		
		// Only a 19-character value matching the server pattern is reformatted into the long
		// weekday form; if parsing fails the raw text is kept, and any other length leaves the
		// message empty.
		String lastUpdated = globalStorage.getLabel("APP_LAST_UPDATED");
		String message = "";
		if ((lastUpdated != null) && lastUpdated.length() == 19) {
		
			try {
				SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date updatedDate =serverDateFormat.parse(lastUpdated);				
				lastUpdated = new SimpleDateFormat("EEEE, dd MMM yyyy 'at' hh:mm a").format(updatedDate);	
				
			
			} catch (Exception e) {
			}
			message = globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG1")+lastUpdated+globalStorage.getLabel("APPLICATION_NEWSFEED_PULLDOWN_MSG2");
		}
		
		
		progress = new ProgressDialog(this);
		progress.setMessage(message);
		progress.show();
		
		// The customer id comes from resources and is read by the task in the background.
		custId = getResources().getString(R.string.CUST_ID);
		// A new task is created for every refresh, since an AsyncTask runs only once.
		myThread = new GetDataFromServer();
		myThread.execute();
	}
	
	@Override
	public void stopReplication(){
		if (lv != null)
			lv.setReplicationStarted(false);
		
		// Assumes startReplication created the dialog; progress is null until then.
		progress.dismiss();
	}
	
	/**
	 * Returns 0 for null or unparsable input, so "12a" gives 0 while "-3" gives -3.
	 */
	private int getIntFromString(String value) {
		int result = 0;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
	
		return result;
	}
	
	/**
	 * Runs the import off the main thread. updateSuccessful is written here and read in
	 * postProcess on the UI thread after onPostExecute.
	 */
	private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {
    	/**
    	 * Runs on a worker thread and shares dataSource, imageCache and pref with the activity.
    	 */
    	@Override
    	protected Long doInBackground(URL... urls) {
    		// Without a network no import runs and the refresh counts as failed.
    		updateSuccessful = false;
    		if (isConnectedToNetwork()) {
    			// Passes whether the stored filter has changed, defaulting to false.
    			updateSuccessful = ServiceRequest.importNewData(dataSource, imageCache, custId, false, isAdvRequest, _context, userEmail, pref.getBoolean("HasFilterChanged", false));
    		
	    		if (updateSuccessful) {
	    			// After a successful import, images start downloading, the replication time is
	    			// stored and the prompt time is reset to 0.
	    			imageCache.startDownload(custId);
	    			
	    			SharedPreferences.Editor editor = pref.edit();
	    			editor.putLong("lastReplicatedDate", new Date().getTime());
	    			editor.putLong("lastPromptDisplayedTime",0);
	    			editor.commit();
	    	  	  
	    		}
    		}

    		// Global storage is refreshed from the stored labels whenever APP_LAST_UPDATED exists,
    		// even if this import failed.
    		String lastUpdated = new LabelDataHelper(dataSource.getDatabase()).getLabel("APP_LAST_UPDATED");
    		if (lastUpdated != null && lastUpdated.length() > 0){
    			ServiceRequest.populateGlobalStorage(dataSource);
    		}
    		
    		// The result is unused; onPostExecute ignores it.
    		return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
    		// Runs on the UI thread, so postProcess can show dialogs and reload the list.
    		postProcess();
		}

		@Override
		protected void onCancelled() {
			// Closes the connection that onDestroy left open while this task was unfinished.
			dataSource.close();
		}
    }
	
}
