package com.mirivia.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;

/**
 * View holder of one feed row, kept as the row's tag. Each view is looked up on first use and
 * then reused. The normal feed row and twitter_bbc_style (module cell type "B") use the same ids,
 * so the lookups are the same for both.
 */
public class SocialFeedListViewCache {

	private View baseView;
	private TextView sectionHeading;
	private RelativeLayout postHeaderLayout;
	private ImageView postThumbnail;
	private TextView postTitle;
	private TextView postCreatedDate;
	private LinearLayout postMsgLayout;
	private TextView postDesc;
	private ImageView postImage;
	private RelativeLayout postMediumLayout;
	private ImageView postMediumImg;
	private TextView postMediumDesc;
	private View popupButton;

	public SocialFeedListViewCache(View baseView, ConfModuleCells moduleCell) {
		this.baseView = baseView;
	}

	public TextView getSectionHeading() {
		if (sectionHeading == null)
			sectionHeading = (TextView) baseView.findViewById(R.id.sectionHeading);
		return sectionHeading;
	}

	public RelativeLayout getPostHeaderLayout() {
		if (postHeaderLayout == null)
			postHeaderLayout = (RelativeLayout) baseView.findViewById(R.id.postHeaderLayout);
		return postHeaderLayout;
	}

	public ImageView getPostThumbnail() {
		if (postThumbnail == null)
			postThumbnail = (ImageView) baseView.findViewById(R.id.postThumbnail);
		return postThumbnail;
	}

	public TextView getPostTitle() {
		if (postTitle == null)
			postTitle = (TextView) baseView.findViewById(R.id.postTitle);
		return postTitle;
	}

	public TextView getPostCreatedDate() {
		if (postCreatedDate == null)
			postCreatedDate = (TextView) baseView.findViewById(R.id.postCreatedDate);
		return postCreatedDate;
	}

	public LinearLayout getPostMsgLayout() {
		if (postMsgLayout == null)
			postMsgLayout = (LinearLayout) baseView.findViewById(R.id.postMsgLayout);
		return postMsgLayout;
	}

	public TextView getPostDesc() {
		if (postDesc == null)
			postDesc = (TextView) baseView.findViewById(R.id.postDesc);
		return postDesc;
	}

	public ImageView getPostImage() {
		if (postImage == null)
			postImage = (ImageView) baseView.findViewById(R.id.postImage);
		return postImage;
	}

	public RelativeLayout getPostMediumLayout() {
		if (postMediumLayout == null)
			postMediumLayout = (RelativeLayout) baseView.findViewById(R.id.postMediumLayout);
		return postMediumLayout;
	}

	public ImageView getPostMediumImg() {
		if (postMediumImg == null)
			postMediumImg = (ImageView) baseView.findViewById(R.id.postMediumImg);
		return postMediumImg;
	}

	public TextView getPostMediumDesc() {
		if (postMediumDesc == null)
			postMediumDesc = (TextView) baseView.findViewById(R.id.postMediumDesc);
		return postMediumDesc;
	}

	public View getPopupButton() {
		if (popupButton == null)
			popupButton = baseView.findViewById(R.id.popupButton);
		return popupButton;
	}
}
