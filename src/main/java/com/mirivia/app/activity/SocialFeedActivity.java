/*
 * Builds the news feed list on every resume from feed posts and the app's documents, then routes
 * each tap by what its row stands for. loadData fills two parallel lists, rows for the adapter and
 * targets for routing, and onItemClick uses the same position in both. loadData opens the database
 * and closes it once the default image has been read. category, read once in onCreate, decides
 * both which rows are built and which unread marks finish clears.
 */
package com.mirivia.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SocialFeedRowAdapter;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfModuleCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.SocialFeedDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.ConfPage;
import com.mirivia.android.database.model.DirectoryModel;
import com.mirivia.android.database.model.EventModel;
import com.mirivia.android.database.model.NewsModel;
import com.mirivia.android.database.model.ServiceModel;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.library.AppTreeBaseActivity;

import java.util.ArrayList;

/**
 * The news feed. The "category" extra picks what it shows: "" or "ALL" every feed and the app's
 * own documents, "GENERAL" only the documents, or a feed id only that feed. Each feed and the
 * documents start with a section row.
 */
public class SocialFeedActivity extends AppTreeBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Stays "" when the extra is missing, which shows everything.
	 */
	private String category = "";
	/**
	 * One entry per list position, rebuilt on each resume.
	 */
	private ArrayList<SocialFeedDataModel> rows = new ArrayList<SocialFeedDataModel>();
	/**
	 * What each row opens, by position: the post itself, a document model, or null for a section
	 * row.
	 */
	private ArrayList<Object> targets = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_feed);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
		setTitle(globalStorage.getLabel("APP_HOME_NEWS_FEED_LINK"));
		if (getIntent().getStringExtra("category") != null)
			category = getIntent().getStringExtra("category");
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		// New lists rather than cleared ones, so the previous adapter keeps its own list until it
		// is replaced below.
		rows = new ArrayList<SocialFeedDataModel>();
		targets = new ArrayList<Object>();
		ConfModuleCells moduleCell = null;
		dataSource = new DataSource(this);
		dataSource.open();
		if (isAdvRequest) {
			// Only "ADV" requests read the page settings. A missing page keeps the default
			// background and no module cell, and a link cell id of 0 or less also leaves the
			// module cell null.
			ConfPage pageConfig = new ConfPageDataHelper(dataSource.getDatabase()).getPageConfig("nf", "A", "");
			if (pageConfig != null) {
				if (pageConfig.getLinkCellId() > 0)
					moduleCell = new ConfModuleCellDataHelper(dataSource.getDatabase()).getModuleCellForId(pageConfig.getLinkCellId());
				setAdvPageBackground(pageConfig);
			}
		}
		SocialFeedDataHelper helper = new SocialFeedDataHelper(dataSource.getDatabase());
		// For example, category "12" gives showAll false, so only feed 12's posts are shown and
		// the documents are skipped. "GENERAL" skips the feed loop and shows only the documents.
		boolean showAll = category.equals("") || category.equals("ALL");
		if (!category.equals("GENERAL")) {
			ArrayList<String> feedIds = new ArrayList<String>();
			if (!showAll)
				feedIds.add(category);
			// Feeds switched off on the filters screen are left out.
			ArrayList<String> disabledFeeds = new FiltersDataHelper(dataSource.getDatabase()).getDisabledFiltersArray("S");
			// Starts at -1, so the first kept post whose id is not -1 opens a section row.
			int currentFeed = -1;
			// Posts come grouped by feed, so a section row starts each new feed id.
			for (SocialFeedDataModel post : helper.getAllSocialFeeds(feedIds)) {
				// post.getId() is the feed id, compared as a string with the disabled filter ids
				// of type "S".
				if (disabledFeeds.contains("" + post.getId()))
					continue;
				// The disabled check comes first, so a skipped feed never gets a section row.
				if (post.getId() != currentFeed) {
					currentFeed = post.getId();
					addSection(post.getTitle());
				}
				// A feed asked for by id with no posts yields one row without post data.
				if (post.getCreatedOn() != null) {
					rows.add(post);
					targets.add(post);
				}
			}
		}
		if (showAll || category.equals("GENERAL")) {
			addSection(globalStorage.getLabel("APPLICATION_GENERAL_CATEGORY"));
			// The position just after the section row; if no document is added, rows.size() still
			// equals it.
			int sectionEnd = rows.size();
			// Documents are added by type in a fixed order: news, events, directory, services,
			// then articles. Directory, service and article rows get no date.
			for (NewsModel m : helper.getAllNewsFeed())
				addDocument(m, m.getId(), m.getTitle(), m.getBrief(), m.getNewsDate(), m.getThumbImg(), m.getImgUrl(), m.getPriority(), m.getItemUpdated());
			for (EventModel m : helper.getAllEventFeeds())
				addDocument(m, m.getId(), m.getTitle(), m.getBrief(), m.getDate(), m.getThumbImg(), m.getImgUrl(), m.getPriority(), m.getItemUpdated());
			for (DirectoryModel m : helper.getAllDirectoryFeeds())
				addDocument(m, m.getId(), m.getTitle(), m.getBrief(), null, m.getThumbImg(), m.getImgUrl(), m.getPriority(), m.getItemUpdated());
			for (ServiceModel m : helper.getAllServiceFeeds())
				addDocument(m, m.getId(), m.getTitle(), m.getBrief(), null, m.getThumbImg(), m.getImgUrl(), m.getPriority(), m.getItemUpdated());
			for (ArticleModel m : helper.getAllArticleFeeds())
				addDocument(m, m.getId(), m.getTitle(), m.getBrief(), null, m.getThumbImg(), m.getImgUrl(), m.getPriority(), m.getItemUpdated());
			// No documents: the section row goes again.
			if (rows.size() == sectionEnd) {
				// sectionEnd - 1 is the section row just added. It is removed from both lists so
				// their positions stay aligned.
				rows.remove(sectionEnd - 1);
				targets.remove(sectionEnd - 1);
			}
		}
		// Read while the database is still open, just before it is closed.
		String defaultImage = helper.getDefaultImage();
		dataSource.close();

		ListView lv = getListViewWithId(R.id.feed_list);
		// rows and the targets behind onItemClick come from the same pass, so their positions
		// match.
		lv.setAdapter(new SocialFeedRowAdapter(this, R.layout.feed_row_item, rows, moduleCell, defaultImage));
		lv.setOnItemClickListener(this);
	}

	/**
	 * Clears the unread marks of the shown feeds ("" or "ALL": every feed), as the event calendar
	 * does.
	 */
	@Override
	public void finish() {
		// Mirrors category: one specific feed, or an empty list for "" and "ALL". "GENERAL" is
		// passed on as a feed id.
		ArrayList<String> shownFeeds = new ArrayList<String>();
		if (!category.equals("") && !category.equals("ALL"))
			shownFeeds.add(category);
		dataSource = new DataSource(this);
		dataSource.open();
		new AppNewDataHelper(dataSource.getDatabase()).delete("nf", shownFeeds);
		dataSource.close();
		super.finish();
	}

	/**
	 * A section row has feed type "E"; the adapter shows its heading.
	 */
	private void addSection(String heading) {
		SocialFeedDataModel section = new SocialFeedDataModel();
		section.setFeedType("E");
		section.setHeading(heading);
		section.setTitle("");
		// Section rows always carry "0", the same value as a document that has not been updated.
		section.setItemUpdated("0");
		rows.add(section);
		targets.add(null);
	}

	/**
	 * A document row has feed type "D" and carries the document id in msgId for the tracker.
	 */
	private void addDocument(Object doc, int docId, String title, String brief, String date, String thumbImg, String imgUrl, String priority, String updated) {
		SocialFeedDataModel row = new SocialFeedDataModel();
		row.setFeedType("D");
		row.setMsgId("" + docId);
		row.setTitle(title);
		// A null brief leaves desc unset; otherwise the HTML is flattened to plain text.
		if (brief != null)
			row.setDesc(Html.fromHtml(brief).toString());
		row.setCreatedOn(date);
		row.setFeedImgUrl(thumbImg);
		row.setImgUrl(imgUrl);
		row.setPriority(priority);
		// Any value but "1", including null, is stored as "0".
		row.setItemUpdated("1".equals(updated) ? "1" : "0");
		rows.add(row);
		targets.add(doc);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object target = targets.get(position);
		if (target == null)
			return;
		// A row without a msgId is tracked with an empty id.
		String docId = rows.get(position).getMsgId() != null ? rows.get(position).getMsgId() : "";
		addTracker("nf", "D", docId, rows.get(position).getTitle(), false, "nf-A-", "", "");
		if (target instanceof SocialFeedDataModel) {
			SocialFeedDataModel post = (SocialFeedDataModel) target;
			// A post without a link is tracked but opens nothing.
			if (post.getFeedLink() != null && post.getFeedLink().length() > 0)
				openLink(post.getFeedLink(), post.getTitle(), false, false);
		} else if (target instanceof NewsModel) {
			// Documents open their detail screens with false, as the list screens do.
			newsSelected(this, (NewsModel) target, false);
		} else if (target instanceof EventModel) {
			eventSelected(this, (EventModel) target, false);
		} else if (target instanceof DirectoryModel) {
			directorySelected(this, (DirectoryModel) target, false);
		} else if (target instanceof ServiceModel) {
			serviceSelected(this, (ServiceModel) target, false);
		} else if (target instanceof ArticleModel) {
			articleSelected(this, (ArticleModel) target, false, false);
		}
	}
}
