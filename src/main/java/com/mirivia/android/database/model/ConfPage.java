/*
 * Holds one confPage row in memory and turns it back into ContentValues for an insert or update.
 * Setters fill the fields. The image and colour getters put in their defaults only when a value is
 * read. getContentValues writes the raw fields, so an unset colour is stored as NULL and only
 * becomes FFFFFF or 000000 when read through the getter.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of the confPage table. The image and colour getters never return null; colours are six
 * hex digits without '#' (white background, black text when not set).
 */
public class ConfPage {

	private int id;
	/**
	 * module, pageType and moduleKey have no getters, and inside this class only getContentValues
	 * reads them.
	 */
	private String module;
	private String pageType;
	private String moduleKey;
	private String bgimage;
	private String bgcolor;
	private String fgcolor;
	private int linkCellId;

	public ConfPage() {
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

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getBgimage() {
		return bgimage == null ? "" : bgimage;
	}

	public void setBgimage(String bgimage) {
		this.bgimage = bgimage;
	}

	public String getBgcolor() {
		return bgcolor == null ? "FFFFFF" : bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getFgcolor() {
		return fgcolor == null ? "000000" : fgcolor;
	}

	public void setFgcolor(String fgcolor) {
		this.fgcolor = fgcolor;
	}

	public int getLinkCellId() {
		return linkCellId;
	}

	public void setLinkCellId(int linkCellId) {
		this.linkCellId = linkCellId;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		// Unlike the image and colour columns, these three text columns are never written as NULL:
		// an unset value becomes the empty string.
		values.put("module", module == null ? "" : module);
		values.put("page_type", pageType == null ? "" : pageType);
		values.put("module_key", moduleKey == null ? "" : moduleKey);
		values.put("bgimage", bgimage);
		values.put("bgcolor", bgcolor);
		values.put("fgcolor", fgcolor);
		values.put("link_cell_id", linkCellId);
		return values;
	}

}
