/*
 * Renders one article as a title, a description text, and either a single banner picture or a row
 * of up to three pictures, using the style2 layout. The constructors inflate the layout and cache
 * the children. bindItem resets them to visible with placeholder drawables, then sizes and fills
 * them from the article and the screen width. The isSingleImage flag picks between the banner and
 * the row, and the tag icon can only appear in the banner case, and only when isNewsList is true.
 */
package com.drabetro.mobile.cmsview.second;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.pic.DisplayOptions;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;

import java.util.List;

public class NewsItemMultiImageView extends CmsLinearLayout {
    private TextView titleView;
    private NewsTextView contentView;
    private ImageView singleImage;
    private ImageView groupImage1, groupImage2, groupImage3;
    private ImageView tagView;

    public NewsItemMultiImageView(Context context) {
        super(context);
        initViews();
    }

    public NewsItemMultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewsItemMultiImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.second_view_news_item_style2, this, true);
        titleView = (TextView) findViewById(R.id.item_news_top_title);
        tagView = (ImageView) findViewById(R.id.item_news_top_tag);
        groupImage1 = (ImageView) findViewById(R.id.item_news_bottom_group_image1);
        groupImage2 = (ImageView) findViewById(R.id.item_news_bottom_group_image2);
        groupImage3 = (ImageView) findViewById(R.id.item_news_bottom_group_image3);
        singleImage = (ImageView) findViewById(R.id.item_news_bottom_single_image);

        contentView = (NewsTextView) findViewById(R.id.item_news_middle_content);
        setTextView(titleView);
    }

    /**
     * Gives an image a 4:3 box measured in units of imageWidth; the parent must use
     * LinearLayout.LayoutParams or the cast fails.
     */
    private void setImageSize(ImageView imageView, float imageWidth) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageView
                .getLayoutParams();
        param.width = (int) (4f * imageWidth);
        param.height = (int) (3 * imageWidth);
        imageView.setLayoutParams(param);
    }

    /**
     * Restoring visibility and placeholders matters because these views are reused. Without it, a
     * row slot left empty by a short URL list would still show the previous article's picture, and
     * a banner or tag hidden earlier would stay hidden.
     */
    private void showViews() {
        titleView.setVisibility(View.VISIBLE);
        tagView.setVisibility(View.VISIBLE);
        groupImage1.setVisibility(View.VISIBLE);
        groupImage2.setVisibility(View.VISIBLE);
        groupImage3.setVisibility(View.VISIBLE);
        singleImage.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        groupImage1.setImageResource(R.drawable.loading_more_default_bg);
        groupImage2.setImageResource(R.drawable.loading_more_default_bg);
        groupImage3.setImageResource(R.drawable.loading_more_default_bg);
        singleImage.setImageResource(R.drawable.loading_single_default_bg);
    }

    @Override
    public void bindItem(Article article, boolean isSingleImage,
            boolean isAllowTag, boolean isNewsList) {
        showViews();
        if (article == null)
            return;
        // A description line count of 0 falls back to two lines; a description size of 0 keeps the
        // layout's text size.
        contentView.setLines(article.getDescriptionNumber() != 0 ? article.getDescriptionNumber() : 2);
        if(article.getDescriptionSize()!=0){
        	contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, article.getDescriptionSize());
        }	
        // The description text shown comes from the article's thumb field and is set without any
        // icon indentation.
        contentView.setContent(article.getThumb());
        titleView.setText(article.getTitle() == null ? "" : article.getTitle()
                .replaceAll("&quot;", "\""));
        if(article.getTitleSize()!=0){
      	     titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, article.getTitleSize());
        }
         titleView.setLines(article.getTitleNumber());
        int res = AppUtils.getNewsTypeIcon(true, article.getModelId());
        // The tag shows only when an icon exists for the model id and isNewsList is true; the row
        // branch below hides it again in every case.
        if (0 == res || !isNewsList) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setImageResource(res);
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        if (isSingleImage) {
            groupImage1.setVisibility(View.GONE);
            groupImage2.setVisibility(View.GONE);
            groupImage3.setVisibility(View.GONE);

            // The banner spans the screen minus two DIMEN_20PX margins at a 15:4 ratio. For a 1080
            // px screen with a 40 px margin, imageWidth is 1000 / 15, about 66.7, giving roughly
            // 1000 by 266.
            float imageWidth = (width - 2 * getResources().getDimension(
                    R.dimen.DIMEN_20PX)) / 15f;
            ViewGroup.LayoutParams param = singleImage.getLayoutParams();
            ((LinearLayout.LayoutParams) param).width = (int) (15 * imageWidth);
            ((LinearLayout.LayoutParams) param).height = (int) (4 * imageWidth);
            singleImage.setLayoutParams(param);
            NewsItemViews.loadNewsImage(getContext(), article, singleImage);
        } else {
            tagView.setVisibility(View.GONE);
            singleImage.setVisibility(View.GONE);
            // Three 4-unit images share 12 units after subtracting two DIMEN_20PX and two
            // DIMEN_10PX gaps. With 40 px and 20 px on a 1080 px screen, imageWidth is (1080 -
            // 120) / 12 = 80, so each image is 320 by 240.
            float imageWidth = (width - 2 * (getResources().getDimension(
                    R.dimen.DIMEN_20PX) + getResources().getDimension(
                    R.dimen.DIMEN_10PX))) / 12f;
            setImageSize(groupImage1, imageWidth);
            setImageSize(groupImage2, imageWidth);
            setImageSize(groupImage3, imageWidth);

            // Each URL goes to the matching slot in order. With one or two URLs the remaining
            // slots keep the placeholder set in showViews, and any URLs past the third are
            // ignored.
            List<String> imageUrls = article.getImageUrls();
            if (imageUrls != null) {
                if (imageUrls.size() == 1) {
                    // Every load uses the same display options and falls back to the loadfail
                    // drawable when the image cannot be shown.
                    AppUtils.displayImageWithFallback(
                            getContext(),
                            imageUrls.get(0),
                            groupImage1,
                            DisplayOptions.buildOptions(1),
                            R.drawable.loadfail_more_default_bg);
                } else if (imageUrls.size() == 2) {
                    AppUtils.displayImageWithFallback(
                            getContext(),
                            imageUrls.get(0),
                            groupImage1,
                            DisplayOptions.buildOptions(1),
                            R.drawable.loadfail_more_default_bg);
                    AppUtils.displayImageWithFallback(
                            getContext(),
                            imageUrls.get(1),
                            groupImage2,
                            DisplayOptions.buildOptions(1),
                            R.drawable.loadfail_more_default_bg);
                } else if (imageUrls.size() >= 3) {
                    AppUtils.displayImageWithFallback(
                            getContext(),
                            imageUrls.get(0),
                            groupImage1,
                            DisplayOptions.buildOptions(1),
                            R.drawable.loadfail_more_default_bg);
                    AppUtils.displayImageWithFallback(
                            getContext(),
                            imageUrls.get(1),
                            groupImage2,
                            DisplayOptions.buildOptions(1),
                            R.drawable.loadfail_more_default_bg);
                    AppUtils.displayImageWithFallback(
                            getContext(),
                            imageUrls.get(2),
                            groupImage3,
                            DisplayOptions.buildOptions(1),
                            R.drawable.loadfail_more_default_bg);

                }
            } else {
                // With no URL list, the article's description string is passed as the image URL
                // for the first slot only, and the other two slots keep their placeholders.
                AppUtils.displayImageWithFallback(
                        getContext(),
                        article.getDescription(),
                        groupImage1,
                        DisplayOptions.buildOptions(1),
                        R.drawable.loadfail_more_default_bg);
            }
        }

    }
}
