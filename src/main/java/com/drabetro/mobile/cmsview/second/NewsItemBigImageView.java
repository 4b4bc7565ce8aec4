/*
 * Renders one article as a wide picture with a title and an optional type tag, using the inflated
 * style3 layout. Every constructor runs initViews, which caches the child views and publishes the
 * title through setTextView. bindItem first restores all children to visible, so a reused item
 * does not keep a tag hidden by an earlier article, and then fills them in.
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
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.NewsItemViews;

public class NewsItemBigImageView extends CmsLinearLayout {
    private TextView titleView;
    private ImageView tagView;
    private ImageView imageView;

    public NewsItemBigImageView(Context context) {
        super(context);
        initViews();
    }

    public NewsItemBigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewsItemBigImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.second_view_news_item_style3, this, true);
        imageView = (ImageView) findViewById(R.id.item_news_big_image);
        titleView = (TextView) findViewById(R.id.item_news_big_title);
        tagView = (ImageView) findViewById(R.id.item_news_big_tag);
        setTextView(titleView);
    }

    private void showViews() {
        imageView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        tagView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindItem(Article article, boolean showTag) {
        showViews();
        if (article == null)
            return;
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        // A null title shows as empty text; "&quot;" entities are turned back into literal double
        // quotes.
        titleView.setText(article.getTitle() == null ? "" : article.getTitle()
                .replaceAll("&quot;", "\""));

        // A title size of 0 leaves the text size from the layout unchanged.
        if(article.getTitleSize()!=0){
   	     titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, article.getTitleSize());
     }
        titleView.setLines(article.getTitleNumber());
        // The image spans the screen width minus two DIMEN_10PX margins at a 2:1 ratio. For a 1080
        // px screen and a 20 px margin, imageWidth is (1080 - 40) / 2 = 520, giving a 1040 by 520
        // image.
        float imageWidth = (width - 2 * getResources().getDimension(
                R.dimen.DIMEN_10PX)) / 2f;

        // The cast requires the image's parent in the layout to be a LinearLayout; any other
        // parent would make it throw ClassCastException.
        ViewGroup.LayoutParams param = imageView.getLayoutParams();
        ((LinearLayout.LayoutParams) param).width = (int) (2 * imageWidth);
        ((LinearLayout.LayoutParams) param).height = (int) (imageWidth);
        imageView.setLayoutParams(param);

        int res = AppUtils.getNewsTypeIcon(true, article.getModelId());
        // The tag stays visible only when an icon exists for the article's model id and showTag is
        // true.
        if (0 == res || !showTag) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setImageResource(res);
        }

        NewsItemViews.loadMultiImage(getContext(), article, imageView);
    }
}
