/*
 * Shows one service record from the local database, found by the "id" intent extra, with its
 * title, address, distance, optional thumbnail and HTML description. Display options come from
 * globalStorage labels and a boolean resource, and the text uses fontColor and, when enabled, the
 * custom fonts. Tapping the header or calling forwardClicked passes the record to serviceSelected.
 * The data source stays open through all queries and is closed at the end of onCreate.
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
import com.mirivia.android.database.ServiceDataHelper;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.Helper;
import com.mirivia.android.utils.ImageCacheManager;

public class ServiceDetailActivity extends AppTreeBaseActivity {

    /**
     * Record id taken from the "id" extra; also used to look up related content.
     */
    private String docId;
    private ServiceDataHelper dataHelper;
    /**
     * Loaded in onCreate and reused by the header click handler and by forwardClicked.
     */
    private ServiceModel serviceItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class's onCreate
        // runs.
        isDetailView = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        boolean useFullView = true;
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();
        setTitle(globalStorage.getLabel("APP_SERVICE_LIST_PAGE_TITLE"));

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded, the data source is never opened, and the views keep
        // their layout defaults.
        if (extras != null) {
            docId = extras.getString("id");
            dataSource = new DataSource(this);
            dataSource.open();
            dataHelper = new ServiceDataHelper(dataSource.getDatabase());
            serviceItem = dataHelper.getService(docId);
            setBgAndFgColors(serviceItem.getPriority(), this);
            RelativeLayout headerRl = (RelativeLayout) findViewById(R.id.ServiceHeaderSecId);
            if (headerRl != null) {
                // The header gets a rounded background in bgColor, and tapping it opens the
                // service through serviceSelected, just as forwardClicked does.
                Helper.setRoundedCornerBackground(this, headerRl, bgColor);
                headerRl.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                serviceSelected(view.getContext(), serviceItem, true);
                            }
                        });
            }
            if (isAdvRequest) {
                ConfPageDataHelper pageHelper = new ConfPageDataHelper(dataSource.getDatabase());
                setAdvPageBackground(pageHelper.getPageConfig("service", "D", ""));
            }
            // The fields are filled only for a record that has a title.
            if (serviceItem != null && serviceItem.getTitle() != null) {
                useFullView = true;
                String str = globalStorage.getLabel("APP_USE_SIMPLEVIEW_SERVICES");
                // The thumbnail is shown only when the APP_USE_SIMPLEVIEW_SERVICES label is not
                // "1" and HIDE_DETAIL_THUMBNAIL is not true.
                if (str.equals("1")) {
                    useFullView = false;
                }
                if (getResources().getBoolean(R.bool.HIDE_DETAIL_THUMBNAIL)) {
                    useFullView = false;
                }
                boolean hideAddress = false;
                str = globalStorage.getLabel("APP_HIDE_VD_SERVICES");
                if (str.equals("1")) {
                    hideAddress = true;
                }
                TextView text = (TextView) findViewById(R.id.serviceDetailTitleId);
                text.setText(serviceItem.getTitle());
                text.setTextColor(fontColor);
                text = (TextView) findViewById(R.id.serviceDetailAddressId);
                if (hideAddress) {
                    text.setVisibility(View.GONE);
                } else {
                    str = serviceItem.getAddress();
                    if (str != null && str.length() > 0) {
                        String addrs = str;
                        // Html.fromHtml turns markup into text with line breaks; addresses under 5
                        // characters lose every newline, while longer ones keep one newline per
                        // run, so "12 Main St<br><br>Town" shows as two lines.
                        if (str.length() < 5) {
                            addrs = Html.fromHtml(str).toString().replaceAll("\\n", "");
                        } else {
                            addrs = Html.fromHtml(str).toString().replaceAll("\\n+", "\n");
                        }
                        text.setText(addrs);
                        text.setTextColor(fontColor);
                    }
                }
                text = (TextView) findViewById(R.id.serviceDetailLocId);
                text.setText(serviceItem.getDistance());
                text.setTextColor(fontColor);
                if (customFonts.isEnabled()) {
                    TextView tv = (TextView) findViewById(R.id.serviceDetailTitleId);
                    tv.setTypeface(customFonts.getBoldFont());
                    tv = (TextView) findViewById(R.id.serviceDetailAddressId);
                    tv.setTypeface(customFonts.getNormalFont());
                    tv = (TextView) findViewById(R.id.serviceDetailLocId);
                    tv.setTypeface(customFonts.getNormalFont());
                }
                ImageView iv = (ImageView) findViewById(R.id.serviceDetailImgId);
                if (!useFullView) {
                    iv.setVisibility(View.GONE);
                } else {
                    imageCache = new ImageCacheManager(this);
                    // The image is read through ImageCacheManager using the record's image URL;
                    // when it returns null, the layout's image is left unchanged.
                    Bitmap bp = imageCache.getImage(serviceItem.getImgUrl());
                    if (bp != null) {
                        iv.setImageBitmap(bp);
                    }
                }
                loadWebView(R.id.serviceDetailWebViewId, serviceItem.getDescription());
                // populateRelated runs before dataSource.close below because its helper queries
                // the open database.
                populateRelated(docId);
            }
            if (isAdvRequest) {
                ConfPageDataHelper pageHelper = new ConfPageDataHelper(dataSource.getDatabase());
                setAdvPageBackground(pageHelper.getPageConfig("service", "D", ""));
            }
            // Closing here ends database use for this screen; later clicks use only the loaded
            // serviceItem.
            dataSource.close();
        }
    }

    /**
     * Asks the helper for related events, services, directory entries and news for the given id,
     * in that order, on the database opened in onCreate.
     */
    private void populateRelated(String docId) {
        dataHelper.getRelatedEvents(docId);
        dataHelper.getRelatedServices(docId);
        dataHelper.getRelatedDirectory(docId);
        dataHelper.getRelatedNews(docId);
    }

    /**
     * Acts only when the record loaded with a title, the same condition that fills the views, and
     * passes true just as the header click does.
     */
    @Override
    public void forwardClicked() {
        if (serviceItem != null && serviceItem.getTitle() != null) {
            serviceSelected(ServiceDetailActivity.this, serviceItem, true);
        }
    }
}
