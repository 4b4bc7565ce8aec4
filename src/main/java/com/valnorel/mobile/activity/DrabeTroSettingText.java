/*
 * Shows a list of font-size choices and saves the one the user taps as the app's font setting.
 * onCreate registers the activity, stores it in activity and calls initViews, which sets up the
 * title bar and posts message 0 so the handler attaches a FontSizeAdapter. The adapter draws each
 * entry of AppConstants.FONT_NAMES at the matching entry of AppConstants.FONT_SIZES and marks the
 * row whose index equals the saved position. Tapping a row writes that size and index through
 * AppUtils.saveFontSetting and closes the screen.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.api.AppConstants;
import com.valnorel.mobile.model.FontSetting;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.view.MyRelativeLayout;

/**
 * 字体大小设置类
 */
public class DrabeTroSettingText extends DrabeTroAbscractActivity implements OnClickListener {
    /**
     * Set to this in onCreate before initViews runs, because initViews and the adapter read
     * strings and inflate layouts through it.
     */
    private Activity activity;
    private ListView listView;
    private TextView titleView;

    /**
     * Only message 0 is handled: it gives listView a new FontSizeAdapter. Other codes are ignored.
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    listView.setAdapter(new FontSizeAdapter());
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_textsize;
    }

    public void initViews() {
        TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
        TextView sendBtn = (TextView) findViewById(R.id.send_btn);
        // 8 is the value of View.GONE.
        sendBtn.setVisibility(8);// 先不显示完成按钮
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(activity.getString(R.string.SettingTextSize));
        sendBtn.setText(activity.getString(R.string.finish));
        IconFontUtil.setIconFont(activity, backBtn, R.string.txicon_goback_btn);
        sendBtn.setBackgroundResource(R.drawable.btn_blue_status);
        // Only the back button gets a listener here; onClick finishes the screen with transition
        // 1.
        backBtn.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.setting_textfont_listview);
        MyRelativeLayout myRelativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
        myRelativeLayout.setActivity(activity);
        // Posted after listView is assigned, so the handler always finds the list when it sets the
        // adapter.
        AppUtils.sendMessage(handler, 0);//初始化adapter
    }

    /**
     * The row count is the length of FONT_NAMES, and FONT_SIZES is read with the same position, so
     * it must have at least as many entries.
     */
    class FontSizeAdapter extends BaseAdapter {
        String[] fontNames = AppConstants.FONT_NAMES;
        int[] fontSizes = AppConstants.FONT_SIZES;

        private ImageView checkedIcon;
        private FontSetting textSizeSettings;

        @Override
        public int getCount() {
            return fontNames.length;
        }

        @Override
        public String getItem(int position) {
            return fontNames[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View gettingView, ViewGroup parent) {
            // A new row is inflated on every call, so the passed-in view is not reused.
            gettingView = LayoutInflater.from(activity).inflate(R.layout.activity_setting_item, null);
            TextView fontNameView = (TextView) gettingView.findViewById(R.id.setting_selectd_text);
            checkedIcon = (ImageView) gettingView.findViewById(R.id.setting_selectd_btn);
            fontNameView.setText(fontNames[position]);
            // setTextSize with a plain number uses scaled-pixel units, so each row previews its
            // own size; for example, row 2 shows FONT_NAMES[2] at FONT_SIZES[2] sp.
            fontNameView.setTextSize(fontSizes[position]);
            // The saved setting is read again for every row, so the check mark follows whatever
            // position was stored last.
            textSizeSettings = AppUtils.getFontSetting(activity);
            if (position == textSizeSettings.getPosition()) {
                checkedIcon.setVisibility(View.VISIBLE);
            } else {
                checkedIcon.setVisibility(View.GONE);
            }
            gettingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Size and index are stored together, so the next getView marks this row; the
                    // screen then closes right after saving.
                    textSizeSettings.setFontSize(fontSizes[position]);
                    //记录设置的文字position
                    textSizeSettings.setPosition(position);
                    AppUtils.saveFontSetting(activity, textSizeSettings);
                    checkedIcon.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                    activity.finish();
                }
            });
            return gettingView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with ActivityRegistry.unregister in onDestroy.
        ActivityRegistry.register(this);
        activity = this;
        // Must run before initViews, which calls IconFontUtil.setIconFont on the back button.
        IconFontUtil.init(activity);

        initViews();
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.unregister(this);
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with transition 1; true is returned for every key, so all other keys are
        // consumed as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ActivityTransition.applyTransition(activity, 1);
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

    @Override
    public void onClick(View v) {
        // Cancel and send share one branch that closes the screen with transition 1.
        switch (v.getId()) {
            case R.id.cancel_btn:
            case R.id.send_btn:
                activity.finish();
                ActivityTransition.applyTransition(activity, 1);
                break;
            default:
                break;
        }
    }
}
