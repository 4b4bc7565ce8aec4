/*
 * Turns each PictureItem into a row view for the two-column layout. It inflates a row, tags it
 * with the item and its width and height, and shows the image from the network, from a
 * database-cached file or from a local file path. Touching a row shows a cover overlay and, on
 * release, records the row in ContentActivity so onResume can fade the cover out. Clicking the
 * image opens a detail screen for the item's content id.
 */
package com.drabetro.mobile.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.db.PicDBHelper;
import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageDisplay;
import com.drabetro.mobile.util.ImageFileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 自定义分栏数据适配器
 */
public class PictureAdapter extends BaseAdapter {
    public DrawableCache cache;// Drawable缓存
    public ContentActivity activity;// 上下文
    public List<PictureItem> items;

    public PictureAdapter(Context context, List<PictureItem> dataList) {
        items = dataList;
        // The context must be a ContentActivity; any other type fails this cast.
        activity = (ContentActivity) context;
        cache = new DrawableCache();

    }

    public Map<String, Object> getItemMap(int position) {
        // Always null, so getItem yields null for every position.
        return null;
    }

    public void setItems(List<PictureItem> items) {
        this.items = items;
    }

    /**
     * Throws if items is null; PageLoadTask installs a list only after checking that the holder's
     * items are non-null.
     */
    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        return getItemMap(arg0);
    }

    public long getItemId(int arg0) {

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final View rowView;
        // InfosListLayout passes a null convertView, so a new row is inflated for every item.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.pull_infos_list, null);
        } else {
            rowView = convertView;
        }
        final PictureItem item = items.get(position);
        final String imageUrl = item.getDescription();
        // InfosListLayout.setAdapter casts the height and width tags to Integer to size the row
        // and choose its column, and the loader thread reads the PictureItem tag.
        rowView.setTag(item);
        rowView.setTag(R.id.group_data_height, item.getHeight());

        rowView.setTag(R.id.group_data_width, item.getWidth());


        InfoImageView newtsImage = (InfoImageView) rowView.findViewById(R.id.news_pic);
        // This URL tag on the image view is separate from the row's PictureItem tag.
        newtsImage.setTag(imageUrl);
        newtsImage.setScaleType(ImageView.ScaleType.FIT_XY);
        newtsImage.setOnClickListener(new View.OnClickListener() {//设置点击事件
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("contentid", item.getContentId2());
                intent.setClass(activity, DrabeTroGroupPicsDetail.class);
                activity.startActivity(intent);

            }
        });

        TextView newTitle = (TextView) rowView.findViewById(R.id.news_title);
        newTitle.setText(item.getTitle());
        final ImageView coverImage = (ImageView) rowView.findViewById(R.id.news_cover);
        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.news_list);

        ProgressBar pb = (ProgressBar) rowView.findViewById(R.id.progressBar);
        // A visible bar marks the row as not yet loaded; ContentActivity's loader fetches images
        // only for rows whose bar is visible and hides the bar once a bitmap arrives.
        pb.setVisibility(View.VISIBLE);

        activity.getWindowManager().getDefaultDisplay().getHeight();

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        newtsImage.setLayoutParams(param);

        if (!AppUtils.isEmptyString(item.getDescription())) {


            newtsImage.setVisibility(View.VISIBLE);


            // The description holds the image source: text containing "http" is treated as a URL,
            // anything else as a local file path.
            if (item.getDescription().contains("http")) {
                if (AppUtils.isNetworkConnected(activity)) {
                    ImageDisplay.showAvatar(activity, item, newtsImage, activity);
                } else {
                    // Offline, a previously stored attachment for this URL is looked up, and its
                    // saved file is decoded only when both the record and its path are present.
                    PicDBHelper pd = new PicDBHelper(activity);
                    PhotoAttachment photoitem = pd.getByImageUrl(item.getDescription());
                    if (!AppUtils.isEmptyObject(photoitem)) {
                        if (!AppUtils.isEmptyString(photoitem.getPath())) {
                            File imgfile = new File(photoitem.getPath());
                            Bitmap bitmap = ImageFileUtils.decodeSampledBitmap(imgfile);
                            newtsImage.setImageBitmap(bitmap);
                        }
                    }
                }
            } else {
                File imgfile = new File(item.getDescription());
                Bitmap bitmap = ImageFileUtils.decodeSampledBitmap(imgfile);
                newtsImage.setImageBitmap(bitmap);
            }
        }

        // Consumes every touch event it receives; the cover stays visible from DOWN until CANCEL
        // or UP.
        layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    coverImage.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    coverImage.setVisibility(View.INVISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    coverImage.setVisibility(View.INVISIBLE);
                    // On the next onResume, ContentActivity sees coverPending set to 1 and fades
                    // this row's cover image out over 1500 ms.
                    activity.coverView = rowView;
                    activity.coverPending = 1;
                }
                return true;
            }
        });


        return rowView;
    }

}
