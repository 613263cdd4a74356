/*
 * Opens the app's local SQLite database and hands its schema work to one static class per table.
 * SQLiteOpenHelper calls onCreate once when the database file is first opened, and calls onUpgrade
 * when the stored schema version is below DATABASE_VERSION. Both methods pass the same database
 * object to each table class in a fixed list. The two lists name the same table classes in the
 * same order, so every table class receives the call that matches the lifecycle event.
 */
package com.mirivia.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirivia.android.database.table.TBL_Conf_HSButtons;
import com.mirivia.android.database.table.TBL_Conf_HSButtons_Groups;
import com.mirivia.android.database.table.TBL_Conf_Page;
import com.mirivia.android.database.table.Tbl_Alerts;
import com.mirivia.android.database.table.Tbl_App_Config;
import com.mirivia.android.database.table.Tbl_App_Modules;
import com.mirivia.android.database.table.Tbl_App_New_Data;
import com.mirivia.android.database.table.Tbl_Article_Articles;
import com.mirivia.android.database.table.Tbl_Article_Directory;
import com.mirivia.android.database.table.Tbl_Article_Events;
import com.mirivia.android.database.table.Tbl_Article_Filters;
import com.mirivia.android.database.table.Tbl_Article_News;
import com.mirivia.android.database.table.Tbl_Article_Services;
import com.mirivia.android.database.table.Tbl_Articles;
import com.mirivia.android.database.table.Tbl_Conf_DefaultBtns;
import com.mirivia.android.database.table.Tbl_Conf_ModuleCells;
import com.mirivia.android.database.table.Tbl_Conf_SimpleCells;
import com.mirivia.android.database.table.Tbl_Directory;
import com.mirivia.android.database.table.Tbl_Directory_Category;
import com.mirivia.android.database.table.Tbl_Directory_Directory;
import com.mirivia.android.database.table.Tbl_Directory_Filters;
import com.mirivia.android.database.table.Tbl_Event_Filters;
import com.mirivia.android.database.table.Tbl_Events;
import com.mirivia.android.database.table.Tbl_Events_Category;
import com.mirivia.android.database.table.Tbl_Events_Directory;
import com.mirivia.android.database.table.Tbl_Events_Events;
import com.mirivia.android.database.table.Tbl_Events_Services;
import com.mirivia.android.database.table.Tbl_Filters;
import com.mirivia.android.database.table.Tbl_Key_Value;
import com.mirivia.android.database.table.Tbl_Lang_Labels;
import com.mirivia.android.database.table.Tbl_Messages;
import com.mirivia.android.database.table.Tbl_Messages_Filters;
import com.mirivia.android.database.table.Tbl_Messages_Groups;
import com.mirivia.android.database.table.Tbl_News;
import com.mirivia.android.database.table.Tbl_News_Category;
import com.mirivia.android.database.table.Tbl_News_Directory;
import com.mirivia.android.database.table.Tbl_News_Events;
import com.mirivia.android.database.table.Tbl_News_Filters;
import com.mirivia.android.database.table.Tbl_News_News;
import com.mirivia.android.database.table.Tbl_News_Services;
import com.mirivia.android.database.table.Tbl_Service_Filters;
import com.mirivia.android.database.table.Tbl_Services;
import com.mirivia.android.database.table.Tbl_Services_Category;
import com.mirivia.android.database.table.Tbl_Services_Directory;
import com.mirivia.android.database.table.Tbl_Services_Services;
import com.mirivia.android.database.table.Tbl_SocialFeed;
import com.mirivia.android.database.table.Tbl_SocialFeedData;
import com.mirivia.android.database.table.Tbl_Tracker;
import com.mirivia.android.database.table.Tbl_User_Groups;

