/*
 * Carries one conf_hs_buttons row: setters fill it, getters read it, and getContentValues maps the
 * fields back to column names. sortOrder is text and can only be written.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of conf_hs_buttons. getModuleKey gives "" rather than null.
 */
public class ConfHSButtons {

	private int id;
	private String title;
	private String desc;
	private String module;
	private String moduleKey;
	private String keyType;
	/**
	 * An int, so an unset link is 0 both in the getter and in the stored row.
	 */
	private int linkCellId;
	private String sortOrder;

	public ConfHSButtons() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * For example, a null moduleKey reads as "" here, but getContentValues still writes null, so
	 * the stored column stays NULL.
	 */
	public String getModuleKey() {
		return moduleKey == null ? "" : moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public int getLinkCellId() {
		return linkCellId;
	}

	public void setLinkCellId(int linkCellId) {
		this.linkCellId = linkCellId;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		values.put("desc", desc);
		values.put("module", module);
		values.put("module_key", moduleKey);
		values.put("key_type", keyType);
		values.put("link_cell_id", linkCellId);
		values.put("sort_order", sortOrder);
		return values;
	}

}
