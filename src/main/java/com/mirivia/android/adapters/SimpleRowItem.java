package com.mirivia.android.adapters;

import android.graphics.Bitmap;

import com.mirivia.android.database.model.ConfSimpleCells;

/**
 * One row of the navigation, category and home lists. Module, target and desc identify what the
 * row opens; on header rows the link type carries a colour string instead of a document type.
 * Target and badge start as "" because callers compare them without a null check.
 */
public class SimpleRowItem {

	private String title;
	private String module;
	private String target = "";
	private String desc;
	private String viewDesc;
	private String linkType;
	private String badge = "";
	private Bitmap thumbnail;
	private boolean header = false;
	private boolean footer = false;
	private boolean advancedConfig = false;
	private ConfSimpleCells cellConfig;

	public SimpleRowItem() {
	}

	public SimpleRowItem(String title, String module) {
		this.title = title;
		this.module = module;
	}

	public SimpleRowItem(String title, String module, boolean advancedConfig) {
		this.title = title;
		this.module = module;
		this.advancedConfig = advancedConfig;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target != null ? target : "";
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getViewDesc() {
		return viewDesc;
	}

	public void setViewDesc(String viewDesc) {
		this.viewDesc = viewDesc;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge != null ? badge : "";
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean isFooter() {
		return footer;
	}

	public boolean isAdvancedConfig() {
		return advancedConfig;
	}

	public void setAdvancedConfig(boolean advancedConfig) {
		this.advancedConfig = advancedConfig;
	}

	public ConfSimpleCells getCellConfig() {
		return cellConfig;
	}

	public void setCellConfig(ConfSimpleCells cellConfig) {
		this.cellConfig = cellConfig;
	}
}