/**
 * Only onCreate and onUpgrade are overridden, and onDowngrade keeps SQLiteOpenHelper's default.
 * Opening a file whose stored version is higher than DATABASE_VERSION therefore raises an
 * exception, and no table code runs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name inside the app's database directory. Changing it makes the app open a new, empty
	 * file and run onCreate there, while the old file stays on disk.
	 */
	private static final String DATABASE_NAME = "apptree.db";

	/**
	 * Schema version recorded in the database file. Raising it makes the next open call onUpgrade
	 * with the stored number as oldVersion and this value as newVersion, for example 18 and 19.
	 * Every table class sees that same pair, so each one has to act only on the versions it has
	 * steps for.
	 */
	private static final int DATABASE_VERSION = 19;

	/**
	 * Nothing is opened here. SQLiteOpenHelper creates or opens the file on the first
	 * getWritableDatabase or getReadableDatabase call, and the null factory means the default
	 * cursor class is used.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once per database file, inside a transaction that SQLiteOpenHelper opens before the
	 * call. If any table class throws, the whole creation is rolled back and no version is
	 * recorded, so the next open runs onCreate again.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		// Table classes are called in this fixed order on the same database. A new table class
		// needs a line here and a matching line in onUpgrade, or fresh installs and upgraded
		// installs end up with different schemas.
		Tbl_News.onCreate(database);
		Tbl_News_Category.onCreate(database);
		Tbl_Events.onCreate(database);
		Tbl_Events_Category.onCreate(database);
		Tbl_Directory.onCreate(database);
		Tbl_Directory_Category.onCreate(database);
		Tbl_Services.onCreate(database);
		Tbl_Services_Category.onCreate(database);
		Tbl_Key_Value.onCreate(database);
		Tbl_Alerts.onCreate(database);
		Tbl_Articles.onCreate(database);
		Tbl_Article_Articles.onCreate(database);
		Tbl_Article_News.onCreate(database);
		Tbl_Article_Events.onCreate(database);
		Tbl_Article_Directory.onCreate(database);
		Tbl_Article_Services.onCreate(database);
		Tbl_News_News.onCreate(database);
		Tbl_News_Events.onCreate(database);
		Tbl_News_Directory.onCreate(database);
		Tbl_News_Services.onCreate(database);
		Tbl_Events_Events.onCreate(database);
		Tbl_Events_Directory.onCreate(database);
		Tbl_Events_Services.onCreate(database);
		Tbl_Services_Services.onCreate(database);
		Tbl_Services_Directory.onCreate(database);
		Tbl_Directory_Directory.onCreate(database);
		Tbl_Lang_Labels.onCreate(database);
		Tbl_App_Modules.onCreate(database);
		Tbl_App_Config.onCreate(database);
		Tbl_SocialFeed.onCreate(database);
		Tbl_SocialFeedData.onCreate(database);
		TBL_Conf_Page.onCreate(database);
		Tbl_Conf_ModuleCells.onCreate(database);
		Tbl_Conf_DefaultBtns.onCreate(database);
		Tbl_Conf_SimpleCells.onCreate(database);
		TBL_Conf_HSButtons.onCreate(database);
		TBL_Conf_HSButtons_Groups.onCreate(database);
		Tbl_User_Groups.onCreate(database);
		Tbl_Filters.onCreate(database);
		Tbl_Article_Filters.onCreate(database);
		Tbl_News_Filters.onCreate(database);
		Tbl_Event_Filters.onCreate(database);
		Tbl_Directory_Filters.onCreate(database);
		Tbl_Service_Filters.onCreate(database);
		Tbl_App_New_Data.onCreate(database);
		Tbl_Messages.onCreate(database);
		Tbl_Messages_Filters.onCreate(database);
		Tbl_Messages_Groups.onCreate(database);
		Tbl_Tracker.onCreate(database);

	}

	/**
	 * Runs in one transaction with the version update. A failure in any table class leaves the old
	 * version stored, and the upgrade runs again on the next open. onCreate is not called on this
	 * path, so a table missing from an older file has to be handled by that table class's own
	 * onUpgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		// oldVersion and newVersion reach every table class unchanged. No table class sees what
		// the others did except through the shared database.
		Tbl_News.onUpgrade(database, oldVersion, newVersion);
		Tbl_News_Category.onUpgrade(database, oldVersion, newVersion);
		Tbl_Events.onUpgrade(database, oldVersion, newVersion);
		Tbl_Events_Category.onUpgrade(database, oldVersion, newVersion);
		Tbl_Directory.onUpgrade(database, oldVersion, newVersion);
		Tbl_Directory_Category.onUpgrade(database, oldVersion, newVersion);
		Tbl_Services.onUpgrade(database, oldVersion, newVersion);
		Tbl_Services_Category.onUpgrade(database, oldVersion, newVersion);
		Tbl_Key_Value.onUpgrade(database, oldVersion, newVersion);
		Tbl_Alerts.onUpgrade(database, oldVersion, newVersion);
		Tbl_Articles.onUpgrade(database, oldVersion, newVersion);
		Tbl_Article_Articles.onUpgrade(database, oldVersion, newVersion);
		Tbl_Article_News.onUpgrade(database, oldVersion, newVersion);
		Tbl_Article_Events.onUpgrade(database, oldVersion, newVersion);
		Tbl_Article_Directory.onUpgrade(database, oldVersion, newVersion);
		Tbl_Article_Services.onUpgrade(database, oldVersion, newVersion);
		Tbl_News_News.onUpgrade(database, oldVersion, newVersion);
		Tbl_News_Events.onUpgrade(database, oldVersion, newVersion);
		Tbl_News_Directory.onUpgrade(database, oldVersion, newVersion);
		Tbl_News_Services.onUpgrade(database, oldVersion, newVersion);
		Tbl_Events_Events.onUpgrade(database, oldVersion, newVersion);
		Tbl_Events_Directory.onUpgrade(database, oldVersion, newVersion);
		Tbl_Events_Services.onUpgrade(database, oldVersion, newVersion);
		Tbl_Services_Services.onUpgrade(database, oldVersion, newVersion);
		Tbl_Services_Directory.onUpgrade(database, oldVersion, newVersion);
		Tbl_Directory_Directory.onUpgrade(database, oldVersion, newVersion);
		Tbl_Lang_Labels.onUpgrade(database, oldVersion, newVersion);
		Tbl_App_Modules.onUpgrade(database, oldVersion, newVersion);
		Tbl_App_Config.onUpgrade(database, oldVersion, newVersion);
		Tbl_SocialFeed.onUpgrade(database, oldVersion, newVersion);
		Tbl_SocialFeedData.onUpgrade(database, oldVersion, newVersion);
		TBL_Conf_Page.onUpgrade(database, oldVersion, newVersion);
		Tbl_Conf_ModuleCells.onUpgrade(database, oldVersion, newVersion);
		Tbl_Conf_DefaultBtns.onUpgrade(database, oldVersion, newVersion);
		Tbl_Conf_SimpleCells.onUpgrade(database, oldVersion, newVersion);
		TBL_Conf_HSButtons.onUpgrade(database, oldVersion, newVersion);
		TBL_Conf_HSButtons_Groups.onUpgrade(database, oldVersion, newVersion);
		Tbl_User_Groups.onUpgrade(database, oldVersion, newVersion);
		Tbl_Filters.onUpgrade(database, oldVersion, newVersion);
		Tbl_Article_Filters.onUpgrade(database, oldVersion, newVersion);
		Tbl_News_Filters.onUpgrade(database, oldVersion, newVersion);
		Tbl_Event_Filters.onUpgrade(database, oldVersion, newVersion);
		Tbl_Directory_Filters.onUpgrade(database, oldVersion, newVersion);
		Tbl_Service_Filters.onUpgrade(database, oldVersion, newVersion);
		Tbl_App_New_Data.onUpgrade(database, oldVersion, newVersion);
		Tbl_Messages.onUpgrade(database, oldVersion, newVersion);
		Tbl_Messages_Filters.onUpgrade(database, oldVersion, newVersion);
		Tbl_Messages_Groups.onUpgrade(database, oldVersion, newVersion);
		Tbl_Tracker.onUpgrade(database, oldVersion, newVersion);
	}

}
