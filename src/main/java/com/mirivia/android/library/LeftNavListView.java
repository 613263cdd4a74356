/*
 * Builds the side navigation menu: a header row followed by one row per app module or configured
 * button, with the previously chosen row highlighted. initialize resolves the highlight and text
 * colors once into static fields shared by every instance, reads whether messages are supported,
 * styles the divider and then calls loadData; baseActivity must be set this way before loadData
 * runs. loadData fills listItems through getLeftNavLinks, either from the button table when
 * REQUEST_METHOD is "ADV" or from a fixed sequence of allowed modules. The inner adapter draws the
 * header as an image and the other rows as titled text with a badge, and hands clicked items back
 * to the activity.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.adapters.SimpleRowItem;
import com.mirivia.android.database.AppNewDataHelper;
import com.mirivia.android.database.ConfHSButtonsDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.UserGroupDataHelper;
import com.mirivia.android.database.model.ArticleModel;
import com.mirivia.android.database.model.ConfHSButtons;
import com.mirivia.android.utils.CustomFonts;
import com.mirivia.app.AppTreeGlobalStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeftNavListView extends ListView {

	/**
	 * A value of -1 marks the colors as unresolved, so the first initialize fixes them for every
	 * instance; Color.WHITE is also -1, so a white highlight is resolved again on the next
	 * initialize.
	 */
	private static int bgColor = -1;
	private static int defaultFgColor = -1;
	private static int fgColor = -1;
	private AppTreeBaseActivity baseActivity = null;
	protected AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
	/**
	 * Set to false only when the highlight color comes from the resource string, which makes
	 * getView draw the selected background fully opaque instead of at alpha 230.
	 */
	private static boolean addAlpha = true;
	private LeftNavAdapter adapter;
	/**
	 * Read again on each initialize; it hides "message" rows in both ways of building the list.
	 */
	private static boolean supportMessages = false;
	/**
	 * Replaced by a new list on each getLeftNavLinks call; it holds the rows without the header.
	 */
	private ArrayList<SimpleRowItem> listItems = new ArrayList<SimpleRowItem>();
	
	public LeftNavListView(Context context) {
		super(context);
	}

	public LeftNavListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftNavListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void initialize(AppTreeBaseActivity base) {
		baseActivity = base;
		if (bgColor == -1) {
			// - Check R.string.ATL_NAV_SELECT_COLOR first
			if (getResources().getString(R.string.ATL_NAV_SELECT_COLOR).length() == 7) {
				// Only a seven-character value of the form "#RRGGBB" is parsed; otherwise the
				// config value BGCOLOR_TITLE is tried, then gray.
				bgColor = Color.parseColor(getResources().getString(R.string.ATL_NAV_SELECT_COLOR));
				addAlpha = false;
			} else {
				if (globalStorage.getConfig("BGCOLOR_TITLE") != null 
						&& globalStorage.getConfig("BGCOLOR_TITLE").length() == 7)
					bgColor = Color.parseColor(globalStorage.getConfig("BGCOLOR_TITLE"));
				else
					bgColor = Color.GRAY;
			}
			// The text color of the selected row, falling back to white when FGCOLOR_TITLE is
			// absent or not seven characters long.
			if (globalStorage.getConfig("FGCOLOR_TITLE") != null  
					&& globalStorage.getConfig("FGCOLOR_TITLE").length() == 7)
				fgColor = Color.parseColor(globalStorage.getConfig("FGCOLOR_TITLE"));
			else
				fgColor = Color.WHITE;
			// Used both for unselected row text and for the divider set below.
			defaultFgColor = getResources().getColor(R.color.leftSwipeMenuFontColor);
		}
		supportMessages = getResources().getBoolean(R.bool.ALLOW_MESSAGES);
		setDivider(new ColorDrawable(defaultFgColor));
		setDividerHeight(1);
		loadData();
	}
	
	public void loadData() {
		// A new adapter on each call drops the previous rows and selection, so loadData can be
		// called again to rebuild the menu.
		adapter = new LeftNavAdapter(baseActivity);
	
		// Check if we already have selected row
		SharedPreferences pref = baseActivity.getPref();
		String leftNavModule = pref.getString("leftnav_module", "");
		String leftNavTarget = pref.getString("leftnav_target", "");
		String leftNavDoc = pref.getString("leftnav_doc", "");
		int selectedRowIdx = -1;
		// Starts at 1 because the header row sits at adapter position 0; for example, the third
		// item of listItems gets position 3.
		int idx = 1;
		
		SimpleRowItem headerRow = new SimpleRowItem();
		headerRow.setTitle("HEADER");
		headerRow.setHeader(true);
		adapter.add(headerRow);
		
		DataSource datasource = new DataSource(baseActivity);
		datasource.open();
		getLeftNavLinks(datasource);
		for (SimpleRowItem s : listItems) {
			// A row matches when its module and target equal the stored values and either its desc
			// equals the stored doc or it has no desc and no doc is stored; if several rows match,
			// the last one wins.
			if (s.getModule().equals(leftNavModule) && s.getTarget().equals(leftNavTarget)) {
				if ((s.getDesc() != null && s.getDesc().equals(leftNavDoc))
						|| (s.getDesc() == null && leftNavDoc.equals("")))
					selectedRowIdx = idx;
			}
			adapter.add(s);
			idx++;
		}
		// Closed only after getLeftNavLinks, whose data helpers read through this database.
		datasource.close();
		// Stays -1 when nothing matched, and then no row is highlighted.
		adapter.setSelectedIndex(selectedRowIdx);
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void itemSelected(SimpleRowItem item) {
		if (!item.isHeader()) {
			baseActivity.leftNavSelected(item);
		}
	}
	
	
	/**
	 * Gives a count only for the "message" module; every other module gets "". A null or empty key
	 * becomes "ALL", so module "message" with key null is looked up as "message#~#ALL" and queried
	 * only if that entry is in all.
	 */
	private String getBadge(String module, String key, List<String> all, AppNewDataHelper dataHelper) {
		String badge = "";
		if (module.equals("message")) {
			if (key == null || key.equals(""))
				key = "ALL";
			if (all.size() > 0) {
				if (all.contains(module + "#~#" + key))
					badge = dataHelper.getBadgesForModule(module, key, all);
			}
		}
		return badge;
	}
	
	private boolean isBarcodeAllowed() {
		// The barcode row is shown only when the APP_BARCODE_SYMBOL label is set, a barcode is
		// stored and no barcode error is stored.
		if (globalStorage.getLabel("APP_BARCODE_SYMBOL") != null && globalStorage.getLabel("APP_BARCODE_SYMBOL").length() > 0) {
			SharedPreferences pref = baseActivity.getPref();
			String barcode  = pref.getString("barcode", "");
			String barcodeError = pref.getString("barcode_error", "");
			if (barcode.length() > 0 && barcodeError.length() == 0)
				return true;
		} 
		return false;
	}
	
	private void getLeftNavLinks(DataSource datasource) {
		AppNewDataHelper anHelper = new AppNewDataHelper(datasource.getDatabase());
		List<String> all = anHelper.getAllNewData();
		listItems = new ArrayList<SimpleRowItem>();
		// "ADV" builds the menu from the button table filtered by the user's groups; any other
		// value uses the fixed module sequence below.
		boolean isAdvSwipe = getResources().getString(R.string.REQUEST_METHOD) != null ? 
				(getResources().getString(R.string.REQUEST_METHOD).equals("ADV") ? true : false) : false;
		if (isAdvSwipe) {
			// Get the list of "token id"
			ConfHSButtonsDataHelper dataHelper = new ConfHSButtonsDataHelper(datasource.getDatabase());
			UserGroupDataHelper userGroupHelper = new UserGroupDataHelper(datasource.getDatabase());
			ArrayList<ConfHSButtons> list = dataHelper.getAllHSButtons(userGroupHelper.getUserGroups());
			ArrayList<Integer> addedCells = new ArrayList<Integer>();
			Map<String, ArticleModel> articleHash = null;
			String articleToken = null;
			// In the first pass the article keys are joined for a single lookup; for example, keys
			// 12 and 15 give "12,15", which is queried as "(12,15)".
			for (ConfHSButtons b : list) {
				// Article Modules
				if (b.getModule().equals("article") && b.getModuleKey().length() > 0) {
					if (articleToken != null)
						articleToken += "," + b.getModuleKey();
					else
						articleToken = b.getModuleKey();
				}

				// App Cell
				if (b.getLinkCellId()  > 0) {
					if (!addedCells.contains(b.getLinkCellId())) {
						addedCells.add(b.getLinkCellId());
					}
				}
			}
			if (articleToken != null) {
				// Fetch the list of document IDs and its corresponding Document Type
				articleHash = dataHelper.getArticlesForId("(" + articleToken + ")");
			}
			boolean barcodeAllowed = isBarcodeAllowed();
			// In the second pass a row is made for each button in table order, apart from message
			// rows when messages are off and barcode rows when no barcode is allowed.
			for (ConfHSButtons b : list) {
				if (b.getModule().equals("message") && !supportMessages) {
					continue;
				}
				// Ignore Barcode if barcode symbol is not provided or no valid barcode is stored
				if (b.getModule().equals("barcode") && !barcodeAllowed)
					continue;
				SimpleRowItem item = new SimpleRowItem();
				item.setTitle(b.getTitle());
				item.setViewDesc(b.getDesc());
				item.setModule(b.getModule());
				// The button's key type becomes the target and its module key becomes the desc,
				// and loadData matches both against the stored selection.
				item.setTarget(b.getKeyType());
				item.setDesc(b.getModuleKey());
				// The link type is copied from the article's document type only when the lookup
				// returned that key.
				if (b.getModule().equals("article") && b.getModuleKey().length() > 0 && articleHash != null && articleHash.size() > 0) {
					ArticleModel article = articleHash.get(b.getModuleKey());
					if (article != null)
						item.setLinkType(article.getDocType());
				}
				item.setBadge(getBadge(b.getModule(), b.getModuleKey(), all, anHelper));
				listItems.add(item);
			}
		} else {
			
			// Each module is added only when global storage allows it, in this fixed order, with
			// its title taken from a label.
			if (globalStorage.isModuleAllowed("about_us")) {
				SimpleRowItem aboutUs = new SimpleRowItem();
				aboutUs.setTitle(globalStorage.getLabel("APP_HOME_ABOUT_US_LINK"));
				aboutUs.setModule("about_us");
				listItems.add(aboutUs);
			}
			if (globalStorage.isModuleAllowed("alerts")) {
				SimpleRowItem alertDetailsRow = new SimpleRowItem();
				alertDetailsRow.setTitle(globalStorage.getLabel("APP_HOME_NOTIFICATIONS_LINK"));
				alertDetailsRow.setModule("alerts");
				listItems.add(alertDetailsRow);
			}
			if (globalStorage.isModuleAllowed("nf")) {
				SimpleRowItem newsFeed = new SimpleRowItem();
				newsFeed.setTitle(globalStorage.getLabel("APP_HOME_NEWS_FEED_LINK"));
				newsFeed.setModule("nf");
				newsFeed.setBadge(getBadge("nf", "ALL", all, anHelper));
				listItems.add(newsFeed);
			}
			if (globalStorage.isModuleAllowed("news")) {
				SimpleRowItem news = new SimpleRowItem();
				news.setTitle(globalStorage.getLabel("APP_HOME_NEWS_LINK"));
				news.setModule("news");
				news.setBadge(getBadge("news", "ALL", all, anHelper));
				listItems.add(news);
			}
			if (globalStorage.isModuleAllowed("event")) {
				SimpleRowItem eventDetails = new SimpleRowItem();
				eventDetails.setTitle(globalStorage.getLabel("APP_HOME_EVENTS_LINK"));
				eventDetails.setModule("event");
				eventDetails.setBadge(getBadge("event", "ALL", all, anHelper));
				listItems.add(eventDetails);
			}
			if (globalStorage.isModuleAllowed("directory")) {
				SimpleRowItem directory = new SimpleRowItem();
				directory.setTitle(globalStorage.getLabel("APP_HOME_DIRECTORY_LINK"));
				directory.setModule("directory");
				directory.setBadge(getBadge("directory", "ALL", all, anHelper));
				listItems.add(directory);
			}
			if (globalStorage.isModuleAllowed("service")) {
				SimpleRowItem serviceRequest = new SimpleRowItem();
				serviceRequest.setTitle(globalStorage.getLabel("APP_HOME_SERVICE_LINK"));
				serviceRequest.setModule("service");
				serviceRequest.setBadge(getBadge("service", "ALL", all, anHelper));
				listItems.add(serviceRequest);
			}
			if (supportMessages) {
				if (globalStorage.isModuleAllowed("message")) {
					SimpleRowItem message = new SimpleRowItem();
					message.setTitle(globalStorage.getLabel("APP_HOME_MESSAGES_LINK"));
					message.setModule("message");
					message.setBadge(getBadge("message", "ALL", all, anHelper));
					listItems.add(message);
				}
			}
			if (globalStorage.isModuleAllowed("article")) {
				// The root articles are added as global storage gives them.
				listItems.addAll(globalStorage.getRootArticlesList());
			}
			
			if (globalStorage.isModuleAllowed("filter")) {
				SimpleRowItem filter = new SimpleRowItem();
				filter.setTitle(globalStorage.getLabel("APP_HOME_FILTER_LINK"));
				filter.setModule("filter");
				listItems.add(filter);
			}
		}
	}
	
	/**
	 * Being an inner class, the adapter reads the outer view's static colors and sends clicks to
	 * itemSelected.
	 */
	public class LeftNavAdapter extends ArrayAdapter<SimpleRowItem> {
		
		private Typeface customFont = null;
		private Context context;
		private int selectedIndex = -1;
		
		public LeftNavAdapter(Context context) {
			super(context, 0);
			this.context = context;
			CustomFonts fonts = CustomFonts.getInstance();
			// The codes X, I, B and N pick bold italic, italic, bold and normal; any other
			// non-empty value leaves customFont null, so the title keeps the layout's typeface.
			if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).length() > 0) {
				if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("X"))
					customFont = fonts.getBoldItalicFont();
				else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("I"))
					customFont = fonts.getItalicFont();
				else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("B"))
					customFont = fonts.getBoldFont();
				else if (getResources().getString(R.string.CUSTOM_FONT_FOR_TITLE).equals("N"))
					customFont = fonts.getNormalFont();
			} else {
				// With no code set, the normal custom font is used only when CustomFonts is
				// enabled.
				if (fonts.isEnabled())
					customFont = fonts.getNormalFont();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list_row_left, null);
			}

			ImageView leftNavHeaderImg = (ImageView) convertView.findViewById(R.id.leftNavHeaderImg);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			if (!getItem(position).isHeader()) {
				leftNavHeaderImg.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				if (customFont != null)
					title.setTypeface(customFont);
				title.setText(getItem(position).getTitle());
				// Compared with the adapter position, so the header's offset is already counted in
				// selectedIndex.
				if (selectedIndex == position) {
					title.setBackgroundColor(bgColor);
					// An alpha of 230 out of 255 leaves the highlight about 90% opaque.
					if (addAlpha)
						title.getBackground().setAlpha(230);
					title.setTextColor(fgColor);
				} else {
					title.setBackgroundColor(Color.TRANSPARENT);
					title.setTextColor(defaultFgColor);
				}
				// Badges whose text is "" or "0" are not shown.
				if (!getItem(position).getBadge().equals("") && !getItem(position).getBadge().equals("0")) {
					BadgeView badge = new BadgeView(context, title);
					badge.setText(getItem(position).getBadge());
					badge.show();
				} else if (title.getParent() != convertView) {
					// A recycled row swaps the badge of the row it showed before for a hidden one
					new BadgeView(context, title);
				}
				// The item is read from the view's tag when the click happens, so a recycled row
				// reports the item it shows now and not the one it was first built for.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						SimpleRowItem si = (SimpleRowItem) v.getTag();
						itemSelected(si);	
					}
				});
			} else {
				title.setVisibility(View.GONE);
				// The header drawable is looked up by name at run time; getIdentifier returns 0
				// when there is none, and then the image's visibility is left unchanged.
				int rowHeaderId = context.getResources().getIdentifier("left_menu_header", "drawable", context.getPackageName());
				if (rowHeaderId != 0) {
					leftNavHeaderImg.setVisibility(View.VISIBLE);
					leftNavHeaderImg.setImageDrawable(context.getResources().getDrawable(rowHeaderId));
				}
			}
			// Set for header rows as well, and the click listener reads it back.
			convertView.setTag(getItem(position));
			return convertView;
		}
		
		/**
		 * Sets the index without redrawing; loadData calls notifyDataSetChanged afterwards.
		 */
		public void setSelectedIndex(int idx) {
			this.selectedIndex  = idx;
		}
	}	
}
