/*
 * Shows the photo gallery for one content id in a full-screen pager, with a draggable caption
 * panel and a toolbar for sharing, favoriting, commenting and saving the current image. onCreate
 * wires the views and listeners, then fills groupData either from a JSON file listed by
 * OfflineDBHelper or from the API on a LoadContentThread; on success both paths send message 1 to
 * handler, which runs on the UI thread and builds the GroupPicsPagerAdapter. The adapter wraps
 * picItems in place with a blank page at each end, so real images sit at indices 1 to size-2:
 * swiping onto the first blank closes the screen and swiping onto the last one bounces back. Other
 * handler messages carry toasts for missing data, no network and download results, so worker
 * threads can report back to the UI. Tapping a photo toggles the toolbars, and dragging the
 * caption panel resizes it and dims the pager.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comments.DrabeTroCyComment;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.DetailItem;
import com.drabetro.mobile.model.GalleryNews;
import com.drabetro.mobile.model.ImageItem;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.drabetro.mobile.photoview.PhotoView;
import com.drabetro.mobile.view.PictureChildViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch on the view id serves the toolbar, the
 * top bar and the share pop-up buttons.
 */
public class DrabeTroGroupPicsDetail extends FragmentActivity implements OnClickListener {
	private View bottomToolLayout;
	private LinearLayout contentGalleryLayout;
	private View viewLine;
	private LinearLayout bottomSizeLayout;
	private LinearLayout imageTitleLayout;
	private LayoutInflater layoutInflater;
	private TextView imageNoteView;
	private Activity activity;
	private TextView imageTitleView;
	private TextView totalSizeView;
	private TextView currentSizeView;
	private TextView bottomSizeView;
	private TextView bottomCurrentSizeView;
	private PictureChildViewPager pictureViewPager;
	private TextView commentCountView;
	private View sharePopView;
	private TextView favoriteButton;
	private String downloadMessage;
	/**
	 * Raw screen Y of the previous touch event on the caption panel; the difference from it on
	 * each move drives adjustTitleHeight.
	 */
	private float lastTouchY;
	/**
	 * Set once by computeCollapsedHeight; it is the floor when shrinking the caption panel and the
	 * threshold above which the pager is dimmed.
	 */
	private int collapsedHeight;
	Toast toast;
	boolean offlineMode = false;
	/**
	 * Stays 0 unless the launch intent carries a non-zero contentid; 0 blocks loading, favoriting
	 * and comments and triggers message 2.
	 */
	private int contentId = 0;
	GalleryNews groupData = new GalleryNews();
	/**
	 * screenWidth 屏幕宽度，screenHeight 屏幕高度
	 */
	public static int screenWidth, screenHeight;
	float scaleOriginX = 0, scaleOriginY = 0;
	boolean scaling = false;
	/**
	 * 记录 scale
	 */
	float scale = 1f;
	/**
	 * 加载默认图片
	 */
	public static Bitmap loadingBitmap = null;

	// 获取图片缓存
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 所有的图片
	List<ImageItem> picItems;
	// 缓存设置
	DisplayImageOptions imageOptions;
	/**
	 * Index of the shown real page, written only by onPageSelected for indices 1 to size-2, and
	 * read by the download button.
	 */
	int currentPosition = 0;
	Article drabeTroItem = new Article();
	/**
	 * Created during construction on the main thread, so it runs on the UI thread. Codes: 1 data
	 * ready, 2 no content id, 4 no network, 5 bounce back from the trailing blank page, 6 show
	 * downloadMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Building the adapter inserts the two blank pages into picItems itself, which
				// later size-1 and size-2 checks rely on.
				DrabeTroGroupPicsDetail.GroupPicsPagerAdapter pagerAdapter = new DrabeTroGroupPicsDetail.GroupPicsPagerAdapter(picItems);
				pictureViewPager.setAdapter(pagerAdapter);
				int count = groupData.getComments();
				commentCountView.setText(count + "");

				// After 100 ms it selects index 1, the first real image, which fires
				// onPageSelected to fill the caption and counters.
				handler.postDelayed(new Runnable() {
					public void run() {
						pictureViewPager.setCurrentItem(1);
					}
				}, 100);
				break;
			case 2:
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			case 4:
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			case 5:
				// Example: 5 images become 7 entries, so reaching blank index 6 moves the pager
				// back to index 5, the last real image.
				pictureViewPager.setCurrentItem(picItems.size() - 2);
				break;
			case 6:
				toast.setText(downloadMessage);
				toast.show();
				break;
			}
		};
	};

	/**
	 * Serves one inflated page per index, attaching a PhotoView whose tap toggles the toolbars and
	 * loading its image through the shared ImageLoader.
	 */
	private class GroupPicsPagerAdapter extends PagerAdapter {
		private List<ImageItem> pagerItems;
		private LayoutInflater inflater;
		private class PhotoTapHandler implements OnPhotoTapListener {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				toggleFullscreen();
			}
		}

