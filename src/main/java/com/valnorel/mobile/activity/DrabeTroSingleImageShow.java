/*
 * Shows one image in a PhotoView, taken from a network URL or a local file path passed as the
 * "url" extra, and lets the user save it or retry the load. onCreate builds the loader options and
 * posts message 2. The handler then runs loadImage on a worker thread, which posts back 1 for a
 * network URL, 0 after decoding a local file into imageBitmap, or 3 or 6 on failure. Every view
 * change happens in the handler on the main thread. Saving writes imageBitmap when one exists;
 * otherwise it loads the image again from the URL on a worker thread.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnorel.mobile.R;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.FileUtil;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;

public class DrabeTroSingleImageShow extends DrabeTroAbscractActivity implements OnClickListener {
    private Activity activity;
    private PhotoView photoView;
    /**
     * 显示加载进度条
     */
    private ProgressBar progressBar;
    /**
     * The reloading_image view, which serves both as the error picture and as the retry button.
     */
    private ImageView errorImage;
    private String imageUrl;
    /**
     * One Toast is created in onCreate and reused by the handler, so each new message replaces the
     * text shown before.
     */
    Toast toast;
    /**
     * Result text from FileUtil.saveBitmap, set on a worker thread and shown by handler case 5.
     */
    String saveResultMessage = "";
    /**
     * Only set for local files; a URL loaded through ImageLoader leaves it null, which sends save
     * down the download branch.
     */
    Bitmap imageBitmap = null;
    /**
     * Built in onCreate and used for every displayImage call.
     */
    DisplayImageOptions displayOptions;

    /**
     * Hands the URL to ImageLoader with displayOptions. The listener shows the progress bar when
     * loading starts and hides it when loading completes or fails.
     */
    private void displayImage(PhotoView imageView) {
        imageLoader.displayImage(imageUrl, imageView, displayOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Turns the failure reason type into a short English message for the toast.
                String message = null;
                switch (failReason.getType()) {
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
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void loadImage() {
        // Any path containing "http" (including https) is treated as a network URL. Anything else,
        // such as "/sdcard/a.jpg", is read as a file. This runs on a worker thread, so decoding
        // stays off the main thread and results arrive as message codes.
        if (imageUrl.contains("http")) {
            if (AppUtils.isNetworkAvailable(activity)) {
                AppUtils.sendMessage(handler, 1);
            } else {
                AppUtils.sendMessage(handler, 3);
            }
        } else {
            File file = new File(imageUrl);
            if (file.exists()) {
                // The handler's case 0 checks the bitmap with isBitmapNull, so a file that fails
                // to decode shows the error image instead.
                imageBitmap = FileUtil.loadBitmap(file);
                AppUtils.sendMessage(handler, 0);
            } else {
                AppUtils.sendMessage(handler, 6);
            }
        }
    }

    /**
     * 下载显示图片
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress bar is hidden for every message before the code is handled.
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    if (!AppUtils.isBitmapNull(imageBitmap)) {
                        photoView.setVisibility(View.VISIBLE);
                        errorImage.setVisibility(View.GONE);
                        photoView.setImageBitmap(imageBitmap);
                    } else {
                        photoView.setVisibility(View.GONE);
                        errorImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    photoView.setVisibility(View.VISIBLE);
                    errorImage.setVisibility(View.GONE);
                    displayImage(photoView);

                    break;
                case 2:
                    // Used both at start-up and when the error image is tapped, so a retry repeats
                    // the full network-or-file decision.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadImage();
                        }
                    }).start();
                    break;
                case 3:// 网络不可用
                    // 图片加载失败
                    photoView.setVisibility(View.GONE);
                    errorImage.setVisibility(View.VISIBLE);
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
                case 6:// 文件不存在。
                    // 图片加载失败
                    photoView.setVisibility(View.GONE);
                    errorImage.setVisibility(View.VISIBLE);
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    break;
                case 4:
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
                case 5:
                    toast.setText(saveResultMessage);
                    toast.show();
                    break;
            }
        }
    };
    /**
     * ImageLoader is a process-wide singleton; the library requires it to be initialized with a
     * configuration before displayImage is called.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_imageshow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                // Only a bitmap decoded from a local file is recycled. The view is cleared first
                // so it never draws a recycled bitmap.
                if (!AppUtils.isBitmapNull(imageBitmap) && !imageBitmap.isRecycled()) {
                    photoView.setImageDrawable(null);
                    imageBitmap.recycle();
                    System.gc();
                }
                activity.finish();
                ActivityTransition.applyTransition(activity, 1);// 动画
                break;
            case R.id.reloading_image:
                AppUtils.sendMessage(handler, 2);
                break;
            case R.id.save_image:
                // Defaults to the failure text; it is replaced by whatever FileUtil.saveBitmap
                // returns.
                saveResultMessage = getString(R.string.saveFaliure);
                if (!AppUtils.isBitmapNull(imageBitmap)) {
                    try {
                        // The file name is the hash of the URL plus everything from its last dot.
                        // For example, a URL ending in "a.jpg" keeps ".jpg". A URL with no dot
                        // gets no extension.
                        int dotIndex = imageUrl.lastIndexOf(".");
                        saveResultMessage = FileUtil.saveBitmap(
                                AppUtils.getFileNameHash(imageUrl) + (dotIndex >= 0 ? imageUrl.substring(dotIndex) : ""),
                                imageBitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(activity, saveResultMessage, Toast.LENGTH_SHORT).show();

                } else {
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // Without a decoded bitmap, the image is fetched again from imageUrl on a
                        // worker thread and saved under the URL hash plus its last-dot suffix.
                        // Message 5 is posted after success or after FileNotFoundException, and it
                        // shows saveResultMessage.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveResultMessage = FileUtil.saveBitmap(
                                            AppUtils.getFileNameHash(imageUrl)
                                                    + imageUrl.substring(imageUrl.lastIndexOf(".")),
                                            FileUtil.loadBitmapFromPath(imageUrl));
                                    AppUtils.sendMessage(handler, 5);
                                } catch (FileNotFoundException e) {
                                    AppUtils.sendMessage(handler, 5);
                                }
                            }
                        }).start();
                    } else {
                        // Message 4 shows the no-network toast.
                        AppUtils.sendMessage(handler, 4);
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
        activity = this;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        // Options: weibo_default_pic is shown for an empty URI or a failed load. Images are scaled
        // exactly and decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888. The view is reset before each load, and results are cached on disk and in
        // memory.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.weibo_default_pic).showImageOnFail(R.drawable.weibo_default_pic)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .cacheOnDisk(true).cacheInMemory(true).displayer(new SimpleBitmapDisplayer()).build();
        // imageUrl comes from the "url" extra, and loadImage calls contains on it.
        imageUrl = getIntent().getStringExtra("url");
        errorImage = (ImageView) findViewById(R.id.reloading_image);
        errorImage.setVisibility(View.GONE);
        errorImage.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
        progressBar.setVisibility(View.GONE);
        photoView = (PhotoView) findViewById(R.id.image);

        TextView saveTextView = (TextView) findViewById(R.id.save_image);
        saveTextView.setOnClickListener(this);
        IconFontUtil.setIconFont(activity, saveTextView, R.string.txicon_download_btn);
        findViewById(R.id.back_image).setOnClickListener(this);

        // Starts the first load through the handler's case 2.
        AppUtils.sendMessage(handler, 2);
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back by key finishes without recycling imageBitmap, unlike the back_image button; true
        // is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityTransition.applyTransition(activity, 1);// 动画
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
