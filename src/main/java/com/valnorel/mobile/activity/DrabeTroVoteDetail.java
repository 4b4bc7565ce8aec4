/*
 * Loads one vote by the content id passed in the intent, marks that content as read in the local
 * database, and lets the user pick options and submit them after entering a code. Network work
 * runs on plain threads that write the shared voteInfo or errorMessage fields and then post a
 * numeric code to the handler, which does every view update. Code 1 fills the header of both lists
 * from voteInfo and shows either the choice list with its submit footer or the result list. Code 2
 * follows a successful submit. Codes 0, 4 and 6 report a data error, no network and a server
 * message. The click path for submitting checks the flags set by code 1 and submitVote before it
 * opens the code dialog.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.exception.ApiException2;
import com.valnorel.mobile.adapter.VoteChoiceAdapter;
import com.valnorel.mobile.adapter.VoteResultAdapter;
import com.valnorel.mobile.callback.VoteDialogListener;
import com.valnorel.mobile.model.UserInfo;
import com.valnorel.mobile.model.VoteInfo;
import com.valnorel.mobile.model.VoteOption;
import com.valnorel.mobile.model.NewsDealRecord;
import com.valnorel.mobile.db.NewsDealDBHelper;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.DateUtil;
import com.valnorel.mobile.util.DensityUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.LoadingHelper;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.valnorel.mobile.view.VoteCodeDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroVoteDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

    /**
     * Replaced by whichever worker thread finishes last, the load task or submitVote, and read by
     * the handler only after that thread posts its message code.
     */
    VoteInfo voteInfo;
    private Activity context;
    private LoadingHelper loadingController;
    private LinearLayout listLayout;
    private ListView choiceListView;
    private ListView resultListView;
    /**
     * Stays 0 unless the intent carries a nonzero "contentid"; 0 makes onCreate post code 0
     * without a request and makes sharing refuse to run.
     */
    private int contentId = 0;
    private View headView; // 投票选项ListView对应的头部
    private ArrayList<VoteOption> options;
    private Button submitButton;
    private TextView titleTv;
    private TextView totalTv;
    private TextView joinLabelTv;
    private TextView endTimeTv;
    private TextView descriptionTv;
    private View resultHeadView; // 投票结果的ListView对应的头部
    private TextView resultTitleTv;
    private TextView resultTotalTv;
    private TextView resultJoinLabelTv;
    private TextView resultEndTimeTv;
    private TextView resultDescriptionTv;
    /**
     * Set only on the submit thread after the server accepts a vote; once true, the submit button
     * shows the already-voted dialog instead of submitting again.
     */
    private boolean hasVoted = false;
    /**
     * Set by code 1 when the end time has passed; passed to the choice adapter and checked before
     * submitting.
     */
    private boolean hasStopped = false;
    /**
     * Starts true and is set false by code 1 when the start time is still ahead, which also keeps
     * the end-time label at the not-started text.
     */
    private boolean isStarted = true;
    /**
     * Bracketed, comma-separated option ids such as "[3,7,9]", built in onClick and sent by
     * submitVote.
     */
    private String selectedItems = "";
    private VoteChoiceAdapter choiceAdapter = null;
    private VoteResultAdapter resultAdapter = null;
    ArrayList<VoteOption> selectedOptions = null;
    boolean hasThumb;
    /**
     * Written on the submit thread just before code 6 is posted, so case 6 reads the message from
     * that same response.
     */
    private String errorMessage = "";


    // 处理各类消息请求，进行相应的显示和数据更新
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 = missing or bad data, 1 = vote loaded, 2 = vote accepted, 4 = no network, 6 =
            // server refused with a message.
            switch (msg.what) {
                case 0:
                    loadingController.showError(false);
                    AppUtils.showToast(context, getString(R.string.wrong_data_null));
                    break;
                case 1:
                    loadingController.hideLoading();
                    listLayout.setVisibility(View.VISIBLE);
                    long start = voteInfo.getStartTime();
                    long end = voteInfo.getEndTime();
                    // Start and end are compared in seconds, which matches the later end * 1000
                    // used to build a Date in milliseconds.
                    long now = System.currentTimeMillis() / 1000;
                    // 开始时间不为0,并且现在时间小于开始时间,则投票还未开始
                    if (start != 0 && now < start) {
                        isStarted = false;
                        endTimeTv.setText(getString(R.string.TouPiaoAppNotStart));
                        resultEndTimeTv.setText(getString(R.string.TouPiaoAppNotStart));
                    }
                    // 已经开始,但结束时间为0,则投票不限时间
                    if (isStarted && end == 0) {
                        endTimeTv.setText(" ");
                        resultEndTimeTv.setText(" ");
                    }
                    // 已经开始,并且现在的时间小于终止时间,投票正在进行,允许继续投票
                    if (isStarted && now <= end && end != 0) {
                        endTimeTv.setText(
                                DateUtil.format(new Date(end * 1000)) + getString(R.string.HadEnd));
                        resultEndTimeTv
                                .setText(DateUtil.format(new Date(end * 1000)) + getString(R.string.HadEnd));
                        isStarted = true;
                        hasStopped = false;
                    }
                    // 已经开始,并且现在的时间大于终止时间,停止终止,不允许继续投票
                    if (isStarted && now > end && end != 0) {
                        endTimeTv.setText(getString(R.string.TouPiaoAppHadStop));
                        resultEndTimeTv.setText(getString(R.string.TouPiaoAppHadStop));
                        hasStopped = true;
                    }
                    // Both header views get the same text because only one of the two lists is
                    // visible at a time and each has its own header.
                    titleTv.setText(voteInfo.getTitle());
                    resultTitleTv.setText(voteInfo.getTitle());
                    totalTv.setText(String.valueOf(voteInfo.getTotal()));
                    resultTotalTv.setText(String.valueOf(voteInfo.getTotal()));
                    descriptionTv.setText(voteInfo.getDescription());
                    resultDescriptionTv.setText(voteInfo.getDescription());
                    titleTv.setText(voteInfo.getTitle());
                    resultTitleTv.setText(voteInfo.getTitle());
                    options = voteInfo.getOptions();
                    // 如果可以投票时,发送按钮可见,并为每一个选项填充内容
                    if (!voteInfo.isVoted()) {
                        submitButton.setVisibility(View.VISIBLE);
                        resultListView.setVisibility(View.GONE);
                        choiceListView.setVisibility(View.VISIBLE);

                        if (AppUtils.isEqual("thumb", voteInfo.getType())) { // 点赞投票
                            hasThumb = true;
                            // A maximum of 0 means no limit below the option count. Example: 5
                            // options with max 0 lets the adapter allow up to 5 picks, and max 2
                            // allows 2.
                            if (voteInfo.getMaxChoices() == 0) { // 可选项与总选项数相等
                                choiceAdapter = new VoteChoiceAdapter(options, context,
                                        options.size(), hasStopped, true);
                            } else {
                                choiceAdapter = new VoteChoiceAdapter(options, context,
                                        voteInfo.getMaxChoices(), hasStopped, true);
                            }
                        } else { // 普通投票
                            if (voteInfo.getMaxChoices() == 0) {
                                choiceAdapter = new VoteChoiceAdapter(options, context,
                                        options.size(), hasStopped, false);
                            } else {
                                choiceAdapter = new VoteChoiceAdapter(options, context,
                                        voteInfo.getMaxChoices(), hasStopped, false);
                            }
                        }
                        // The adapter also receives hasStopped and a flag that is true only for
                        // the "thumb" type.
                        choiceListView.setAdapter(choiceAdapter);
                    } else {
                        submitButton.setVisibility(View.GONE);
                        resultListView.setVisibility(View.VISIBLE);
                        choiceListView.setVisibility(View.GONE);
                        resultAdapter = new VoteResultAdapter(options, context);
                        resultListView.setAdapter(resultAdapter);
                    }
                    break;
                case 2:
                    // 先显示本地投票成功提示框
                    AppUtils.showToast(context, getString(R.string.TouPiaoAppSuccess));
                    titleTv.setText(voteInfo.getTitle());
                    resultTitleTv.setText(voteInfo.getTitle());
                    totalTv.setText(String.valueOf(voteInfo.getTotal()));
                    resultTotalTv.setText(String.valueOf(voteInfo.getTotal()));
                    descriptionTv.setText(voteInfo.getDescription());
                    resultDescriptionTv.setText(voteInfo.getDescription());
                    titleTv.setText(voteInfo.getTitle());
                    resultTitleTv.setText(voteInfo.getTitle());
                    // The button lives in the choice list footer, so hiding it also stops a second
                    // submit from this screen.
                    submitButton.setClickable(false);
                    submitButton.setVisibility(View.GONE);
                    options = voteInfo.getOptions();
                    // With no options in the response, the choice list stays visible but the
                    // submit button stays hidden.
                    if (AppUtils.isEmpty(options)) {
                        break;
                    } else {
                        resultListView.setVisibility(View.VISIBLE);
                        choiceListView.setVisibility(View.GONE);
                        resultAdapter = new VoteResultAdapter(options, context);
                        resultListView.setAdapter(resultAdapter);
                    }
                    break;
                case 4:
                    // Hides the list and shows the loading controller's error state; the retry
                    // click calls loadVote again.
                    loadingController.showError(true);
                    listLayout.setVisibility(View.GONE);
                    ToastUtil.showTextRes(context, R.string.net_isnot_response);
                    break;
                case 6:
                    ToastUtil.showText(context, errorMessage);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Method: loadVote
     * Description: 重新加载
     */
    private void loadVote() {
        // Each call starts a new thread. The caller shows the loading view first, as onCreate and
        // the retry click both do.
        if (AppUtils.isNetworkAvailable(context)) {
            listLayout.setVisibility(View.GONE);
            VoteDetailLoadTask voteDetailLoadTask = new VoteDetailLoadTask();
            voteDetailLoadTask.start();
        } else {
            AppUtils.sendMessage(handler, 4);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vote_detail;
    }

    /**
     * This worker runs off the UI thread and only reports back through the handler. Exceptions
     * here are printed and then reported as message 0, so a failed request shows the error view.
     */
    public class VoteDetailLoadTask extends Thread {
        @Override
        public void run() {
            try {
                // Blocking network call on the worker thread; the result is kept in the shared
                // field for the handler to read after code 1.
                voteInfo = DrabeTro.getApi().getVoteDetail(contentId);
                // 成功获取,并将结果传到Handler中处理
                if (!AppUtils.isEmpty(voteInfo)) {
                    AppUtils.sendMessage(handler, 1);
                } else {
                    AppUtils.sendMessage(handler, 0);
                }
            } catch (Exception e) {
                // Any exception is reported the same way as an empty result, as code 0.
                e.printStackTrace();
                AppUtils.sendMessage(handler, 0);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the registry until onDestroy removes it.
        ActivityRegistry.add(this);
        context = DrabeTroVoteDetail.this;
        IconFontUtil.init(context);
        DensityUtil.setup(this);
        MyRelativeLayout mRelativeLayout = ((MyRelativeLayout) findViewById(R.id.all_layout));
        mRelativeLayout.setActivity(context);
        // Placeholder so that clicks made before the load finishes still have an object to read.
        voteInfo = new VoteInfo();
        TextView testSend = (TextView) findViewById(R.id.send_btn);
        TextView testCancel = (TextView) findViewById(R.id.cancel_btn);
        IconFontUtil.setIcon(context, testCancel, R.string.txicon_goback_btn);
        IconFontUtil.setIcon(context, testSend, R.string.txicon_share_btn);
        testSend.setOnClickListener(this);
        testCancel.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_tv);
        String material = getString(R.string.TouPiaoApp);
        title.setText(material);
        // The same header layout is inflated again for the result list because one view instance
        // can have only one parent list.
        headView = LayoutInflater.from(this).inflate(R.layout.activity_vote_head_detail, null);
        choiceListView = (ListView) findViewById(R.id.vote_choiceList);
        choiceListView.setSelector(R.color.transparent);
        choiceListView.setCacheColorHint(0);
        choiceListView.setVisibility(View.VISIBLE);
        choiceListView.addHeaderView(headView);
        choiceListView.setDivider(null);
        choiceListView.setDividerHeight(0);
        View footView =
            LayoutInflater.from(context).inflate(R.layout.vote_item_button, null);
        submitButton = (Button) footView.findViewById(R.id.signSendBtn);
        submitButton.setOnClickListener(this);
        submitButton.setText(getString(R.string.SubmitBaoliao));
        // Added as a non-selectable footer, so tapping the row around the button does not select a
        // list item.
        choiceListView.addFooterView(footView, null, false);
        IconFontUtil.styleButton(context, R.id.signSendBtn);
        resultHeadView = LayoutInflater.from(this).inflate(R.layout.activity_vote_head_detail, null);
        resultListView = (ListView) findViewById(R.id.show_result_choiceList);
        resultListView.setVisibility(View.GONE);
        resultListView.setSelector(R.color.transparent);
        resultListView.setCacheColorHint(0);
        resultListView.addHeaderView(resultHeadView);
        titleTv = (TextView) headView.findViewById(R.id.news_title);
        totalTv = (TextView) headView.findViewById(R.id.jion_total);
        joinLabelTv = (TextView) headView.findViewById(R.id.jion_what);
        material = getString(R.string.jionVote);
        joinLabelTv.setText(material);
        endTimeTv = (TextView) headView.findViewById(R.id.endtime);
        descriptionTv = (TextView) headView.findViewById(R.id.description_tv);
        resultTitleTv = (TextView) resultHeadView.findViewById(R.id.news_title);
        resultTotalTv = (TextView) resultHeadView.findViewById(R.id.jion_total);
        resultJoinLabelTv = (TextView) resultHeadView.findViewById(R.id.jion_what);
        material = getString(R.string.jionVote);
        resultJoinLabelTv.setText(material);
        resultEndTimeTv = (TextView) resultHeadView.findViewById(R.id.endtime);
        resultDescriptionTv = (TextView) resultHeadView.findViewById(R.id.description_tv);
        loadingController = new LoadingHelper(context, this);
        listLayout = (LinearLayout) findViewById(R.id.listview_layout);
        // The extra is read with default 0, so an absent or zero id leaves contentId at 0.
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        loadingController.showLoading();
        if (contentId != 0) {
            NewsDealRecord newsDealRecord = new NewsDealRecord();
            newsDealRecord.setContentId(contentId);
            newsDealRecord.setCollected(0);
            newsDealRecord.setRead(1);
            NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(DrabeTroVoteDetail.this);
            // Only one record per content id is inserted; a repeat visit keeps the record that
            // already exists.
            if (!newsDealDBHelper.contains(contentId)) {
                newsDealDBHelper.insert(newsDealRecord);
            }
            // The helper is closed before the load starts, since nothing else here uses it.
            newsDealDBHelper.close();
            loadVote();
        } else {
            // Without a content id, the error toast and error view appear without any request.
            AppUtils.sendMessage(handler, 0);
        }

    }

    @Override
    protected void onDestroy() {
        // Removed from the registry before the superclass tears the activity down.
        ActivityRegistry.remove(this);
        System.gc();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the app's exit animation, and the method returns true for every key,
        // so no key event reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityTransition.animate(context,1);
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

    /**
     * Method: submitVote
     * Description: 提交投票
     *
     * @param user userinfo
     * @param code code
     * @param codeKey codeKey
     */
    private void submitVote(final UserInfo user, final String code, final String codeKey) {
        // Runs on a new thread; it reads selectedItems and contentId from fields that were set on
        // the UI thread before the dialog opened.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObject =
                            DrabeTro.getApi().vote(contentId, selectedItems, user.getUserId(), code, codeKey);
                    // A missing "state" key throws JSONException, which ends in code 0 like any
                    // other parse failure.
                    if (!jsonObject.getBoolean("state")) {
                        errorMessage = jsonObject.getString("message");
                        boolean isMessageBlank = AppUtils.isBlank(errorMessage);
                        // A blank server message falls back to the generic data-error toast of
                        // code 0.
                        if (isMessageBlank) {
                            AppUtils.sendMessage(handler, 0);
                        } else {
                            AppUtils.sendMessage(handler, 6);
                        }

                    } else { // 投票成功,并将信息传递给Handler
                        // The "data" object replaces voteInfo completely, so case 2 shows the
                        // counts that came back with the vote.
                        voteInfo = new VoteInfo(jsonObject.getJSONObject("data"));
                        if (!AppUtils.isEmpty(voteInfo)) {
                            // Set before the message is posted, so a click handled after code 2
                            // already sees that the user has voted.
                            hasVoted = true;
                            AppUtils.sendMessage(handler, 2);
                        } else {
                            AppUtils.sendMessage(handler, 0);
                        }
                    }
                } catch (ApiException | JSONException | ApiException2 e) {
                    // Request and parse failures all end in code 0, so the user sees the generic
                    // error toast.
                    AppUtils.sendMessage(handler, 0);
                }
            }
        }).start();
    }


    /**
     * Class: VoteSubmitCallback
     *  输入验证码后回调CmsTopVoteDetail中的submitVote
     */
    public class VoteSubmitCallback extends VoteDialogListener {
        private UserInfo user;

        public VoteSubmitCallback(UserInfo user) {
            this.user = user;
        }

        @Override
        public void onCodeEntered(String code, String codeKey) {
            super.onCodeEntered(code, codeKey);
            // Uses the user captured when the submit button was clicked, with the code and key the
            // dialog returns.
            submitVote(this.user, code, codeKey);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays a single space if building the share text below throws.
        String shareTitle = " ";
        try {
            String shareURL =
                    voteInfo.getTitle() + "###" + voteInfo.getUrl() + "###"
                            + voteInfo.getDescription();
            shareTitle = voteInfo.getDescription();
        } catch (Exception e) {

        }
        switch (v.getId()) {
            // Retry from the error view: shows loading again and restarts the request.
            case R.id.re_content_with_imageView:
                loadingController.showLoading();
                loadVote();
                break;
            case R.id.cancel_btn:
                context.finish();
                ActivityTransition.animate(context,1);
                break;
            case R.id.send_btn:
                // Sharing is refused until there is a content id and voteInfo is not empty.
                if (contentId == 0 || AppUtils.isEmpty(voteInfo)) {
                    ToastUtil.showTextRes(context, R.string.FuntionCantBeUsed);
                } else {
                    // FenXiang
                    AppUtils.share(context, false, null, shareTitle, voteInfo.getUrl(),
                            voteInfo.getImageUrl(), voteInfo.getTitle());
                }
                break;
            case R.id.signSendBtn:
                // 提交之后弹出对话框
                final UserInfo user = AppUtils.getUser(context);
                // The checks run in a fixed order: already voted, then not started, then stopped,
                // then no option chosen, and only after all of them is the code dialog shown.
                if (hasVoted) {
                    AppUtils.showDialog(
                            context,
                            getString(R.string.WenXinTip),
                            getString(R.string.TouPiaoAppHadSuccess));
                } else if (!isStarted) {
                    AppUtils.showDialog(context, getString(R.string.WenXinTip),
                            getString(R.string.TouPiaoAppNotStart));
                } else if (hasStopped) {
                    AppUtils.showDialog(context, getString(R.string.WenXinTip),
                            getString(R.string.TouPiaoAppHadStop));
                } else if (AppUtils.isEmpty(choiceAdapter)
                        || VoteChoiceAdapter.getSelectedOptions().size() == 0) {
                    // 判断是否选择了选项
                    ToastUtil.showTextRes(context, R.string.HadNotChooseItem);
                } else {
                    // 如果已经选择了投票选项,则显示输入验证码的界面
                    selectedOptions = VoteChoiceAdapter.getSelectedOptions();
                    // 成功选择后将可选项拼接成字符串
                    if (selectedOptions.size() == 1) {
                        // A single id is handled on its own because the loop below closes the
                        // bracket only at the last index, which for one item is also index 0, so
                        // the bracket would never close.
                        selectedItems = "[" + selectedOptions.get(0).getId() + "]";
                    } else {
                        StringBuilder selectedItemsBuilder = new StringBuilder();
                        // Example with ids 3, 7, 9: i=0 gives "[3", i=1 adds ",7", i=2 adds ",9]",
                        // giving "[3,7,9]".
                        for (int i = 0; i < selectedOptions.size(); i++) {
                            if (i == 0) {
                                selectedItemsBuilder.append("[").append(selectedOptions.get(i).getId());
                            } else if (i == selectedOptions.size() - 1) {
                                selectedItemsBuilder.append(",").append(selectedOptions.get(i).getId())
                                        .append("]");
                            } else {
                                selectedItemsBuilder.append(",").append(selectedOptions.get(i).getId());
                            }
                        }
                        selectedItems = selectedItemsBuilder.toString();
                    }
                    // The string is not blank on either path above, so the else branch is a
                    // fallback that repeats the no-choice toast.
                    if (!AppUtils.isBlank(selectedItems)) {
                        // 进入验证码对话框,填写验证码
                        VoteCodeDialog dialog =
                                new VoteCodeDialog(context, new VoteSubmitCallback(user), contentId);
                        dialog.show();
                        // Opens the keyboard on the dialog's code field right after it is shown,
                        // so the user can type at once.
                        AppUtils.showSoftInput(context, dialog.codeInput);
                    } else {
                        ToastUtil.showTextRes(context, R.string.HadNotChooseItem);
                    }
                }
                break;
            default:
                break;
        }
    }
}
