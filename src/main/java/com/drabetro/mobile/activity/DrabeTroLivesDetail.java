/*
 * Shows one live item, chosen by the "contentid" int extra, with a cover image, title, source and
 * description, and plays its stream on request. onCreate binds the views, records the id in a
 * local table unless it is already there, and starts a DetailLoadThread when a connection exists.
 * The thread fetches a LiveItem from the API client into the shared detail field and posts message
 * 1, and the handler then fills the views on the UI thread. playVideo checks the connection, the
 * item's play flag and its URL before hiding the cover and starting the player. Touches on the
 * page and description layouts are tracked so that a rightward swipe closes the screen.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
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

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.LiveItem;
import com.drabetro.mobile.model.Padding;
import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.VideoPlayView;

public class DrabeTroLivesDetail extends DrabeTroAbscractActivity implements View.OnClickListener,View.OnTouchListener {
    private Activity activity;
    private int contentId=0;
    /**
     * Starts as an empty LiveItem so playVideo has an object before the fetch finishes; the worker
     * thread replaces it.
     */
    LiveItem detail=new LiveItem();
    private TextView videoFromView,titleView,descView;
    private Button openButton;
    private VideoPlayView videoView;
    private ImageButton playButton;
    private ImageView coverView;
    /**
     * startX and startY, together with downX and downTime, are recorded on each ACTION_DOWN and
     * read by the move and up handling.
     */
    private float startX;
    private float startY;
    float downX;
    long downTime;
    /**
     * One Toast is created once and reused, so a new message replaces the text shown instead of
     * queueing another toast.
     */
    Toast toast;
    /**
     * Message 1 fills the views from detail, and message 2 reports a missing content id.
     */
    private Handler handler = new Handler() {
        private PhotoAttachment imageInfo;

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Guards against a null result from the fetch; the views keep their layout
                    // state.
                    if(detail==null) {
                        return;
                    }

                    if (AppUtils.isEmptyString(detail.getSource())) {
                        videoFromView.setVisibility(TextView.GONE);
                    } else {
                        videoFromView.setText(detail.getSource());
                    }

                    if (AppUtils.isEmptyString(detail.getTitle())) {
                        titleView.setVisibility(TextView.GONE);
                    } else {
                        titleView.setVisibility(TextView.VISIBLE);
                        titleView.setText(detail.getTitle());
                    }

                    if (AppUtils.isEmptyString(detail.getDescription())) {
                        descView.setVisibility(TextView.GONE);
                    } else {
                        descView.setVisibility(TextView.VISIBLE);
                        descView.setText(detail.getDescription());
                    }

                    AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(),detail.getThumb(),coverView,AppUtils.buildExactDisplayOptions(R.drawable.vedio_loading));
                    // Only sets the stream path; playback starts later in playVideo.
                    videoView.setVideoPath(detail.getLiveUrl());
                    break;

                case 2:
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    break;
                case 0:
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A sample size of 1 decodes the image at full resolution.
                        opts.inSampleSize = 1;
                        Bitmap bmp = BitmapFactory.decodeFile(imageInfo.getPath(), opts);
                        coverView.setImageBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };

    public void onPause() {
        super.onPause();
    }

    private boolean isSwiping=false;

    private boolean isSwipeGesture(MotionEvent event) {
        // Once a move passes 10 px horizontally the flag stays true until the next down. Example:
        // down at x=100, a move to x=108 is not a swipe, and a move to x=115 is.
        return isSwiping||Math.abs(event.getX() - startX) > 10;
    }

    /**
     * Checks run in order: no connection shows a toast; an item that may not be played, or one
     * with an empty URL, shows an alert; only when all checks pass do the cover and button hide
     * and the player start.
     */
    private void playVideo(){
        if(!AppUtils.isNetworkConnected(activity)){
            toast.setText(R.string.net_isnot_response);
            toast.show();
        }else if(!detail.isPlay()){
            AppUtils.showAlertDialog(this.activity, getString(R.string.WenXinTip),this.activity.getString(R.string.can_not_play));
        } else if(AppUtils.isEmptyString(detail.getLiveUrl())) {
            AppUtils.showAlertDialog(this.activity, getString(R.string.WenXinTip),this.activity.getString(R.string.wrong_data_null));
        }else{
            coverView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            videoView.handleStartBtnClick();
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            // The header button, the cover image and the play button all lead to the same playback
            // checks.
            case R.id.send_btn:
            case R.id.surfaceView:
            case R.id.vedio_play_btn:
                playVideo();
                break;
            case R.id.cancel_btn:
                this.finish();
                ShareHelper.applyTransition(activity, 1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_live_detail;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity(this);
        activity = this;
        ThemeUtils.setTitleBarColor(activity);
        openButton = (Button) findViewById(R.id.send_btn);
        openButton.setOnClickListener(this);
        openButton.setText(getString(R.string.newsLivesOpen));
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        RelativeLayout parentLayout=(RelativeLayout)findViewById(R.id.all_layout);
        ThemeUtils.setIconText(activity,cancelBtn, R.string.txicon_goback_btn);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(getString(R.string.liveDetail));
        // Both layouts send their touches to onTouch so the swipe-to-close gesture works over
        // them.
        parentLayout.setOnTouchListener(this);
        findViewById(R.id.dec_layout).setOnTouchListener(this);
        toast=Toast.makeText(activity,"",Toast.LENGTH_SHORT);
        playButton =(ImageButton)findViewById(R.id.vedio_play_btn);
        playButton.setOnClickListener(this);
        coverView=(ImageView)findViewById(R.id.surfaceView);
        coverView.setOnClickListener(this);
        videoFromView=(TextView)findViewById(R.id.video_from_title);
        titleView=(TextView)findViewById(R.id.video_detail_title);
        descView=(TextView)findViewById(R.id.description_tv);
        videoView=((VideoPlayView)findView(R.id.play_view));
        // contentId stays 0 when the extra is missing or 0, which leads to the error message
        // below.
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        if(contentId!=0) {
            Padding padding = new Padding();
            padding.setLeft(contentId);
            padding.setBottom(0);
            padding.setTop(1);
            NewsDealDBHelper ndbHelper = new NewsDealDBHelper(this);
            // The record is saved at most once per content id; it is written even without a
            // connection, while the fetch needs one.
            if(!ndbHelper.existsByContentId(contentId)) {
                ndbHelper.saveNewsDeal(padding);
            }
            ndbHelper.close();
            if(AppUtils.isNetworkConnected(activity)) {
                new DetailLoadThread(contentId).start();
            }
        }else {
            // Message 2 shows the wrong_data_null toast, and the rest of the screen stays empty.
            AppUtils.sendMessage(handler, 2);
        }
    }

    protected void onDestroy() {
        ActivityRegistry.removeActivity(this);
        ShareSDK.stopSDK(activity);
        System.gc();
        super.onDestroy();
    }

    /**
     * Fetches on its own thread and hands off through message 1, so the views are changed only on
     * the UI thread.
     */
    public class DetailLoadThread extends Thread {

        int contentId;

        public DetailLoadThread(int contentId) {
            this.contentId = contentId;
        }

        public void run() {
            try {
                detail= DrabeTro.getApiClient().getLiveContent(DrabeTroLivesDetail.this.contentId);
                AppUtils.sendMessage(handler, 1);
            } catch (NoMoreDataException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every key is consumed: Back goes to the video view whenever it exists, and the volume keys
     * change the music stream with the system volume UI.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent keyevent) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (KeyCode == keyevent.KEYCODE_BACK) {
            if(videoView!=null) {
                videoView.onBackPressed();
                return true;
            }
            // Reached only when the video view is null.
            this.finish();
            ShareHelper.applyTransition(activity, 1);
        } else if (KeyCode == keyevent.KEYCODE_VOLUME_UP) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (KeyCode == keyevent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }

        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Starts from the activity's own touch handling; a recognised swipe sets the result to
        // true.
        boolean result = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                long time = event.getEventTime();
                // Example: down at (50, 300) and up at (300, 350) gives 250 px across and 50 px
                // down, so 250 > 200 and 50 < 100 close the screen.
                float distance = Math.abs(downX - upX);
                float distanceY = Math.abs(startY - event.getY());
                AppUtils.noOpLog("Touch Event"+"========" + "Distance: " + distance + "px"
                        + " Time: " + (time - downTime) + "ms");
                // A horizontal swipe to the right closes the screen
                if (downX < upX && distance > 200 && distanceY < 100) {
                    this.finish();
                    ShareHelper.applyTransition(activity, 1);
                    result = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                AppUtils.noOpLog("lastTouchX" + startX);
                // startX feeds the move check, while downX feeds the up check; both take the same
                // down position.
                startX = event.getX();
                startY = event.getY();
                downX = event.getX();
                downTime = event.getEventTime();
                // Each new touch starts with the swipe flag cleared.
                isSwiping=false;
                break;
            case MotionEvent.ACTION_MOVE:
                isSwiping=isSwipeGesture(event);
                break;
        }
        return result;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
