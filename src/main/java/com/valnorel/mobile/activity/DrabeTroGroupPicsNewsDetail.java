/*
 * Shows a news picture group as a full-screen swipeable gallery and lets the user move to the
 * neighbouring group, comment, save, share or favorite it. onCreate wires the views and reads a
 * position into the shared list from PullToRefreshSampleActivity.getPageList(); refreshState turns
 * that position into a contentId and neighbour flags, then fetchDetail starts DataLoadThread. The
 * thread stores the fetched TopicInfo and its pictures and posts message 1, and the handler then
 * builds PictureAdapter on the UI thread. The adapter pads the picture list with an empty item at
 * each end, and onPageSelected treats those two pages as navigation pages rather than pictures.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnorel.mobile.R;
import com.valnorel.mobile.d.ContentItem;
import com.valnorel.mobile.d.TopicInfo;
import com.valnorel.mobile.d.PictureItem;
import com.valnorel.mobile.d.DrabeTroItemBase;
import com.valnorel.mobile.d.AppConfig;
import com.valnorel.mobile.d.FavoriteItem;
import com.valnorel.mobile.db.FavDBHelper;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.IconFontUtil;
import com.valnorel.mobile.g.FileUtil;
import com.valnorel.mobile.g.DateUtil;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.photoview.PhotoView;
import com.valnorel.mobile.photoview.PhotoViewAttacher;
import com.valnorel.mobile.picture.pull.PullToRefreshSampleActivity;
import com.valnorel.mobile.view.PictureChildViewPager;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

/**
 * desc 新闻详情页
 */
public class DrabeTroGroupPicsNewsDetail extends FragmentActivity implements View.OnClickListener {
	private Activity activity;

	/**
	 * Topic id of the group being shown, copied from groupList by refreshState and passed to the
	 * favorites database and the detail fetch.
	 */
	private int contentId = 0;
	/**
	 * Position of the current group inside groupList; -1 until the "contentid" extra supplies one,
	 * and raised by one each time the user swipes past the last page onto the next group.
	 */
	private int currentIndex = -1;
	TopicInfo newsInfo = new TopicInfo();
	/**
	 * Pictures of the current topic, set by DataLoadThread and then padded by PictureAdapter, so
	 * index 0 and the last index are empty navigation pages.
	 */
	List<PictureItem> items;

	private RelativeLayout galleryLayout;
	private TextView titleView;
	private TextView numberView;
	private TextView noteView;
	private TextView favoriteButton;
	private View bottomToolbar;
	private View downloadToolbar;
	private PictureChildViewPager picturePager;

	private PopupWindow sharePopup;
	private LayoutInflater inflater;
	private View sharePopupView;
	Toast toast;

	DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DrabeTroItemBase itemBase = new DrabeTroItemBase();
	/**
	 * Group list shared with PullToRefreshSampleActivity; hasNext and the next-group title both
	 * read from it at currentIndex + 1.
	 */
	LinkedList<ContentItem> groupList = null;
	/**
	 * Set by refreshState from currentIndex and the list size; onPageSelected also sets it when
	 * moving forward.
	 */
	private boolean hasPrevious = false;
	private boolean hasNext = false;
	/**
	 * Pager index of the picture last selected; the download button saves items.get(pageIndex), so
	 * it must point at a real picture page.
	 */
	int pageIndex = 0;

	/**
	 * Text shown by message 6: preset to the failure string before a save and replaced by
	 * FileUtil.saveImage's result when the save succeeds.
	 */
	private String savedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window settings are applied before super.onCreate and setContentView, because a
		// window feature has to be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_groupitem_detail);

