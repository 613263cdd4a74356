/*
 * Shows one news item whose id arrives as the intent extra "id". onCreate opens a DataSource,
 * loads the NewsModel, fills title, formatted date, brief, image and a web view, then closes the
 * connection. A header tap and forwardClicked both pass the loaded item to newsSelected. Without
 * extras nothing is loaded and newsItem stays null, so forwardClicked does nothing.
 */
package com.mirivia.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsDetailActivity extends AppTreeBaseActivity  {
	
	private NewsDataHelper dataHelper;
	private NewsModel newsItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class setup can already see it.
        isDetailView = true;
        super.onCreate(savedInstanceState);
        	setContentView(R.layout.activity_news_detail);
        
        	setupSwipeMenu(false);
        
        	setAppBgColor();
        	
        	initialiseToolbar();
        	
        	setTitle(globalStorage.getLabel("APP_NEWS_LIST_PAGE_TITLE"));
        	
        	Bundle bundle = this.getIntent().getExtras();
        	if (bundle != null ) {
        	    String id = bundle.getString("id");
        	    
        	    dataSource = new DataSource(this);				
	        	dataSource.open();
	        	
        	    dataHelper = new NewsDataHelper(dataSource.getDatabase());
        	    
        	    newsItem = dataHelper.getNews(id);
        	    
        	    // Colors are chosen from the item's priority before any view is filled.
        	    setBgAndFgColors(newsItem.getPriority(),this);
        	    
        	    RelativeLayout newsHeaderLayout = (RelativeLayout)findViewById(R.id.newsHeaderSecId);
            	if (newsHeaderLayout != null){
            		// The header is drawn with rounded corners in bgColor after setBgAndFgColors
            		// has run.
            		Helper.setRoundedCornerBackground(this, newsHeaderLayout, bgColor);
            		newsHeaderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                        	newsSelected(arg0.getContext(), newsItem, true);
                        }
                    });
            	}
        	    
        	    if (isAdvRequest){

        	    	ConfPageDataHelper confPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());				
					ConfPage confPage = confPageDataHelper.getPageConfig("news", "D", "");
					setAdvPageBackground(confPage);
    				
            	}
        	    
        	    if (newsItem != null && newsItem.getTitle() != null){
	            	boolean useSimpleView = false;
	            	// The simple view, which hides the image, applies when the label is "1" or the
	            	// resource flag is set.
	            	if (globalStorage.getLabel("APP_USE_SIMPLEVIEW_NEWS").equals("1") || 
	            		getResources().getBoolean(R.bool.HIDE_DETAIL_THUMBNAIL)){
	            		useSimpleView = true;
	            	}
	            	// A label value of "1" hides the brief view entirely.
	            	boolean hideBrief = (globalStorage.getLabel("APP_HIDE_VD_NEWS").equals("1"))?true:false;
	            	
	            	TextView tv = (TextView)findViewById(R.id.newsDetailTitleId);
	            	tv.setText(newsItem.getTitle());
	            	tv.setTextColor(fontColor);
	            	
	            	tv = (TextView)findViewById(R.id.newsDetailDateId);
	            	tv.setText(getFormattedDate(newsItem.getNewsDate()));
	            	tv.setTextColor(fontColor);
	            	
	            	
	            	tv = (TextView)findViewById(R.id.newsDetailBriefId);
	            	
	            	if (!hideBrief) {
		            	// The brief is stored as HTML and rendered as styled text.
		            	tv.setText(Html.fromHtml(newsItem.getBrief()));
		            	tv.setTextColor(fontColor);
	            	} else {
	            		tv.setVisibility(View.GONE);	
	            	}
	            	
	            	if (customFonts.isEnabled()){
	            		tv = (TextView)findViewById(R.id.newsDetailTitleId);
	            		tv.setTypeface(customFonts.getBoldFont());
	            		
	            		tv = (TextView)findViewById(R.id.newsDetailDateId);
	            		tv.setTypeface(customFonts.getNormalFont());
	            			            		
	            		tv = (TextView)findViewById(R.id.newsDetailBriefId);
	            		tv.setTypeface(customFonts.getNormalFont());
	            		
	            	}
	
	            	ImageView imgView = (ImageView)findViewById(R.id.newsDetailImgId);
	            	
	            	if (useSimpleView) {
	            		imgView.setVisibility(View.GONE);
	            	}else {
	            		// The image cache is created only when the image is shown; a null bitmap
	            		// leaves the view's default image.
	            		imageCache = new ImageCacheManager(this);
	    		        Bitmap bmp = imageCache.getImage(newsItem.getImgUrl());
	    		        if(bmp != null)
	    		        	imgView.setImageBitmap(bmp);
	            		
	            	}
	            	
	            	// The full description is shown in the web view, while the brief above is
	            	// plain styled text.
	            	loadWebView(R.id.newsDetailWebViewId, newsItem.getDescription());
        	    }
	            
	            // Closed after all reads; newsItem stays in memory for the later header tap and
	            // forward action.
	            dataSource.close();        	    
        	}

	}
	
	/**
	 * Parses a yyyy-MM-dd value and rewrites it as weekday, short month, day and year in the
	 * default locale; any unparsable input, including null, is returned unchanged.
	 */
	private String getFormattedDate(String date) {
		String newDate = date;
		try {
	    	
	    	SimpleDateFormat format  = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	        Date date1= format.parse(newDate);
	        format = new SimpleDateFormat("EEEE MMM dd, yyyy");
	        newDate = format.format(date1);        
	        
	    }catch(Exception ex) {
	    }
		return newDate;
	}
    
    @Override
	public void forwardClicked(){
		// The title check skips items that were not found or have no title.
		if (newsItem != null && newsItem.getTitle() != null)
			newsSelected(this, newsItem, true);
	}
}
