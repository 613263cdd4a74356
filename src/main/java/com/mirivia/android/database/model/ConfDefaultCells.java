/*
 * Carries one default-button row. Setters fill it, and getContentValues maps the fields to column
 * names. module and moduleKey can be written but not read back from the object.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of conf_default_btns. btn_type is A (the ALL row), G (the GENERAL row) or D (the other
 * rows).
 */
public class ConfDefaultCells {

	private int id;
	private String module;
	private String moduleKey;
	private String btnType;
	/**
	 * An int, so an unset link is stored as 0 rather than NULL.
	 */
	private int linkCellId;
	private String imgUrl;

	public ConfDefaultCells() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getBtnType() {
		return btnType;
	}

	public void setBtnType(String btnType) {
		this.btnType = btnType;
	}

	public int getLinkCellId() {
		return linkCellId;
	}

	public void setLinkCellId(int linkCellId) {
		this.linkCellId = linkCellId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Unset String fields go in as null and become NULL columns.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("module", module);
		values.put("module_key", moduleKey);
		values.put("btn_type", btnType);
		values.put("link_cell_id", linkCellId);
		values.put("img_url", imgUrl);
		return values;
	}

}
