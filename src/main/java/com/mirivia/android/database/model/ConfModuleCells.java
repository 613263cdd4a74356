/*
 * Carries one conf_module_cells row of colour settings: four sets of five colours, named by the
 * suffixes P, G, S and D and stored in columns ending _p, _g, _s and _d. The getters fill in
 * defaults, but getContentValues writes the raw fields. Defaults therefore live only in the
 * getters and are never stored: an unset colour is written as NULL and gets its default again
 * whenever a getter is asked.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of conf_module_cells: the colours of list cells, one set per kind of row (P, G, S, D).
 * Colours are six hex digits without '#'; when not set, white background and black text.
 */
public class ConfModuleCells {

	/**
	 * An int, so 0 is written as _id when setId is never called.
	 */
	private int id;
	/**
	 * Stored as cell_type text with no default.
	 */
	private String cellType;
	/**
	 * Each set holds a background, a title and three description colours; null means not set.
	 */
	private String bgColorP;
	private String titleColorP;
	private String desc1ColorP;
	private String desc2ColorP;
	private String desc3ColorP;
	private String bgColorG;
	private String titleColorG;
	private String desc1ColorG;
	private String desc2ColorG;
	private String desc3ColorG;
	private String bgColorS;
	private String titleColorS;
	private String desc1ColorS;
	private String desc2ColorS;
	private String desc3ColorS;
	private String bgColorD;
	private String titleColorD;
	private String desc1ColorD;
	private String desc2ColorD;
	private String desc3ColorD;

	public ConfModuleCells() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCellType() {
		return cellType;
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}

	public String getBgColorP() {
		// Only null falls back: a colour set to "" is returned as "", not "FFFFFF".
		return bgColorP == null ? "FFFFFF" : bgColorP;
	}

	public void setBgColorP(String bgColorP) {
		this.bgColorP = bgColorP;
	}

	public String getTitleColorP() {
		return titleColorP == null ? "000000" : titleColorP;
	}

	public void setTitleColorP(String titleColorP) {
		this.titleColorP = titleColorP;
	}

	public String getDesc1ColorP() {
		return desc1ColorP == null ? "000000" : desc1ColorP;
	}

	public void setDesc1ColorP(String desc1ColorP) {
		this.desc1ColorP = desc1ColorP;
	}

	public String getDesc2ColorP() {
		return desc2ColorP == null ? "000000" : desc2ColorP;
	}

	public void setDesc2ColorP(String desc2ColorP) {
		this.desc2ColorP = desc2ColorP;
	}

	public String getDesc3ColorP() {
		return desc3ColorP == null ? "000000" : desc3ColorP;
	}

	public void setDesc3ColorP(String desc3ColorP) {
		this.desc3ColorP = desc3ColorP;
	}

	public String getBgColorG() {
		return bgColorG == null ? "FFFFFF" : bgColorG;
	}

	public void setBgColorG(String bgColorG) {
		this.bgColorG = bgColorG;
	}

	public String getTitleColorG() {
		return titleColorG == null ? "000000" : titleColorG;
	}

	public void setTitleColorG(String titleColorG) {
		this.titleColorG = titleColorG;
	}

	public String getDesc1ColorG() {
		return desc1ColorG == null ? "000000" : desc1ColorG;
	}

	public void setDesc1ColorG(String desc1ColorG) {
		this.desc1ColorG = desc1ColorG;
	}

	public String getDesc2ColorG() {
		return desc2ColorG == null ? "000000" : desc2ColorG;
	}

	public void setDesc2ColorG(String desc2ColorG) {
		this.desc2ColorG = desc2ColorG;
	}

	public String getDesc3ColorG() {
		return desc3ColorG == null ? "000000" : desc3ColorG;
	}

	public void setDesc3ColorG(String desc3ColorG) {
		this.desc3ColorG = desc3ColorG;
	}

	public String getBgColorS() {
		return bgColorS == null ? "FFFFFF" : bgColorS;
	}

	public void setBgColorS(String bgColorS) {
		this.bgColorS = bgColorS;
	}

	public String getTitleColorS() {
		return titleColorS == null ? "000000" : titleColorS;
	}

	public void setTitleColorS(String titleColorS) {
		this.titleColorS = titleColorS;
	}

	public String getDesc1ColorS() {
		return desc1ColorS == null ? "000000" : desc1ColorS;
	}

	public void setDesc1ColorS(String desc1ColorS) {
		this.desc1ColorS = desc1ColorS;
	}

	public String getDesc2ColorS() {
		return desc2ColorS == null ? "000000" : desc2ColorS;
	}

	public void setDesc2ColorS(String desc2ColorS) {
		this.desc2ColorS = desc2ColorS;
	}

	public String getDesc3ColorS() {
		return desc3ColorS == null ? "000000" : desc3ColorS;
	}

	public void setDesc3ColorS(String desc3ColorS) {
		this.desc3ColorS = desc3ColorS;
	}

	public String getBgColorD() {
		return bgColorD == null ? "FFFFFF" : bgColorD;
	}

	public void setBgColorD(String bgColorD) {
		this.bgColorD = bgColorD;
	}

	public String getTitleColorD() {
		return titleColorD == null ? "000000" : titleColorD;
	}

	public void setTitleColorD(String titleColorD) {
		this.titleColorD = titleColorD;
	}

	public String getDesc1ColorD() {
		return desc1ColorD == null ? "000000" : desc1ColorD;
	}

	public void setDesc1ColorD(String desc1ColorD) {
		this.desc1ColorD = desc1ColorD;
	}

	public String getDesc2ColorD() {
		return desc2ColorD == null ? "000000" : desc2ColorD;
	}

	public void setDesc2ColorD(String desc2ColorD) {
		this.desc2ColorD = desc2ColorD;
	}

	public String getDesc3ColorD() {
		return desc3ColorD == null ? "000000" : desc3ColorD;
	}

	public void setDesc3ColorD(String desc3ColorD) {
		this.desc3ColorD = desc3ColorD;
	}

	/**
	 * Raw fields go in, not the getters. A model with only setBgColorP("FF0000") writes FF0000 to
	 * bg_color_p and NULL to the other nineteen colour columns.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("cell_type", cellType);
		values.put("bg_color_p", bgColorP);
		values.put("title_color_p", titleColorP);
		values.put("desc1_color_p", desc1ColorP);
		values.put("desc2_color_p", desc2ColorP);
		values.put("desc3_color_p", desc3ColorP);
		values.put("bg_color_g", bgColorG);
		values.put("title_color_g", titleColorG);
		values.put("desc1_color_g", desc1ColorG);
		values.put("desc2_color_g", desc2ColorG);
		values.put("desc3_color_g", desc3ColorG);
		values.put("bg_color_s", bgColorS);
		values.put("title_color_s", titleColorS);
		values.put("desc1_color_s", desc1ColorS);
		values.put("desc2_color_s", desc2ColorS);
		values.put("desc3_color_s", desc3ColorS);
		values.put("bg_color_d", bgColorD);
		values.put("title_color_d", titleColorD);
		values.put("desc1_color_d", desc1ColorD);
		values.put("desc2_color_d", desc2ColorD);
		values.put("desc3_color_d", desc3ColorD);
		return values;
	}

}
