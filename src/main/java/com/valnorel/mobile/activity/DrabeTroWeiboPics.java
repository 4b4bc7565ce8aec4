/*
 * Pages through a list of PictureItem2 objects, passed in the "listItem" extra, showing each
 * display URL in a zoomable PhotoView with an "n/total" counter. currentUrl holds the download URL
 * of the visible page; the page-change listener sets it, and so does a runnable posted 300 ms
 * after onCreate. The download button fetches that URL on a background thread into the drawable
 * and bitmap fields and then posts message 0. The handler then saves the bitmap and toasts the
 * outcome. Those fields are the state shared between the worker thread and the handler.
 */
package com.valnorel.mobile.activity;

import android.annotation.SuppressLint;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnorel.mobile.R;
import com.valnorel.mobile.d.PictureItem2;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.FileUtil;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.ToastUtil;
import com.valnorel.mobile.photoview.PhotoView;
import com.valnorel.mobile.view.PictureChildViewPager;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 微博新闻图片组detail
 *
 */
@SuppressLint({"InlinedApi", "NewApi"})
public class DrabeTroWeiboPics extends DrabeTroAbscractActivity implements View.OnClickListener {
	private PictureChildViewPager viewPager;

	private Activity activity;
	private TextView countText;
	// Filled from the intent in onCreate, and read by the adapter, the page listener, the delayed
	// runnable and the counter text.
	List<PictureItem2> pictures;
	// Download URL of the page on screen; it stays empty until the delayed runnable or a page
	// selection sets it.
	private String currentUrl = "";

	DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Drawable drawable = null;
	// Written by the download thread before it posts message 0, then read by the handler when it
	// saves.
	private Bitmap bitmap = null;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Resets the counter to the first page, for example "1/5" for five pictures.
				countText.setText("1/" + pictures.size());
				break;
			case 0:
				// Shows saveFaliure unless saveBitmap returns its own message. The file name is
				// AppUtils.toFileName(currentUrl) followed by the extension starting at the last
				// '.' of the last path segment, for example ".jpg", or nothing if that segment
				// has no '.'.
				String result = activity.getString(R.string.saveFaliure);// 提示用户是否保存成功。
				String[] temp = currentUrl.split("/");
				String name = "";
				try {
					String last = currentUrl.substring(currentUrl.lastIndexOf("/") + 1);
					int dot = last.lastIndexOf(".");
					name = dot >= 0 ? last.substring(dot) : "";
					// If saveBitmap throws FileNotFoundException, result keeps the saveFaliure
					// text, so the toast below still reports failure.
					result = FileUtil.saveBitmap(
							AppUtils.toFileName(currentUrl)
									+ name, bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				ToastUtil.show(activity, result);
				break;
			case 1:
				break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.app_weibo_groupitem_detail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tool_back_imgBtn:
			activity.finish();
			ActivityTransition.animate(activity,1);
			break;
		case R.id.tool_download_imgBtn:
			// The fetch runs off the main thread. URLs containing "http" are downloaded through
			// FileUtil.loadDrawable, and anything else is read as a local file path. Saving and
			// the toast then happen on the handler's thread through message 0.
			new Thread() {
				@Override
				public void run() {
					drawable = currentUrl.contains("http") ? FileUtil
					.loadDrawable(currentUrl) : Drawable
					.createFromPath(currentUrl);
					bitmap = FileUtil.toBitmap(drawable);
					AppUtils.sendMessage(handler, 0);

				}
			}.start();
			break;
		}

	}

	// Builds each page view when the pager asks for it and removes it in destroyItem. The inflated
	// layout is itself the page key that isViewFromObject compares. saveState returns null, so the
	// pager has no adapter state to restore.
	private class PicturePagerAdapter extends PagerAdapter {
		private List<PictureItem2> pictures;
		private LayoutInflater inflater;

		PicturePagerAdapter(List<PictureItem2> pictures) {
			this.pictures = pictures;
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
			return pictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching, because the layout is added to the pager by hand at
			// index 0 below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			final PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);

			final ProgressBar loadingBar = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			PictureItem2 item = pictures.get(position);
			// The listener shows the spinner while loading and hides it on completion or failure;
			// a failure type not listed in the switch leaves the toast message null.
			imageLoader.displayImage(item.getDisplayUrl(), imageView,
					displayOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loadingBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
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
							ToastUtil.show(activity, message);

							loadingBar.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							loadingBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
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
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new DrabeTro();

		ActivityRegistry.add(this);
		activity = this;

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// Empty URIs and failed loads both show the default picture, and images are cached on
		// disc. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and each image fades in
		// over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic)
				.showImageOnFail(R.drawable.weibo_default_pic)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// The extra must hold a non-empty list, since getCount, the counters and the delayed
		// runnable all call size() or get(0) on it.
		pictures = (List<PictureItem2>) getIntent().getSerializableExtra(
				"listItem");
		PicturePagerAdapter adapter = new PicturePagerAdapter(pictures);
		viewPager = (PictureChildViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(adapter);
		countText = (TextView) findViewById(R.id.sum_text);

		TextView backBtn = (TextView) findViewById(R.id.tool_back_imgBtn);
		backBtn.setOnClickListener(this);
		IconFontUtil.setIcon(activity, backBtn, R.string.txicon_goback_btn);
		TextView downLoadBtn = (TextView) findViewById(R.id.tool_download_imgBtn);
		IconFontUtil.setIcon(activity, downLoadBtn, R.string.txicon_download_btn);
		downLoadBtn.setOnClickListener(this);

		// Keeps one page on each side of the current one alive, so adjacent pictures start loading
		// before they are swiped to.
		viewPager.setOffscreenPageLimit(1);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Page index 2 of five pictures gives "3/5", and currentUrl switches to that picture's
			// download URL.
			public void onPageSelected(int arg0) {
				currentUrl = pictures.get(arg0).getDownloadUrl();
				countText.setText((arg0 + 1) + "/" + pictures.size() + "");
			}
		});

		// Sets the first picture's URL and counter directly instead of relying on the page
		// listener; until it runs, 300 ms after onCreate, the download button works with an empty
		// currentUrl.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentUrl = pictures.get(0).getDownloadUrl();
				viewPager.setCurrentItem(0);
				countText.setText(1 + "/" + pictures.size());
			}
		}, 300);
	}

	@Override
	protected void onDestroy() {
		// Removes the registration added in onCreate.
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with the transition, and returning true for every key
		// consumes all key events, back or not.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ActivityTransition.animate(activity,1);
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

}
