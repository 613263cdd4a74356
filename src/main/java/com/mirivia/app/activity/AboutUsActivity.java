/*
 * Shows one of four pages, chosen by intent extras and checked in this order: "APPTREE" (footer
 * detail text from labels), "ARTICLE" (an article loaded from the local database by id), "BARCODE"
 * (a member card built as HTML from labels and stored preferences), and otherwise the about-us
 * page from labels. Each branch only sets the title, banner URL and HTML content. Shared code at
 * the end then shows or hides the banner, sets the title and loads the content into the web view.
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
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;
import com.mirivia.app.AppConfig;

public class AboutUsActivity extends AppTreeBaseActivity{
	
	/**
	 * Kept as a field so the abstract click listener and forwardClicked can reopen it. It stays
	 * null outside the article branch, so forwardClicked does nothing there.
	 */
	private ArticleModel article = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		
		String title = "";
		String bannerImgUrl = "";
		String content = "";
		
		boolean isApptree = getIntent().getBooleanExtra("APPTREE", false);
		
		if(isApptree){
			title = globalStorage.getLabel("APPLICATION_FOOTER_APPTREE_LINK");
			content = globalStorage.getLabel("APPLICATION_FOOTER_APPTREE_DETAIL_RT");
			// An empty banner URL fails the length check further down, so the banner view is
			// hidden for this page.
			bannerImgUrl = "";
		}else{
			boolean isArticle = getIntent().getBooleanExtra("ARTICLE", false);
			if(isArticle){
				isDetailView = true;
				String artId = getIntent().getStringExtra("id");
				dataSource = new DataSource(this);
        		dataSource.open();
        		ArticleDataHelper articleHelper = new ArticleDataHelper(dataSource.getDatabase());
        		article = articleHelper.getArticle(artId);
        		// Set the advanced page background if available
        			
					if(isAdvRequest){
						ConfPageDataHelper pageHelper = new ConfPageDataHelper(dataSource.getDatabase());
    					setAdvPageBackground(pageHelper.getPageConfig("article", "D", ""));
					}
        		
            	// The database is closed before the null check, so it is released even when the
            	// activity finishes right below.
            	dataSource.close();
            	if(article == null){
            		// finish plus return skips the rest of onCreate, so no title is set and no
            		// content is loaded for a missing article.
            		finish();
            		return;
            	}
            	title = article.getTitle();
            	bannerImgUrl = article.getImgUrl();
            	content = article.getDescription();
            	// Show Abstract Section if thumnail present
            	String thumbnailImg = article.getThumbImg();
            	// The abstract header appears for thumbnail strings longer than 3 characters, but
            	// the image is loaded only for strings longer than 5. A 4- or 5-character value
            	// therefore shows the header without a picture.
            	if(thumbnailImg!=null && thumbnailImg.length()>3){
            		// Called before bgColor and fontColor are read below for the rounded
            		// background and the text colours.
            		setBgAndFgColors(article.getPriority(), this);
            		RelativeLayout artAbstractRLView = (RelativeLayout) findViewById(R.id.docHeaderId);
            		if(artAbstractRLView != null){
            			artAbstractRLView.setVisibility(View.VISIBLE);
            			Helper.setRoundedCornerBackground(this, artAbstractRLView, bgColor);
            			artAbstractRLView.setOnClickListener(new View.OnClickListener() {

            				@Override
            				public void onClick(View v) {
            					if(article!=null){
            						// Uses the same arguments as forwardClicked, so tapping the
            						// header and using the forward action do the same thing.
            						articleSelected(v.getContext(), article, true, false);
            					}
            				}
            			});
            			
            			// Set Title
            			TextView artTitleTextView = (TextView) findViewById(R.id.docTitleId);
            			artTitleTextView.setText(title);
            			artTitleTextView.setTextColor(fontColor);
            			
            			// Set Brief
            			TextView artBriefTextView = (TextView) findViewById(R.id.docBriefId);
            			artBriefTextView.setText(Html.fromHtml(article.getBrief()));
            			artBriefTextView.setTextColor(fontColor);
            			
            			// Show thumblail image
            			ImageView thumbImgView = (ImageView) findViewById(R.id.thumbnailImgId);
            			if(thumbnailImg!=null && thumbnailImg.length()>5){
            				// When the cache returns null, the thumbnail view is left as laid out.
            				Bitmap thumbBmp = imageCache.getImage(thumbnailImg);
            				if(thumbBmp != null){
            					thumbImgView.setImageBitmap(thumbBmp);
            				}
            			}
            		}
            	}
			}else{
			
            	boolean isBarcode = getIntent().getBooleanExtra("BARCODE", false);
        		if(isBarcode){
        			
        			title = globalStorage.getLabel("APP_MEMBER_TITLE");
        			String barCode = pref.getString("barcode", "");
        			
        			// Check barcode error
        			String barcodeError = pref.getString("barcode_error","");
        			// With no stored barcode, or with any recorded barcode error, the page body is
        			// empty.
        			if(barCode.length()==0 || barcodeError.length()>0){
        				content = "";
        			}else{
        				// For example, barcode "123" gives the key "/i/barcode/123", which the
        				// cache maps to a local file name for the img tag.
        				String imgFileName = "/i/barcode/"+barCode;
            			// Get File name if the image exists
            			String imageFileName = imageCache.getImgFileLocalName(imgFileName);
            			String barcodeImgSource = "<img src=\""+imageFileName+"\" width=\"100%\""+
            					"style=\"margin-bottom:0px;\" />";
            			
            			
            			// Content order: header, greeting with the user's first name, barcode
            			// pretext, barcode image, after-image text, raw barcode value, posttext,
            			// footer.
            			StringBuffer sb = new StringBuffer();
            			sb.append(globalStorage.getLabel("APP_MEMBER_HEADER"));
            			sb.append("<br/>");
            			sb.append(globalStorage.getLabel("APP_MEMBER_USER_PRETEXT") + " " +
            					pref.getString("user_firstname", "") + " " +
            					globalStorage.getLabel("APP_MEMBER_USER_POSTTEXT"));
            			sb.append("<br/>");
            			sb.append(globalStorage.getLabel("APP_MEMBER_BARCODE_PRETEXT"));
            			sb.append(barcodeImgSource);
            			sb.append(globalStorage.getLabel("APP_MEMBER_BARCODE_AFTER_IMAGE"));
            			sb.append(barCode);
            			sb.append(globalStorage.getLabel("APP_MEMBER_BARCODE_POSTTEXT"));
            			sb.append("<br/>");
            			sb.append(globalStorage.getLabel("APP_MEMBER_FOOTER"));
            			
            			content = sb.toString();
        			}
        		}else{
        			
        			// Set the advanced page background if available
        			dataSource = new DataSource(this);
            		dataSource.open();
					if(isAdvRequest){
						ConfPageDataHelper pageHelper = new ConfPageDataHelper(dataSource.getDatabase());
    					setAdvPageBackground(pageHelper.getPageConfig(AppConfig.MODULE_ABOUT_US, null, null));
					}
					dataSource.close();
        			
        			title = globalStorage.getLabel("APP_ABOUT_US_TITLE");
        			bannerImgUrl = globalStorage.getLabel("APP_ABOUT_US_BANNER_IMG");
        			content = globalStorage.getLabel("APP_CUST_ABOUT_US");
        		}
			}
		}
		// Show header images
		ImageView imgView = (ImageView) findViewById(R.id.banner_icon);
		// A banner shows only for a URL longer than 5 characters whose bitmap is in the image
		// cache. Otherwise the view is set to GONE so it takes no space.
		if(bannerImgUrl!=null && bannerImgUrl.length()>5){
			Bitmap bmp = imageCache.getImage(bannerImgUrl);
			if(bmp != null){
				resizeImageView(imgView,bmp);
			}else{
				imgView.setVisibility(View.GONE);
			}
		}else{
			imgView.setVisibility(View.GONE);
		}
		setTitle(title);
		// Runs for every branch that reaches this point, including an empty content string.
		loadWebView(R.id.aboutUsWebViewId, content);
	}

    @Override
    public void forwardClicked(){
        if(article!=null){
            articleSelected(this, article, true, false);
        }
    }
}
