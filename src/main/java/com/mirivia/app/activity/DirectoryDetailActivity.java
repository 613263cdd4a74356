/*
 * Shows one directory entry on its detail screen. onCreate opens the database, loads the entry
 * named by the id extra, styles the header, and fills the title, address, thumbnail and
 * description web view. It closes the database again before returning. The loaded entry stays in
 * dirItem, and both the header's tap listener and forwardClicked pass it to directorySelected, so
 * both routes depend on onCreate having found an entry.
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
import com.mirivia.android.database.DirectoryDataHelper;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;

/**
 * Detail screen for one directory entry, looked up by the "id" extra.
 */
public class DirectoryDetailActivity extends AppTreeBaseActivity {

    /**
     * Set only in onCreate when the intent has extras; otherwise it stays null, which
     * forwardClicked checks before routing.
     */
    private DirectoryModel dirItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so anything the base setup reads from it already has the
        // detail value.
        isDetailView = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_detail);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();
        setTitle(globalStorage.getLabel("APP_HOME_DIRECTORY_LINK"));

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and the database is never opened.
        if (extras != null) {
            dataSource = new DataSource(this);
            dataSource.open();
            dirItem = new DirectoryDataHelper(dataSource.getDatabase()).getDirectory(extras.getString("id"));
            // Runs before the header is styled, because the header background below reads bgColor.
            setBgAndFgColors(dirItem.getPriority(), this);
            RelativeLayout headerRl = (RelativeLayout) findViewById(R.id.directoryHeaderSecId);
            // A layout without the header section gets neither the rounded background nor the tap
            // handler.
            if (headerRl != null) {
                Helper.setRoundedCornerBackground(this, headerRl, bgColor);
                // Tapping the header does the same as forwardClicked.
                headerRl.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                directorySelected(view.getContext(), dirItem, true);
                            }
                        });
            }
            if (isAdvRequest) {
                // Page settings for the directory module's "D" page, where the list screens ask
                // for "A".
                setAdvPageBackground(new ConfPageDataHelper(dataSource.getDatabase()).getPageConfig("directory", "D", ""));
            }
            // An entry without a title leaves the whole body unfilled, and forwardClicked then
            // does nothing either.
            if (dirItem.getTitle() != null) {
                TextView text = (TextView) findViewById(R.id.directoryDetailTitleId);
                text.setText(dirItem.getTitle());
                text.setTextColor(fontColor);
                // text is reused for the address view, so the later setTypeface(text) call styles
                // the address, not the title.
                text = (TextView) findViewById(R.id.directoryDetailAddressId);
                String str = dirItem.getAddress();
                // A null or empty address leaves the view as the layout defines it.
                if (str != null && str.length() > 0) {
                    // Runs of newlines from the HTML collapse into one, as on the service page.
                    text.setText(Html.fromHtml(str).toString().replaceAll("\\n+", "\n"));
                    text.setTextColor(fontColor);
                }
                if (customFonts.isEnabled()) {
                    ((TextView) findViewById(R.id.directoryDetailTitleId)).setTypeface(customFonts.getBoldFont());
                    text.setTypeface(customFonts.getNormalFont());
                }
                ImageView iv = (ImageView) findViewById(R.id.directoryDetailImgId);
                // A resource flag hides the thumbnail across the app. Otherwise only an already
                // cached image is shown, and a cache miss leaves the view unchanged.
                if (getResources().getBoolean(R.bool.HIDE_DETAIL_THUMBNAIL)) {
                    iv.setVisibility(View.GONE);
                } else {
                    Bitmap bp = imageCache.getImage(dirItem.getImgUrl());
                    if (bp != null) {
                        iv.setImageBitmap(bp);
                    }
                }
                loadWebView(R.id.directoryDetailWebViewId, dirItem.getDescription());
            }
            // Closed here because nothing else in this class reads the database after onCreate.
            dataSource.close();
        }
    }

    /**
     * Does nothing unless an entry with a title was loaded in onCreate.
     */
    @Override
    public void forwardClicked() {
        if (dirItem != null && dirItem.getTitle() != null) {
            directorySelected(DirectoryDetailActivity.this, dirItem, true);
        }
    }
}