		/**
		 * Mutates the given list: for 3 images it becomes [blank, a, b, c, blank], 5 entries.
		 */
		GroupPicsPagerAdapter(List<ImageItem> items) {
			this.pagerItems = items;
			pagerItems.add(0, new ImageItem());
			pagerItems.add(new ImageItem());
			this.inflater = getLayoutInflater();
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
			return pagerItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			imageView.setOnPhotoTapListener(new PhotoTapHandler());

			final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

			ImageItem imageItem = pagerItems.get(position);
			// 第一位和最后一位不加载图片
			if (position != 0 && position != pagerItems.size() - 1) {
				imageLoader.displayImage(imageItem.getImageUrl(), imageView, imageOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Fail types not listed below leave the message null.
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
						Toast.makeText(DrabeTroGroupPicsDetail.this.activity, message, Toast.LENGTH_SHORT).show();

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
			} else {
				progressBar.setVisibility(View.GONE);
			}

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the inflated root view returned from instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * 根据滑动的距离修改图文详情的高度
	 * 
	 * @param offset
	 *            滑动的距离
	 */
	private void adjustTitleHeight(float offset) {
		// Relies on computeCollapsedHeight having set an explicit pixel height, because the offset
		// is subtracted from layoutParams.height itself.
		LayoutParams layoutParams = (LayoutParams) imageTitleLayout.getLayoutParams();
		// Truncated to whole pixels; a move of 0.6 px changes nothing.
		int unit = (int) offset;
		// 向下滑动，收缩图文详情
		if (offset > 0) {
			// Downward drag shrinks the panel: with height 200 and a 20 px move, the new height is
			// 180, and the divider line grows to the full text height.
			if (imageTitleLayout.getHeight() > collapsedHeight) {
				layoutParams.height = layoutParams.height - unit;
				viewLine.setLayoutParams(new LayoutParams(viewLine.getWidth(), imageNoteView.getLayout().getHeight()
						+ imageTitleView.getLayout().getHeight()));
			} else {
				// 已到收缩高度时固定为收缩高度
				layoutParams.height = collapsedHeight;
				// At the collapsed size the divider covers at most four note lines plus the title,
				// matching the four lines collapsedHeight allows.
				if (imageNoteView.getLineCount() >= 4) {
					viewLine.setLayoutParams(new LayoutParams(viewLine.getWidth(), imageNoteView.getLineHeight() * 4 + imageTitleView.getLayout().getHeight()));
				} else {
					viewLine.setLayoutParams(new LayoutParams(viewLine.getWidth(), imageNoteView.getLineHeight() * imageNoteView.getLineCount()
							+ imageTitleView.getLayout().getHeight()));
				}
			}
			// 向上滑动，展开图文详情，最高到屏幕一半减去三倍底部工具栏的高度
		} else if (offset < 0) {
			// Upward drag grows the panel up to half the screen minus three toolbar heights; e.g.
			// 1920 px screen and 100 px toolbar gives a 660 px limit.
			if (imageTitleLayout.getHeight() < (screenHeight / 2 - bottomToolLayout.getHeight() * 3)) {
				layoutParams.height = layoutParams.height - unit;
				viewLine.setLayoutParams(new LayoutParams(viewLine.getWidth(), imageNoteView.getLayout().getHeight()
						+ imageTitleView.getLayout().getHeight()));
			}
		}
		// Applied on every call, even when neither branch changed the height, so a zero offset is
		// harmless.
		imageTitleLayout.setLayoutParams(layoutParams);
		// 随着拖动，viewpager的透明度改变
		updateViewPagerAlpha();
	}

	/**
	 * 更新图片和信息数量信息
	 * 
	 * @param position
	 * @param note
	 */
	private void updatePageInfo(int position, String note) {
		// The displayed index needs no +1 because the blank first page already shifts real images
		// to start at 1; with 5 images the counters read 1 / 5 to 5 / 5.
		imageTitleView.setText(groupData.getTitle() + "");
		currentSizeView.setText(position + "");
		bottomCurrentSizeView.setText(position + "");
		totalSizeView.setText(" / " + (groupData.getImages().size() - 2));
		bottomSizeView.setText(" / " + (groupData.getImages().size() - 2));
		setNoteText(note);
	}

	/**
	 * 设置图文信息
	 * 
	 * @param note
	 */
	private void setNoteText(String note) {
		imageNoteView.setText(note);
		// Posted so the line count is read after the TextView lays out the new note; e.g. 3 lines
		// of 30 px plus a 40 px title makes the divider 130 px.
		imageNoteView.post(new Runnable() {
			@Override
			public void run() {
				viewLine.setLayoutParams(new LayoutParams(viewLine.getWidth(), imageNoteView.getLineHeight() * imageNoteView.getLineCount()
						+ imageTitleView.getLayout().getHeight()));
			}
		});
	}

	/**
	 * 线性布局动画，上下滑动的效果
	 * 
	 * @param hidden
	 *            是否隐藏，决定隐藏后的VISIBILITY
	 * @param target
	 *            目标view
	 * @param startOffsetY
	 *            开始动画的y坐标偏移量
	 * @param endOffsetY
	 *            结束动画的y坐标偏移量
	 */
	private void slideView(final boolean hidden, final View target, float startOffsetY, float endOffsetY) {
		// Offsets are fractions of the view's own height: 0 to 1 slides it fully down out of
		// place, 1 to 0 slides it up into place, over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, startOffsetY, TranslateAnimation.RELATIVE_TO_SELF, endOffsetY);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				target.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// No fill-after is set, so the view snaps back to its layout position and is only
				// made invisible when hidden.
				target.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
			}
		});
		target.startAnimation(animation);
	}

	/**
	 * 计算并设置图文详情的收缩高度
	 */
	private void computeCollapsedHeight() {
		// Four note lines plus a third of a line; with a 30 px line height this is 120 + 10 = 130
		// px.
		collapsedHeight = imageNoteView.getLineHeight() * 4 + imageNoteView.getLineHeight() / 3;
		LayoutParams layoutParams = (LayoutParams) imageTitleLayout.getLayoutParams();
		layoutParams.height = collapsedHeight;
		imageTitleLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 淡入淡出动画
	 * 
	 * @param hidden
	 *            是否隐藏
	 * @param target
	 *            目标view
	 * @param startAlpha
	 *            开始透明度
	 * @param endAlpha
	 *            结束透明度
	 */
	private void fadeView(final boolean hidden, final View target, float startAlpha, float endAlpha) {
		AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
		animation.setDuration(500);
		if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
			// Resets the property alpha that updateViewPagerAlpha may have set to 0.5, since a
			// view animation's alpha is combined with it.
			target.setAlpha(1.0f);
		}
		// Keeps the end alpha after the animation; updateViewPagerAlpha and onPageSelected clear
		// it with clearAnimation.
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		target.startAnimation(animation);
	}

	/**
	 * 更新图片透明度
	 */
	private void updateViewPagerAlpha() {
		// Drops any kept fade so only the property alpha applies: 0.5 while the panel is taller
		// than collapsedHeight, otherwise 1.
		pictureViewPager.clearAnimation();
		if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
			pictureViewPager.setAlpha(imageTitleLayout.getHeight() > collapsedHeight ? 0.5f : 1.0f);
		}
	}

	private boolean toolbarVisible;

	/**
	 * 开关顶部底部Toolbar
	 */
	public void toggleFullscreen() {
		// Recomputed from the caption panel's visibility on each call, so repeated taps alternate
		// between the two branches.
		toolbarVisible = contentGalleryLayout.getVisibility() == View.VISIBLE;
		float startAlpha = 0.5f, endAlpha = 1f;
		if (toolbarVisible) {
			// Entering full screen: the caption panel slides down out of view, the bottom counter
			// slides in, and the top bar is hidden.
			slideView(toolbarVisible, contentGalleryLayout, 0f, 1f);
			slideView(!toolbarVisible, bottomSizeLayout, 1f, 0f);

			AppUtils.isDrawerMode();
			findViewById(R.id.top_bar_layout).setVisibility(View.GONE);

		} else {
			if(AppUtils.isDrawerMode()) {
				findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);

			}
			// Leaving full screen: the top bar returns except in drawer mode, the caption panel
			// slides back in, and the bottom counter slides out.
			slideView(toolbarVisible, contentGalleryLayout, 1f, 0f);
			slideView(!toolbarVisible, bottomSizeLayout, 0f, 1f);
			startAlpha = 1f;
			endAlpha = 0.5f;
		}
		// The pager is faded only when the caption panel is taller than the DIMEN_300PX dimension,
		// the case where it is dimmed.
		if (imageTitleLayout.getHeight() > getResources().getDimension(R.dimen.DIMEN_300PX)) {
			fadeView(toolbarVisible, pictureViewPager, startAlpha, endAlpha);
		}
	}

	/**
	 * 加载内容
	 * 
	 * @param contentid
	 */
	public void loadContent(int contentid) {
		// Without a connection it reports through message 4 instead of starting the thread.
		if (AppUtils.isNetworkConnected(DrabeTroGroupPicsDetail.this.activity)) {
			DrabeTroGroupPicsDetail.this.new LoadContentThread(contentid).start();
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	/**
	 * 线程加载内容
	 */
	public class LoadContentThread extends Thread {
		int contentId;

		public LoadContentThread(int contentId) {
			this.contentId = contentId;
		}

		@Override
		public void run() {
			try {
				// Runs on the worker thread; on success message 1 hands picItems to the UI thread,
				// while a failure is only printed and the pager stays without an adapter.
				groupData = DrabeTro.getApiClient().getPictureContent(DrabeTroGroupPicsDetail.this.contentId);
				picItems = groupData.getImages();
				AppUtils.sendMessage(handler, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupitem_detail_second);

		// 设置图片缓存
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.weibo_default_pic).showImageOnFail(R.drawable.weibo_default_pic)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Config.RGB_565).resetViewBeforeLoading().cacheOnDisc().cacheInMemory()
				.displayer(new SimpleBitmapDisplayer()).build();
		// Image options above cache in memory and on disk, decode at RGB_565 and show the default
		// picture for an empty URL or failure.
		loadingBitmap = ImageFileUtils.createTinyBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.loading)));

		ActivityRegistry.addActivity(this);
		activity = this;
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The extras only overwrite the defaults when present and non-zero or true; the offline
		// key is read as spelled.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		if (getIntent().getBooleanExtra("offlilne", false)) {
			offlineMode = getIntent().getBooleanExtra("offlilne", false);
		}

		try {
			// Kept for the favorite entry built in onClick; a failed cast is only printed.
			drabeTroItem = (Article) getIntent().getSerializableExtra("mDrabeTroItemBase");
		} catch (Exception e) {
			e.printStackTrace();
		}

		bottomToolLayout = findViewById(R.id.bottom_tool_layout);
		contentGalleryLayout = (LinearLayout) findViewById(R.id.grouppic_content_gallery_layout);
		imageTitleView = (TextView) findViewById(R.id.image_title);
		totalSizeView = (TextView) findViewById(R.id.photo_size);
		currentSizeView = (TextView) findViewById(R.id.photo_current_size);
		bottomSizeView = (TextView) findViewById(R.id.photo_bottom_size);
		bottomCurrentSizeView = (TextView) findViewById(R.id.photo_bottom_current_size);
		imageNoteView = (TextView) findViewById(R.id.image_note);
		viewLine = findViewById(R.id.viewline);
		bottomSizeLayout = (LinearLayout) findViewById(R.id.photo_bottom_size_layout);
		// The bottom counter starts hidden and is shown only in full-screen mode by
		// toggleFullscreen.
		bottomSizeLayout.setVisibility(View.INVISIBLE);
		imageTitleLayout = (LinearLayout) findViewById(R.id.image_title_layout);
		// Only move and up events resize the panel; returning true consumes every event, so the
		// down event still records the starting lastTouchY.
		imageTitleLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					float offset = event.getRawY() - lastTouchY;
					adjustTitleHeight(offset);
					break;
				default:
					break;
				}
				lastTouchY = event.getRawY();
				return true;
			}
		});

		pictureViewPager = (PictureChildViewPager) findViewById(R.id.guidePages);
		// Keeps one page on each side alive, so the neighbouring blank page exists before a swipe
		// reaches it.
		pictureViewPager.setOffscreenPageLimit(1);
		pictureViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageScrollStateChanged(int index) {
			}

			@Override
			public void onPageSelected(int index) {
				// 滑动的时候将标题缩放至原来状态
				if (contentGalleryLayout.getVisibility() == View.VISIBLE) {
					// With the caption showing, each page change resets it to the collapsed height
					// and removes the dimming.
					LayoutParams layoutParams = (LayoutParams) imageTitleLayout.getLayoutParams();
					layoutParams.height = collapsedHeight;
					imageTitleLayout.setLayoutParams(layoutParams);
					pictureViewPager.clearAnimation();
					if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
						pictureViewPager.setAlpha(1);
					}
				}

				// Index 0 is the leading blank page, so swiping before the first image closes the
				// activity; the trailing blank sends message 5 to bounce back.
				if (index == 0) {
					activity.finish();
				} else if (index == picItems.size() - 1) {
					AppUtils.sendMessage(handler, 5);
				} else {
					currentPosition = index;
					updatePageInfo(currentPosition, picItems.get(index).getNote());
				}
			}
		});
		// Also selects index 1 here; with no adapter set yet this has no page to move to.
		handler.postDelayed(new Runnable() {
			public void run() {
				pictureViewPager.setCurrentItem(1);
			}
		}, 100);

		// Stored in static fields, shared by every instance; adjustTitleHeight reads screenHeight
		// for its growth limit.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		// 点击返回按钮。结束此Activity
		TextView back_btn = (TextView) findViewById(R.id.newsdetail_top_back);
		back_btn.setOnClickListener(this);
		ThemeUtils.setIconTextWithColor(activity, back_btn, R.string.txicon_app_return, R.color.gray_dark_bg);
		findViewById(R.id.divide_line).setVisibility(View.GONE);

		TextView comment_btn = (TextView) findViewById(R.id.tool_comment_imgBtn);
		comment_btn.setOnClickListener(this);

		// 点击回退按钮。结束此Activity
		TextView goBack_btn = (TextView) findViewById(R.id.tool_back_imgBtn);
		goBack_btn.setOnClickListener(this);

		// 点击收藏按钮。进行收藏操作
		favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favoriteButton.setOnClickListener(this);

		// 点击分享按钮
		TextView share_btn = (TextView) findViewById(R.id.tool_free_imgBtn);
		share_btn.setOnClickListener(this);

		// 点击下载按钮。进行该图片下载操作
		TextView download_btn = (TextView) findViewById(R.id.tool_comment_download);
		download_btn.setOnClickListener(this);
		ThemeUtils.setIconTextWithColor(activity, download_btn, R.string.txicon_download_btn, R.color.gray_dark_bg);

		ThemeUtils.setIconTextWithColor(activity, goBack_btn, R.string.txicon_goback_btn, R.color.gray_dark_bg);
		ThemeUtils.setIconTextWithColor(activity, share_btn, R.string.txicon_share_btn, R.color.gray_dark_bg);

		// 查看评论
		commentCountView = (TextView) findViewById(R.id.newsdetail_top_commentnum);
		commentCountView.setOnClickListener(this);

		// The share pop-up is inflated with no parent and its four buttons route to this onClick.
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		sharePopView = layoutInflater.inflate(R.layout.share_pop_layout, null);
		sharePopView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		sharePopView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
		sharePopView.findViewById(R.id.share_email_btn).setOnClickListener(this);
		sharePopView.findViewById(R.id.share_sina_btn).setOnClickListener(this);
		// Sets the favorite icon from the stored state for this content id before any data loads.
		FavDBHelper helper = new FavDBHelper(activity);
		if (helper.isFavorite(contentId)) {
			ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.gray_dark_bg);
		} else {
			ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.gray_dark_bg);
		}
		// In drawer mode the top bar is hidden and the bottom back button shown; otherwise the
		// transparent top bar carries the back action.
		if(AppUtils.isDrawerMode()) {
			findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
			goBack_btn.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.top_bar_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
			goBack_btn.setVisibility(View.GONE);
		}
		helper.close();
		// Must run before any drag, since adjustTitleHeight works on the explicit height set here.
		computeCollapsedHeight();

		// Saves the record only when none exists for this content id, so revisiting the gallery
		// adds no duplicate.
		if (contentId != 0) {
			// 保存该内容的处理记录
			Padding n = new Padding();
			n.setLeft(contentId);
			n.setBottom(0);
			n.setTop(1);
			NewsDealDBHelper dbHelper = new NewsDealDBHelper(activity);
			if (!dbHelper.existsByContentId(contentId)) {
				dbHelper.saveNewsDeal(n);
			}
			dbHelper.close();

			// The offline path reads the JSON file named by the stored record's keyword; only JSON
			// and data errors are caught, leaving the pager empty.
			if (offlineMode) {
				try {
					OfflineDBHelper offlineDBHelper = new OfflineDBHelper(this);
					DetailItem detailItem = offlineDBHelper.getByContentId(contentId);
					offlineDBHelper.close();

					String jsonString = AppUtils.readTextFile(detailItem.getKeyword());

					JSONObject object = new JSONObject(jsonString);
					groupData = new GalleryNews(object.getJSONObject("data"), detailItem.getCategory());
					picItems = groupData.getImages();
					AppUtils.sendMessage(handler, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}

			} else {
				loadContent(contentId);
			}
			
		} else {
			// Without a content id nothing is loaded and message 2 shows the empty-data toast.
			AppUtils.sendMessage(handler, 2);
		}

	};

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		// Stops the sharing SDK started for this screen's share dialogs.
		ShareSDK.stopSDK(activity);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The activity's own launch intent is reused and changed for the share and comment
		// screens, so its extras travel along with the new ones.
		Intent intent = getIntent();
		// Falls back to a single space if reading groupData throws; otherwise the thumbnail string
		// is what gets shared.
		String shareContent = " ";
		try {  
			String title = groupData.getTitle() + "###" + groupData.getShareUrl() + "###" + groupData.getThumb();  
			shareContent = groupData.getThumb();
		} catch (Exception e) {  
		}

		switch (v.getId()) {
		case R.id.tool_free_imgBtn:
			AppUtils.showShareDialog(activity, false, null, shareContent,
					groupData.getShareUrl(), groupData.getDescription(), groupData.getTitle());
			break;
		case R.id.tool_favorite_imgBtn:
			// Toggles the favorite: removes it if stored, otherwise saves an entry with model id 2
			// and the current time as its note.
			if (contentId != 0 && !AppUtils.isEmptyObject(groupData)) {
				// 收藏当前的新闻
				SavedArticle item = new SavedArticle(drabeTroItem);
				item.setContentId(contentId);
				item.setModelId(2);
				try {
					// The timestamp is passed in whole seconds; a formatting failure leaves the
					// note unset.
					item.setNote(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
				} catch (Exception e) {
				}

				FavDBHelper dbHelper = new FavDBHelper(activity);

				if (dbHelper.isFavorite(contentId)) {
					if (dbHelper.removeFavorite(contentId)) {
						toast.setText(R.string.UnFav);
						ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.gray_dark_bg);
					}
				} else {
					if (dbHelper.addFavorite(item)) {
						toast.setText(R.string.ToFav);
						ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.gray_dark_bg);
					}
				}

				dbHelper.close();
				toast.show();
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;

		case R.id.share_qq_btn:
			// Both QQ and Sina use the same share screen, told apart by the shareType extra.
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "qq");
			intent.putExtra("defaultContent", shareContent);
			activity.startActivity(intent);
			break;
		case R.id.share_sina_btn:
			intent.setClass(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "sina");
			intent.putExtra("defaultContent", shareContent);
			activity.startActivity(intent);
			break;
		case R.id.share_sms_btn:
			try {
				// The smsto: URI with no number lets the user choose the recipient; a failed
				// launch shows the unavailable toast.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", shareContent);
				activity.startActivity(mIntent);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.share_email_btn:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] tos = { "share@mail.example" };
			String[] ccs = { "share@mail.example" };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.Send)));
			break;
		case R.id.tool_comment_imgBtn:
		case R.id.newsdetail_top_commentnum:
			if (contentId != 0 && !AppUtils.isEmptyObject(groupData)) {
				AppConfig appConfig = AppUtils.loadAppConfig(activity);
				// Comments are refused when the gallery disallows them, the app config has them
				// closed, or there is no topic id.
				if (groupData.getAllowComment() == 0 || appConfig.getCommentOpen() == 0 || groupData.getTopicId() == 0) {
					AppUtils.showAlertDialog(activity, getString(R.string.WenXinTip), activity.getString(R.string.CantComment));
				} else {
					// 判断是搜狐还是原生
					if (AppUtils.isNonZero(appConfig.getSohuChangyan())) {
						// A non-zero getSohuChangyan config value selects DrabeTroCyComment;
						// otherwise DrabeTroComment opens.
						intent.setClass(activity, DrabeTroCyComment.class);
					} else {
						intent.setClass(activity, DrabeTroComment.class);
					}
					intent.putExtra("title", groupData.getTitle());
					intent.putExtra("topicid", groupData.getTopicId());
					activity.startActivity(intent);
					ShareHelper.applyTransition(activity, 0);
				}
			} else {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.tool_comment_download:
			// Preset to the failure text so any exception path in the worker shows it through
			// message 6.
			downloadMessage = getString(R.string.saveFaliure);
			// currentPosition is always a real page index, 1 to size-2, once a page has been
			// selected. Before any selection it is 0, the blank sentinel. A URL with no dot makes
			// substring throw, which the RuntimeException catch reports via message 6.
			if (picItems == null) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			final String imageUrl = picItems.get(currentPosition).getImageUrl();
			if (AppUtils.isNetworkConnected(activity)) {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						// The file name is the URL's md5 plus a suffix from the last dot or the
						// character after the last slash, whichever comes later: ".../pic/b.jpg"
						// gives ".jpg", ".../pic/b" gives "b".
						try {
							// 重命名
							downloadMessage = ImageFileUtils.saveBitmap(
									AppUtils.md5(imageUrl) + imageUrl.substring(Math.max(imageUrl.lastIndexOf("."), imageUrl.lastIndexOf("/") + 1)),
									ImageFileUtils.loadBitmapFromUrl(imageUrl));
							// On success downloadMessage holds the text returned by saveBitmap,
							// shown by message 6 on the UI thread.
							AppUtils.sendMessage(handler, 6);
						} catch (FileNotFoundException e) {
							AppUtils.sendMessage(handler, 6);
						} catch (RuntimeException e) {
							AppUtils.sendMessage(handler, 6);
						}
					}
				});
				thread.start();
			} else {
				AppUtils.sendMessage(handler, 4);
			}
			break;
		case R.id.tool_back_imgBtn:
		case R.id.newsdetail_top_back:
			// Both back buttons close the screen with transition 1, the same as the hardware back
			// key.
			finish();
			ShareHelper.applyTransition(activity, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KEYCODE_BACK. Only back is consumed; other hardware keys go on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same close and transition as the on-screen back buttons.
			finish();
			ShareHelper.applyTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
