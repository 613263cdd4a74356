/*
 * Shows a tappable list for the module named in the launching intent: child articles of one
 * article, or the categories of the news, event, directory, service or social feed ("nf") module.
 * loadData builds listItems from the database and globalStorage labels, adds a banner image, intro
 * text and footer as header rows, and hands the list to a SimpleRowAdapter. When isAdvRequest is
 * set, page backgrounds and per-row cell configurations are also read from the configuration
 * tables. onItemClick reads the same listItems and module fields to open the matching list screen,
 * passing the row's module as the "category" extra, or to open, nest or link an article.
 */
package com.mirivia.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowAdapter;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ArticleDataHelper;
import com.mirivia.android.database.ConfDefaultCellDataHelper;
import com.mirivia.android.database.ConfPageDataHelper;
import com.mirivia.android.database.ConfSimpleCellDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.FiltersDataHelper;
import com.mirivia.android.database.SocialFeedDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfDefaultCells;
import com.mirivia.android.database.model.ConfSimpleCells;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.ServiceRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryListActivity extends AppTreeBaseActivity implements OnItemClickListener{

	/**
	 * Set from the "module" extra in loadData and read again in onItemClick to pick the
	 * destination screen; it stays "" when the intent has no extras.
	 */
	private String module = ""; 
	private ListView lv;
	private ArrayAdapter<SimpleRowItem> arrayAdapter;
	/**
	 * Replaced on every loadData and handed to the adapter, so onItemClick can index it by the
	 * clicked position; header rows are part of the list and count toward positions.
	 */
	private ArrayList<SimpleRowItem> listItems = new ArrayList<SimpleRowItem>();
	/**
	 * Only assigned in the article branch; onItemClick uses its id in the tracker parent string
	 * for article rows.
	 */
	private ArticleModel currArticle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_category_list);
		setupSwipeMenu(false);
		setAppBgColor();
		initialiseToolbar();
	}

	@Override
	public void onResume(){
		super.onResume();

		// Rebuilding here rather than in onCreate refreshes the rows and their new-data marks each
		// time the screen returns to the foreground, for example after a child screen started with
		// startActivityForResult is closed.
		loadData();
	}
	
	/**
	 * Prefixes the APP_HOME_NEW_DATA label when key appears in categories; a null or empty list
	 * leaves the title unchanged. Example: categories ["ALL","12"], key "12", title "Sports" gives
	 * the label followed by "Sports".
	 */
	private String getTitleWithNewMark(String title, String key, List<String> categories) {
		if(categories != null && categories.size() > 0) {
			if (categories.contains(key))
				title = globalStorage.getLabel("APP_HOME_NEW_DATA") + title;			
		}
		return title;
	}
	
	private void loadData() {

		// A fresh list on each call keeps rows from the previous resume from being added twice.
		listItems = new ArrayList<SimpleRowItem>();
		lv = getListViewWithId(R.id.category_list);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String preText = "";
			String postText = "";
			String showImgUrl = "";
			// The caller must supply a module extra; its value selects one of the branches below,
			// and an unmatched value falls into the final else with no category rows.
			module = extras.getString("module");

			// Advance Request
			Map<String, ConfDefaultCells> defaultCells = new LinkedHashMap<String, ConfDefaultCells>();
			Map<String, ConfSimpleCells> simpleCells = new LinkedHashMap<String, ConfSimpleCells>();
			
			// Article branch: each row's desc holds a child article id as text and its linkType
			// holds that article's doc type, which onItemClick uses to reload the article and
			// route the tap.
			if (module.equals("article")) {
				String id = extras.getString("id");
				dataSource = new DataSource(this);
				// The database stays open for every query in this branch and is closed only after
				// all rows are built.
				dataSource.open();
				// Advance Request
				if (isAdvRequest) {
					// Page configuration for this article id with page type "C" sets the
					// background before the rows are built.
					setAdvPageBackground(new ConfPageDataHelper(dataSource.getDatabase()).getPageConfig("article", "C", id));
					defaultCells = new ConfDefaultCellDataHelper(dataSource.getDatabase()).getDefaultConfig("article", id);
					simpleCells = new ConfSimpleCellDataHelper(dataSource.getDatabase()).getSimpleCellForIds(null);
				}
				ArticleDataHelper articleDataHelper = new ArticleDataHelper(
						dataSource.getDatabase());
				currArticle = articleDataHelper.getArticle(id);
				// The banner image for this screen is the parent article's own image.
				showImgUrl = currArticle.getImgUrl();
				List<ArticleModel> articles = articleDataHelper.getAllArticles(id); 
				for (Iterator<ArticleModel> iterator = articles.iterator(); iterator.hasNext();) {
					ArticleModel article = iterator.next();
					SimpleRowItem item = new SimpleRowItem();
					item.setTitle(article.getTitle());
					item.setModule("article");
					item.setLinkType(article.getDocType());
					// The id is stored as text so onItemClick can pass it back to getArticle.
					item.setDesc(article.getId() + "");
					// Values of three characters or fewer are skipped; the brief is shown only
					// when a thumbnail image came back non-null, so rows without an image show
					// only their title.
					if(article.getThumbImg() != null && article.getThumbImg().length() > 3) {
						Bitmap thumbImg = imageCache.getImage(article.getThumbImg());
						if(thumbImg != null) {
							item.setThumbnail(thumbImg);
							item.setViewDesc(article.getBrief());
						}
					}
					// Advance Request
					if (isAdvRequest) {
						item.setAdvancedConfig(true);
						// The "D" default cell applies to every child row. A link cell id above
						// zero is looked up as a string key, e.g. id 7 reads simpleCells.get("7"),
						// and the default cell's own image, if found, replaces the article
						// thumbnail.
						if (defaultCells.containsKey("D")) {
							ConfDefaultCells defaultCell = defaultCells.get("D");
							if (defaultCell.getLinkCellId() > 0) {
								item.setCellConfig(simpleCells.get(""+defaultCell.getLinkCellId()));
								if(defaultCell.getImgUrl() != null && defaultCell.getImgUrl().length() > 3) {
									Bitmap thumbImg = imageCache.getImage(defaultCell.getImgUrl());
									if(thumbImg != null)
										item.setThumbnail(thumbImg);
								}
							}
						}
					}
					listItems.add(item);
				}
				dataSource.close();
				// currArticle was loaded before the close, so its fields are still usable here.
				setTitle(currArticle.getTitle());
				preText = currArticle.getDescription();
				// The brief is used only when the description is empty; a null description stays
				// null and no intro row is added.
				if(preText != null && preText.length() == 0)
					preText = currArticle.getBrief();
				postText = globalStorage.getLabel("APP_ARTICLE_LIST_POST_TEXT_RT");
			} else if (module.equals("nf")) {
				dataSource = new DataSource(this);
				dataSource.open();
				AppNewDataHelper newDataHelper = new AppNewDataHelper(dataSource.getDatabase());
				List<String> categories = newDataHelper.getCategories("nf");
				FiltersDataHelper filtersDataHelper = new FiltersDataHelper(
						dataSource.getDatabase());
				ArrayList<String> disabledFiltersArray = filtersDataHelper
						.getDisabledFiltersArray("S");

				SocialFeedDataHelper socialFeedDataHelper = new SocialFeedDataHelper(
						dataSource.getDatabase());
				Map<String, String> categoryList = socialFeedDataHelper
						.getCategoryList();
				// Advance Request
				if (isAdvRequest) {
					ConfPageDataHelper configPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
					setAdvPageBackground(configPageDataHelper.getPageConfig("nf", "C", ""));
					ConfDefaultCellDataHelper defaultCellDataHelper = new ConfDefaultCellDataHelper(dataSource.getDatabase());
					Map<String, ConfDefaultCells> defaultConfig = defaultCellDataHelper.getDefaultConfig("nf", "");
					ConfSimpleCellDataHelper simpleCellDataHelper = new ConfSimpleCellDataHelper(dataSource.getDatabase());
					Map<String, ConfSimpleCells> simpleCellForIds = simpleCellDataHelper.getSimpleCellForIds(null);
					
					// Row order is ALL, then GENERAL if its label exists, then each feed category
					// in the map's iteration order; the config key "A" styles ALL, "G" styles
					// GENERAL and "D" styles each category row.
					if (categoryList != null && categoryList.size() > 0) {
						SimpleRowItem row = new SimpleRowItem(getTitleWithNewMark(
								globalStorage.getLabel("APPLICATION_ALL_CATEGORY"), "ALL", categories), "ALL", true);
						if(defaultConfig.containsKey("A")) {
							ConfDefaultCells defaultCell = defaultConfig.get("A");
							if(defaultCell.getLinkCellId() > 0) 
								row.setCellConfig(simpleCellForIds.get(""+defaultCell.getLinkCellId()));
						}
						listItems.add(row);
						// The GENERAL row appears only when its label is non-empty.
						if (globalStorage.getLabel(
								"APPLICATION_GENERAL_CATEGORY").length() > 0) {
							row = new SimpleRowItem(getTitleWithNewMark(globalStorage
									.getLabel("APPLICATION_GENERAL_CATEGORY"), "GENERAL", categories), "GENERAL", true);
							if(defaultConfig.containsKey("G")) {
								ConfDefaultCells defaultCell = defaultConfig.get("G");
								if(defaultCell.getLinkCellId() > 0)
									row.setCellConfig(simpleCellForIds.get(""+defaultCell.getLinkCellId()));
							}
							listItems.add(row);
						}
						Set<String> keys = categoryList.keySet();
						for (Iterator<String> iterator = keys.iterator(); iterator
								.hasNext();) {
							String categoryId = iterator.next();
							// Only feed categories are filtered here; the ALL and GENERAL rows are
							// never hidden by the disabled filters.
							if (disabledFiltersArray.contains(categoryId))
								continue;
							row = new SimpleRowItem(getTitleWithNewMark(categoryList
									.get(categoryId), categoryId, categories), categoryId, true);
							if(defaultConfig.containsKey("D")) {
								ConfDefaultCells defaultCell = defaultConfig.get("D");
								if(defaultCell.getLinkCellId() > 0)
									row.setCellConfig(simpleCellForIds.get(""+defaultCell.getLinkCellId()));
							}
							listItems.add(row);
						}
					}
				} else {
					// Same rows as the advanced path, built without the third constructor argument
					// and without cell configurations.
					if (categoryList != null && categoryList.size() > 0) {
						listItems.add(new SimpleRowItem(getTitleWithNewMark(
								globalStorage.getLabel("APPLICATION_ALL_CATEGORY"), "ALL", categories), "ALL"));
						if (globalStorage.getLabel(
								"APPLICATION_GENERAL_CATEGORY").length() > 0) {
							listItems.add(new SimpleRowItem(getTitleWithNewMark(globalStorage
									.getLabel("APPLICATION_GENERAL_CATEGORY"), "GENERAL", categories), "GENERAL"));
						}
						Set<String> keys = categoryList.keySet();
						for (Iterator<String> iterator = keys.iterator(); iterator
								.hasNext();) {
							String categoryId = iterator.next();
							if (disabledFiltersArray.contains(categoryId))
								continue;
							listItems.add(new SimpleRowItem(getTitleWithNewMark(categoryList
									.get(categoryId), categoryId, categories), categoryId));
						}
					}
				}
				dataSource.close();
				setTitle(globalStorage.getLabel("APP_NEWSFEED_CAT_TITLE"));
				preText = globalStorage
						.getLabel("APP_NEWSFEED_CAT_PRE_TEXT_RT");
				postText = globalStorage
						.getLabel("APP_NEWSFEED_CAT_POST_TEXT_RT");
				showImgUrl = globalStorage
						.getLabel("APP_NEWSFEED_CAT_BANNER_IMG");
			} else {
				// For these four modules the category names come from globalStorage maps; the
				// database is used only for new-data marks and advanced configuration.
				Map<String, String> catMap = new LinkedHashMap<String, String>();
				// Stays null for an unmatched module, so getTitleWithNewMark adds no marks there.
				List<String> categories = null;
				if (module.equals("news")) {
					dataSource = new DataSource(this);
					dataSource.open();
					AppNewDataHelper newDataHelper = new AppNewDataHelper(dataSource.getDatabase());
					categories = newDataHelper.getCategories("news");
					// Advance Request
					if (isAdvRequest) {
						ConfPageDataHelper configPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
						setAdvPageBackground(configPageDataHelper.getPageConfig("news", "C", ""));
						ConfDefaultCellDataHelper defaultCellDataHelper = new ConfDefaultCellDataHelper(dataSource.getDatabase());
						defaultCells = defaultCellDataHelper.getDefaultConfig("news", "");
						ConfSimpleCellDataHelper simpleCellDataHelper = new ConfSimpleCellDataHelper(dataSource.getDatabase());
						simpleCells = simpleCellDataHelper.getSimpleCellForIds(null);
					}
					dataSource.close();
					setTitle(globalStorage.getLabel("APP_NEWS_LIST_PAGE_TITLE"));
					catMap = globalStorage.getNewsCatMap();
					preText = globalStorage.getLabel("APP_NEWS_CAT_PRE_TEXT_RT");
					postText = globalStorage.getLabel("APP_NEWS_CAT_POST_TEXT_RT");
					showImgUrl = globalStorage.getLabel("APP_NEWS_CAT_BANNER_IMG");

				} else if (module.equals("event")) {
					dataSource = new DataSource(this);
					dataSource.open();
					AppNewDataHelper newDataHelper = new AppNewDataHelper(dataSource.getDatabase());
					categories = newDataHelper.getCategories("event");
					// Advance Request
					if (isAdvRequest) {
						ConfPageDataHelper configPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
						setAdvPageBackground(configPageDataHelper.getPageConfig("event", "C", ""));
						ConfDefaultCellDataHelper defaultCellDataHelper = new ConfDefaultCellDataHelper(dataSource.getDatabase());
						defaultCells = defaultCellDataHelper.getDefaultConfig("event", "");
						ConfSimpleCellDataHelper simpleCellDataHelper = new ConfSimpleCellDataHelper(dataSource.getDatabase());
						simpleCells = simpleCellDataHelper.getSimpleCellForIds(null);
					}
					dataSource.close();
					setTitle(globalStorage.getLabel("APP_EVENTS_CAT_TITLE"));
					catMap = globalStorage.getEventsCatMap();
					preText = globalStorage.getLabel("APP_EVENTS_CAT_PRE_TEXT_RT");
					postText = globalStorage.getLabel("APP_EVENTS_CAT_POST_TEXT_RT");
					showImgUrl = globalStorage.getLabel("APP_EVENTS_CAT_BANNER_IMG");

				} else if (module.equals("directory")) {
					dataSource = new DataSource(this);
					dataSource.open();
					AppNewDataHelper newDataHelper = new AppNewDataHelper(dataSource.getDatabase());
					categories = newDataHelper.getCategories("directory");
					sop("Categories = " + categories.toString());
					// Advance Request
					if (isAdvRequest) {
						ConfPageDataHelper configPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
						setAdvPageBackground(configPageDataHelper.getPageConfig("directory", "C", ""));
						ConfDefaultCellDataHelper defaultCellDataHelper = new ConfDefaultCellDataHelper(dataSource.getDatabase());
						defaultCells = defaultCellDataHelper.getDefaultConfig("directory", "");
						ConfSimpleCellDataHelper simpleCellDataHelper = new ConfSimpleCellDataHelper(dataSource.getDatabase());
						simpleCells = simpleCellDataHelper.getSimpleCellForIds(null);
					}

					dataSource.close();
					setTitle(globalStorage.getLabel("APP_DIR_CAT_TITLE"));
					catMap = globalStorage.getDirCatMap();
					preText = globalStorage.getLabel("APP_DIR_CAT_PRE_TEXT_RT");
					postText = globalStorage
							.getLabel("APP_DIR_CAT_POST_TEXT_RT");
					showImgUrl = globalStorage
							.getLabel("APP_DIR_CAT_BANNER_IMG");

				} else if (module.equals("service")) {
					dataSource = new DataSource(this);
					dataSource.open();
					AppNewDataHelper newDataHelper = new AppNewDataHelper(dataSource.getDatabase());
					categories = newDataHelper.getCategories("service");
					// Advance Request
					if (isAdvRequest) {
						ConfPageDataHelper configPageDataHelper = new ConfPageDataHelper(dataSource.getDatabase());
						setAdvPageBackground(configPageDataHelper.getPageConfig("service", "C", ""));
						ConfDefaultCellDataHelper defaultCellDataHelper = new ConfDefaultCellDataHelper(dataSource.getDatabase());
						defaultCells = defaultCellDataHelper.getDefaultConfig("service", "");
						ConfSimpleCellDataHelper simpleCellDataHelper = new ConfSimpleCellDataHelper(dataSource.getDatabase());
						simpleCells = simpleCellDataHelper.getSimpleCellForIds(null);
					}

					dataSource.close();
					setTitle(globalStorage.getLabel("APP_SERVICE_CAT_TITLE"));
					catMap = globalStorage.getServiceCatMap();
					preText = globalStorage
							.getLabel("APP_SERVICE_CAT_PRE_TEXT_RT");
					postText = globalStorage
							.getLabel("APP_SERVICE_CAT_POST_TEXT_RT");
					showImgUrl = globalStorage
							.getLabel("APP_SERVICE_CAT_BANNER_IMG");
				}
				// These modules get only an ALL row before the categories, keyed "" rather than
				// "ALL", and no GENERAL row.
				if (catMap != null && catMap.size() > 0) {
					// Advance Request
					if (isAdvRequest) {
						SimpleRowItem item = new SimpleRowItem(getTitleWithNewMark(globalStorage.getLabel("APPLICATION_ALL_CATEGORY"), 
								"ALL", categories), "", true);
						if(defaultCells.containsKey("A")) {
							ConfDefaultCells defaultCell = defaultCells.get("A");
							if(defaultCell.getLinkCellId() > 0)
								item.setCellConfig(simpleCells.get(""+defaultCell.getLinkCellId()));
						}
						listItems.add(item);
						Set<String> keys = catMap.keySet();
						for (Iterator<String> iterator = keys.iterator(); iterator
								.hasNext();) {
							String categoryId = iterator.next();
							item = new SimpleRowItem(getTitleWithNewMark(catMap.get(categoryId), categoryId, categories), categoryId, true);
							// The "D" default cell, when present, styles every category row the
							// same way.
							if(defaultCells.containsKey("D")) {
								ConfDefaultCells defaultCell = defaultCells.get("D");
								if(defaultCell.getLinkCellId() > 0)
									item.setCellConfig(simpleCells.get(""+defaultCell.getLinkCellId()));
							}
							listItems.add(item);
						}
					} else {
						// Plain path: same ALL row and category rows, without advanced styling.
						listItems.add(new SimpleRowItem(getTitleWithNewMark(globalStorage.getLabel("APPLICATION_ALL_CATEGORY"), "ALL", categories), ""));
						Set<String> keys = catMap.keySet();
						for (Iterator<String> iterator = keys.iterator(); iterator
								.hasNext();) {
							String categoryId = iterator.next();
							listItems.add(new SimpleRowItem(getTitleWithNewMark(catMap.get(categoryId), categoryId, categories), categoryId));
						}
					}
				}
			}
			// Text under five characters has all newlines removed; longer text keeps line breaks
			// but collapses runs, e.g. "a\n\n\nb" becomes "a\nb".
			if (preText != null && preText.length() > 0) {
				if(preText.length() < 5)
					preText = Html.fromHtml(preText).toString().replaceAll("\\n", "");
				else
					preText = Html.fromHtml(preText).toString().replaceAll("\\n+", "\n");
				
				// Header rows are marked by the title "HEADER" and setHeader(true), which makes
				// onItemClick ignore taps on them; linkType carries the font colour string instead
				// of a doc type.
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle("HEADER");
				item.setDesc(ServiceRequest.decodeHtml(preText));
				item.setHeader(true);
				item.setLinkType(fontColorStr);
				// Inserted at index 0; the banner added next also goes to index 0, so the final
				// order is banner, intro text, rows, footer.
				listItems.add(0, item);
			}

			// The banner is added only for a URL longer than five characters whose image the cache
			// returns.
			if (showImgUrl != null && showImgUrl.length() > 5) {
				Bitmap image = imageCache.getImage(showImgUrl);
				if (image != null) {
					SimpleRowItem item = new SimpleRowItem();
					item.setTitle("HEADER");
					item.setThumbnail(image);
					item.setHeader(true);
					listItems.add(0, item);
				}
			}

			// Footer text gets the same newline handling as the intro; missing or empty text
			// becomes "".
			if (postText != null && postText.length() > 0) {
				if(postText.length() < 5)
					postText = Html.fromHtml(postText).toString().replaceAll("\\n", "");
				else
					postText = Html.fromHtml(postText).toString().replaceAll("\\n+", "\n");
			} else {
				postText = "";
			}

			// Adding Footer
			postText = postText + "\n\n\n";
			SimpleRowItem item = new SimpleRowItem();
			item.setTitle("HEADER");
			item.setDesc(ServiceRequest.decodeHtml(postText));
			item.setHeader(true);
			item.setLinkType(fontColorStr);
			listItems.add(item);
		}
		
		// Runs even when the intent had no extras, which leaves the list empty.
		arrayAdapter = new SimpleRowAdapter(this, R.layout.simple_row_list_item, listItems);
		lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(this);
		
		arrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position maps straight into listItems because the adapter was built over this same
		// list.
		SimpleRowItem item = listItems.get(position);
		if (!item.isHeader()) {
			// The screen's module picks the destination, and the row's module value is passed
			// along as the "category" extra.
			if (module.equals("news")) {
				Intent intent = new Intent(view.getContext(),
						NewsListActivity.class);
				intent.putExtra("category", item.getModule());
				startActivityForResult(intent, 0);
			} else if (module.equals("event")) {
				Intent intent;
				// A configuration value of "1" selects the plain event list; any other or missing
				// value opens the date-based list.
				if (globalStorage.getConfig("APP_DISABLE_CALENDAR") != null && 
						globalStorage.getConfig("APP_DISABLE_CALENDAR").equals("1"))
					intent = new Intent(view.getContext(), EventListActivity.class);
				else
					intent = new Intent(view.getContext(), EventDateListActivity.class);
				
				intent.putExtra("category", item.getModule());
				startActivityForResult(intent, 0);
			} else if (module.equals("directory")) {
				Intent intent = new Intent(view.getContext(),
						DirectoryListActivity.class);
				intent.putExtra("category", item.getModule());
				startActivityForResult(intent, 0);
			} else if (module.equals("service")) {
				Intent intent = new Intent(view.getContext(),
						ServiceListActivity.class);
				intent.putExtra("category", item.getModule());
				startActivityForResult(intent, 0);
			} else if (module.equals("nf")) {
				Intent intent = new Intent(view.getContext(),
						SocialFeedActivity.class);
				intent.putExtra("category", item.getModule());
				startActivityForResult(intent, 0);
			} else if (item.getModule().equals("article") && item.getLinkType() != null) {
				// The article is reloaded by the id kept in the row's desc so the full record is
				// available for tracking and routing.
				dataSource = new DataSource(this);
				dataSource.open();
				ArticleDataHelper articleDataHelper = new ArticleDataHelper(
						dataSource.getDatabase());
				ArticleModel article = articleDataHelper
						.getArticle(item.getDesc());
				dataSource.close();
				
				
				String docType = article.getDocType();
				// A "D" article flagged as contact-us is reported as type "C"; this only changes
				// the tracker value, not the routing below.
				if (docType.equals("D")
						&& article.getIsContactUs() != null
						&& article.getIsContactUs().equals("1")) {
					docType = "C";
				}
				addTracker("article", docType, article.getId() + "", 
						article.getTitle(), false, "article-G-" + currArticle.getId(), "", "");
				// "D" opens the article, "G" opens another instance of this screen for that
				// article's children, and "L" opens its website, secured when securedLink is "1";
				// any other link type does nothing.
				if (item.getLinkType().equals("D")) {
					articleSelected(view.getContext(), article, false, false);
				} else if (item.getLinkType().equals("G")) {
					Intent intent = new Intent(view.getContext(),
							CategoryListActivity.class);
					intent.putExtra("module", item.getModule());
					intent.putExtra("id", item.getDesc());
					startActivityForResult(intent, 0);
				} else if (item.getLinkType().equals("L")) {
					boolean isSecured = article != null
							&& article.getSecuredLink() != null
							&& article.getSecuredLink().equals("1");
					openLink(article.getWebsite(),
							article.getTitle(), isSecured, false);
				}
			} 
		}
	}
	
}
