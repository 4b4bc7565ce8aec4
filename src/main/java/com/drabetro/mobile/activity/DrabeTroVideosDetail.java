/*
 * Shows one video news item and plays its video. onCreate reads the content id, a serialized
 * article and an offline flag from the launching intent. It then loads the detail either from the
 * API client on a worker thread or from a locally stored JSON file, and binds the source line,
 * title and description before starting playback. Worker results and timer ticks reach the UI
 * thread only through the handler's message codes. The video view is driven by a seek bar,
 * horizontal swipes, auto-hiding control bars and a one-second progress timer. Playback position
 * goes to the "data" shared preferences so onRestart can seek back to it, and the bottom tools
 * cover comments, favorites and sharing.
 */
package com.drabetro.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.comments.DrabeTroCyComment;
import com.drabetro.mobile.db.FavDBHelper;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Article;
import com.drabetro.mobile.model.DetailItem;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.SavedArticle;
import com.drabetro.mobile.model.VideoNews;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;
import com.drabetro.mobile.util.DensityUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.FullScreenVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class DrabeTroVideosDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * Created once in initData with empty text; every caller sets the text on this same instance
	 * and then shows it.
	 */
	Toast toast;

	private TextView commentCountView;

	private TextView detailTitleView;
	private TextView fromTitleView;
	private TextView descriptionView;
	private LinearLayout titleLayout;
	private LinearLayout bottomToolLayout;
	private ScrollView descLayout;

	private ImageView collectButton;

	private RelativeLayout topBarLayout;

	private View bottomToolLayout1;

	private View sharePopupView;
	private PopupWindow sharePopup;
	private LayoutInflater inflater;

	private TextView favoriteButton;

	private DisplayMetrics displayMetrics;

	/**
	 * Taken from the intent extra "offlilne"; loadVideoDetail reads it only when there is no
	 * network connection.
	 */
	private boolean offline = false;
	/**
	 * Zero means no id was passed: initFavorite then sends message 2 instead of loading, and the
	 * comment and favorite buttons refuse to work.
	 */
	private int contentId = 0;

	/**
	 * Starts as an empty VideoNews from initData, so bindVideoDetail and onClick never read null.
	 * It is replaced by DataLoadThread or by the offline JSON parse before message 1 is handled.
	 */
	private VideoNews videoDetail;

	/**
	 * Copied into the SavedArticle written when the user adds this item to favorites.
	 */
	Article itemBase = new Article();

	private Activity activity;

	/**
	 * Set in bindVideoDetail and reused by resumePlayback when the stream has to be loaded again.
	 */
	private String videoUrl = "";

	FullScreenVideoView videoView;

	private TextView playTimeView;
	private TextView totalTimeView;
	private ImageView playButton;
	private SeekBar seekBar;
	View upperLayout;
	View bottomLayout;
	/**
	 * Switched by the zoom button and by onConfigurationChanged; the back key leaves full screen
	 * before it will close the activity.
	 */
	private boolean isFullScreen = false;
	/**
	 * Divisor for swipe seeking, so a swipe across the whole width moves by the whole duration;
	 * onConfigurationChanged reassigns it on each rotation.
	 */
	private float screenWidth;
	private float screenHeight;
	/**
	 * startPlayback seeks here after starting when it is nonzero.
	 */
	private int savedPosition;
	private ImageView zoomButton;
	private ImageView videoBackView;
	private LinearLayout loadingLayout;
	private ImageView loadingImage;
	private Animation loadingAnimation;
	private ImageView playVideoButton;
	private TextView videoTitle;

	/**
	 * Created in initSettings and cancelled in onDestroy; its tasks run off the UI thread, so they
	 * only post message 3.
	 */
	private Timer progressTimer;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showLoadFailed();
				break;
			case 1:
				hideLoading();
				bindVideoDetail();
				break;
			case 2:
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			case 3:
				// A drag past the buffered part paused the video and left a pending seek. Each
				// one-second tick checks whether buffering has reached the requested percent, and
				// only then resumes and jumps there. Until that happens, the normal progress
				// update is skipped so the bar stays where the user left it.
				if (seekPending) {
					// Example: a drag to 60 percent with 40 percent buffered returns early on
					// every tick until getBufferPercentage reaches 60.
					if (pendingProgress > videoView.getBufferPercentage()) {
						return;
					}
					hideLoading();
					videoView.start();
					videoView.seekTo(pendingSeekPosition);
					seekPending = false;

					// Cleared so the next tick falls through to updateProgress and a later drag
					// starts from a clean state.
					pendingProgress = 0;
					pendingSeekPosition = 0;
				} else {
					updateProgress();
				}

				break;
			case 4:
				toggleControls();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Percent from 0 to 100 that the buffer must reach before a pending seek is carried out; it
	 * pairs with pendingSeekPosition, in milliseconds, and the seekPending flag.
	 */
	int pendingProgress;
	int pendingSeekPosition;
	boolean seekPending = false;

	/**
	 * The control bars stay up while the thumb is being dragged: starting a drag cancels the
	 * auto-hide, and ending it posts the hide again five seconds later.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			handler.postDelayed(hideControlsRunnable, 5000);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			handler.removeCallbacks(hideControlsRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Progress is a percent, so 25 on a 200000 ms video gives 50000 ms. The
				// multiplication comes first so integer division does not drop the fraction.
				int seekPosition = progress * videoView.getDuration() / 100;
				if (progress > videoView.getBufferPercentage()) {
					// not buffered yet: wait until the buffer reaches the requested position
					showLoading();
					videoView.pause();
					seekBar.setProgress(progress);
					playTimeView.setText(formatTime(seekPosition));

					pendingProgress = progress;
					pendingSeekPosition = progress * videoView.getDuration() / 100;
					seekPending = true;

					return;
				}
				// A drag back into the buffered range cancels any pending seek, resumes playback
				// and seeks straight there.
				if (seekPending) {
					seekPending = false;
					hideLoading();
					videoView.start();
				}
				videoView.seekTo(seekPosition);
			}
		}
	};

	/**
	 * Calls toggleControls rather than hiding directly, so what it does depends on whether the
	 * bars are visible when the five-second delay ends.
	 */
	private Runnable hideControlsRunnable = new Runnable() {

		@Override
		public void run() {
			toggleControls();
		}
	};

	/**
	 * @param timeMillis
	 * @return the formatted time string
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long timeMillis) {
		// Minutes do not wrap into hours: 125000 ms gives "02:05" and 3700000 ms gives "61:40".
		long totalSeconds = timeMillis / 1000;
		return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}

	/**
	 * Tells taps apart from swipes. On down it stores a float anchor that moves with each handled
	 * move, plus an int origin for the whole gesture. Mostly horizontal moves seek by the distance
	 * since the last anchor; on up, a gesture that stayed within the slop of its origin counts as
	 * a tap and toggles the controls. It returns true so the view consumes every event.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// These are view-relative coordinates from MotionEvent.getX and getY, stored in the
			// fields named raw.
			float rawX = event.getX();
			float rawY = event.getY();
			boolean isAdjustVertically = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownRawX = rawX;
				touchDownRawY = rawY;
				touchDownX = (int) rawX;
				touchDownY = (int) rawY;
				break;

			case MotionEvent.ACTION_MOVE:
				float diffX = rawX - touchDownRawX;
				float diffY = rawY - touchDownRawY;
				float absDx = Math.abs(diffX);
				float absDy = Math.abs(diffY);

				// only mainly horizontal moves seek
				if (absDx > touchSlop && absDy > touchSlop) {
					if (absDx < absDy) {
						isAdjustVertically = true;
					}
				} else if (absDx < touchSlop && absDy > touchSlop) {
					isAdjustVertically = true;
				} else if (!(absDx > touchSlop && absDy < touchSlop)) {
					break;
				}

				// Vertical moves do nothing, but they still move the anchor below, so their
				// distance is not seeked later.
				if (!isAdjustVertically) {
					if (diffX > 0) {
						seekForward(absDx);
					} else if (diffX < 0) {
						seekBackward(absDx);
					}
				}

				// Moving the anchor makes each later move seek only by its own increment instead
				// of the total drag.
				touchDownRawX = rawX;
				touchDownRawY = rawY;
				break;
			case MotionEvent.ACTION_UP:
				// Measured from the int origin stored on down, not from the moving anchor, so a
				// slow drag made of small steps still stops the gesture being a tap.
				if (Math.abs(rawX - touchDownX) > touchSlop || Math.abs(rawY - touchDownY) > touchSlop) {
					isTap = false;
				}

				touchDownRawX = 0;
				touchDownRawY = 0;
				touchDownX = 0;
				if (isTap) {
					if (isPlayable) {
						toggleControls();
					}
				}
				// Reset for the next gesture, since a swipe set it to false.
				isTap = true;
				break;
			default:
				break;
			}
			return true;
		}
	};

	private boolean isTap = true;

	private boolean isPlayable = true;

	private int touchDownX;

	private int touchSlop;

	private float touchDownRawX;

	private float touchDownRawY;

	private int touchDownY;

	/**
	 * Turns swipe distance into time in proportion to the screen width. Example: 108 px on a 1080
	 * px width over a 300000 ms video moves 30000 ms. It then moves the seek bar percent and the
	 * time label to the new position.
	 */
	private void seekForward(float diff) {
		int diffPosition = (int) (diff / screenWidth * videoView.getDuration());
		int currentPosition = videoView.getCurrentPosition();
		int seekPosition = currentPosition + diffPosition;
		videoView.seekTo(seekPosition);
		seekBar.setProgress(seekPosition * 100 / videoView.getDuration());
		playTimeView.setText(formatTime(seekPosition));
	}

	/**
	 * Mirrors seekForward, subtracting the scaled distance from the current position.
	 */
	private void seekBackward(float diff) {
		int diffPosition = (int) (diff / screenWidth * videoView.getDuration());
		int currentPosition = videoView.getCurrentPosition();
		int seekPosition = currentPosition - diffPosition;
		videoView.seekTo(seekPosition);
		seekBar.setProgress(seekPosition * 100 / videoView.getDuration());
		playTimeView.setText(formatTime(seekPosition));
	}

	@SuppressLint("ShowToast")
	private void playVideo(String videoPath, final boolean isResume) {
		showLoading();
		videoView.setVideoPath(videoPath);
		videoView.requestFocus();

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Message 0 runs showLoadFailed on the UI thread; returning false hands the error
				// on to VideoView's default handling.
				AppUtils.noOpLog(what + extra + "");
				AppUtils.sendMessage(handler, 0);
				return false;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				hideLoading();
				// A zero duration is treated as a failed load, and returning before startPlayback
				// keeps the progress timer, whose math divides by the duration, from starting.
				if (videoView.getDuration() == 0) {
					showLoadFailed();
					return;
				}
				if (isResume) {
					hidePlayButton();
					startPlayback();
				} else {
					showPlayButton();
				}
				// Turns tap-to-toggle back on after an earlier showLoadFailed switched it off.
				isPlayable = true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resets the label and bar to the start and brings back the overlay, so the next
				// tap on it goes through resumePlayback.
				playButton.setImageResource(R.drawable.video_btn_down);
				playTimeView.setText("00:00");
				seekBar.setProgress(0);
				showPlayButton();
				playButton.setImageResource(R.drawable.video_btn_on);
				hideLoading();
			}
		});

		videoView.setOnTouchListener(touchListener);
	}

	/**
	 * Picks the favorite icon from the database, then either starts loading or posts message 2,
	 * and last wires the player controls. It must run after initViews, because it uses
	 * favoriteButton and playButton.
	 */
	private void initFavorite() {
		FavDBHelper favDBHelper = new FavDBHelper(activity);
		if (favDBHelper.isFavorite(contentId)) {
			ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
		} else {
			ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite, R.color.black);
		}
		favDBHelper.close();

		// Zero is the default from initData when the intent has no "contentid" extra.
		if (contentId != 0) {
			loadVideoDetail();
		} else {
			AppUtils.sendMessage(handler, 2);
		}

		// Running after loadVideoDetail is fine because both load paths report through handler
		// messages. Those are handled only after onCreate returns, so progressTimer exists by the
		// time bindVideoDetail can reach startPlayback.
		initSettings();
	}

	private void initSettings() {
		// Screen size in pixels for swipe scaling, and the slop below which finger movement is
		// ignored by touchListener.
		screenWidth = DensityUtils.getScreenWidth(this);
		screenHeight = DensityUtils.getScreenHeight(this);
		touchSlop = DensityUtils.dpToPx(this, 18.0F);

		playButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		zoomButton.setOnClickListener(this);

		playVideoButton.setOnClickListener(this);

		// One Timer shared by every playback start; startPlayback schedules a new repeating task
		// on it each time it runs.
		progressTimer = new Timer();
	}

	/**
	 * Runs on each tick when no seek is pending. It updates the time label, the played percent and
	 * the buffered percent, and hides the spinner unless playback is paused ahead of the buffer.
	 * It returns early in the normal case and resets the label and bar to zero when the position
	 * is 0 or within the last 100 ms.
	 */
	final void updateProgress() {
		if (videoView.getCurrentPosition() > 0) {
			playTimeView.setText(formatTime(videoView.getCurrentPosition()));
			int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration();
			seekBar.setProgress(progress);
			seekBar.setSecondaryProgress(videoView.getBufferPercentage());
			// The empty branch keeps the spinner showing while playback is stopped beyond the
			// buffered part.
			if (progress > videoView.getBufferPercentage() && !videoView.isPlaying()) {
			} else {
				hideLoading();
			}
			if (videoView.getCurrentPosition() > videoView.getDuration() - 100) {
			} else {
				return;
			}
		}
		// Reached when the position is 0, or when it is past duration minus 100; with 120000 ms, a
		// position of 119950 lands here.
		playTimeView.setText("00:00");
		seekBar.setProgress(0);

	}

	/**
	 * Finds the player views and hides the overlay until onPrepared or a failure decides what to
	 * show. It needs activity to be set by initData for the loading animation.
	 */
	private void initVideoViews() {
		videoView = (FullScreenVideoView) findViewById(R.id.videoview);
		playTimeView = (TextView) this.findViewById(R.id.play_time);
		totalTimeView = (TextView) this.findViewById(R.id.total_time);
		playButton = (ImageView) this.findViewById(R.id.play_btn);
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		upperLayout = findViewById(R.id.upper_layout);
		bottomLayout = findViewById(R.id.bottom_layout);
		zoomButton = (ImageView) findViewById(R.id.viewzoom);
		videoBackView = (ImageView) findViewById(R.id.videoback);
		playVideoButton = (ImageView) findViewById(R.id.playvideo);
		videoTitle = (TextView) findViewById(R.id.videotitle);

		initLoadingViews();

		hidePlayButton();
	}

	private void initLoadingViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.linelayout);
		// INVISIBLE rather than GONE, so showing and hiding the spinner does not shift the layout.
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingImage = (ImageView) findViewById(R.id.imgdialog);
		loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);

		hidePlayButton();
	}

	/**
	 * Makes sure a NewsDealDBHelper row exists for this id, then picks a source. With network,
	 * DataLoadThread fetches the detail. Without network but with the offline flag, it reads the
	 * file named by the stored item's keyword and parses it. Otherwise it posts message 0.
	 */
	private void loadVideoDetail() {

		Padding padding = new Padding();
		padding.setLeft(contentId);
		padding.setBottom(0);
		padding.setTop(1);
		NewsDealDBHelper newsDeal = new NewsDealDBHelper(this);
		if (!newsDeal.existsByContentId(contentId)) {
			newsDeal.saveNewsDeal(padding);
		}
		newsDeal.close();
		if (AppUtils.isNetworkConnected(activity)) {
			showLoading();
			new DataLoadThread(contentId).start();
		} else if (offline) {
			try {
				showLoading();
				OfflineDBHelper offlineDBHelper = new OfflineDBHelper(this);
				DetailItem detailItem = offlineDBHelper.getByContentId(contentId);
				offlineDBHelper.close();
				String jsonStr = AppUtils.readTextFile(detailItem.getKeyword());
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Only a true "state" replaces videoDetail with the "data" object; otherwise the
				// empty placeholder is bound. bindVideoDetail plays only with a connection, so
				// this path fills the text fields and then shows the load-failed image.
				if (jsonObject.getBoolean("state")) {
					videoDetail = new VideoNews(jsonObject.getJSONObject("data"), detailItem.getCategory());
				}
				AppUtils.sendMessage(handler, 1);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DataException e) {

				e.printStackTrace();
			}
		} else {
			AppUtils.sendMessage(handler, 0);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_videos_detail;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int KeyCode = event.getKeyCode();
		switch (KeyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return false;
		case KeyEvent.KEYCODE_VOLUME_UP:
			return false;
		case KeyEvent.KEYCODE_MENU:
			return false;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Calls the API client off the UI thread, stores the result in videoDetail, and then posts
	 * message 1 so the UI thread reads it only after it is written.
	 */
	public class DataLoadThread extends Thread {
		int contentId;

		public DataLoadThread(int contentid) {
			super();
			this.contentId = contentid;
		}

		@Override
		public void run() {
			try {
				videoDetail = DrabeTro.getApiClient().getVideoContent(DrabeTroVideosDetail.this.contentId);
				AppUtils.sendMessage(handler, 1);
			} catch (NoMoreDataException cise) {
				// Only NoMoreDataException is reported, as message 0.
				cise.printStackTrace();
				AppUtils.sendMessage(handler, 0);
			}

		}
	}

	/**
	 * Wires the top back button and both bottom toolbars, registers the comment SDK, and builds
	 * the share popup and the player views. initSharePopup needs the displayMetrics filled by
	 * initData.
	 */
	private void initViews() {
		// 返回按钮
		TextView back = (TextView) this.findViewById(R.id.newsdetail_top_back);
		back.setOnClickListener(this);
		ThemeUtils.setIconTextWithColor(activity, back, R.string.txicon_app_return, R.color.color_999999);

		this.titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
		this.descLayout = (ScrollView) this.findViewById(R.id.dec_layout);
		this.bottomToolLayout = (LinearLayout) this.findViewById(R.id.bottom_tool_layout);
		this.bottomToolLayout1 = this.findViewById(R.id.bottom_tool_layout1);
		// 内容
		fromTitleView = (TextView) this.findViewById(R.id.video_from_title);
		detailTitleView = (TextView) this.findViewById(R.id.video_detail_title);
		descriptionView = (TextView) this.findViewById(R.id.description_tv);
		// bottom
		TextView commentButton = (TextView) this.findViewById(R.id.tool_comment_imgBtn);
		commentButton.setOnClickListener(this);
		back = (TextView) this.findViewById(R.id.tool_back_imgBtn);
		back.setOnClickListener(this);
		favoriteButton = (TextView) this.findViewById(R.id.tool_favorite_imgBtn);
		favoriteButton.setOnClickListener(this);
		TextView shareButton = (TextView) this.findViewById(R.id.tool_free_imgBtn);
		shareButton.setOnClickListener(this);
		ThemeUtils.setIconTextWithColor(activity, back, R.string.txicon_goback_btn, R.color.black);
		ThemeUtils.setIconTextWithColor(activity, commentButton, R.string.txicon_comment_btn, R.color.black);
		// Shows the favorited icon for now; initFavorite replaces it from the database right
		// after.
		ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
		ThemeUtils.setIconTextWithColor(activity, shareButton, R.string.txicon_share_btn, R.color.black);
		// top bar
		topBarLayout = (RelativeLayout) this.findViewById(R.id.top_bar_layout);

		// 收藏按钮
		collectButton = (ImageView) this.findViewById(R.id.newsdetail_bottom_operation_collect);
		collectButton.setOnClickListener(this);
		// Drawer mode shows bottom_tool_layout1 and hides the top bar and bottom_tool_layout2. The
		// other mode does the reverse and also wires the write and share entries.
		if (AppUtils.isDrawerMode()) {
			bottomToolLayout1.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_tool_layout2).setVisibility(View.GONE);
			topBarLayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.bottom_tool_layout2).setVisibility(View.VISIBLE);
			topBarLayout.setVisibility(View.VISIBLE);
			bottomToolLayout1.setVisibility(View.GONE);

			// write comment
			TextView write = (TextView) this.findViewById(R.id.newsdetail_bottom_operation_write);
			ThemeUtils.setIconTextWithColor(activity, write, R.string.txicon_reply_btn, R.color.color_999999);

			// share button
			this.findViewById(R.id.newsdetail_bottom_operation_share).setOnClickListener(this);

			// write
			this.findViewById(R.id.newsdetail_bottom_operation_write_layout).setOnClickListener(this);
		}

		commentCountView = (TextView) this.findViewById(R.id.newsdetail_top_commentnum);
		commentCountView.setOnClickListener(this);

		// 注册使用搜狐畅言
		AppUtils.registerCyanSdk(activity, DrabeTro.userInfo);

		initSharePopup();

		initVideoViews();
	}

	/**
	 * Builds a popup as wide as the screen and 350 px high whose four buttons route to onClick;
	 * several onClick branches dismiss it before acting.
	 */
	private void initSharePopup() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharePopupView = inflater.inflate(R.layout.share_pop_layout, null);
		sharePopup = new PopupWindow(sharePopupView, displayMetrics.widthPixels, 350);
		// 分享到QQ按钮
		sharePopupView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
		// 分享到短信按钮
		sharePopupView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
		// 分享到Email按钮
		sharePopupView.findViewById(R.id.share_email_btn).setOnClickListener(this);
		// 分享到新浪微博按钮
		sharePopupView.findViewById(R.id.share_sina_btn).setOnClickListener(this);
	}

	/**
	 * Must run first in onCreate: it sets activity, the toast and the display metrics, which later
	 * init steps use. The activity is registered here and removed in onDestroy.
	 */
	private void initData() {
		ActivityRegistry.addActivity(this);
		this.activity = this;
		this.toast = Toast.makeText(this.activity, "", Toast.LENGTH_SHORT);
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 首先从intent中获取contentid
		if (this.getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = this.getIntent().getIntExtra("contentid", 0);
		}
		try {
			// A missing extra or a failed cast leaves the empty Article created with the field.
			if (getIntent().hasExtra("mDrabeTroItemBase")) {
				itemBase = (Article) this.getIntent().getSerializableExtra("mDrabeTroItemBase");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.getIntent().getBooleanExtra("offlilne", false)) {
			offline = this.getIntent().getBooleanExtra("offlilne", false);
		}

		// Placeholder so later code that reads videoDetail before a load finishes sees an empty
		// object, not null.
		videoDetail = new VideoNews();
	}

	/**
	 * Hides the description, tool and title layouts, sets the window to full screen and asks for
	 * landscape; resizing the video is left to onConfigurationChanged.
	 */
	private void enterFullScreen() {
		isFullScreen = true;
		videoView.setLand(isFullScreen);
		descLayout.setVisibility(View.GONE);
		bottomToolLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void exitFullScreen() {
		isFullScreen = false;
		videoView.setLand(isFullScreen);
		descLayout.setVisibility(View.VISIBLE);
		bottomToolLayout.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
		// setFlags changes only the bits in the mask, and FLAG_LAYOUT_NO_LIMITS shares no bit with
		// FLAG_FULLSCREEN, so this just clears full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Runs on the UI thread for message 1. The source line joins the published time, read as Unix
	 * seconds and multiplied by 1000 for Date, with the source name after three spaces. If parsing
	 * fails, the view is left visible with whatever text it had.
	 */
	final void bindVideoDetail() {

		// Checks the two fields together; only when the joined text is empty is the whole line
		// hidden.
		if (AppUtils.isEmptyString("" + videoDetail.getPublished() + videoDetail.getSource())) {
			fromTitleView.setVisibility(View.GONE);
		} else {
			fromTitleView.setVisibility(View.VISIBLE);
			try {
				if (AppUtils.isEmptyString(this.videoDetail.getPublished())) {
					if (AppUtils.isEmptyString(this.videoDetail.getSource())) {
						fromTitleView.setVisibility(View.GONE);
					} else {
						fromTitleView.setText(this.videoDetail.getSource());
					}
				} else {
					fromTitleView.setText(DateUtil.formatYearDateTime(new Date(Long.parseLong(this.videoDetail.getPublished())
							* 1000))
							+ "   " + this.videoDetail.getSource());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (AppUtils.isEmptyString(videoDetail.getTitle())) {
			detailTitleView.setVisibility(View.GONE);
		} else {
			detailTitleView.setVisibility(View.VISIBLE);
			detailTitleView.setText(videoDetail.getTitle());
			videoTitle.setText(videoDetail.getTitle());
		}
		// The description view is filled from getThumb, not from getDescription.
		if (AppUtils.isEmptyString(videoDetail.getThumb())) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(videoDetail.getThumb());
		}

		// Plays only with both a video address and a network connection; otherwise the load-failed
		// image is shown.
		if (!AppUtils.isEmptyString(videoDetail.getVideo()) && AppUtils.isNetworkConnected(activity)) {
			videoUrl = videoDetail.getVideo();
			playVideo(videoUrl, true);
		} else {
			showLoadFailed();
		}
	}

	/**
	 * Setting isPlayable to false stops taps on the video from toggling the controls until a later
	 * onPrepared sets it back.
	 */
	final void showLoadFailed() {
		hideLoading();
		hidePlayButton();
		videoBackView.setVisibility(View.VISIBLE);
		videoBackView.setBackgroundResource(R.drawable.videoloadfail);
		isPlayable = false;
	}

	/**
	 * Starts the video, restores savedPosition if set, shows the total time and arms the
	 * five-second auto-hide. Removing the callback first keeps two hides from stacking up.
	 */
	private void startPlayback() {
		videoView.start();
		if (savedPosition != 0) {
			videoView.seekTo(savedPosition);
		}

		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 5000);

		totalTimeView.setText(formatTime(videoView.getDuration()));
		startProgressTimer();
	}

	/**
	 * First tick at once, then every 1000 ms. The task runs on the timer thread, so it only sends
	 * message 3.
	 */
	private void startProgressTimer() {
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		}, 0, 1000);
	}

	/**
	 * A buffer below 100 percent reloads the stream through playVideo; a fully buffered one just
	 * restarts. Either way the overlay is hidden.
	 */
	private void resumePlayback() {
		if (videoView.getBufferPercentage() != 100) {
			showLoading();
			playVideo(videoUrl, true);
		} else {
			videoView.start();
		}
		hidePlayButton();
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(loadingAnimation);
	}

	final void hideLoading() {
		loadingLayout.setVisibility(View.INVISIBLE);
		loadingImage.clearAnimation();
	}

	/**
	 * Shows the backdrop image together with the centered play overlay; hidePlayButton hides both.
	 */
	private void showPlayButton() {
		videoBackView.setVisibility(View.VISIBLE);
		playVideoButton.setVisibility(View.VISIBLE);
	}

	private void hidePlayButton() {
		videoBackView.setVisibility(View.INVISIBLE);
		playVideoButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Visibility is set before each slide-in animation so it is seen, and the five-second hide is
	 * armed again.
	 */
	private void showControls() {
		upperLayout.setVisibility(View.VISIBLE);
		upperLayout.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
		upperLayout.startAnimation(animation);

		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.clearAnimation();
		animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
		bottomLayout.startAnimation(animation);

		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 5000);
	}

	/**
	 * GONE is set only when each slide-out ends, so the bars stay visible while they animate. A
	 * toggle during that time still sees upperLayout as VISIBLE and hides again.
	 */
	private void hideControls() {
		upperLayout.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
		animation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				upperLayout.setVisibility(View.GONE);
			}
		});
		upperLayout.startAnimation(animation);

		bottomLayout.clearAnimation();
		animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
		animation.setAnimationListener(new EmptyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				bottomLayout.setVisibility(View.GONE);
			}
		});
		bottomLayout.startAnimation(animation);
	}

	/**
	 * Decides from upperLayout alone; bottomLayout always follows the same direction.
	 */
	final void toggleControls() {
		if (upperLayout.getVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	/**
	 * No-op listener so hideControls can override onAnimationEnd alone.
	 */
	class EmptyAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	@Override
	public void onClick(View view) {
		// desc starts as a single space and becomes the thumb text once the detail exists; the
		// share options use it as their message body.
		String desc = " ";
		Intent fromOldIntent = getIntent();
		try {
			String shareUrl = this.videoDetail.getTitle() + "###" + this.videoDetail.getShareUrl() + "###"
					+ this.videoDetail.getThumb();
			desc = this.videoDetail.getThumb();
		} catch (Exception e) {
		}

		switch (view.getId()) {
		case R.id.newsdetail_top_commentnum:
		case R.id.newsdetail_bottom_operation_write_layout:
		case R.id.tool_comment_imgBtn:
			if (sharePopup.isShowing())
				sharePopup.dismiss();
			// Needs a content id and a loaded detail before opening comments.
			if (contentId == 0 || AppUtils.isEmptyObject(this.videoDetail)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			// 判断改新闻能否被评论
			AppConfig appConfig = AppUtils.loadAppConfig(activity);
			// Any one zero blocks commenting: the item disallows it, the app config turns comments
			// off, or there is no topic id. A dialog is shown instead.
			if ((this.videoDetail.getAllowComment() == 0) || appConfig.getCommentOpen() == 0
					|| this.videoDetail.getTopicId() == 0) {
				AppUtils.showAlertDialog(activity, this.getString(R.string.WenXinTip),
						this.activity.getString(R.string.CantComment));

				return;
			}
			if (AppUtils.isNonZero(appConfig.getSohuChangyan())) {
				// Reuses the launching intent, so its extras travel to the next screen along with
				// title and topicid.
				fromOldIntent.setClass(this.activity, DrabeTroCyComment.class);
			} else {
				fromOldIntent.setClass(this.activity, DrabeTroComment.class);
			}
			fromOldIntent.putExtra("title", this.videoDetail.getTitle());
			fromOldIntent.putExtra("topicid", this.videoDetail.getTopicId());

			this.activity.startActivity(fromOldIntent);
			// 切换动画
			ShareHelper.applyTransition(this.activity, 0);
			break;
		case R.id.share_email_btn:
			// Opens a chooser for an email with desc as the body and a fixed subject.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			String[] strEmailReciver = { "feedback@mail.example" };
			String[] strEmailCc = { "feedback@mail.example" };
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, strEmailReciver);
			intent.putExtra(android.content.Intent.EXTRA_CC, strEmailCc);

			intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.activity
					.getString(R.string.ShareArticalLink));
			intent.setType("message/rfc822");
			startActivity(Intent.createChooser(intent, this.activity.getString(R.string.Send)));
			sharePopup.dismiss();
			break;
		case R.id.tool_back_imgBtn:
		case R.id.newsdetail_top_back:
			if (sharePopup.isShowing())
				sharePopup.dismiss();
			this.finish();
			ShareHelper.applyTransition(this.activity, 1);
			break;
		case R.id.share_qq_btn:
			fromOldIntent.setClass(this.activity, DrabeTroShare.class);
			fromOldIntent.putExtra("transmitOrComent", 0);
			fromOldIntent.putExtra("shareType", "qq");
			fromOldIntent.putExtra("defaultContent", desc);
			this.activity.startActivity(fromOldIntent);
			sharePopup.dismiss();
			break;
		case R.id.tool_favorite_imgBtn:
		case R.id.newsdetail_bottom_operation_collect:
			if (sharePopup.isShowing())
				sharePopup.dismiss();
			if (contentId == 0 || AppUtils.isEmptyObject(this.videoDetail)) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
				break;
			}
			// Toggles this item in the favorites database and changes both favorite icons to
			// match; the note holds the current time, formatted from Unix seconds.
			SavedArticle savedArticle = new SavedArticle(itemBase);
			savedArticle.setContentId(contentId);
			savedArticle.setModelId(4);
			try {
				savedArticle.setNote(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
			} catch (Exception e) {

			}
			FavDBHelper favDBHelper = new FavDBHelper(this.activity);
			if (favDBHelper.isFavorite(contentId)) {
				if (favDBHelper.removeFavorite(contentId)) {
					toast.setText(R.string.UnFav);
					ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_to_favorite,
							R.color.black);
					collectButton.setBackgroundResource(R.drawable.second_un_fav);
				}
			} else {
				if (favDBHelper.addFavorite(savedArticle)) {
					toast.setText(R.string.ToFav);
					ThemeUtils.setIconTextWithColor(activity, favoriteButton, R.string.txicon_favorited, R.color.black);
					collectButton.setBackgroundResource(R.drawable.second_fav);
				}

			}
			favDBHelper.close();
			toast.show();
			break;
		case R.id.share_sms_btn:
			sharePopup.dismiss();
			try {
				// An empty smsto: address lets the user pick the recipient, with desc as the body;
				// a failure to start shows the unavailable toast.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", desc);
				this.activity.startActivity(it);
			} catch (Exception e) {
				toast.setText(R.string.FuntionCantBeUsed);
				toast.show();
			}
			break;
		case R.id.tool_free_imgBtn:
		case R.id.newsdetail_bottom_operation_share:
			AppUtils.showShareDialog(activity, false, null, desc, videoDetail.getShareUrl(),
					videoDetail.getDescription(), videoDetail.getTitle());
			break;
		case R.id.share_sina_btn:
			fromOldIntent.setClass(this.activity, DrabeTroShare.class);
			fromOldIntent.putExtra("transmitOrComent", 0);
			fromOldIntent.putExtra("shareType", "sina");
			fromOldIntent.putExtra("defaultContent", desc);
			this.activity.startActivity(fromOldIntent);
			sharePopup.dismiss();
			break;
		// Pauses or resumes the video and swaps the icon to match.
		case R.id.play_btn:
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setImageResource(R.drawable.video_btn_down);
			} else {
				videoView.start();
				playButton.setImageResource(R.drawable.video_btn_on);
			}
			break;
		case R.id.viewzoom:
			if (isFullScreen) {
				exitFullScreen();
			} else {
				enterFullScreen();
			}

			break;
		// Shows or hides the controls and then resumes or reloads playback through resumePlayback.
		case R.id.playvideo:
			if (videoUrl == null) {
				toast.setText(getString(R.string.videoisnull));
				toast.show();
				return;
			}
			toggleControls();
			resumePlayback();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 检测屏幕的方向：纵向或横向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFullScreen = true;
			screenHeight = DensityUtils.getScreenWidth(this);
			screenWidth = DensityUtils.getScreenHeight(this);

			zoomButton.setImageResource(R.drawable.mp_zoomout_highlight);

			videoView.setVideoSize((int) screenWidth, (int) screenHeight);
			topBarLayout.setVisibility(View.GONE);
		}

		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isFullScreen = false;
			if (AppUtils.isDrawerMode()) {
				topBarLayout.setVisibility(View.GONE);
			} else {
				topBarLayout.setVisibility(View.VISIBLE);
			}
			screenWidth = DensityUtils.getScreenWidth(this);
			screenHeight = DensityUtils.getScreenHeight(this);

			zoomButton.setImageResource(R.drawable.mp_zoomout);

			videoView.setVideoSize((int) screenWidth, getResources().getDimensionPixelSize(R.dimen.video_high));
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		initViews();
		initFavorite();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages and cancelling the timer stops late worker or timer messages
		// from reaching views after teardown.
		handler.removeMessages(0);
		handler.removeCallbacksAndMessages(null);
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		videoView.stopPlayback();
		videoView.clearFocus();
		videoView.destroyDrawingCache();

		SharedPreferences preferences = this.getSharedPreferences("data", MODE_PRIVATE);
		int item = preferences.getInt("item", -1);

		// The position is written only if an "item" key already exists, which onPause creates when
		// the activity is paused while playing.
		if (item != -1) {
			SharedPreferences shared = this.getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt("item", videoView.getCurrentPosition());
			editor.putInt("item_id", contentId);
			editor.commit();
		}
		ActivityRegistry.removeActivity(this);
		ShareSDK.stopSDK(activity);

		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFullScreen) {
				exitFullScreen();
			} else {
				this.finish();
				ShareHelper.applyTransition(activity, 1);
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved only while playing, together with the content id, so onRestart can
		// check that it belongs to this item.
		if (videoView.isPlaying()) {
			SharedPreferences shared = this.getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt("item", videoView.getCurrentPosition());
			editor.putInt("item_id", contentId);
			editor.commit();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences preferences = this.getSharedPreferences("data", MODE_PRIVATE);
		int item = preferences.getInt("item", -1);

		// -1 is the default for a missing key; the position is reused only when the stored id
		// matches this activity's content.
		if (item != -1 && preferences.getInt("item_id", -1) == contentId) {
			if (videoView != null) {
				showLoading();
			}
			videoView.seekTo(item);
		}
	}
}
