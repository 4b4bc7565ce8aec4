/*
 * Shows the user agreement and the privacy policy as two WebView pages in a ViewPager, switched by
 * swiping or by tapping two tab headers. Selecting a page restyles both tabs and changes the
 * title. An agree button counts down ten seconds and then becomes enabled with a new color. Agree
 * finishes with RESULT_OK and back with RESULT_CANCELED. The "position" extra picks the page shown
 * first.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议和隐私条款
 */
public class DrabeTroPrivacy extends DrabeTroAbscractActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        TextView back = (TextView) findViewById(R.id.back);
        ThemeUtils.setIconText(this, back, R.string.txicon_goback_btn);// 设置返回按钮图标
        back.setOnClickListener(this);
        ThemeUtils.setTitleBarColor(this);
        final TextView titleView = (TextView) findViewById(R.id.title);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Order matters: index 0 is the agreement (userUrl) and index 1 the policy (policyUrl),
        // matching the tab listeners and onPageSelected.
        final List<WebView> views = new ArrayList<>();

        WebView webView = new WebView(this);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(DrabeTro.userInfo.userUrl);
        views.add(webView);

        webView = new WebView(this);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(DrabeTro.userInfo.policyUrl);
        views.add(webView);

        // Pages are the prebuilt WebViews, not recreated views; destroyItem only detaches one from
        // the container, so its loaded content survives swiping away.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as its key.
                return arg0 == arg1;
            }
        });
        final ViewGroup userLayout = (ViewGroup) findViewById(R.id.user_layout);
        final ViewGroup privacyLayout = (ViewGroup) findViewById(R.id.privacy_layout);
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Expects each tab layout to hold its label TextView at child 0 and its underline at
            // child 1.
            private void setTabState(ViewGroup tab, boolean select) {
                TextView tabName = (TextView) tab.getChildAt(0);
                tabName.setTextColor(Color.parseColor(select ? "#333333" : "#999999"));
                View tabUnderline = tab.getChildAt(1);
                tabUnderline.setVisibility(select ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the policy page.
                if (position == 0) {
                    setTabState(userLayout, true);
                    setTabState(privacyLayout, false);
                    titleView.setText(R.string.user_agreement);
                } else {
                    setTabState(privacyLayout, true);
                    setTabState(userLayout, false);
                    titleView.setText(R.string.privacy_policy);
                }
            }
        });

        final TextView agree = (TextView) findViewById(R.id.btn_agree);
        agree.setText(getString(R.string.agree) + "（10s）");
        agree.postDelayed(new Runnable() {
            // Trace: the text shows 10s at start, the first run after 1s shows 10s again and sets
            // 9, runs at 2s through 10s show 9 down to 1, and the run at 11s finds 0 and enables
            // the button.
            int countDown = 10;

            @Override
            public void run() {
                if (countDown == 0) {
                    agree.setEnabled(true);
                    agree.setBackgroundColor(Color.parseColor("#2B78CE"));
                    agree.setText(getString(R.string.agree));
                } else {
                    // Post-decrement shows the current value before lowering it; the button
                    // reposts itself every second until zero.
                    agree.setText(getString(R.string.agree) + "（" + (countDown--) + "s）");
                    agree.postDelayed(this, 1000);
                    agree.setBackgroundColor(Color.parseColor("#6CAEE2"));
                }

            }

        }, 1000);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // The page listener is already attached, so opening on position 1 restyles the tabs and
        // sets the policy title.
        if (getIntent() != null) {
            int position = getIntent().getIntExtra("position", 0);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // The caller receives RESULT_CANCELED here and RESULT_OK only through the agree
            // button.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }


}
