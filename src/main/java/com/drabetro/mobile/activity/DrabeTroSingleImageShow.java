/*
 * Shows one image full screen in a PhotoView, taken from the "url" extra as either a local file
 * path or an http address, with buttons to reload and to save. onCreate posts message 2, which
 * runs fetchImage on a background thread. fetchImage decodes a local file into bitmap and posts
 * message 0, posts 6 when the file is missing, and for a web address posts 1 to load through
 * Universal Image Loader, or 3 when offline. The handler hides the progress bar for every message.
 * Cases that break out of the switch swap the image for the reload button, while cases that return
 * leave the layout as it is. Save writes the decoded bitmap, or downloads the image again when
 * there is none.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.photoview.PhotoView;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 
 *
 * 功能：查看大图
 *
 */
public class DrabeTroSingleImageShow extends DrabeTroAbscractActivity implements View.OnClickListener  {
	private PhotoView mPhotoView;
	private ProgressBar progressBar;
	private String imageUrl;
	/**
	 * A single toast made in onCreate and reused by the handler messages.
	 */
	Toast toast;
	/**
	 * Text of the save result, shown by handler message 5.
	 */
	String message = "";
	private Activity activity;
	private ImageView reloadImage;
	/**
	 * Set only by fetchImage for local files; images loaded by the image loader never fill it, so
	 * saving those downloads them again.
	 */
	Bitmap bitmap = null;
	DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_single_imageshow;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// With no bitmap, case 0 breaks and shows the reload button.
				if (!AppUtils.isEmptyObject(bitmap)) {
					mPhotoView.setVisibility(View.VISIBLE);
					reloadImage.setVisibility(View.GONE);
					mPhotoView.setImageBitmap(bitmap);
					return;
				}
				break;
			case 1:
				mPhotoView.setVisibility(View.VISIBLE);
				reloadImage.setVisibility(View.GONE);
				loadImage(mPhotoView);
				return;
			case 2:
				// Refetches on a background thread; both onCreate and the reload button send this
				// message.
				new Thread(new Runnable() {
					@Override
					public void run() {
						fetchImage();
					}
				}).start();
				return;
			case 3:
				// Unlike case 4, which comes from saving offline and only shows a toast, case 3
				// also shows the reload button.
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			case 4:
				toast.setText(R.string.net_isnot_response);
				toast.show();
				return;
			case 5:
				toast.setText(message);
				toast.show();
				return;
			case 6:
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			default:
				return;
			}
			// 显示重新加载按钮
			mPhotoView.setVisibility(View.GONE);
			reloadImage.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Shows the progress bar while loading and hides it on success or failure. On failure it also
	 * shows the failure type in a toast, and the options make the view fall back to
	 * weibo_default_pic.
	 */
	private void loadImage(PhotoView photoView){
		imageLoader.displayImage(imageUrl, photoView, displayOptions,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
	
	private void fetchImage() {
		if (!imageUrl.contains("http")) {
			File file = new File(imageUrl);
			if (file.exists()) {
				bitmap = ImageFileUtils.decodeSampledBitmap(file);
				AppUtils.sendMessage(handler, 0);
			}else{
				AppUtils.sendMessage(handler, 6);
			}
		} else {
			if (AppUtils.isNetworkConnected(activity)) {
				AppUtils.sendMessage(handler, 1);
			} else {
				AppUtils.sendMessage(handler, 3);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			// Clears the view before recycling, so the view is no longer holding the bitmap once
			// it is freed.
			if (!AppUtils.isEmptyObject(bitmap)&&!bitmap.isRecycled()) {
				mPhotoView.setImageDrawable(null);
				bitmap.recycle();
				System.gc();
			}
			activity.finish();
			ShareHelper.applyTransition(activity, 1);
			break;
		case R.id.reloading_image:
			AppUtils.sendMessage(handler, 2);
			break;
		case R.id.save_image:
			// Starts as the failure text; a successful saveBitmap call replaces it with the text
			// it returns.
			message = this.getString(R.string.saveFaliure);
			if (!AppUtils.isEmptyObject(bitmap)) {
				try {
					// The file name is the MD5 of the URL plus the text from the last dot of its last
					// path segment, so "a/b.jpg" becomes the hash followed by ".jpg"; a segment with
					// no dot is kept whole.
					int dotIndex = Math.max(imageUrl.lastIndexOf("."), imageUrl.lastIndexOf("/") + 1);
					message = ImageFileUtils.saveBitmap(AppUtils.md5(imageUrl)
							+ imageUrl.substring(dotIndex), bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			} else {
				// With no decoded bitmap, an offline tap posts message 4; otherwise the image is
				// downloaded and saved on a new thread, and the result is shown through message 5.
				if (!AppUtils.isNetworkConnected(activity)) {
					AppUtils.sendMessage(handler, 4);
				}else{
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								message = ImageFileUtils.saveBitmap(AppUtils.md5(imageUrl)
										+ imageUrl.substring(Math.max(imageUrl.lastIndexOf("."), imageUrl.lastIndexOf("/") + 1)), 
										ImageFileUtils.loadBitmapFromUrl(imageUrl));
								AppUtils.sendMessage(handler, 5);
							} catch (FileNotFoundException e) {
								// On failure, message still holds the failure text set before the
								// thread started.
								AppUtils.sendMessage(handler, 5);
							}
						}
					}).start();
				}
			}
			break;

		default:
			break;
		}
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.addActivity(this);
		activity = this;
		toast = Toast.makeText(activity,"",Toast.LENGTH_SHORT);
		// Decodes as RGB_565, caches on disk and in memory, and shows weibo_default_pic when the
		// uri is empty or the load fails.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.weibo_default_pic)
		.showImageOnFail(R.drawable.weibo_default_pic)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		imageUrl = getIntent().getStringExtra("url");
		reloadImage = (ImageView) findViewById(R.id.reloading_image);
		reloadImage.setVisibility(View.GONE);
		reloadImage.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		progressBar.setVisibility(View.GONE);
		mPhotoView = (PhotoView) findViewById(R.id.image);
		TextView textView = (TextView)findViewById(R.id.save_image);
		textView.setOnClickListener(this);
		ThemeUtils.setIconText(activity, textView,
				R.string.txicon_download_btn);
		findViewById(R.id.back_image).setOnClickListener(this);

		// Starts the first load by the same path as the reload button.
		AppUtils.sendMessage(handler, 2);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Unlike the back button on the page, the back key closes without recycling bitmap.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}


}
