/*
 * Pages full-screen through a list of pictures and saves the one on screen to storage. onCreate
 * builds the image-loader options and takes the picture list from the intent. It hands the list to
 * PicturePagerAdapter, which inflates one zoomable PhotoView per page and loads it through the
 * shared ImageLoader. After a 300 ms delay it jumps to the requested page. currentPicUrl tracks
 * the page on screen, updated by that delayed run and by each page selection. The download button
 * fetches it on a worker thread into the drawable and bitmap fields, then posts code 0 so the
 * handler saves the bitmap on the main thread and shows a toast.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ImageInfo;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.photoview.PhotoView;
import com.drabetro.mobile.view.PictureChildViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Full-screen pager over the ImageInfo list passed as the "listItem" extra, opened at the
 * "position" extra. The list is assumed to hold that index, since it is read unconditionally.
 */
public class DrabeTroWeiboPics extends DrabeTroAbscractActivity implements View.OnClickListener {

    private Activity activity;
    private TextView pageCountView;//计数器

    /**
     * URL or local path of the shown picture's JPG. It stays empty until the delayed start-up run
     * or a page selection sets it, and both the download thread and the save step read it.
     */
    private String currentPicUrl = "";
    /**
     * Shared ImageLoader singleton used by every page the adapter creates.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    List<ImageInfo> pictures;
    DrabeTro drabeTro;
    DisplayImageOptions displayOptions;
    private PictureChildViewPager viewPager;//画廊

    @Override
    protected int getLayoutId() {
        return R.layout.app_weibo_groupitem_detail;
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.tool_back_imgBtn:
                activity.finish();
                ShareHelper.applyTransition(activity, 1);
                break;
            case R.id.tool_download_imgBtn:
                new Thread() {
                    @Override
                    public void run() {
                        // A value containing "http" is fetched over the network; anything else is
                        // treated as a file path.
                        if (currentPicUrl.contains("http")) {
                            drawable = ImageFileUtils.loadDrawableFromUrl(currentPicUrl);
                        } else {
                            drawable = Drawable.createFromPath(currentPicUrl);
                        }
                        // Runs off the main thread; the result is left in the bitmap field and
                        // code 0 passes control to the handler on the main thread for saving.
                        bitmap = ImageFileUtils.drawableToBitmap(drawable);
                        AppUtils.sendMessage(handler, 0);
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    /**
     * Written by the download thread and read only after code 0 reaches the handler.
     */
    private Drawable drawable = null;
    private Bitmap bitmap = null;
    /**
     * Created on the main thread while the activity is constructed, so its messages and the
     * delayed start-up run execute there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The toast shows this failure text unless saveBitmap returns without
                    // throwing, in which case its return value is shown instead.
                    String message = activity.getString(R.string.saveFaliure);
                    String names[] = currentPicUrl.split("/");
                    try {
                        // The file name is the URL's md5 plus the extension taken from the last
                        // '.' of the last path segment, or nothing if it has none. For example,
                        // ".../a/b.jpg" gives a name ending in ".jpg".
                        String last = currentPicUrl.substring(currentPicUrl.lastIndexOf("/") + 1);
                        int dot = last.lastIndexOf(".");
                        message = ImageFileUtils.saveBitmap(AppUtils.md5(currentPicUrl) + (dot >= 0 ? last.substring(dot) : ""), bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast(activity, message);
                    break;
                case 2:
                    // Code 2 resets the counter to the first page, for example "1/4" for four
                    // pictures.
                    pageCountView.setText("1/" + pictures.size());
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drabeTro = new DrabeTro();
        ActivityRegistry.addActivity(this);
        activity = this;
        // image display options
        DisplayMetrics screensize = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(screensize);
        // Options for every page: a default picture for an empty URI or a failed load, the view
        // reset before each load, disc caching and exact scaling. Bitmaps use RGB_565 at two bytes
        // per pixel instead of four, with a 300 ms fade-in.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.weibo_default_pic)
                .showImageOnFail(R.drawable.weibo_default_pic).resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // Unchecked cast of the serialized extra; the adapter keeps this same list, so pages and
        // page-change lookups share the same indexes.
        pictures = (List) this.getIntent().getSerializableExtra("listItem");

        PicturePagerAdapter adapter = new PicturePagerAdapter(pictures);
        viewPager = (PictureChildViewPager) this.findViewById(R.id.guidePages);
        viewPager.setAdapter(adapter);

        // page number
        pageCountView = (TextView) this.findViewById(R.id.sum_text);

        // button back
        TextView backTextView = (TextView) this.findViewById(R.id.tool_back_imgBtn);
        backTextView.setOnClickListener(this);
        ThemeUtils.setIconText(activity, backTextView, R.string.txicon_goback_btn);

        // button download
        TextView downloadTextView = (TextView) findViewById(R.id.tool_download_imgBtn);
        ThemeUtils.setIconText(activity, downloadTextView, R.string.txicon_download_btn);
        downloadTextView.setOnClickListener(this);

        // Keeps one page on each side of the current one alive, so at most three page views exist
        // at a time.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

                // The index is zero-based and the counter one-based: selecting index 2 of 5
                // pictures shows "3/5" and points downloads at that picture's getOriginalJpg.
                currentPicUrl = pictures.get(arg0).getOriginalJpg();
                pageCountView.setText((arg0 + 1) + "/" + pictures.size());
            }
        });
        // onPageSelected does not fire for the initial page 0. This delayed run opens the tapped
        // picture ("position", 0 by default) and sets currentPicUrl and the counter so that
        // download works before any swipe. It runs 300 ms after onCreate.
        final int position = getIntent().getIntExtra("position", 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPicUrl = pictures.get(position).getOriginalJpg();
                viewPager.setCurrentItem(position);
                pageCountView.setText((position + 1) + "/" + pictures.size());
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back finishes with the exit transition, and every key code returns true, so no key
        // reaches default handling.
        if (paramInt == KeyEvent.KEYCODE_BACK) {
            this.finish();
            ShareHelper.applyTransition(activity, 1);
            return true;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 画廊的适配器
     */
    private class PicturePagerAdapter extends PagerAdapter {

        private List<ImageInfo> items;
        private LayoutInflater inflater;

        /**
         * Keeps the list reference it is given; getCount and instantiateItem read it directly.
         */
        PicturePagerAdapter(List<ImageInfo> items) {
            this.items = items;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, then added to the pager at index 0 and returned as the
            // page key, which isViewFromObject compares by equality.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // do image display
            ImageInfo feedImage = items.get(position);
            // The page shows getOriginal while downloads use getOriginalJpg; the listener only
            // toggles this page's progress bar and reports failures.
            imageLoader.displayImage(feedImage.getOriginal(), imageView, displayOptions, new ImageLoadingListener() {

                //ProgressBar
                ProgressBar loadingBar = loading;

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason paramFailReason) {
                    String message = null;
                    // Each FailReason type maps to a fixed English text shown as a toast, and then
                    // the spinner is hidden.
                    switch (paramFailReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    ToastUtil.showToast(activity, message);
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String arg0, View paramView) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            });
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state, and restoreState does nothing
            // with it.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
