/*
 * Displays one sign-up event, identified by the "contentid" extra. onCreate marks the item as read
 * in the local NewsDealDBHelper store and, when online, starts ActionLoadThread. That thread
 * fetches an ActionInfo through DrabeTro.getApi(), stores it in actionInfo and posts message 1.
 * messageHandler then fills the views on the main thread, decides whether sign-up has closed and
 * loads the HTML body. Clicks use whatever actionInfo holds at that moment to share it, open the
 * sign-up screen or open the map screen, and every resume after the first reloads the data.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.model.ActionInfo;
import com.valnorel.mobile.model.NewsDealRecord;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.FileUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.MyRelativeLayout;

import java.io.File;

public class DrabeTroActionDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

    private Activity activity;

    /**
     * 0 means no id was supplied; sharing and loading both depend on it being nonzero.
     */
    private int contentId = 0;

    /**
     * Starts as an empty ActionInfo from onCreate and is replaced by the worker thread; click
     * handlers read it before the load may have finished.
     */
    ActionInfo actionInfo;

    private ImageView actionImage;

    private TextView titleText, titleEndText, joinCountText, descriptionText,
            addressText, mapButton, limitText, numberText, typeText;

    private RelativeLayout signUpButton;

    /**
     * Set by the handler once the deadline has passed; nothing in this class sets it back to
     * false.
     */
    private boolean signUpStopped = false;

    private WebView contentWebView;

    /**
     * Lets the first onResume skip reloading, because onCreate has already started a load.
     */
    boolean justCreated = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_action_detail;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        Intent intent;
        String text;
        // Any exception from actionInfo leaves a single space. Otherwise the shared text is the
        // description alone, because the second assignment replaces the concatenated one.
        try {
            text = actionInfo.getTitle() + "###" + actionInfo.getUrl() + "###"
                    + actionInfo.getDescription();
            text = actionInfo.getDescription();
        } catch (Exception e) {
            text = " ";
        }
        if (vId == R.id.send_btn) {
            // Sharing needs both a nonzero contentId and an actionInfo that AppUtils.isEmpty
            // reports as not empty; otherwise a "function unavailable" toast appears.
            if (contentId != 0) {
                if (!AppUtils.isEmpty(actionInfo)) {
                    AppUtils.share(
                            activity,
                            false,
                            null,
                            text,
                            actionInfo.getUrl(),
                            actionInfo.getThumb(),
                            actionInfo.getTitle());
                } else {
                    ToastUtil.showTextRes(activity,
                            R.string.FuntionCantBeUsed);
                }
            } else {
                ToastUtil.showTextRes(activity,
                        R.string.FuntionCantBeUsed);
            }
        } else if (vId == R.id.cancel_btn) {
            activity.finish();
            ActivityTransition.apply(activity, 1);
        } else if (vId == R.id.action_sign_up_btn) {
            // Once signUpStopped is true, a tip dialog replaces navigation; otherwise the event's
            // fields are handed to DrabeTroActionSignUpDetail as extras.
            if (signUpStopped) {
                AppUtils.showTipDialog(activity,
                        getString(R.string.WenXinTip),
                        getString(R.string.ActionHadStop));
            } else {
                intent = new Intent(activity,
                        DrabeTroActionSignUpDetail.class);
                intent.putExtra("contentid", actionInfo.getContentId());
                intent.putExtra("Title", actionInfo.getTitle());
                intent.putExtra("Total", actionInfo.getTotal());
                intent.putExtra("Topicid", actionInfo.getTopicId());
                intent.putExtra("Signstart",
                        actionInfo.getSignStart());
                intent.putExtra("Signend", actionInfo.getSignEnd());
                activity.startActivity(intent);
                ActivityTransition.apply(activity, 0);
            }
        } else if (vId == R.id.action_map_btn) {
            // The map screen opens only when actionInfo reports a location; otherwise a tip dialog
            // explains the coordinates are wrong.
            if (actionInfo.hasLocation()) {
                intent = new Intent(activity,
                        DrabeTroActionMapShow.class);
                intent.putExtra("lat", actionInfo.getLat());
                intent.putExtra("lng", actionInfo.getLng());
                intent.putExtra("address", actionInfo.getAddress());
                activity.startActivity(intent);
                ActivityTransition.apply(activity, 0);
            } else {
                AppUtils.showTipDialog(activity,
                        getString(R.string.WenXinTip),
                        getString(R.string.HasLatOrLngWrong));
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.add(this);
        activity = this;
        justCreated = true;
        IconFontUtil.initTitleBar(activity);
        IconFontUtil.applyThemeColor(activity, R.id.action_sign_up_btn);

        ((MyRelativeLayout) findViewById(R.id.all_layout)).setActivity(activity);

        actionInfo = new ActionInfo();

        TextView sendBtn = (TextView) findViewById(R.id.send_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);

        IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);
        IconFontUtil.setIcon(activity, sendBtn, R.string.txicon_share_btn);

        sendBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(getString(R.string.ActionSignUpDec));

        actionImage = (ImageView) findViewById(R.id.action_image);
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) actionImage
                .getLayoutParams();

        limitText = (TextView) findViewById(R.id.limit_text);
        numberText = (TextView) findViewById(R.id.number_text);
        typeText = (TextView) findViewById(R.id.type_text);
        contentWebView = (WebView) findViewById(R.id.action_wb);

        // The image fills the screen width at a 4:3 ratio using integer math: a width of 1080
        // gives a height of 810.
        ll.width = DrabeTro.screenWidth;
        ll.height = ll.width * 3 / 4;
        actionImage.setLayoutParams(ll);

        titleText = (TextView) findViewById(R.id.action_title);
        titleEndText = (TextView) findViewById(R.id.action_title_end);
        signUpButton = (RelativeLayout) findViewById(R.id.action_sign_up_btn);
        titleEndText.setVisibility(View.GONE);

        signUpButton.setOnClickListener(this);

        joinCountText = (TextView) findViewById(R.id.jion_total);
        descriptionText = (TextView) findViewById(R.id.action_description_detail);
        addressText = (TextView) findViewById(R.id.action_adress_detail);

        mapButton = (TextView) findViewById(R.id.action_map_btn);

        mapButton.setOnClickListener(this);

        // When the extra is missing or 0, contentId stays 0 and message 2 shows a no-data toast.
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        if (contentId != 0) {
            NewsDealRecord newsDealRecord = new NewsDealRecord();
            newsDealRecord.setContentId(contentId);
            newsDealRecord.setCollectState(0);
            newsDealRecord.setReadState(1);
            NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
            // A record is inserted only when none exists, so an earlier read or collect state for
            // this id is left unchanged.
            boolean notExist = !newsDealDBHelper.contains(contentId);
            if (notExist)
                newsDealDBHelper.insert(newsDealRecord);
            newsDealDBHelper.close();
            // Offline, message 4 shows a toast and nothing retries until a later resume finds a
            // connection.
            if (AppUtils.isNetworkConnected(activity)) {
                new ActionLoadThread().start();
            } else {
                AppUtils.sendMessage(messageHandler,
                        4);
            }
        } else {
            AppUtils.sendMessage(messageHandler, 2);
        }

    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.remove(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            ActivityTransition.apply(activity, 1);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Later resumes, such as returning from the sign-up or map screen, reload the data when
        // connected; offline resumes keep what is shown.
        if (justCreated) {
            justCreated = false;
        } else if (AppUtils.isNetworkConnected(activity)) {
            new ActionLoadThread().start();
        }
        super.onResume();
    }

    /**
     * When the result is not empty it is assigned to actionInfo before message 1 is posted, so the
     * handler reads the new data. An empty result posts 0, which the handler has no case for, so
     * nothing changes. Exceptions are only printed, and no message is sent.
     */
    public class ActionLoadThread extends Thread {
        @Override
        public void run() {
            try {
                ActionInfo loaded = DrabeTro.getApi().getActionDetail(contentId);
                if (!AppUtils.isEmpty(loaded)) {
                    actionInfo = loaded;
                    AppUtils.sendMessage(messageHandler,
                            1);
                } else
                    AppUtils.sendMessage(messageHandler,
                            0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * may update views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long signEnd;
            switch (msg.what) {
                case 1:
                    try {
                        // A thumb containing "http" is fetched by the image loader. Anything else
                        // is treated as a local path and shown only if that file exists. Any
                        // exception, for example from a null thumb, falls back to the loader with
                        // the default picture.
                        if (actionInfo.getThumb().contains("http")) {
                            AppUtils.displayImage(
                                    AppUtils.getImageLoader(),
                                    actionInfo.getThumb(),
                                    actionImage,
                                    AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
                        } else {
                            File file = new File(actionInfo.getThumb());
                            if (file.exists()) {
                                actionImage
                                        .setImageBitmap(FileUtil.decodeBitmap(file));
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.displayImage(
                                AppUtils.getImageLoader(),
                                actionInfo.getThumb(),
                                actionImage,
                                AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
                    }
                    signEnd = actionInfo.getSignEnd();
                    // 报名截止时间以秒计，0 表示不限
                    if (System.currentTimeMillis() / 1000 > signEnd
                            && signEnd != 0) {
                        titleEndText.setVisibility(View.VISIBLE);
                        signUpButton.setVisibility(View.GONE);
                        signUpStopped = true;
                    } else {
                        titleEndText.setVisibility(View.GONE);
                        signUpButton.setVisibility(View.VISIBLE);
                    }
                    titleText.setText(actionInfo.getTitle());
                    joinCountText.setText("已 "
                            + String.valueOf(actionInfo.getTotal()) + "人报名");
                    descriptionText.setText(actionInfo.getDescription());
                    addressText.setText(actionInfo.getAddress());
                    limitText.setText(actionInfo.getLimit());
                    numberText.setText(actionInfo.getNumber());
                    typeText.setText(actionInfo.getType());
                    // With a null base URL, relative links in the HTML have no base to resolve
                    // against; about:blank is used as the history URL.
                    contentWebView.loadDataWithBaseURL(null,
                            actionInfo.getContent(), "text/html",
                            "UTF-8", "about:blank");
                    if (actionInfo.hasLocation()) {
                        mapButton.setVisibility(View.VISIBLE);
                    } else {
                        mapButton.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    AppUtils.showToast(activity,
                            getString(R.string.wrong_data_null));
                    break;
                case 4:
                    AppUtils.showToast(activity,
                            getString(R.string.net_isnot_response));
                    break;
            }
        }
    };

}
