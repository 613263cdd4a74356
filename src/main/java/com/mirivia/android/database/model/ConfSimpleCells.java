/*
 * Carries the colours of one conf_simple_cells row and converts them into ContentValues keyed by
 * column name. The getters apply their defaults only when a value is read. getContentValues puts
 * the raw fields, so a colour that was never set is stored as NULL rather than as FFFFFF or
 * 000000.
 */
package com.mirivia.android.database.model;

import android.content.ContentValues;

/**
 * A row of conf_simple_cells. Colours are six hex digits without '#'; when not set, white
 * background and black text.
 */
public class ConfSimpleCells {

	private int id;
	private String bgColor;
	private String titleColor;
	private String descColor;

	public ConfSimpleCells() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBgColor() {
		return bgColor == null ? "FFFFFF" : bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getTitleColor() {
		return titleColor == null ? "000000" : titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getDescColor() {
		return descColor == null ? "000000" : descColor;
	}

	public void setDescColor(String descColor) {
		this.descColor = descColor;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// _id is always written, and it is 0 when setId was never called.
		values.put("_id", id);
		values.put("bg_color", bgColor);
		values.put("title_color", titleColor);
		values.put("desc_color", descColor);
		return values;
	}

}
