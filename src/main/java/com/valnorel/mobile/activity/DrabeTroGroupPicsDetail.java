/*
 * Shows a full-screen, swipeable gallery of one topic's pictures, with a title, a caption panel, a
 * page counter and toolbar actions for comments, favorites, sharing and saving the current image.
 * onCreate reads the content id and offline flag from the launching intent. It then builds the
 * topic either from the offline store or on a background thread, and both paths post message 1 so
 * the handler builds the PictureAdapter on the main thread. The adapter pads the picture list with
 * a blank page at each end, and the page listener uses those pads to finish the activity or bounce
 * back to the last picture. Dragging the caption panel resizes it and dims the pager, and tapping
 * a photo slides the bars in or out.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.model.DrabeTroItemBase;
import com.valnorel.mobile.model.AppConfig;
import com.valnorel.mobile.model.FavoriteItem;
import com.valnorel.mobile.model.NewsDealRecord;
import com.valnorel.mobile.model.OfflineItem;
import com.valnorel.mobile.model.PictureItem;
import com.valnorel.mobile.model.TopicInfo;
import com.valnorel.mobile.db.FavDBHelper;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.db.OfflineDBHelper;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.FileUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.photoview.PhotoView;
import com.valnorel.mobile.photoview.PhotoViewAttacher;
import com.valnorel.mobile.view.PictureChildViewPager;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroGroupPicsDetail extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Filled from the default display in onCreate; screenHeight sets the upper limit when the
	 * caption panel is dragged taller.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private Activity activity;
	/**
	 * Shared by the loader thread, the adapter and the page listener; once the adapter is built
	 * the same list also holds the two blank padding items, so real pictures sit at indexes 1
	 * through size()-2.
	 */
	List<PictureItem> pictureItems;
	private PictureChildViewPager pager;
	private LinearLayout galleryLayout;
	private TextView titleView;
	private TextView sizeView;
	private TextView currentSizeView;
	private TextView bottomSizeView;
	private TextView bottomCurrentSizeView;
	private TextView noteView;
	private LinearLayout titleLayout;
	private LinearLayout bottomSizeLayout;
	DisplayImageOptions imageOptions;

	/**
	 * Shown by message 6: set to the failure string before each save attempt and replaced by
	 * whatever the save call returns when it finishes without FileNotFoundException.
	 */
	private String saveFailureText;

	/**
	 * Attached to every page, so a tap anywhere on a photo toggles the bars.
	 */
	private class PhotoTapListener implements
			PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			toggleBars();
		}
	}

	private class PictureAdapter extends PagerAdapter {

		private LayoutInflater layoutInflater;

		private List<PictureItem> items;

		/**
		 * Inserts an empty item at the front and the end of the list it was given, not of a copy,
		 * so every holder of that list sees the padding. Example: 3 pictures become 5 pages, 0
		 * through 4, where 0 and 4 are blank.
		 */
		PictureAdapter(List<PictureItem> items) {
			this.items = items;
			items.add(0, new PictureItem());
			items.add(new PictureItem());
			layoutInflater = getLayoutInflater();
		}

		/**
		 * Removes the view that instantiateItem returned, since that view is also the page's key
		 * object.
		 */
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

		/**
		 * Inflates one page; the two padding positions skip the image load and just hide the
		 * spinner, while other positions load the item's URL with the activity's imageOptions.
		 */
		@Override
		public Object instantiateItem(final ViewGroup view, int position) {
			View imageLayout = layoutInflater.inflate(R.layout.item_pager_image,
					view, false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			imageView.setOnPhotoTapListener(new PhotoTapListener());

			final ProgressBar progressBar = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			PictureItem pictureItem = items.get(position);

			if (position == 0 || position == items.size() - 1) {
				progressBar.setVisibility(View.GONE);
			} else {

				imageLoader.displayImage(pictureItem.getImageUrl(), imageView,
						imageOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// Maps the loader's failure type to toast text; a type not listed
								// here leaves the message null.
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
								Toast.makeText(activity, message,
										Toast.LENGTH_SHORT).show();

								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}

			((ViewPager) view).addView(imageLayout, 0);
			// The inflated layout itself is returned as the page key, which is what
			// isViewFromObject compares against.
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
		 * Returning null keeps no pager state when the adapter is recreated.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private View bottomToolLayout;
	private View viewLine;

	/**
	 * Raw Y of the previous touch on the caption panel; each move or up event resizes the panel by
	 * the difference from it.
	 */
	private float lastTouchY;

	/**
	 * Caption panel height when collapsed, set once by initTitleHeight; downward drags stop at it
	 * and page changes reset the panel to it.
	 */
	private int collapsedTitleHeight;
	boolean offlineMode = false;
	/**
	 * Stays 0 when the intent has no id, which turns loading, comments and favorites off.
	 */
	private int contentId = 0;
	TopicInfo newsData = new TopicInfo();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Pager position of the picture on screen, which is also its index in the padded list; the
	 * download action reads it.
	 */
	int currentIndex = 0;
	DrabeTroItemBase itemBase = new DrabeTroItemBase();
	/**
	 * Created along with the activity, so its messages run on the main thread. Codes: 1 topic
	 * ready, 2 no content id, 4 no network, 5 bounce back from the trailing blank page, 6 report
	 * the save result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter pads pictureItems in place, so later size checks on pictureItems
				// already count the two blank pages.
				PictureAdapter pictureAdapter = new PictureAdapter(pictureItems);
				pager.setAdapter(pictureAdapter);
				int commentNum = newsData.getCommentCount();
				commentNumView.setText(commentNum + "");
				// Selecting page 1 after a short delay skips the blank first page, because
				// selecting page 0 finishes the activity.
				handler.postDelayed(new Runnable() {
					public void run() {
						pager.setCurrentItem(1);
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
				// Moves from the blank last page back to the last real picture; with 3 pictures
				// the list holds 5 items and this selects page 3.
				pager.setCurrentItem(pictureItems.size() - 2);
				break;
			case 6:
				toast.setText(saveFailureText);
				toast.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches the topic for the contentId field off the main thread and hands the result over with
	 * message 1, because the adapter must be set on the main thread.
	 */
	public class LoadContentThread extends Thread {

		public LoadContentThread(int id) {
		}

		@Override
		public void run() {
			try {
				newsData = DrabeTro.getApi().getTopicInfo(contentId);
				pictureItems = newsData.getPictureItems();
				AppUtils.sendMessage(handler,1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so these calls come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupitem_detail_second);
		// Missing or failing images fall back to the default picture; images are scaled exactly,
		// decoded as RGB_565, and cached in memory and on disc.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.weibo_default_pic)
				.showImageOnFail(R.drawable.weibo_default_pic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading()
				.cacheOnDisc().cacheInMemory()
				.displayer(new SimpleBitmapDisplayer()).build();
		Bitmap tempBitmap = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.loading));
		FileUtil.setLoadingBitmap(tempBitmap);
		ActivityRegistry.add(this);
		activity = this;
		// One toast is reused for every message by changing its text before showing it.
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Each extra is read only when it is present, so contentId stays 0 and offlineMode stays
		// false otherwise; the key "offlilne" must match the sender's spelling.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		if (getIntent().getBooleanExtra("offlilne", false)) {
			offlineMode = getIntent().getBooleanExtra("offlilne", false);
		}
		// An extra of the wrong type throws ClassCastException, which is caught and keeps the
		// default empty item; an absent extra yields null.
		try {
			itemBase = (DrabeTroItemBase) getIntent().getSerializableExtra(
					"mDrabeTroItemBase");
		} catch (Exception e) {
			e.printStackTrace();
		}

		bottomToolLayout = (View) findViewById(R.id.bottom_tool_layout);
		galleryLayout = (LinearLayout) findViewById(R.id.grouppic_content_gallery_layout);
		titleView = (TextView) findViewById(R.id.image_title);
		sizeView = (TextView) findViewById(R.id.photo_size);
		currentSizeView = (TextView) findViewById(R.id.photo_current_size);
		bottomSizeView = (TextView) findViewById(R.id.photo_bottom_size);
		bottomCurrentSizeView = (TextView) findViewById(R.id.photo_bottom_current_size);
		noteView = (TextView) findViewById(R.id.image_note);
		viewLine = (View) findViewById(R.id.viewline);
		bottomSizeLayout = (LinearLayout) findViewById(R.id.photo_bottom_size_layout);
		// The bottom page counter stays hidden until toggleBars slides it in.
		bottomSizeLayout.setVisibility(View.INVISIBLE);
		titleLayout = (LinearLayout) findViewById(R.id.image_title_layout);
		// DOWN only records the position, while MOVE and UP resize by the raw Y change. Example: a
		// move from 500 to 488 gives -12, which makes the panel 12 pixels taller. Returning true
		// keeps the rest of the gesture coming here.
		titleLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					adjustTitleHeight(event.getRawY() - lastTouchY);
				}
				lastTouchY = event.getRawY();
				return true;
			}
		});

		// 得到布局容器的对象
		pager = (PictureChildViewPager) findViewById(R.id.guidePages);
		// Keeps one neighbouring page on each side alive.
		pager.setOffscreenPageLimit(1);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// While the caption panel shows, any page change collapses it and restores full pager
			// opacity. Then the blank first page finishes the activity, the blank last page
			// bounces back through message 5, and a real page updates the caption.
			public void onPageSelected(int arg0) {
				if (galleryLayout.getVisibility() == View.VISIBLE) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout
							.getLayoutParams();
					layoutParams.height = collapsedTitleHeight;
					titleLayout.setLayoutParams(layoutParams);
					pager.clearAnimation();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						pager.setAlpha(1.0f);
				}
				if (arg0 == 0) {
					activity.finish();
				} else if (arg0 == pictureItems.size() - 1) {
					AppUtils.sendMessage(handler, 5);
				} else {
					currentIndex = arg0;
					showPageInfo(currentIndex,
							pictureItems.get(arg0).getNote());
				}
			}
		});
		handler.postDelayed(new Runnable() {
			public void run() {
				pager.setCurrentItem(1);
			}
		}, 100);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		TextView tv = (TextView) findViewById(R.id.newsdetail_top_back);
		tv.setOnClickListener(this);
		IconFontUtil.setIcon(activity, tv, R.string.txicon_app_return, R.color.gray_dark_bg);
		findViewById(R.id.divide_line).setVisibility(View.GONE);

		// This local is the comment button; it shadows the sizeView field only inside onCreate.
		TextView sizeView = (TextView) findViewById(R.id.tool_comment_imgBtn);
		sizeView.setOnClickListener(this);
		TextView goBackView = (TextView) findViewById(R.id.tool_back_imgBtn);
		goBackView.setOnClickListener(this);
		favoriteView = (TextView) findViewById(R.id.tool_favorite_imgBtn);
		favoriteView.setOnClickListener(this);
		TextView shareView = (TextView) findViewById(R.id.tool_free_imgBtn);
		shareView.setOnClickListener(this);

		TextView downView = (TextView) findViewById(R.id.tool_comment_download);
		downView.setOnClickListener(this);

		IconFontUtil.setIcon(activity, downView, R.string.txicon_download_btn, R.color.gray_dark_bg);
		IconFontUtil.setIcon(activity, goBackView, R.string.txicon_goback_btn, R.color.gray_dark_bg);
		IconFontUtil.setIcon(activity, shareView, R.string.txicon_share_btn, R.color.gray_dark_bg);

		commentNumView = (TextView) findViewById(R.id.newsdetail_top_commentnum);
		commentNumView.setOnClickListener(this);

		// Inflates the share popup layout once; its four buttons report to onClick.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharePopView = inflater.inflate(R.layout.share_pop_layout, null);
		sharePopView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		sharePopView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
		sharePopView.findViewById(R.id.share_email_btn)
				.setOnClickListener(this);
		sharePopView.findViewById(R.id.share_sina_btn).setOnClickListener(this);

		// The favorite icon starts from the stored state, and onClick flips it afterwards.
		FavDBHelper favDBHelper = new FavDBHelper(activity);
		if (favDBHelper.isFavorite(contentId)) {
			IconFontUtil.setIcon(activity, favoriteView, R.string.txicon_favorited , R.color.gray_dark_bg);
		} else {
			IconFontUtil.setIcon(activity, favoriteView, R.string.txicon_to_favorite, R.color.gray_dark_bg);
		}

		// When the setting hides the top bar, the back button in the bottom toolbar is shown in
		// its place.
		if (AppUtils.isTopBarHidden()) {
			findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
			goBackView.setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.top_bar_layout).setBackgroundColor(
					getResources().getColor(R.color.transparent));
			goBackView.setVisibility(View.GONE);
		}

		favDBHelper.close();

		// Sets the panel to its collapsed height before any caption is shown.
		initTitleHeight();
		// Marks the topic as read, adding a record only if none exists for contentId, so reopening
		// it adds no duplicate.
		if (contentId != 0) {
			NewsDealRecord record = new NewsDealRecord();
			record.setContentId(contentId);
			record.setDealType(0);
			record.setReadState(1);
			NewsDealDBHelper dDBHelper = new NewsDealDBHelper(activity);
			if (!dDBHelper.contains(contentId)) {
				dDBHelper.add(record);
			}
			dDBHelper.close();
			if (offlineMode) {

				// Builds the topic from the stored copy: the content is decoded, parsed as JSON,
				// and its "data" object plus the stored source make the TopicInfo. Message 1 is
				// then posted from the main thread. JSON and API errors only print a stack trace.
				try {
					OfflineDBHelper nDBHelper = new OfflineDBHelper(this);
					OfflineItem item = nDBHelper.getItem(contentId);
					nDBHelper.close();

					String jsonString = AppUtils.decodeContent(item
							.getContent());
					JSONObject contentObj = new JSONObject(jsonString);
					newsData = new TopicInfo(contentObj.getJSONObject("data"),
							item.getSource());
					pictureItems = newsData.getPictureItems();
					AppUtils.sendMessage(handler, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ApiException e) {
					e.printStackTrace();
				}
			} else {
				loadContent(contentId);
			}

		} else {
			// Without a content id nothing is loaded, and message 2 shows a toast instead.
			AppUtils.sendMessage(handler, 2);
		}

	}

	/**
	 * A positive delta (finger moving down) shrinks the panel while it is taller than
	 * collapsedTitleHeight; once it reaches that height, the panel is pinned to it. A negative
	 * delta grows the panel while it is shorter than half the screen minus three toolbar heights;
	 * for example, a screen 1280 high with an 80-pixel toolbar gives a limit of 400. Each limit is
	 * checked before the step is applied, so one step can pass a limit by up to its own size.
	 */
	private void adjustTitleHeight(final float delta) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout
				.getLayoutParams();

		// The cast truncates toward zero, so 5.7 becomes 5 and -5.7 becomes -5.
		int deltaInt = (int) delta;
		if (delta > 0) {
			if (titleLayout.getHeight() > collapsedTitleHeight) {
				if (deltaInt > delta) {
					layoutParams.height -= deltaInt;
					// The divider line is sized to the full laid-out height of the caption plus
					// the title.
					viewLine.setLayoutParams(new LinearLayout.LayoutParams(
							viewLine.getWidth(), noteView.getLayout()
									.getHeight()
									+ titleView.getLayout().getHeight()));
				} else {
					layoutParams.height -= deltaInt;
					viewLine.setLayoutParams(new LinearLayout.LayoutParams(
							viewLine.getWidth(), noteView.getLayout()
									.getHeight()
									+ titleView.getLayout().getHeight()));
				}
			} else {
				layoutParams.height = collapsedTitleHeight;
				// When collapsed, the divider covers at most four caption lines plus the title;
				// for example, a line height of 30, 6 lines and a title of 40 give 160.
				if (noteView.getLineCount() >= 4) {
					viewLine.setLayoutParams(new LinearLayout.LayoutParams(
							viewLine.getWidth(), noteView.getLineHeight() * 4
									+ titleView.getLayout().getHeight()));
				} else {
					viewLine.setLayoutParams(new LinearLayout.LayoutParams(
							viewLine.getWidth(), noteView.getLineHeight()
									* noteView.getLineCount()
									+ titleView.getLayout().getHeight()));
				}

			}
		} else if (delta < 0) {
			if (titleLayout.getHeight() < screenHeight / 2
					- bottomToolLayout.getHeight() * 3) {
				if (deltaInt > delta) {
					layoutParams.height -= deltaInt;

					viewLine.setLayoutParams(new LinearLayout.LayoutParams(
							viewLine.getWidth(), noteView.getLayout()
									.getHeight()
									+ titleView.getLayout().getHeight()));
				} else {
					layoutParams.height -= deltaInt;

					viewLine.setLayoutParams(new LinearLayout.LayoutParams(
							viewLine.getWidth(), noteView.getLayout()
									.getHeight()
									+ titleView.getLayout().getHeight()));
				}
			}
		}

		titleLayout.setLayoutParams(layoutParams);
		// The pager's opacity follows the new panel height.
		updatePagerAlpha();
	}

	/**
	 * Because of the leading blank page, the pager position equals the 1-based picture number, and
	 * the total subtracts two for the padding items. Example: with 3 pictures, page 2 shows "2"
	 * and " / 3".
	 */
	private void showPageInfo(int position, String text) {

		titleView.setText(newsData.getTitle() + "");
		currentSizeView.setText(position + "");
		bottomCurrentSizeView.setText(position + "");
		sizeView.setText(" / " + (newsData.getPictureItems().size() - 2));
		bottomSizeView.setText(" / " + (newsData.getPictureItems().size() - 2));
		setNoteText(text);
	}

	/**
	 * Posting the resize waits for the new text to be laid out, so getLineCount reflects the new
	 * caption and not the old one.
	 */
	private void setNoteText(String text) {
		noteView.setText(text);
		noteView.post(new Runnable() {
			@Override
			public void run() {

				viewLine.setLayoutParams(new LinearLayout.LayoutParams(viewLine
						.getWidth(), noteView.getLineHeight()
						* noteView.getLineCount()
						+ titleView.getLayout().getHeight()));

			}
		});

	}

	/**
	 * Setting alpha to 1 first makes the animation's values act as absolute opacities; fillAfter
	 * keeps the end value once the 500 ms run is over.
	 */
	private void fadeView(boolean isBarsHidden, final View view,
			float currentAlpha, float toAlpha) {
		AlphaAnimation animation = new AlphaAnimation(currentAlpha, toAlpha);
		animation.setDuration(500);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			view.setAlpha(1.0f);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		view.startAnimation(animation);
	}

	/**
	 * Four caption lines plus a third of a line; for example, a line height of 30 gives 120 + 10 =
	 * 130.
	 */
	private void initTitleHeight() {

		collapsedTitleHeight = noteView.getLineHeight() * 4
				+ noteView.getLineHeight() / 3;

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout
				.getLayoutParams();
		layoutParams.height = collapsedTitleHeight;
		titleLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Offsets are fractions of the view's own height, so 0 to 1 slides it down by its full height.
	 * The view is visible during the run, and at the end it is made INVISIBLE when the flag is
	 * true and VISIBLE otherwise.
	 */
	private void slideView(boolean isBarsHidden, final View view,
			float currentY, float toY) {

		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, currentY,
				TranslateAnimation.RELATIVE_TO_SELF, toY);

		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				view.setVisibility(isBarsHidden ? View.INVISIBLE : View.VISIBLE);
			}
		});

		view.startAnimation(translateAnimation);
	}

	/**
	 * Clearing the animation drops any fill-after alpha left by fadeView, so setAlpha takes
	 * effect: 0.5 while the panel is taller than collapsed (e.g. 131 against 130), else 1.
	 */
	private void updatePagerAlpha() {
		pager.clearAnimation();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			pager.setAlpha(titleLayout.getHeight() > collapsedTitleHeight ? 0.5f
					: 1.0f);
	}

	/**
	 * Recomputed from the gallery's visibility on each toggle.
	 */
	private boolean barsVisible;

	private LayoutInflater inflater;

	private TextView favoriteView;

	private TextView commentNumView;

	private View sharePopView;
	Toast toast;

	/**
	 * If the gallery is visible, it slides down and out, the bottom counter slides in, and the top
	 * bar is hidden. Otherwise the reverse happens, with the top bar shown unless the setting
	 * hides it. The pager fades, to 1 when hiding and to 0.5 when showing, only while the panel is
	 * taller than DIMEN_300PX.
	 */
	public void toggleBars() {
		barsVisible = galleryLayout.getVisibility() == View.VISIBLE;
		boolean isBarsHidden = barsVisible;

		if (isBarsHidden) {
			slideView(isBarsHidden, galleryLayout, 0, 1);
			slideView(!isBarsHidden, bottomSizeLayout, 1, 0);
			AppUtils.isTopBarHidden();
			findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
		} else {
			if (AppUtils.isTopBarHidden()) {
				findViewById(R.id.top_bar_layout).setVisibility(View.GONE);
			} else {

				findViewById(R.id.top_bar_layout).setVisibility(View.VISIBLE);
			}
			slideView(isBarsHidden, galleryLayout, 1, 0);
			slideView(!isBarsHidden, bottomSizeLayout, 0, 1);
		}

		float fromAlpha = isBarsHidden ? 0.5f : 1;
		float toAlpha = isBarsHidden ? 1 : 0.5f;
		if (titleLayout.getHeight() > getResources().getDimension(
				R.dimen.DIMEN_300PX))
			fadeView(isBarsHidden, pager, fromAlpha, toAlpha);
	}

	/**
	 * Starts the background fetch only when a network is available; otherwise message 4 reports
	 * the missing connection.
	 */
	public void loadContent(int id) {
		if (AppUtils.isNetworkAvailable(activity)) {
			new LoadContentThread(id).start();
		} else {
			AppUtils.sendMessage(handler,4);
		}
	}

	@Override
	public void onClick(final View v) {
		// Reuses the launching intent, so activities started from it also receive its extras, such
		// as contentid.
		Intent it = getIntent();
		String sharetext = " ";
		String desText = " ";
		// Reading the title and summary is guarded, so sharetext stays " " if newsData cannot
		// supply them.
		try {
			desText = newsData.getTitle() + "###" + newsData.getUrl()
					+ "###" + newsData.getSummary();
			sharetext = newsData.getSummary();
		} catch (Exception e) {

		}
		switch (v.getId()) {
		case R.id.tool_free_imgBtn:
			AppUtils.share(activity, false, null,
					sharetext, newsData.getUrl(), newsData.getThumb(), newsData.getTitle());
			break;
		case R.id.tool_back_imgBtn:
		case R.id.newsdetail_top_back:
			finish();
			ActivityTransition.animate(activity, 1);
			break;
		case R.id.newsdetail_top_commentnum:
		case R.id.tool_comment_imgBtn:
			// Comments need a content id and a loaded topic.
			if (contentId == 0 || (AppUtils.isEmpty(newsData))) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				return;
			}
			AppConfig appConfig = AppUtils.getAppConfig(activity);
			// Comments are refused with a dialog when the topic or the app config turns them off,
			// or when the topic id is 0.
			if (newsData.getCommentStatus() == 0 || appConfig.getCommentStatus() == 0
					|| newsData.getTopicId() == 0) {
				AppUtils.showDialog(activity,
						getString(R.string.WenXinTip),
						activity.getString(R.string.CantComment));
				return;
			}
			it.setClass(activity, DrabeTroComment.class);
			it.putExtra("title", newsData.getTitle());
			it.putExtra("topicid", newsData.getTopicId());
			activity.startActivity(it);
			ActivityTransition.animate(activity, 0);
			break;

		case R.id.tool_favorite_imgBtn:
			if (contentId == 0 || (AppUtils.isEmpty(newsData))) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				return;
			}
			// Toggles the favorite for contentId with type 2, stamping it with the current time in
			// epoch seconds as a string.
			FavoriteItem favoriteItem = new FavoriteItem(itemBase);
			favoriteItem.setContentId(contentId);
			favoriteItem.setType(2);
			try {
				favoriteItem.setSaveTime(DateUtil.formatTime(System.currentTimeMillis()/1000+""));
			} catch (Exception e) {
			}

			FavDBHelper favDBHelper = new FavDBHelper(activity);
			if (favDBHelper.isFavorite(contentId)) {
				boolean result = favDBHelper.removeByContentId(contentId);
				if (result) {
					toast.setText(R.string.UnFav);
					IconFontUtil.setIcon(activity, favoriteView, R.string.txicon_to_favorite,
							R.color.gray_dark_bg);
				}
			} else {
				boolean result = favDBHelper.add(favoriteItem);
				if (result) {
					toast.setText(R.string.ToFav);
					IconFontUtil.setIcon(activity, favoriteView, R.string.txicon_favorited,
							R.color.gray_dark_bg);
				}
			}
			favDBHelper.close();
			toast.show();
			break;

		case R.id.tool_comment_download:
			// Reset before each attempt, so a failed save reports the failure text.
			saveFailureText = getString(R.string.saveFaliure);
			if (pictureItems == null) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				return;
			}
			// currentIndex indexes the padded list, the same way the pager does.
			final String url = pictureItems.get(currentIndex).getImageUrl();
			if (AppUtils.isNetworkAvailable(activity)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Runs on a worker thread. The file name is toFileName(url) plus the
							// URL's text from its last dot, e.g. a URL ending "12.jpg" keeps
							// ".jpg". The result goes through message 6 so the toast is shown from
							// the handler.
							saveFailureText = FileUtil
									.saveImage(AppUtils.toFileName(url)
											+ url.substring(url.lastIndexOf(".")),
											FileUtil.getCachedImage(url));
							AppUtils.sendMessage(handler,6);
						} catch (FileNotFoundException e) {
							AppUtils.sendMessage(handler,6);
						}
					}
				}).start();
			} else {
				AppUtils.sendMessage(handler,4);
			}

			break;
		// Both share buttons open DrabeTroShare with a share type string and the summary as the
		// default text.
		case R.id.share_qq_btn:
			it.setClass(activity, DrabeTroShare.class);

			it.putExtra("transmitOrComent", 0);
			it.putExtra("shareType", "qq");
			it.putExtra("defaultContent", sharetext);
			activity.startActivity(it);
			break;
		case R.id.share_sina_btn:
			it.setClass(activity, DrabeTroShare.class);
			it.putExtra("transmitOrComent", 0);
			it.putExtra("shareType", "sina");
			it.putExtra("defaultContent", sharetext);
			activity.startActivity(it);
			break;
		// Opens an SMS composer with the summary as the body; if it cannot be started, a toast
		// says the function is unavailable.
		case R.id.share_sms_btn:
			try {
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", sharetext);
				activity.startActivity(mIntent);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		// Sends the summary through a chooser of apps that handle the rfc822 mail type.
		case R.id.share_email_btn:

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);

			String[] tos = { "feedback@mail.example" };
			String[] ccs = { "feedback@mail.example" };
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			intent.putExtra(android.content.Intent.EXTRA_CC, ccs);
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					sharetext);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					activity.getString(R.string.ShareArticalLink));
			intent.setType("message/rfc822");
			startActivity(Intent.createChooser(intent,
					activity.getString(R.string.Send)));
			break;
		}

	}

	/**
	 * Unregisters the activity and stops the share SDK before the normal teardown.
	 */
	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		System.gc();
		ShareSDK.stopSDK(activity);
		super.onDestroy();
	}

	/**
	 * Back finishes with the same transition as the back buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityTransition.animate(activity, 1);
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
