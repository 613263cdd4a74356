/*
 * Shows a web page inside the app: onCreate builds the toolbar, applies the intent's title, sets
 * up an optional link for opening a file outside the app, and then loads the page into the
 * WebView. The "download_url" extra is kept in a field so the click handler can read it later.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirivia.android.R;
import com.mirivia.android.library.AppTreeBaseActivity;

/**
 * Shows the "url" extra in a WebView under the "title" extra. openLink passes the plain file
 * address as "download_url" when the page is shown through an online document viewer; it is then
 * offered above the page and opened outside the app.
 */
public class WebViewer extends AppTreeBaseActivity {

	private String downloadUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_viewer);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		downloadUrl = getIntent().getStringExtra("download_url");
		// An absent or empty address counts as none, and the label text becomes "" so nothing is
		// offered, although the view and its listener are still set up.
		boolean hasDownload = downloadUrl != null && downloadUrl.length() > 0;
		styleTextView(R.id.webDownloadId, hasDownload ? getString(R.string.web_download) : "", Color.parseColor(fontColorStr));
		findViewById(R.id.webDownloadId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_VIEW passes the address to whichever outside app handles it, not to this
				// WebView.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
			}
		});

		webview = (WebView) findViewById(R.id.webViewerId);
		// The online document viewers need JavaScript; links stay inside this view.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// Without a "url" extra the WebView stays blank, but the title and link are still set up.
		if (url != null) {
			webview.loadUrl(url);
		}
	}
}
