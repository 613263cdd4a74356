/*
 * Shows one article, chosen by the "id" extra, as a contact page. onCreate loads it, applies the
 * advanced page background when isAdvRequest is set, closes the DataSource, and then fills the
 * contact rows and loads the description into a web view. Unlike ContactDialogActivity, it keeps
 * the whole ArticleModel and onClick reads each value from it at tap time. There is no detail row,
 * because the description is already shown on this page.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mirivia.android.R;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.library.AppTreeBaseActivity;

/**
 * Contact-us page: the article given by the "id" extra, its text, and the same contact actions
 * as ContactDialogActivity (call and mobile where the device can dial, e-mail, website, map).
 */
public class ContactUs extends AppTreeBaseActivity implements View.OnClickListener {

	/**
	 * The article is set once in onCreate. onClick can read it without a null check because a null
	 * article finishes the activity before any listener is attached.
	 */
	private ArticleModel article = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();

		dataSource = new DataSource(this);
		dataSource.open();
		article = new ArticleDataHelper(dataSource.getDatabase()).getArticle(getIntent().getStringExtra("id"));
		// The page configuration is read here, while the database is still open, because it is
		// closed on the next step.
		if (isAdvRequest) {
			ConfPageDataHelper pageHelper = new ConfPageDataHelper(dataSource.getDatabase());
			setAdvPageBackground(pageHelper.getPageConfig("article", "D", ""));
		}
		// The DataSource is closed before the null check, so both paths leave it closed.
		dataSource.close();
		// An unknown article id ends the activity before any view is filled.
		if (article == null) {
			finish();
			return;
		}

		setTitle(article.getTitle());
		int color = Color.parseColor(fontColorStr);
		// A device without telephony passes null, which hides both number rows.
		showAction(R.id.contactPhoneId, getString(R.string.contact_call), supportsTelephony() ? article.getPhone() : null, color);
		showAction(R.id.contactMobileId, getString(R.string.contact_mobile), supportsTelephony() ? article.getMobile() : null, color);
		showAction(R.id.contactEmailId, getString(R.string.contact_email), article.getEmail(), color);
		showAction(R.id.contactWebsiteId, getString(R.string.contact_website), article.getWebsite(), color);
		showAction(R.id.contactMapId, getString(R.string.contact_map), article.getMapLocation(), color);
		// The article description is rendered as content in the web view.
		loadWebView(R.id.contactUsWebViewId, article.getDescription());
	}

	/**
	 * An empty or missing value hides the row.
	 */
	private void showAction(int viewId, String word, String value, int color) {
		styleTextView(viewId, (value != null && value.length() > 0) ? word + ": " + value : "", color);
		findViewById(viewId).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.contactPhoneId) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + article.getPhone())));
		} else if (id == R.id.contactMobileId) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + article.getMobile())));
		} else if (id == R.id.contactEmailId) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + article.getEmail())));
		} else if (id == R.id.contactWebsiteId) {
			openLink(article.getWebsite(), article.getTitle(), false, false);
		} else if (id == R.id.contactMapId) {
			// This builds the same geo search as ContactDialogActivity, using the article's map
			// location.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(article.getMapLocation()))));
		}
	}
}
