/*
 * Shows one live item: source, title, description, cover thumbnail and an embedded video player.
 * onCreate records the content id in a local database. A background thread then fetches the detail
 * and posts message 1, whose handler fills the views and gives the video URL to the player.
 * Playback starts from the cover, the play button or the header button, but only after network,
 * playability and URL checks pass. A long rightward swipe closes the page, and the back key is
 * handed to the player when one exists.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.valnorel.mobile.R;
import com.valnorel.mobile.api.ApiException;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.model.ImageItem;
import com.valnorel.mobile.model.LiveDetail;
import com.valnorel.mobile.model.NewsDealRecord;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.view.VideoPlayView;

public class DrabeTroLivesDetail extends DrabeTroAbscractActivity implements View.OnClickListener, View.OnTouchListener {
	private ImageView coverImage;
	private TextView sourceTitle, videoTitle, descriptionText;
	private Button sendButton;
	private VideoPlayView videoView;
	private ImageButton playButton;
	private Activity activity;
	private int contentId = 0;
	/**
	 * Starts as an empty object so startPlayback can run before the fetch finishes. The fetch
	 * thread later replaces it.
	 */
	LiveDetail liveDetail = new LiveDetail();
	/**
	 * One Toast is reused, and each message only changes its text before show().
	 */
	Toast toast;

	private Handler handler = new Handler() {
		private ImageItem imageItem;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inSampleSize = 1; // 表示不缩小
					Bitmap bm = BitmapFactory.decodeFile(imageItem.getPath(), option);
					coverImage.setImageBitmap(bm);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:
				// Sent from onCreate when the intent carries no content id.
				toast.setText(R.string.wrong_data_null);
				toast.show();
				break;
			case 1:
				LiveDetail detail = liveDetail;
				if (detail == null) {
					return;
				}
				// A blank source hides its view. Otherwise the text is set without touching
				// visibility.
				if(AppUtils.isBlank(liveDetail.getSource())){
					sourceTitle.setVisibility(View.GONE);
				}else{
					sourceTitle.setText(liveDetail.getSource());
				}
				if (AppUtils.isBlank(liveDetail.getTitle())) {
					videoTitle.setVisibility(View.GONE);
				} else {
					videoTitle.setVisibility(View.VISIBLE);
					videoTitle.setText(liveDetail.getTitle());
				}
				if (AppUtils.isBlank(liveDetail.getDescription())) {
					descriptionText.setVisibility(View.GONE);
				} else {
					descriptionText.setVisibility(View.VISIBLE);
					descriptionText.setText(liveDetail.getDescription());
				}
				AppUtils.displayImage(AppUtils.getImageLoader(),liveDetail.getThumbUrl(),
						coverImage, AppUtils.getImageOptions(R.drawable.vedio_loading));
				// The path is set here so the player already has its source when startPlayback
				// calls handleStartBtnClick.
				videoView.setVideoPath(liveDetail.getVideoUrl());
				break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_live_detail;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The cover image, the play button and the header button all lead to the same checked
		// start.
		case R.id.surfaceView:
		case R.id.vedio_play_btn:
		case R.id.send_btn:
			startPlayback();//开始播放
			break;
		case R.id.cancel_btn:
			finish();
			
			ActivityTransition.applyTransition(activity, 1);
			break;
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.add(this);
		activity = this;
		IconFontUtil.init(activity);
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		sendButton.setText(getString(R.string.newsLivesOpen));
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		backButton.setOnClickListener(this);
		RelativeLayout allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		IconFontUtil.setIcon(activity, backButton, R.string.txicon_goback_btn);
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(getString(R.string.liveDetail));
		allLayout.setOnTouchListener(this);
		findViewById(R.id.dec_layout).setOnTouchListener(this);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		playButton = (ImageButton) findViewById(R.id.vedio_play_btn);
		playButton.setOnClickListener(this);
		coverImage = (ImageView) findViewById(R.id.surfaceView);
		coverImage.setOnClickListener(this);
		sourceTitle = (TextView) findViewById(R.id.video_from_title);
		videoTitle = (TextView) findViewById(R.id.video_detail_title);
		descriptionText = (TextView) findViewById(R.id.description_tv);
		videoView = (VideoPlayView) findView(R.id.play_view);
		// A missing extra reads as 0, which leaves contentId at 0 and takes the message 2 branch.
		if(getIntent().getIntExtra("contentid",0) != 0){
			contentId = getIntent().getIntExtra("contentid",0);
		}
		if(contentId!=0){
			NewsDealRecord Record_item = new NewsDealRecord();
			Record_item.setContentId(contentId);
			Record_item.setType(0);
			Record_item.setStatus(1);
			NewsDealDBHelper Record_dbHelper = new NewsDealDBHelper(this);
			// Inserting only when isRecorded is false keeps one record per content id across
			// visits.
			if(!Record_dbHelper.isRecorded(contentId)){
				Record_dbHelper.insert(Record_item);
			}
			Record_dbHelper.close();
			// Offline, nothing is fetched and no message is sent, so the views keep their layout
			// defaults.
			if(AppUtils.isNetworkAvailable(activity)){
				new ContentFetchThread(contentId).start();
			}
		}else{
			AppUtils.sendMessage(handler, 2);
		}
	}

	public class ContentFetchThread extends Thread {
		public ContentFetchThread(int contentId) {
		}

		@Override
		public void run() {
			try {
				// Reads the activity's contentId field. liveDetail is assigned here on the worker
				// thread, and message 1 makes the UI thread read it.
				liveDetail = DrabeTro.getApi().getLiveDetail(contentId);
				AppUtils.sendMessage(handler, 1);
			} catch (ApiException e) {
				// On an API error nothing is posted, so the detail views stay unfilled.
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.remove(this);
		ShareSDK.stopSDK(activity);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (videoView != null) {
				videoView.onBackPressed();
			} else {
				finish();
				ActivityTransition.applyTransition(activity, 1);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			break;
		}
		// Every key is consumed, including keys other than back and volume.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	float downX;
	private float downY;
	long downTime;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// This result is returned unless the swipe check on ACTION_UP closes the page.
		boolean result = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			AppUtils.log("lastTouchX" + lastTouchX);
			lastTouchX = event.getX();
			downY = event.getY();
			downX = event.getX();
			downTime = event.getEventTime();
			// A new gesture clears the latch that isSwipeMove sets.
			this.isSwiping = false;
			break;

		case MotionEvent.ACTION_MOVE:
			this.isSwiping = isSwipeMove(event);
			break;

		case MotionEvent.ACTION_UP:
			float upX = event.getX();
			long upEventTime = event.getEventTime();
			// Example: down at (50, 300) and up at (300, 350) gives distanceX 250 and distanceY
			// 50, which closes the page.
			float distanceX = Math.abs(downX - upX);
			float distanceY = Math.abs(downY - event.getY());
			long time = upEventTime - downTime;
			AppUtils.log("Touch Event========Distance: " + distanceX + "px Time: " + time + "ms");
			// a long, mostly horizontal swipe to the right closes the page
			if (downX < upX && distanceX > 200 && distanceY < 100) {
				finish();
				ActivityTransition.applyTransition(activity, 1);
				return true;
			}
			break;
		}
		return result;
	}

	private boolean isSwiping = false;
	private float lastTouchX;

	/**
	 * Latches to true once any move is more than 10 px horizontally from lastTouchX, and stays
	 * true until the next ACTION_DOWN. Example: lastTouchX 100 and a move to 111 gives 11, so it
	 * returns true.
	 */
	private boolean isSwipeMove(MotionEvent event) {
		if (isSwiping) {
			return true;
		}
		float touchX = event.getX();
		if ((Math.abs(touchX - lastTouchX)) > 10) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The checks run in order: network, playability, video URL. Each failure shows its message and
	 * returns with the cover still visible. Only success hides the cover and the play button
	 * before playback starts.
	 */
	private void startPlayback() {
		if (!AppUtils.isNetworkAvailable(activity)) {
			toast.setText(R.string.net_isnot_response);
			toast.show();
			return;
		}
		if(!liveDetail.isPlayable()){
			AppUtils.showDialog(activity, getString(R.string.WenXinTip), activity.getString(R.string.can_not_play));
			return;
		}
		if (AppUtils.isBlank(liveDetail.getVideoUrl())) {
			AppUtils.showDialog(activity, getString(R.string.WenXinTip), activity.getString(R.string.wrong_data_null));
			return;
		}
		coverImage.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		videoView.handleStartBtnClick();
	}
}
