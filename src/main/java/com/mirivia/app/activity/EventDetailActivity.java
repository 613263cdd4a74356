/*
 * Shows the details of one event, looked up in the local database by the intent's "id" extra.
 * onCreate opens the database, loads the event, fills the title, dates, location, brief, image and
 * web description, then closes the database. Without extras none of this runs. Tapping the header
 * and forwardClicked both pass the loaded event to eventSelected with true.
 */
package com.mirivia.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventDetailActivity extends AppTreeBaseActivity {

	private EventsDataHelper dataHelper;
	private EventModel eventItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so it already holds during the base class's creation
		// steps.
		isDetailView = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		setTitle(globalStorage.getLabel("APP_EVENTS_LIST_PAGE_TITLE"));
		
		boolean hideThumbnail = false, hideBrief = false; 
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String eventId = extras.getString("id");
			dataSource = new DataSource(this);
			dataSource.open();
			dataHelper = new EventsDataHelper(dataSource.getDatabase());
			eventItem = dataHelper.getEvent(eventId);
			
			// The event's priority picks the colors; the resulting bgColor is used for the
			// header's rounded background below.
			setBgAndFgColors(eventItem.getPriority(), this);
		
			RelativeLayout detailHeaderSec = (RelativeLayout)findViewById(R.id.eventHeaderSecId);
			if (detailHeaderSec != null) {
				Helper.setRoundedCornerBackground(this, detailHeaderSec, bgColor);
				detailHeaderSec.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	eventSelected(v.getContext(), eventItem, true);
			        }
			    });
			}
			
			if (isAdvRequest) {
				ConfPage pageConfig = (new ConfPageDataHelper(dataSource.getDatabase())).getPageConfig("event", "D", "");
				setAdvPageBackground(pageConfig);
			}
			
			if ( eventItem != null && eventItem.getTitle() != null ) {
				//checking for simple view
				if ( globalStorage.getLabel("APP_USE_SIMPLEVIEW_EVENTS").equals("1") || getResources().getBoolean(R.bool.HIDE_DETAIL_THUMBNAIL))
					hideThumbnail = true;
				
				if (globalStorage.getLabel("APP_HIDE_VD_EVENTS").equals("1") )
					hideBrief = true;
				
				TextView tv = (TextView) findViewById(R.id.eventDetailTitleId);
				tv.setText(eventItem.getTitle());
				tv.setTextColor(fontColor);
				tv = (TextView) findViewById(R.id.eventDetailHeadingId);
				// The heading shows the event's date in long form, colored with the configured
				// section colors.
				tv.setText(getFormattedDate(eventItem.getDate()));
				tv.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_SECTION")));
				tv.setBackgroundColor(Color.parseColor(globalStorage.getConfig("BGCOLOR_SECTION")));
				tv = (TextView) findViewById(R.id.eventDetailDateId);
				// The all-day label is passed along for use in the time text.
				tv.setText(eventItem.getTime(globalStorage.getLabel("APP_EVENTS_ALL_DAY")));
				tv.setTextColor(fontColor);
				tv = (TextView) findViewById(R.id.eventDetailLocationId);
				tv.setText(eventItem.getLocation());
				tv.setTextColor(fontColor);
				tv = (TextView) findViewById(R.id.eventDetailDescId);
				if (hideBrief)
					tv.setVisibility(View.GONE);
				else {
					tv.setText(Html.fromHtml(eventItem.getBrief()));
					tv.setTextColor(fontColor);
				}
				if (customFonts.isEnabled()) {
					((TextView) findViewById(R.id.eventDetailHeadingId)).setTypeface(customFonts.getBoldFont());
					((TextView) findViewById(R.id.eventDetailTitleId)).setTypeface(customFonts.getBoldFont());
					((TextView) findViewById(R.id.eventDetailDateId)).setTypeface(customFonts.getNormalFont());
					((TextView) findViewById(R.id.eventDetailLocationId)).setTypeface(customFonts.getNormalFont());
					((TextView) findViewById(R.id.eventDetailDescId)).setTypeface(customFonts.getNormalFont());
				}
				
				ImageView imageView = (ImageView) findViewById(R.id.eventDetailImgId);
				if (hideThumbnail)
					imageView.setVisibility(View.GONE);
				else {
					// If the cache returns no bitmap for the URL, the image view is left as it is.
					imageCache = new ImageCacheManager(this);
					Bitmap nwImg = imageCache.getImage(eventItem.getImgUrl());
					if (nwImg != null)
						imageView.setImageBitmap(nwImg);
				}
				loadWebView(R.id.eventDetailWebViewId, eventItem.getDescription());
				populateRelated(eventId);
			}
			if (isAdvRequest) {
				ConfPage pageConfig = (new ConfPageDataHelper(dataSource.getDatabase())).getPageConfig("event", "D", "");
				setAdvPageBackground(pageConfig);
			}
			// Closed once the views are filled; forwardClicked afterwards uses only the eventItem
			// already in memory.
			dataSource.close();
		}
	}

	private void populateRelated(String eventId) {
		dataHelper.getRelatedEvents(eventId);
		dataHelper.getRelatedServices(eventId);
		dataHelper.getRelatedDirectory(eventId);
		dataHelper.getRelatedNews(eventId);
	}

	/**
	 * Converts a yyyy-MM-dd string to the long display form; if parsing fails, the input is
	 * returned unchanged.
	 */
	private String getFormattedDate(String date) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date myDate = df.parse(date);
			SimpleDateFormat newDateFormat = new SimpleDateFormat("EEEE MMM dd, yyyy");
			date = newDateFormat.format(myDate);
		}catch(Exception e) {}
		return date;
	}
	
	@Override
	public void forwardClicked() {
		if (eventItem != null && eventItem.getTitle() != null)
			eventSelected(this, eventItem, true);
	}
}
