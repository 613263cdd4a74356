/*
 * Reads the "type" and "id" extras, loads the matching model through its data helper while the
 * DataSource is open, copies the model's contact values with setContact, and picks the detail
 * screen. onCreate then fills each contact row through showAction. onClick later reads the stored
 * fields to build a dial, mail, link, map or detail intent. Because onClick depends on these
 * fields, they are all set before any listener is attached. The activity finishes early when no
 * branch sets detailIntent.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.mirivia.android.R;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.DirectoryDataHelper;
import com.mirivia.android.database.EventsDataHelper;
import com.mirivia.android.database.NewsDataHelper;
import com.mirivia.android.database.ServiceDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.library.AppTreeBaseActivity;

/**
 * Contact actions of one document, chosen by the "type" (event, dir, article, news, service) and
 * "id" extras: call and mobile (only on devices with telephony), e-mail, website and map, each
 * shown only when the document has the value. Opened from a list, without "local" YES, it also
 * offers the document's detail page when the document has a description.
 */
public class ContactDialogActivity extends AppTreeBaseActivity implements View.OnClickListener {

	/**
	 * These fields are filled only by setContact and are read later by onClick, so the values
	 * shown in a row and the values acted on are always the same.
	 */
	private String title;
	private String phone;
	private String mobile;
	private String email;
	private String website;
	private String mapLocation;
	private String description;
	/**
	 * This also acts as a found flag: it stays null for an unknown type or an unknown article id,
	 * and that ends the activity.
	 */
	private Intent detailIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_dialog);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();

		String type = getIntent().getStringExtra("type");
		String docId = getIntent().getStringExtra("id");
		// Only the exact text "YES" counts; a missing extra or any other value means the screen
		// was opened from a list.
		boolean isLocal = "YES".equals(getIntent().getStringExtra("local"));

		dataSource = new DataSource(this);
		dataSource.open();
		if ("event".equals(type)) {
			EventModel model = new EventsDataHelper(dataSource.getDatabase()).getEvent(docId);
			setContact(model.getTitle(), model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation(), model.getDescription());
			detailIntent = new Intent(this, EventDetailActivity.class);
		} else if ("dir".equals(type)) {
			DirectoryModel model = new DirectoryDataHelper(dataSource.getDatabase()).getDirectory(docId);
			setContact(model.getTitle(), model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation(), model.getDescription());
			detailIntent = new Intent(this, DirectoryDetailActivity.class);
		} else if ("news".equals(type)) {
			NewsModel model = new NewsDataHelper(dataSource.getDatabase()).getNews(docId);
			setContact(model.getTitle(), model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation(), model.getDescription());
			detailIntent = new Intent(this, NewsDetailActivity.class);
		} else if ("service".equals(type)) {
			ServiceModel model = new ServiceDataHelper(dataSource.getDatabase()).getService(docId);
			setContact(model.getTitle(), model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation(), model.getDescription());
			detailIntent = new Intent(this, ServiceDetailActivity.class);
		} else if ("article".equals(type)) {
			ArticleModel model = new ArticleDataHelper(dataSource.getDatabase()).getArticle(docId);
			// getArticle returns null for an unknown id.
			if (model != null) {
				setContact(model.getTitle(), model.getPhone(), model.getMobile(), model.getEmail(), model.getWebsite(), model.getMapLocation(), model.getDescription());
				detailIntent = new Intent(this, AboutUsActivity.class);
				detailIntent.putExtra("ARTICLE", true);
			}
		}
		// The DataSource is closed before the null check, so it is closed on the finish path as
		// well.
		dataSource.close();
		if (detailIntent == null) {
			finish();
			return;
		}
		// The id is added after the branch, so every detail screen receives it; the article screen
		// also receives ARTICLE set to true.
		detailIntent.putExtra("id", docId);

		// When the model has no title, the toolbar keeps the title it already had.
		if (title != null) {
			setTitle(title);
		}
		// A single colour, parsed once from the base class's fontColorStr, is used for every row.
		int color = Color.parseColor(fontColorStr);
		// Phone numbers are offered only where the device can dial, as in hasAdditionalDetails.
		showAction(R.id.contactPhoneId, getString(R.string.contact_call), supportsTelephony() ? phone : null, color);
		showAction(R.id.contactMobileId, getString(R.string.contact_mobile), supportsTelephony() ? mobile : null, color);
		showAction(R.id.contactEmailId, getString(R.string.contact_email), email, color);
		showAction(R.id.contactWebsiteId, getString(R.string.contact_website), website, color);
		showAction(R.id.contactMapId, getString(R.string.contact_map), mapLocation, color);
		// The document's own page opened this screen when it is local, so no way back to it is
		// offered then.
		boolean showDetail = !isLocal && description != null && description.length() > 0;
		styleTextView(R.id.contactDetailId, showDetail ? getString(R.string.contact_details) : "", color);
		// The listener is attached whether or not the label has text.
		findViewById(R.id.contactDetailId).setOnClickListener(this);
	}

	/**
	 * This is the only place the seven values are stored, which keeps each type branch above to
	 * one call.
	 */
	private void setContact(String title, String phone, String mobile, String email, String website, String mapLocation, String description) {
		this.title = title;
		this.phone = phone;
		this.mobile = mobile;
		this.email = email;
		this.website = website;
		this.mapLocation = mapLocation;
		this.description = description;
	}

	/**
	 * An empty or missing value hides the row.
	 */
	private void showAction(int viewId, String word, String value, int color) {
		// For example, word "Call" and value "12345" give "Call: 12345". A null or "" value gives
		// an empty label, while the click listener is still attached.
		styleTextView(viewId, (value != null && value.length() > 0) ? word + ": " + value : "", color);
		findViewById(viewId).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.contactPhoneId) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call, so no call permission is needed.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		} else if (id == R.id.contactMobileId) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
		} else if (id == R.id.contactEmailId) {
			// The mailto URI opens a mail app with this address as the recipient.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
		} else if (id == R.id.contactWebsiteId) {
			openLink(website, title, false, false);
		} else if (id == R.id.contactMapId) {
			// The geo:0,0 URI with a q parameter asks a map app to search for the place text.
			// Uri.encode keeps spaces and commas inside that single query value.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(mapLocation))));
		} else if (id == R.id.contactDetailId) {
			startActivityForResult(detailIntent, 0);
		}
	}
}
