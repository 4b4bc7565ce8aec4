/*
 * Renders one article as a title, an optional description and a thumbnail on either the left or
 * the right, with an optional type icon, using the singletitle layout. bindItem restores every
 * child to visible and sets up the title and description text. It then hands the side-specific
 * work to bindLeftLayout or bindRightLayout, chosen by isNewsList. Each helper hides the panels it
 * does not use. It then either lays the description out around the type icon through
 * setContentWithIndent and returns early, or falls through to a plain setContent, so exactly one
 * of those two calls runs per binding.
 */
package com.drabetro.mobile.cmsview.second;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;

public class NewsItemStyle extends CmsLinearLayout {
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
    /* 描述布局 */
    private RelativeLayout descLayout;
    private RelativeLayout titleLayout;

    public NewsItemStyle(Context context) {
        super(context);
        initViews();
    }

    public NewsItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewsItemStyle(Context context, AttributeSet attrs, int defStyle) {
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
        /* 描述布局 */
        descLayout = (RelativeLayout) findViewById(R.id.rlDescription);
        titleLayout = (RelativeLayout)findViewById(R.id.rlTitle);
        setTextView(titleView);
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
        timeView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty description hides the left panel; otherwise the article's image is loaded into it.
     * The right panel is always hidden on this side.
     */
    private void bindLeftLayout(Article article, boolean isNewsList,
            boolean hasTime, boolean hasImageItem) {
        if (AppUtils.isEmptyString(article.getDescription())) {
            leftLayout.setVisibility(View.GONE);
        } else {
            NewsItemViews.loadNewsImageDefault(article, leftImage);
        }

        rightLayout.setVisibility(View.GONE);

        // Without time, the left time label is hidden. When an icon exists and hasImageItem is
        // true, the icon goes into the tag view and the description is indented for it. With time,
        // the left time label stays visible and is not filled in here.
        if (!hasTime) {
            leftTime.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            int res = AppUtils.getNewsTypeIcon(isNewsList, article.getModelId());
            if (0 == res || !hasImageItem) {
                rightIcon.setVisibility(View.GONE);
                rightTag.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.GONE);
                rightTag.setImageResource(res);
                contentView.setContentWithIndent(article.getThumb(), false, res);
                return;
            }

        }
        contentView.setContent(article.getThumb());
    }

    /**
     * hasImage records whether the right panel got a picture, which later decides between a tag
     * with indented text and placing the icon in rightIcon.
     */
    private void bindRightLayout(Article article, boolean isNewsList,
            boolean hasTime, boolean hasImageItem) {
        boolean hasImage = false;
        if (AppUtils.isEmptyString(article.getDescription())) {
            rightLayout.setVisibility(View.GONE);
        } else {
            hasImage = true;
            rightLayout.setVisibility(View.VISIBLE);
            NewsItemViews.loadNewsImageDefault(article, rightImage);
        }

        // With time, only the right panel and its time label remain; the tag and icon are hidden.
        if (hasTime) {
            leftLayout.setVisibility(View.GONE);
            rightTag.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        } else {
            rightTime.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);
            int res = AppUtils.getNewsTypeIcon(isNewsList, article.getModelId());
            if (0 == res || !hasImageItem) {
                rightIcon.setVisibility(View.GONE);
                rightTag.setVisibility(View.GONE);
            } else {
                // Take a case with hasImageItem true and a nonzero icon. With no description, the
                // tag shows the icon and the text is indented. With a description, the picture is
                // shown, the tag is hidden, the icon goes into rightIcon, and the text is set
                // plainly.
                if (!hasImage) {
                    rightIcon.setVisibility(View.GONE);
                    rightTag.setImageResource(res);
                    contentView.setContentWithIndent(article.getThumb(), false,
                            res);
                    return;
                }

                rightTag.setVisibility(View.GONE);
                rightIcon.setImageResource(res);

            }

        }
        contentView.setContent(article.getThumb());
    }

    @Override
    public void bindItem(Article article, boolean showTag, boolean isListHasContent,
            boolean isNewsList, boolean isNewsListHasTime,
            boolean isNewsListHasImageItem) {
        showViews();
        if (article == null)
            return;

        // The description block is shown only for a non-empty thumb. The title then gets freshly
        // built params, which replace any rules or margins from the layout XML. It fills the
        // parent when it stands alone and wraps its text otherwise.
        descLayout.setVisibility(View.VISIBLE);
        /* 内容为空时隐藏描述布局 */
        if (TextUtils.isEmpty(article.getThumb())) {
            descLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            titleView.setLayoutParams(params);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            titleView.setLayoutParams(params);
        }

        titleView.setText(article.getTitle() == null ? "" : article.getTitle()
                .replaceAll("&quot;", "\""));
        // Title and description sizes of 0 keep the layout's sizes, and a description line count
        // of 0 falls back to two lines.
        if(article.getTitleSize()!=0){
     	     titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, article.getTitleSize());
        }
        titleView.setLines(article.getTitleNumber());
        
        if(article.getDescriptionSize()!=0){
        	contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, article.getDescriptionSize());
        }
       
        contentView.setLines(article.getDescriptionNumber()==0?2:article.getDescriptionNumber());
        // The separate time view is always hidden for this item.
        timeView.setVisibility(View.GONE);

        // isListHasContent is passed on as the helpers' isNewsList argument, where it only feeds
        // the icon lookup.
        if (isNewsList) {
            bindLeftLayout(article, isListHasContent, isNewsListHasTime,
                    isNewsListHasImageItem);
        } else {
            bindRightLayout(article, isListHasContent, isNewsListHasTime,
                    isNewsListHasImageItem);
        }
    }
}
