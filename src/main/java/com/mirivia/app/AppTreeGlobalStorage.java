/*
 * Keeps the app's runtime configuration in memory: allowed modules, configuration values, UI
 * labels, per-module category name maps and the root article list. Other classes reach one shared
 * instance through getInstance and fill it by handing whole collections to the setters, which
 * store the references they are given. The getters fall back instead of returning null: labels
 * fall back to an empty string, colour settings to white or black, and unknown category ids to the
 * id itself.
 */
package com.mirivia.app;

import android.app.Application;
import android.graphics.Color;

import com.mirivia.android.adapters.SimpleRowItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppTreeGlobalStorage extends Application {
	
	/**
	 * Whichever instance getInstance first stores here holds all the shared state, so every caller
	 * that goes through getInstance sees the same maps.
	 */
	private static AppTreeGlobalStorage singleton;
	private ArrayList<String> allowedModules = new ArrayList<>();
	private Map<String, String> configMap = new HashMap<String, String>();
	private Map<String, String> labelsMap = new HashMap<String, String>();
	/**
	 * LinkedHashMap keeps the category entries in insertion order, so code that iterates these
	 * maps sees categories in the order they were added.
	 */
	private Map<String, String> newsCatMap = new LinkedHashMap<String, String>();
	private Map<String, String> eventsCatMap = new LinkedHashMap<String, String>();
	private Map<String, String> serviceCatMap = new LinkedHashMap<String, String>();
	private Map<String, String> dirCatMap = new LinkedHashMap<String, String>();
	private ArrayList<SimpleRowItem> rootArticlesList = new ArrayList<>();

	public static AppTreeGlobalStorage getInstance() {
		if(singleton==null){
			singleton = new AppTreeGlobalStorage();
		}
		return singleton;
	}

	/**
	 * Only the module list and the labels count toward "set". A filled configMap or category map
	 * alone still returns false.
	 */
	public boolean isSet(){
		if(allowedModules!=null && allowedModules.size()>0){
			return true;
		}else if(labelsMap!=null && labelsMap.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns "" whenever configMap is null or empty, with no colour default in that case. With
	 * entries present, a missing value or one shorter than 7 characters (the length of "#rrggbb")
	 * is replaced for colour keys. For example, BGCOLOR_GOLD mapped to "#fff" becomes "#ffffff". A
	 * non-colour key with a short value such as "abc" is returned unchanged.
	 */
	public String getConfig(String key){
		String value = "";
		if(configMap!=null && configMap.size()>0){
			value = configMap.get(key);
			if(value==null  || value.length()<7){
				if(key.startsWith("BGCOLOR_")){
					value = "#ffffff";
				}else if(key.startsWith("FGCOLOR_")){
					value = "#000000";
				}else if(value==null){
					value = "";
				}
			}
		}
		return value;
	}
	
	/**
	 * Never returns null: a missing key, an empty map or a null map all give "". Callers therefore
	 * test length rather than null.
	 */
	public String getLabel(String key){
		String value = "";
		if(labelsMap!=null && labelsMap.size()>0){
			value = labelsMap.get(key);
			if(value==null){
				value = "";
			}
		}
		return value;
	}
	
	/**
	 * Priority "1" maps to PLATINUM, "2" to GOLD and "3" to SILVER. Any other value, including
	 * null, keeps DEFAULT. The default colour is always parsed first, even when a priority then
	 * overrides it. For example, "2" with no BGCOLOR_GOLD entry gets "#ffffff" from getConfig and
	 * resolves to white.
	 */
	public int getBgColorForPriority(String priority){
		int bgColorVal = Color.parseColor(getConfig("BGCOLOR_DEFAULT"));
		if(priority!=null){
			if(priority.equals("3")){
				bgColorVal = Color.parseColor(getConfig("BGCOLOR_SILVER"));
			}else if(priority.equals("2")){
				bgColorVal = Color.parseColor(getConfig("BGCOLOR_GOLD"));
			}else if(priority.equals("1")){
				bgColorVal = Color.parseColor(getConfig("BGCOLOR_PLATINUM"));
			}
		}
		return bgColorVal;
	}
	
	/**
	 * Uses the same priority mapping as the background variant, but the fallback for an unset or
	 * short value is black ("#000000").
	 */
	public int getFgColorForPriority(String priority){
		int fgColorVal = Color.parseColor(getConfig("FGCOLOR_DEFAULT"));
		if(priority!=null){
			if(priority.equals("3")){
				fgColorVal = Color.parseColor(getConfig("FGCOLOR_SILVER"));
			}else if(priority.equals("2")){
				fgColorVal = Color.parseColor(getConfig("FGCOLOR_GOLD"));
			}else if(priority.equals("1")){
				fgColorVal = Color.parseColor(getConfig("FGCOLOR_PLATINUM"));
			}
		}
		return fgColorVal;
	}
	
	/**
	 * Check if the module is allowed for the app
	 * @param module
	 * @return
	 */
	public boolean isModuleAllowed(String module){
		// The match is exact, using contains, which relies on equals. An empty or null module list
		// allows no module at all.
		if(allowedModules!=null && allowedModules.size()>0){
			if(allowedModules.contains(module)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Get category hash map for a module
	 * @param module
	 * @return
	 */
	public Map<String, String> getCategoryMap(String module){
		// module must be non-null. The four known modules return the live stored map, so changes
		// to it persist. Any other module gets a fresh empty HashMap, and entries put into it are
		// not kept.
		if(module.equals(AppConfig.MODULE_NEWS)){
			return newsCatMap;
		}else if(module.equals(AppConfig.MODULE_EVENTS)){
			return eventsCatMap;
		}else if(module.equals(AppConfig.MODULE_DIRECTORY)){
			return dirCatMap;
		}else if(module.equals(AppConfig.MODULE_SERVICES)){
			return serviceCatMap;
		}else{
			return new HashMap<String, String>();
		}
	}

	public Map<String, String> getLabelsMap() {
		return labelsMap;
	}

	public void setLabelsMap(Map<String, String> lblMap) {
		labelsMap = lblMap;
	}
	
	public Map<String, String> getNewsCatMap() {
		return newsCatMap;
	}

	public void setNewsCatMap(Map<String, String> catMap) {
		newsCatMap = catMap;
	}

	public Map<String, String> getEventsCatMap() {
		return eventsCatMap;
	}

	public void setEventsCatMap(Map<String, String> catMap) {
		eventsCatMap = catMap;
	}

	public Map<String, String> getServiceCatMap() {
		return serviceCatMap;
	}

	public void setServiceCatMap(Map<String, String> catMap) {
		serviceCatMap = catMap;
	}

	public Map<String, String> getDirCatMap() {
		return dirCatMap;
	}

	public void setDirCatMap(Map<String, String> catMap) {
		dirCatMap = catMap;
	}

	public ArrayList<String> getAllowedModules() {
		return allowedModules;
	}

	public void setAllowedModules(ArrayList<String> modules) {
		allowedModules = modules;
	}
	
	/**
	 * Turns a category id into its display name, or returns the id unchanged when there is no
	 * entry. An id that is mapped to a null value returns null. The event, directory and service
	 * variants below follow the same rule.
	 */
	public String getNewsCategory(String catId){
		if(newsCatMap!=null && newsCatMap.size()>0){
			if(newsCatMap.containsKey(catId)){
				return newsCatMap.get(catId);
			}else{
				return catId;
			}
		}else{
			return catId;
		}
	}
	public String getEventCategory(String catId){
		if(eventsCatMap!=null && eventsCatMap.size()>0){
			if(eventsCatMap.containsKey(catId)){
				return eventsCatMap.get(catId);
			}else{
				return catId;
			}
		}else{
			return catId;
		}
	}
	public String getDirCategory(String catId){
		if(dirCatMap!=null && dirCatMap.size()>0){
			if(dirCatMap.containsKey(catId)){
				return dirCatMap.get(catId);
			}else{
				return catId;
			}
		}else{
			return catId;
		}
	}
	public String getServiceCategory(String catId){
		if(serviceCatMap!=null && serviceCatMap.size()>0){
			if(serviceCatMap.containsKey(catId)){
				return serviceCatMap.get(catId);
			}else{
				return catId;
			}
		}else{
			return catId;
		}
	}

	public ArrayList<SimpleRowItem> getRootArticlesList() {
		return rootArticlesList;
	}

	public void setRootArticlesList(ArrayList<SimpleRowItem> rootArticlesList) {
		this.rootArticlesList = rootArticlesList;
	}

	public Map<String, String> getConfigMap() {
		return configMap;
	}

	/**
	 * The map passed in is stored as-is and is not copied, so later changes the caller makes to it
	 * show up in getConfig.
	 */
	public void setConfigMap(Map<String, String> configMap) {
		this.configMap = configMap;
	}
}
