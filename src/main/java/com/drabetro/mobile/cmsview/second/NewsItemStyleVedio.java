/*
 * Renders one video item with the same singletitle layout as the article rows: a title, a
 * description, a thumbnail on the left or right, and either a play-time label or a type icon.
 * bindItem resets visibility and fills in the title and description. It then calls bindLeftLayout
 * when isAllowBigPic is true and bindRightLayout otherwise. The flags are passed on shifted:
 * isAllowTag becomes the helpers' isNewsList, isNewsList becomes hasTime, and
 * isInfoAndConttentList becomes hasImageItem.
 */
package com.drabetro.mobile.cmsview.second;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.VideoItem2;
import com.drabetro.mobile.util.AppUtils;

public class NewsItemStyleVedio extends CmsLinearLayout {
	private RelativeLayout leftLayout;
	private ImageView leftImage;
	private TextView leftTime;
	private TextView titleView;
	private NewsTextView contentView;
	private RelativeLayout rightLayout;
	private ImageView rightImage;
	private ImageView rightTag;
	private ImageView rightIcon;
	private TextView rightTime;
	private TextView timeView;

	public NewsItemStyleVedio(Context context) {
		super(context);
		initViews();
	}

	public NewsItemStyleVedio(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public NewsItemStyleVedio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.second_view_news_item_singletitle, this, true);
		leftLayout = (RelativeLayout) findViewById(R.id.item_news_left_layout);
		leftImage = (ImageView) findViewById(R.id.item_news_left_image);
		leftTime = (TextView) findViewById(R.id.item_news_left_time);
		titleView = (TextView) findViewById(R.id.item_news_middle_title);
		contentView = (NewsTextView) findViewById(R.id.item_news_middle_content);
		rightLayout = (RelativeLayout) findViewById(R.id.item_news_right_layout);
		rightImage = (ImageView) findViewById(R.id.item_news_right_image);
		rightTag = (ImageView) findViewById(R.id.item_news_right_tag);
		rightIcon = (ImageView) findViewById(R.id.item_news_right_icon);
		rightTime = (TextView) findViewById(R.id.item_news_right_time);
		timeView = (TextView) findViewById(R.id.tv_time);
		setTextView(titleView);
	}

	/**
	 * The thumbnail URL is the item's description string, loaded into the left image with the
	 * loadfail drawable as fallback.
	 */
	private void bindLeftLayout(VideoItem2 vItem, boolean isNewsList,
			boolean hasTime, boolean hasImageItem) {
		AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), vItem.getDescription(), leftImage,
				AppUtils
						.buildExactDisplayOptions(R.drawable.loadfail_default_bg));

		// With time, the left panel shows only for a positive play time, formatted by
		// formatMinutesSeconds. A play time of 0 or less hides the whole left panel, image
		// included.
		if (hasTime) {
			rightLayout.setVisibility(View.GONE);
			rightTag.setVisibility(View.GONE);
			if (vItem.getPlayTime() > 0) {
				leftLayout.setVisibility(View.VISIBLE);
				leftTime.setText(AppUtils.formatMinutesSeconds(vItem
						.getPlayTime()));
			} else {
				leftLayout.setVisibility(View.GONE);
			}
		} else {
			// Without time, the left time label and the right panel are hidden, while the left
			// panel and its image stay visible from showViews.
			leftTime.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
			int res = AppUtils.getNewsTypeIcon(isNewsList, vItem.getModelId());
			if (0 == res || !hasImageItem) {
				rightIcon.setVisibility(View.GONE);
				rightTag.setVisibility(View.GONE);
			} else {
				rightIcon.setVisibility(View.GONE);
				// Only the isNewsList case indents the text for the tag and returns; otherwise the
				// tag is hidden and the text falls through to a plain setContent.
				if (isNewsList) {
					rightTag.setImageResource(res);
					contentView.setContentWithIndent(vItem.getThumb(), false,
							res);
					return;
				}
				rightTag.setVisibility(View.GONE);

			}

		}
		contentView.setContent(vItem.getThumb());
	}

	private void showViews() {
		leftLayout.setVisibility(View.VISIBLE);
		leftImage.setVisibility(View.VISIBLE);
		leftTime.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.VISIBLE);
		rightTag.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		rightTime.setVisibility(View.VISIBLE);
		// Unlike the other children, the separate time view is reset to hidden rather than
		// visible.
		timeView.setVisibility(View.GONE);
	}

	/**
	 * Works like bindLeftLayout but on the right side: the thumbnail goes to rightImage, and the
	 * play time, when positive, goes to rightTime.
	 */
	private void bindRightLayout(VideoItem2 vItem, boolean isNewsList,
			boolean hasTime, boolean hasImageItem) {
		AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), vItem.getDescription(), rightImage,
				AppUtils
						.buildExactDisplayOptions(R.drawable.loadfail_default_bg));

		if (hasTime) {
			leftLayout.setVisibility(View.GONE);
			rightTag.setVisibility(View.GONE);
			rightIcon.setVisibility(View.GONE);
			if (vItem.getPlayTime() > 0) {
				rightLayout.setVisibility(View.VISIBLE);
				rightTime.setText(AppUtils.formatMinutesSeconds(vItem
						.getPlayTime()));
			} else {
				rightLayout.setVisibility(View.GONE);
			}
		} else {
			// Without time, the right time label and the left panel are hidden; the right panel
			// stays visible from showViews.
			rightTime.setVisibility(View.GONE);
			leftLayout.setVisibility(View.GONE);
			int res = AppUtils.getNewsTypeIcon(isNewsList, vItem.getModelId());
			if (0 == res || !hasImageItem) {
				rightIcon.setVisibility(View.GONE);
				rightTag.setVisibility(View.GONE);
			} else {
				// The tag is always hidden here. isNewsList chooses between indenting the text
				// with spaced set to true and returning, or showing the icon in rightIcon.
				rightTag.setVisibility(View.GONE);
				if (isNewsList) {
					rightIcon.setVisibility(View.GONE);
					contentView.setContentWithIndent(vItem.getThumb(), true,
							res);
					return;

				}
				rightIcon.setImageResource(res);

			}

		}
		contentView.setContent(vItem.getThumb());
	}

	@Override
	public void bindItem(VideoItem2 vItem, boolean isViewPager,
			boolean isAllowTag, boolean isAllowBigPic, boolean isNewsList,
			boolean isInfoAndConttentList) {
		showViews();
		if (vItem == null)
			return;
		titleView.setText(vItem.getTitle() == null ? "" : vItem.getTitle()
				.replaceAll("&quot;", "\""));
		// A title size of 0 keeps the layout's size, and a description line count of 0 falls back
		// to two lines.
		if(vItem.getTitleSize()!=0){
     	     titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vItem.getTitleSize());
        }
		titleView.setLines(vItem.getTitleNumber());
		contentView.setLines(vItem.getDescriptionNumber() != 0 ? vItem.getDescriptionNumber() : 2);
		// As in the news items, a description size of 0 is skipped.
		if (vItem.getDescriptionSize() != 0) {
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vItem.getDescriptionSize());
		}

		timeView.setVisibility(View.GONE);
		if (isAllowBigPic) {
			bindLeftLayout(vItem, isAllowTag, isNewsList, isInfoAndConttentList);
		} else {
			bindRightLayout(vItem, isAllowTag, isNewsList, isInfoAndConttentList);
		}
	}
}
