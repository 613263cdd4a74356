/*
 * Holds shared string constants: module identifiers that other classes compare against module
 * names (for example, when picking a category map), the API base URLs, and keys used for
 * notification logging and broadcasts.
 */
package com.mirivia.app;

public class AppConfig {
    // Global static variables to identify modules
    public static final String  MODULE_NOTIFICATION = "alerts";
    /**
     * Module identifiers are matched by exact, case-sensitive string equality, so the spelling
     * here must match what the server and the stored allowed-module list use.
     */
    public static final String  MODULE_NEWS = "news";
	public static final String  MODULE_EVENTS = "event";
	public static final String  MODULE_ARTICLES = "article";
	public static final String  MODULE_BARCODE = "barcode";
	public static final String  MODULE_SERVICES = "service";
	public static final String  MODULE_DIRECTORY = "directory";
	public static final String  MODULE_ABOUT_US = "about_us";
	public static final String  MODULE_SETTING = "setting";
	public static final String  MODULE_FILTER = "filter";
	public static final String 	MODULE_MESSAGES = "message";
	public static final String 	MODULE_SECURITY = "security";
	public static final String 	MODULE_NEWSFEED = "nf";
	
	/**
	 * System.getProperty returns the given fallback when the property is unset, and it is read
	 * once when the class initialises, so setting the property after that has no effect.
	 */
	public static final String  API_URL = System.getProperty("mirivia.api.url", "https://api.vendor.example");
    public static final String  API_URL_SECURE = System.getProperty("mirivia.api.url.secure", "https://manage.vendor.example");
	public static final String LOG_TAG = "--- NOTIFICATION ---";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String PUSH_NOTIFICATION = "pushNotification";
	/**
	 * Unlike the two API URLs, this address is fixed and cannot be overridden by a system
	 * property.
	 */
	public static final String GCM_REGISTRATION_SERVER_URL = "https://api.vendor.example/api/f_rid";
}