		// 图片加载配置
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic).showImageOnFail(R.drawable.weibo_default_pic)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading()
				.cacheOnDisc().cacheInMemory().displayer(new SimpleBitmapDisplayer()).build();
		// Decodes the loading drawable once and hands it to FileUtil as its default bitmap.
		FileUtil.setDefaultBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.loading)));

		// 加入资源列表
		ActivityRegistry.add(this);
		this.activity = this;

		toast = Toast.makeText(this.activity, "", Toast.LENGTH_SHORT);

		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 绑定控件
		this.bottomToolbar = this.findViewById(R.id.bottom_tool_layout);
		this.downloadToolbar = this.findViewById(R.id.bottom_tool_layout_download);
		this.galleryLayout = (RelativeLayout) this.findViewById(R.id.grouppic_content_gallery_layout);
		this.titleView = (TextView) this.findViewById(R.id.image_title);
		this.numberView = (TextView) this.findViewById(R.id.image_number);
		this.noteView = (TextView) this.findViewById(R.id.image_note);
		this.picturePager = (PictureChildViewPager) this.findViewById(R.id.guidePages);
		// A limit of 1 keeps only the pages next to the visible one alive, so at most three image
		// layouts are held at once.
		this.picturePager.setOffscreenPageLimit(1);

		ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Page 0 and the last page are the padding items. Reaching page 0 closes the activity;
			// reaching the last page either loads the next group or bounces back; any other page
			// is a real picture and updates the caption.
			@Override
			public void onPageSelected(int arg0) {
				// 滑动到第0页时关闭页面
				if (0 == arg0) {
					activity.finish();
				} else if (arg0 == (items.size() - 1)) {
					// With a next group, currentIndex moves forward and refreshState fetches that
					// group, which replaces the adapter once message 1 arrives.
					if (hasNext) {
						hasPrevious = true;
						currentIndex++;
						refreshState();
					} else {
						// Message 5 moves the pager back to items.size() - 2, the last real
						// picture, so the user cannot stay on the empty end page.
						AppUtils.sendMessage(handler, 5);
					}
				} else {
					AppUtils.log("arg0位置" + arg0);
					PictureItem item = items.get(arg0);
					pageIndex = arg0;

					titleView.setText(newsInfo.getTitle());
					// The total subtracts the two padding pages: with 3 real pictures the pager
					// has 5 pages, and selecting page 1 shows "1/3".
					numberView.setText(arg0 + "/" + (newsInfo.getPictures().size() - 2));
					noteView.setText(item.getNote());
				}
			}

		};
		picturePager.setOnPageChangeListener(onPageChange);

		// Page 1 is the first real picture; the 100 ms delay gives the pager time to lay out
		// before it is moved off padding page 0.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				picturePager.setCurrentItem(1);
			}
		}, 100);

		TextView commentBtn = (TextView) this.findViewById(R.id.tool_comment_imgBtn);
		commentBtn.setOnClickListener(this);

		TextView favoriteBtn = (TextView) this.findViewById(R.id.tool_back_imgBtn);
		favoriteBtn.setOnClickListener(this);

		this.favoriteButton = (TextView) this.findViewById(R.id.tool_favorite_imgBtn);
		this.favoriteButton.setOnClickListener(this);

		TextView freeBtn = (TextView) this.findViewById(R.id.tool_free_imgBtn);
		freeBtn.setOnClickListener(this);

		TextView shareBtnBack = (TextView) this.findViewById(R.id.tool_comment_download_back);
		shareBtnBack.setOnClickListener(this);

		TextView downloadBtn = (TextView) this.findViewById(R.id.tool_comment_download);
		downloadBtn.setOnClickListener(this);

		IconFontUtil.setIcon(activity, shareBtnBack, R.string.txicon_goback_btn);
		IconFontUtil.setIcon(activity, downloadBtn, R.string.txicon_download_btn);

		IconFontUtil.setColoredIcon(this.activity, favoriteBtn, R.string.txicon_goback_btn, R.color.black);
		IconFontUtil.setColoredIcon(this.activity, commentBtn, R.string.txicon_comment_btn, R.color.black);
		IconFontUtil.setColoredIcon(this.activity, favoriteButton, R.string.txicon_favorited, R.color.black);
		IconFontUtil.setColoredIcon(this.activity, freeBtn, R.string.txicon_share_btn, R.color.black);

		// 分享按钮
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sharePopupView = this.inflater.inflate(R.layout.share_pop_layout, null);
		// The share popup spans the full screen width and is a fixed 350 pixels high.
		this.sharePopup = new PopupWindow(this.sharePopupView, dm.widthPixels, 350);

		this.sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		this.sharePopupView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
		this.sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(this);
		this.sharePopupView.findViewById(R.id.share_sina_btn).setOnClickListener(this);

		// 获取传递的参数
		if (getIntent().getIntExtra("contentid", -1) != -1) {
			// The extra is a position in groupList, not a content id; -1 is used as the "missing"
			// marker, so currentIndex keeps its -1 default in that case.
			currentIndex = getIntent().getIntExtra("contentid", -1);
		}

		// A missing or wrongly typed extra leaves the default empty DrabeTroItemBase, which is later
		// copied into favorites.
		try {
			// 接收传递过来的参数
			itemBase = (DrabeTroItemBase) getIntent().getSerializableExtra("mDrabeTroItemBase");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The list must be read before refreshState, which indexes into it.
		groupList = PullToRefreshSampleActivity.getPageList();
		refreshState();

	}

	/**
	 * 刷新状态
	 */
	private void refreshState() {
		// 获取contentId
		if (!AppUtils.isNull(groupList) && currentIndex != -1 && groupList.size() != 0) {
			// contentId is only replaced when a position is known and the list is non-empty;
			// otherwise it keeps its earlier value, 0 on first use.
			this.contentId = groupList.get(currentIndex).getContentId();
		}

		// 是否拥有上一条和下一条
		int total = groupList.size();
		// Worked cases for a list of 3: index 0 gives no previous and a next, index 2 gives a
		// previous and no next, and index 1 gives both. A single-item list gives neither.
		if (total == 1) {
			hasPrevious = false;
			hasNext = false;
		} else if (currentIndex == (total - 1) && currentIndex - 1 >= 0) {
			hasPrevious = true;
			hasNext = false;
		} else if (currentIndex == 0 && currentIndex + 1 <= (total - 1)) {
			hasPrevious = false;
			hasNext = true;
		} else {
			hasPrevious = true;
			hasNext = true;
		}

		// 收藏
		FavDBHelper fdh = new FavDBHelper(this.activity);

		// The favorite icon is chosen from the database on every refresh, so it matches the group
		// now shown after moving to the next one.
		if (fdh.isFavorite(this.contentId)) {
			IconFontUtil.setColoredIcon(activity, favoriteButton, R.string.txicon_favorited,
					R.color.black);
		} else {
			IconFontUtil.setColoredIcon(activity, favoriteButton, R.string.txicon_to_favorite,
					R.color.black);
		}
		fdh.close();

		// contentId is never set to -1 in this code, so the fetch path runs whenever refreshState
		// does.
		if (contentId != -1) {
			// 执行加载数据的加载
			this.fetchDetail(this.contentId);
		} else {
			AppUtils.sendMessage(this.handler, 2);
		}
	}

	/**
	 * Runs on the UI thread and receives the worker threads' results: 1 data loaded, 2 no data, 4
	 * no network, 5 bounce back from the end page, 6 image save result.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 设置顶部数据
					PictureAdapter adapter = new PictureAdapter(items);

					picturePager.setAdapter(adapter);

					// A new adapter is built for each load, so moving to another group pads and
					// shows its fresh picture list.
					newsInfo.getStatus();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							picturePager.setCurrentItem(1);
						}
					}, 100);
					break;
				case 4:
					toast.setText(R.string.net_isnot_response);
					toast.show();
					break;
				case 2:
					toast.setText(R.string.wrong_data_null);
					toast.show();
					break;
				case 5:
					// With 5 pages this selects page 3, the last real picture.
					picturePager.setCurrentItem(items.size() - 2);
					break;
				case 6:
					// 显示保存结果
					toast.setText(savedPath);
					toast.show();
					break;
			}
		}
	};

	/**
	 * Without a network connection no thread is started and message 4 shows the "no response"
	 * toast instead.
	 */
	public void fetchDetail(int id) {
		// 判断网络是否正常
		if (AppUtils.isNetworkAvailable(this.activity)) {
			new DataLoadThread(id).start();
		} else {
			AppUtils.sendMessage(this.handler, 4);
		}
	}

	/**
	 * desc: 加载组图详情数据的线程
	 */
	public class DataLoadThread extends Thread {

		/**
		 * The argument is not stored; run fetches by the activity's contentId field, which
		 * refreshState set before this thread was created.
		 */
		public DataLoadThread(int catid) {
		}

		@Override
		public void run() {
			try {
				// 获取数据
				newsInfo = DrabeTro.getApi().getTopicInfo(contentId);
				items = newsInfo.getPictures();
				// items is assigned before the message is sent, so case 1 always finds the new
				// list.
				AppUtils.sendMessage(handler, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class PictureAdapter extends PagerAdapter {

		private List<PictureItem> items;

		private LayoutInflater inflater;

		/**
		 * Adds an empty PictureItem at the front and at the end of the passed list itself, not a
		 * copy, so the activity's items gains the same two pages and all indexes used elsewhere
		 * include them.
		 */
		PictureAdapter(List<PictureItem> items) {
			this.items = items;
			this.items.add(0, new PictureItem());
			this.items.add(new PictureItem());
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
			return this.items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = this.inflater.inflate(R.layout.item_pager_image, view, false);
			// 设置显示图片
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			// 点击事件
			imageView.setOnPhotoTapListener(new PhotoTapListener());

			final ProgressBar spinner1 = (ProgressBar) imageLayout.findViewById(R.id.loading);
			final PictureItem item = this.items.get(position);

			final RelativeLayout centerImgLayout = (RelativeLayout) imageLayout.findViewById(R.id.ceter_layout);
			final TextView write = (TextView) imageLayout.findViewById(R.id.front_images_text);
			final TextView titleName = (TextView) imageLayout.findViewById(R.id.front_images_name);

			// Both end pages show the centre text layout instead of an image and hide the spinner;
			// only the last page sets text, naming the next group's title or saying there is none.
			if (0 == position) {
				centerImgLayout.setVisibility(View.VISIBLE);
				spinner1.setVisibility(View.GONE);
				if (hasPrevious) {
					// 第一页不显示上一组的文字
				}
			} else if (position == items.size() - 1) {
				centerImgLayout.setVisibility(View.VISIBLE);
				spinner1.setVisibility(View.GONE);
				if (hasNext) {
					write.setText(activity.getString(R.string.next_images_text));
					// Safe to index here only because hasNext is true, which refreshState sets
					// only when a group exists after currentIndex.
					titleName.setText("" + groupList.get(currentIndex + 1).getTitle());
				} else {
					write.setText(activity.getString(R.string.nonext_images_text));
					titleName.setText("");
				}
			} else {
				centerImgLayout.setVisibility(View.GONE);
				// 设置显示图片
				imageLoader.displayImage(item.getImageUrl(), imageView, displayOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner1.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
						// Turns the loader's failure type into a short English message for the
						// toast; any type not listed leaves the message null.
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

						spinner1.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						spinner1.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}

			((ViewPager) view).addView(imageLayout, 0);
			// The inflated layout is both the page view and the key object, which isViewFromObject
			// relies on when it compares them with equals.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means the adapter saves no state, so after recreation the pictures come
		 * from a new fetch rather than restored pages.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Each tap flips between two modes: the normal toolbar with the caption area, or
				// the download toolbar with the caption hidden.
				if (bottomToolbar.getVisibility() == View.VISIBLE) {
					bottomToolbar.setVisibility(View.GONE);
					galleryLayout.setVisibility(View.GONE);
					downloadToolbar.setVisibility(View.VISIBLE);
				} else {
					bottomToolbar.setVisibility(View.VISIBLE);
					galleryLayout.setVisibility(View.VISIBLE);
					downloadToolbar.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * shareUrl is built on every click, whichever button was pressed. It ends up as
	 * newsInfo.getShareUrl(), or stays a single space if reading newsInfo throws.
	 */
	@Override
	public void onClick(View v) {
		// 分享内容
		String shareUrl = " ";
		Intent shareIntent = getIntent();

		try {
			shareUrl = this.newsInfo.getTitle() + "###" + this.newsInfo.getSummary()
					+ "###" + this.newsInfo.getShareUrl();
			shareUrl = this.newsInfo.getShareUrl();
		} catch (Exception e) {
		}
		switch (v.getId()) {
			case R.id.tool_comment_download_back:
			case R.id.tool_back_imgBtn:
				// The popup is dismissed before finishing so it is not left attached to a closing
				// window.
				if (this.sharePopup.isShowing()) {
					this.sharePopup.dismiss();
				}
				this.finish();
				ActivityTransition.overrideTransition(this.activity, 1);
				break;
			case R.id.tool_free_imgBtn:
				AppUtils.showShare(this.activity, false, null, shareUrl,
						this.newsInfo.getSummary(), this.newsInfo.getThumb(), this.newsInfo.getTitle());
				break;
			case R.id.tool_comment_download:

				// Preset so that a failed save, which still sends message 6, shows the failure
				// text.
				savedPath = getString(R.string.saveFaliure);
				// pageIndex is only updated for real picture pages, so this reads the last picture
				// the user actually viewed.
				final String imageUrl = this.items.get(pageIndex).getImageUrl();

				if (AppUtils.isNetworkAvailable(this.activity)) {

					// 保存到本地
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The name keeps the URL's own extension: for a URL ending in
								// "photo.jpg" the name is AppUtils.toFileName(url) followed by
								// ".jpg".
								String imageName = AppUtils.toFileName(imageUrl)
										+ imageUrl.substring(imageUrl.lastIndexOf("."));
								savedPath = FileUtil.saveImage(imageName, FileUtil.loadImage(imageUrl));
								AppUtils.sendMessage(handler, 6);
							} catch (FileNotFoundException e) {
								AppUtils.sendMessage(handler, 6);
							} catch (RuntimeException e) {
								AppUtils.sendMessage(handler, 6);
							}
						}
					}).start();
				} else {
					AppUtils.sendMessage(this.handler, 4);
				}
				break;
			case R.id.tool_comment_imgBtn:
				if (this.sharePopup.isShowing()) {
					this.sharePopup.dismiss();
				}
				// A contentId of 0 means no group was resolved, so commenting and favoriting are
				// refused with the same toast.
				if (this.contentId == 0 || AppUtils.isNull(this.newsInfo)) {
					this.toast.setText(R.string.FuntionCantBeUsed);
					this.toast.show();
				} else {
					AppConfig appconfig = AppUtils.getAppConfig(activity);

					// Commenting needs permission from both the topic and the app config, plus a
					// nonzero topic id; if any check fails a tip dialog is shown and nothing is
					// started.
					if (newsInfo.getAllowComment() == 0 || appconfig.getAllowComment() == 0
							|| newsInfo.getTopicId() == 0) {
						AppUtils.showTipDialog(activity, getString(R.string.WenXinTip),
								activity.getString(R.string.CantComment));
						return;
					}

					// Reuses this activity's own intent, so the extras it arrived with travel on
					// to the comment screen along with title and topicid.
					shareIntent.setClass(this.activity, DrabeTroComment.class);
					// 传递参数
					shareIntent.putExtra("title", this.newsInfo.getTitle());
					shareIntent.putExtra("topicid", newsInfo.getTopicId());
					this.activity.startActivity(shareIntent);
					ActivityTransition.overrideTransition(this.activity, 0);
				}
				break;
			case R.id.tool_favorite_imgBtn:
				if (this.sharePopup.isShowing()) {
					this.sharePopup.dismiss();
				}
				if (this.contentId == 0 || AppUtils.isNull(this.newsInfo)) {
					this.toast.setText(R.string.FuntionCantBeUsed);
					this.toast.show();
				} else {
					// 创建Favorite
					FavoriteItem fItem = new FavoriteItem(this.itemBase);
					// The favorite copies the list item passed in as "mDrabeTroItemBase" and then
					// overrides its id and sets type 2.
					fItem.setContentId(this.contentId);
					fItem.setType(2);
					try {
						// The timestamp is current time in whole seconds; if formatting throws,
						// the favorite is still saved without a created time.
						fItem.setCreatedTime(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
					} catch (Exception e) {
					}
					FavDBHelper fdh = new FavDBHelper(this.activity);
					// Acts as a toggle: an existing favorite is removed, otherwise the new one is
					// added, and the icon only changes when the database call reports success.
					if (fdh.isFavorite(this.contentId)) { // 本地已收藏
						if (fdh.removeByContentId(this.contentId)) {
							this.toast.setText(R.string.UnFav);
							IconFontUtil.setColoredIcon(activity,
									this.favoriteButton, R.string.txicon_to_favorite, R.color.black);
						}
					} else {// 添加数据
						if (fdh.add(fItem)) {
							this.toast.setText(R.string.ToFav);
							IconFontUtil.setColoredIcon(activity, this.favoriteButton,
									R.string.txicon_favorited, R.color.black);
						}
					}
					fdh.close();
					this.toast.show();
				}
				break;
			case R.id.share_qq_btn:
				shareIntent.setClass(this.activity, DrabeTroShare.class);
				// Both share buttons start DrabeTroShare with the same extras and differ only in
				// shareType.
				shareIntent.putExtra("transmitOrComent", 0);
				shareIntent.putExtra("shareType", "qq");
				shareIntent.putExtra("defaultContent", shareUrl);
				this.activity.startActivity(shareIntent);
				this.sharePopup.dismiss();
				break;
			case R.id.share_sina_btn:
				shareIntent.setClass(this.activity, DrabeTroShare.class);
				shareIntent.putExtra("transmitOrComent", 0);
				shareIntent.putExtra("shareType", "sina");
				shareIntent.putExtra("defaultContent", shareUrl);
				this.activity.startActivity(shareIntent);
				this.sharePopup.dismiss();
				break;
			case R.id.share_sms_btn:
				// 手机短信
				this.sharePopup.dismiss();
				try {
					// "smsto:" with no number opens the messaging app with the body filled and the
					// recipient left for the user; any failure to start it shows the "cannot be
					// used" toast.
					Uri smsToUri = Uri.parse("smsto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", shareUrl);
					this.activity.startActivity(intent);
				} catch (Exception e) {
					this.toast.setText(R.string.FuntionCantBeUsed);
					this.toast.show();
				}
				break;
			case R.id.share_email_btn:
				// 用户email
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				// The same fixed address is used for both the To and CC fields.
				String em[] = {"editor@mail.example"};
				String cc[] = {"editor@mail.example"};
				email.putExtra(Intent.EXTRA_EMAIL, em);
				email.putExtra(Intent.EXTRA_CC, cc);
				email.putExtra(Intent.EXTRA_TEXT, shareUrl);
				email.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.ShareArticalLink));
				// The "message/rfc822" type limits the chooser to apps that handle email.
				email.setType("message/rfc822");
				this.startActivity(Intent.createChooser(email, this.activity.getString(R.string.Send)));
				this.sharePopup.dismiss();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removed from the shared registry here to match the add in onCreate.
		ActivityRegistry.remove(this);
		System.gc();
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				ActivityTransition.overrideTransition(activity, 1);
				break;
		}
		// Returning true consumes every key event, not only Back, so other keys are not passed on
		// to the default handling.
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
