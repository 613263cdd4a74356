/*
 * Reads and writes two tables through the helper's database handle: app_config key/label rows and
 * the app_modules list of ids. insertOrUpdateConfig upserts one row and getConfig reads one label
 * back. getAllConfigs loads every row into a map, turning short stored tags into long config keys
 * through getConfigKey and putting '#' in front of colour values. setAllowedModules replaces the
 * module list and getAllowedModules reads it back in table order.
 */
package com.mirivia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.database.table.Tbl_App_Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppConfigDataHelper extends DataHelper {

    public AppConfigDataHelper(SQLiteDatabase database) {
        super(database);
        this.database = database;
    }

    /**
     * Update-or-insert is chosen by an exists check, so each id keeps a single row and the value
     * always goes into the label column.
     */
    public void insertOrUpdateConfig(String id, String value) {

        ContentValues conValues = new ContentValues();
        conValues.put("_id", id);
        conValues.put("label", value);

        if (exists("app_config", "_id", id)) {
            String where = "_id=?";
            database.update("app_config", conValues, where, new String[]{id});
        } else {
            database.insert("app_config", null, conValues);
        }
    }

    /**
     * Returns "" when no row matches, so callers cannot tell a missing id from an empty stored
     * label.
     */
    public String getConfig(String id) {
        // Look up the label stored for this id
        Cursor cursor = database.query("app_config", new String[]{"label"},
                "_id=?",
                new String[]{id}, null, null, null, null);

        String label = "";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            label = cursor.getString(0);
        }
        cursor.close();

        return label;

    }

    /**
     * Column 0 is read as the tag and column 1 as the value. An empty table leaves the cursor
     * after the last row at once, so the result is an empty map.
     */
    public Map<String, String> getAllConfigs() {
        Map<String, String> configList = new HashMap<>();
        /*
        Get result from database query.
         */
        Cursor cursor = database.query("app_config", Tbl_App_Config.allColumn(), null, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String key = getConfigKey(cursor.getString(0));
            String value;
            // The check needs "COLOR" after index 0, which all mapped colour keys satisfy at index
            // 2. For example, tag "bse" with value "ffffff" becomes BGCOLOR_SECTION mapped to
            // "#ffffff". A key that starts with "COLOR" gets no prefix.
            if (key.indexOf("COLOR") > 0) {
                value = '#' + cursor.getString(1);
            } else {
                value = cursor.getString(1);
            }
            configList.put(key, value);
            cursor.moveToNext();
        }
        cursor.close();
        return configList;
    }

    /**
     * Unknown tags, empty strings and null come back unchanged, so unmapped rows are stored in the
     * map under their raw tag.
     */
    private String getConfigKey(String dbtag) {

        String key = dbtag;

        if (key != null && key.length() > 0) {
            if (key.equals("bt")) {
                key = "BGCOLOR_TITLE";
            } else if (key.equals("ft")) {
                key = "FGCOLOR_TITLE";
            } else if (key.equals("bd")) {
                key = "BGCOLOR_DEFAULT";
            } else if (key.equals("fd")) {
                key = "FGCOLOR_DEFAULT";
            } else if (key.equals("bp")) {
                key = "BGCOLOR_PLATINUM";
            } else if (key.equals("fp")) {
                key = "FGCOLOR_PLATINUM";
            } else if (key.equals("bg")) {
                key = "BGCOLOR_GOLD";
            } else if (key.equals("fg")) {
                key = "FGCOLOR_GOLD";
            } else if (key.equals("bs")) {
                key = "BGCOLOR_SILVER";
            } else if (key.equals("fs")) {
                key = "FGCOLOR_SILVER";
            } else if (key.equals("bse")) {
                key = "BGCOLOR_SECTION";
            } else if (key.equals("fse")) {
                key = "FGCOLOR_SECTION";
            } else if (key.equals("bsel")) {
                key = "BGCOLOR_SELECTION";
            } else if (key.equals("fsel")) {
                key = "FGCOLOR_SELECTION";
            } else if (key.equals("ba")) {
                key = "BGCOLOR_APP";
            } else if (key.equals("fa")) {
                key = "FGCOLOR_APP";
            } else if (key.equals("hst")) {
                key = "HOMESCREEN_TYPE";
            } else if (key.equals("hsih")) {
                key = "HS_IMAGE_HEIGHT";
            } else if (key.equals("hsfh")) {
                key = "HS_FOOTER_HEIGHT";
            } else if (key.equals("hsts")) {
                key = "HS_TABLE_START";
            } else if (key.equals("discal")) {
                key = "APP_DISABLE_CALENDAR";
            } else if (key.equals("repfre")) {
                key = "APP_REPLICATION_FREQ";
            } else if (key.equals("repalertfre")) {
                key = "APP_REPLICATION_ALERT_FREQ";
            }
        }

        return key;
    }

    /**
     * Replaces the allowed module ids (e.g. news, event, article) with these.
     */
    public void setAllowedModules(ArrayList<String> modules) {
        // Every row is deleted before the inserts, so an empty list leaves no allowed modules. The
        // delete and the inserts are not wrapped in a transaction.
        database.delete("app_modules", null, null);
        for (String module : modules) {
            ContentValues conValues = new ContentValues();
            conValues.put("_id", module);
            database.insert("app_modules", null, conValues);
        }
    }

    /**
     * An empty table gives an empty list, because the loop starts with the cursor already after
     * the last row.
     */
    public ArrayList<String> getAllowedModules() {
        ArrayList<String> modules = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT _id FROM app_modules", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            modules.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return modules;
    }

}
