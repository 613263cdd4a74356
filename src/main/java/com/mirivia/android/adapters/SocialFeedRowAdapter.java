/*
 * Binds each SocialFeedDataModel to a list row. The constructor chooses the row layout and whether
 * large images are sized to the screen width. getView inflates a row or reuses one, keeping a
 * SocialFeedListViewCache in the view's tag so its child views are looked up only once. It then
 * picks colours either from the global priority colours or from one of the module cell's colour
 * sets, and shows or hides the heading, description, thumbnail, medium and large image parts.
 * Bitmaps come from ImageCacheManager, setScaledImage sets the large image height, and
 * getFormattedDate rewrites the creation timestamp for display.
 */
package com.mirivia.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivia.android.R;
import com.mirivia.android.database.model.ConfModuleCells;
import com.mirivia.android.database.model.SocialFeedDataModel;
import com.mirivia.android.utils.ImageCacheManager;
import com.mirivia.app.AppTreeGlobalStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SocialFeedRowAdapter extends ArrayAdapter<SocialFeedDataModel> {

    private Context context;
    private int resource;
    private LayoutInflater inflater;
    private ImageCacheManager imageCache;
    /**
     * True only when the module cell type is "B". It switches to the twitter_bbc_style layout and
     * lets the Desc3 colours paint the message layout.
     */
    private boolean isBbcStyle = false;
    /**
     * Set from the enableConsistentImagePaddingNF resource. When true, setScaledImage gives large
     * images a height that keeps their aspect ratio at imgViewWidth.
     */
    private boolean requireImageResize = false;
    private int imgViewWidth = 0;
    /**
     * Used as the thumbnail URL when an item's thumbnail URL equals its main image URL; null or
     * empty turns this off.
     */
    private String defaultImage = null;
    private AppTreeGlobalStorage globalStorage = AppTreeGlobalStorage.getInstance();
    private ConfModuleCells moduleCell = null;

    /**
     * A non-null module cell of type "B" replaces the given resource with the BBC layout. Any
     * other cell, or none, keeps the given resource.
     */
    public SocialFeedRowAdapter(Context context, int resource, List<SocialFeedDataModel> objects, ConfModuleCells moduleCell, String defaultImage) {
        super(context, resource, objects);
        this.imageCache = new ImageCacheManager(context);
        this.context = context;
        this.resource = resource;
        this.defaultImage = defaultImage;
        this.inflater = LayoutInflater.from(context);
        this.moduleCell = moduleCell;

        if (moduleCell != null && moduleCell.getCellType().equals("B")) {
            this.resource = R.layout.twitter_bbc_style;
            isBbcStyle = true;
        } else {
            this.resource = resource;
        }

        // We need to resize images or not
        if (context.getResources().getString(R.string.enableConsistentImagePaddingNF).equals("Y")) {
            requireImageResize = true;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = metrics.density;
            // Screen width less 30dp in pixels, for example 1080 px at density 3.0 gives 1080 - 90
            // = 990.
            imgViewWidth = (int) (metrics.widthPixels - 30 * density);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SocialFeedDataModel item = getItem(position);
        View socialListViewItem = convertView;
        SocialFeedListViewCache viewCache;

        // Section heading colours come from global config rather than from the item, so they are
        // set once at inflation and a recycled row keeps them. Color.parseColor needs a string
        // such as the '#'-prefixed values getAllConfigs builds for keys containing COLOR.
        if (socialListViewItem == null) {

            socialListViewItem = inflater.inflate(resource, null);

            viewCache = new SocialFeedListViewCache(socialListViewItem, moduleCell);

            TextView sectionHeading = viewCache.getSectionHeading();
            sectionHeading.setTextColor(Color.parseColor(globalStorage.getConfig("FGCOLOR_SECTION")));
            sectionHeading.setBackgroundColor(Color.parseColor(globalStorage.getConfig("BGCOLOR_SECTION")));

            socialListViewItem.setTag(viewCache);
        } else {
            viewCache = (SocialFeedListViewCache) socialListViewItem.getTag();
        }

        // This changes the item itself, so once the swap is done the URLs differ and later binds
        // skip it. Items of type "S" always keep their own thumbnail.
        if (item.getImgUrl() != null && item.getFeedImgUrl() != null) {
            if (item.getFeedImgUrl().equals(item.getImgUrl())) {
                if (defaultImage != null && defaultImage.length() > 0) {
                    if (item.getType() == null || !item.getType().equals("S")) {
                        item.setFeedImgUrl(defaultImage);
                    }
                }
            }
        }


        String priority = item.getPriority();
        String feedType = item.getFeedType();
        TextView postTitle = viewCache.getPostTitle();
        TextView postCreatedDate = viewCache.getPostCreatedDate();
        TextView postDesc;

        // Type "M" rows write their text to the medium layout's description view rather than the
        // message layout's.
        if (item.getType() != null && item.getType().equals("M")) {
            postDesc = viewCache.getPostMediumDesc();
        } else {
            postDesc = viewCache.getPostDesc();
        }

        RelativeLayout postHeaderLayout = viewCache.getPostHeaderLayout();
        LinearLayout postMsgLayout = viewCache.getPostMsgLayout();
        RelativeLayout postMediumLayout = viewCache.getPostMediumLayout();
        TextView sectionHeading = viewCache.getSectionHeading();

        // Used only when there is no module cell; otherwise the module colour sets below decide
        // the text colours.
        int fgColor = globalStorage.getFgColorForPriority(priority);

        // Without a module cell, priority sets the background. With one, feed type "F" uses the P
        // colours, "T" with subtype "D" uses the G colours, any other "T" uses the S colours, and
        // everything else uses the D colours. Each branch is taken only when its background value
        // is six characters. If not, control falls through. For example, "T"/"D" with an empty
        // BgColorG fails the G test, fails the S test because the subtype is "D", and lands in the
        // D branch.
        if (moduleCell == null) {
            socialListViewItem.setBackgroundColor(globalStorage.getBgColorForPriority(priority));
        } else if (feedType.equals("F") && moduleCell.getBgColorP().length() == 6) {
            socialListViewItem.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorP()));
            if (moduleCell.getTitleColorP().length() == 6)
                postTitle.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorP()));
            if (moduleCell.getDesc1ColorP().length() == 6)
                postCreatedDate.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorP()));
            if (moduleCell.getDesc2ColorP().length() == 6)
                postDesc.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorP()));
            if (isBbcStyle) {
                if (moduleCell.getDesc3ColorP().length() == 6)
                    postMsgLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorP()));
            }
        } else if (feedType.equals("T") && item.getFeedSubType().equals("D") && moduleCell.getBgColorG().length() == 6) {
            socialListViewItem.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorG()));
            if (moduleCell.getTitleColorG().length() == 6)
                postTitle.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorG()));
            if (moduleCell.getDesc1ColorG().length() == 6)
                postCreatedDate.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorG()));
            if (moduleCell.getDesc2ColorG().length() == 6)
                postDesc.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorG()));
            if (isBbcStyle) {
                if (moduleCell.getDesc3ColorG().length() == 6)
                    postMsgLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorG()));
            }
        } else if (feedType.equals("T") && !item.getFeedSubType().equals("D") && moduleCell.getBgColorS().length() == 6) {
            socialListViewItem.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorS()));
            if (moduleCell.getTitleColorS().length() == 6)
                postTitle.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorS()));
            if (moduleCell.getDesc1ColorS().length() == 6)
                postCreatedDate.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorS()));
            if (moduleCell.getDesc2ColorS().length() == 6)
                postDesc.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorS()));
            if (isBbcStyle) {
                if (moduleCell.getDesc3ColorS().length() == 6)
                    postMsgLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorS()));
            }
        } else {
            // Only the D set also paints the medium layout, since it is the branch reached by
            // items such as type "M" ones. If BgColorD is not six characters either, the default
            // priority background is used.
            if (moduleCell.getBgColorD().length() == 6) {
                socialListViewItem.setBackgroundColor(Color.parseColor("#" + moduleCell.getBgColorD()));
                if (moduleCell.getTitleColorD().length() == 6)
                    postTitle.setTextColor(Color.parseColor("#" + moduleCell.getTitleColorD()));
                if (moduleCell.getDesc1ColorD().length() == 6)
                    postCreatedDate.setTextColor(Color.parseColor("#" + moduleCell.getDesc1ColorD()));
                if (moduleCell.getDesc2ColorD().length() == 6)
                    postDesc.setTextColor(Color.parseColor("#" + moduleCell.getDesc2ColorD()));
                if (isBbcStyle) {
                    if (moduleCell.getDesc3ColorD().length() == 6) {
                        postMsgLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorD()));
                        postMediumLayout.setBackgroundColor(Color.parseColor("#" + moduleCell.getDesc3ColorD()));
                    }
                }
            } else {
                socialListViewItem.setBackgroundColor(globalStorage.getBgColorForPriority(""));
            }
        }

        // Recycled rows may carry the visibility of an earlier item, so the three layouts are
        // reset here before the type checks below hide or show them again.
        postHeaderLayout.setVisibility(View.VISIBLE);
        postMsgLayout.setVisibility(View.VISIBLE);
        postMediumLayout.setVisibility(View.GONE);

        // Section header rows have feed type "E"
        if (item.getFeedType().equals("E")) {
            sectionHeading.setText(item.getHeading());
            sectionHeading.setVisibility(View.VISIBLE);
        } else {
            sectionHeading.setVisibility(View.GONE);
        }


        // The value "1" marks an updated item, and its title gets the APP_DOC_NEW_DATA label in
        // front.
        if (item.getItemUpdated().equals("1")) {
            postTitle.setText(globalStorage.getLabel("APP_DOC_NEW_DATA") + item.getTitle());
        } else {
            postTitle.setText(item.getTitle());
        }

        if (moduleCell == null) {
            postTitle.setTextColor(fgColor);
        }

        postCreatedDate.setText(getFormattedDate(item.getCreatedOn()));

        if (moduleCell == null) {
            postCreatedDate.setTextColor(fgColor);
        }

        postCreatedDate.setVisibility(View.VISIBLE);

        // A null bitmap hides the thumbnail, so a recycled row never shows the previous item's
        // picture.
        Bitmap postThumbnailImg = imageCache.getImage(item.getFeedImgUrl());
        if (postThumbnailImg != null) {
            ImageView postThumbnail = viewCache.getPostThumbnail();
            postThumbnail.setImageBitmap(postThumbnailImg);
            postThumbnail.setVisibility(View.VISIBLE);
        } else {
            viewCache.getPostThumbnail().setVisibility(View.GONE);
        }

        // Medium items swap the message layout for the medium layout. Their image stays hidden
        // unless the cache returns a bitmap for the main image URL.
        if (item.getType() != null && item.getType().equals("M")) {
            postMsgLayout.setVisibility(View.GONE);
            postMediumLayout.setVisibility(View.VISIBLE);
            ImageView postMediumImg = viewCache.getPostMediumImg();
            postMediumImg.setVisibility(View.GONE);

            postDesc.setText(item.getDesc());
            if (moduleCell == null) {
                postDesc.setTextColor(fgColor);
            }

            Bitmap img = imageCache.getImage(item.getImgUrl());
            if (img != null) {
                postMediumImg.setImageBitmap(img);
                postMediumImg.setVisibility(View.VISIBLE);
            }
        } else {
            // The large image starts hidden and is shown only for feed types F, T and Y or item
            // type "L", and only when a scaled bitmap exists. A null or whitespace-only
            // description hides the description view.
            ImageView postImage = viewCache.getPostImage();
            postImage.setVisibility(View.GONE);
            if (item.getDesc() == null || item.getDesc().trim().length() <= 0) {
                postDesc.setVisibility(View.GONE);
            } else {
                String desc = item.getDesc().trim();
                postDesc.setText(desc);
                postDesc.setVisibility(View.VISIBLE);
            }

            if (moduleCell == null) {
                postDesc.setTextColor(fgColor);
            }

            if (feedType.equals("F") || feedType.equals("T") || feedType.equals("Y") || "L".equals(item.getType())) {
                Bitmap postLargeImg = imageCache.getScaledImage(item.getImgUrl(), 600);
                if (postLargeImg != null) {
                    setScaledImage(postImage, postLargeImg);
                    postImage.setVisibility(View.VISIBLE);
                }
            }
        }

        // The tag is set again on every bind because a recycled button would otherwise carry the
        // position of the row it was built for.
        viewCache.getPopupButton().setTag(position);

        return socialListViewItem;
    }

    /**
     * With resizing on, the height is imgViewWidth * height / width. For example, a 600x400 bitmap
     * at width 990 gives 990 * 400 / 600 = 660. The height goes on the existing layout params
     * object. A null bitmap sets the height to 0 when resizing is on and leaves the image
     * unchanged.
     */
    private void setScaledImage(ImageView imgView, Bitmap bmp) {
        if (bmp != null) {
            // Resize Images for required devices
            if (requireImageResize && imgViewWidth > 0) {
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                height = imgViewWidth * height / width;

                ViewGroup.LayoutParams params = imgView.getLayoutParams();
                params.height = height;
            }
            imgView.setImageBitmap(bmp);
        } else {
            if (requireImageResize && imgViewWidth > 0) {
                ViewGroup.LayoutParams params = imgView.getLayoutParams();
                params.height = 0;
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with English names and formats it as weekday, month, day, year
     * and 12-hour time in the default locale. If parsing fails, including for null or any other
     * pattern, the input string is returned unchanged.
     */
    private String getFormattedDate(String dateStr) {
        SimpleDateFormat simpleDateFormat = null;
        String newDate = dateStr;
        try {
            Date date;
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.ENGLISH);
            date = simpleDateFormat.parse(dateStr);
            simpleDateFormat = new SimpleDateFormat("EEEE MMM dd, yyyy h:mm a");
            newDate = simpleDateFormat.format(date);
        } catch (Exception ignored) {
        }
        return newDate;
    }

}
