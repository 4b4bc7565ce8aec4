/*
 * Shows the user agreement and the privacy policy as two WebView pages in a ViewPager. Two tab
 * rows switch between the pages, and an agree button unlocks after a ten-step countdown. Tapping
 * agree finishes with RESULT_OK and the back icon finishes with RESULT_CANCELED, so the caller
 * reads the choice from the result code. The "position" extra picks the page shown first.
 */
package com.valnorel.mobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.util.IconFontUtil;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroPrivacy extends DrabeTroAbscractActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Only the back icon leads here, and it reports a cancel before closing.
                setResult(RESULT_CANCELED);
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Builds both pages up front, so both URLs start loading at once and stay loaded while the
     * user switches tabs.
     */
    private void initViews() {

        TextView back = (TextView) findViewById(R.id.back);
        IconFontUtil.setIcon(this, back, R.string.txicon_goback_btn);
        back.setOnClickListener(this);
        IconFontUtil.initStyle(this);
        final TextView title = (TextView) findViewById(R.id.title);
        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        // Page order matters: index 0 is the agreement and index 1 is the privacy policy. The tab
        // handlers, onPageSelected and the "position" extra all assume this order.
        final List<View> pages = new ArrayList<>();
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // DOM storage and JavaScript are enabled on each view separately, because settings belong
        // to a single WebView.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(DrabeTro.config.userAgreementUrl);
        pages.add(webView);
        webView = new WebView(this);
        settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(DrabeTro.config.privacyPolicyUrl);
        pages.add(webView);
        // The adapter serves the two prebuilt views. instantiateItem attaches the same instance
        // each time and destroyItem only detaches it, so a page is never rebuilt or reloaded.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }
        });
        // Each tab row must hold its label as child 0 and, as child 1, a view that setTabSelected
        // shows only while that tab is selected.
        final ViewGroup userLayout = (ViewGroup) findViewById(R.id.user_layout);
        final ViewGroup privacyLayout = (ViewGroup) findViewById(R.id.privacy_layout);
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0);
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 selects the agreement tab; any other index selects the privacy tab.
                if (i == 0) {
                    setTabSelected(userLayout, true);
                    setTabSelected(privacyLayout, false);
                    title.setText(R.string.user_agreement);
                } else {
                    setTabSelected(privacyLayout, true);
                    setTabSelected(userLayout, false);
                    title.setText(R.string.privacy_policy);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            private void setTabSelected(ViewGroup view, boolean selected) {
                TextView textView = (TextView) view.getChildAt(0);
                textView.setTextColor(Color.parseColor(selected ? "#333333" : "#999999"));
                view.getChildAt(1).setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        });
        final TextView agreeButton = (TextView) findViewById(R.id.btn_agree);
        // The countdown advances one step per second. The first run, 1s after this, shows 10; the
        // runs at 2s to 10s show 9 down to 1. The run at 11s enables the button and drops the
        // suffix.
        agreeButton.setText(getString(R.string.agree) + "（10s）");
        agreeButton.postDelayed(new Runnable() {
            int countdown = 10;

            @Override
            public void run() {
                if (countdown == 0) {
                    agreeButton.setEnabled(true);
                    agreeButton.setBackgroundColor(Color.parseColor("#2B78CE"));
                    agreeButton.setText(getString(R.string.agree));
                } else {
                    // Post-decrement shows the current value before lowering it, so the label
                    // reads 10 first and 1 last.
                    agreeButton.setText(getString(R.string.agree) + "（" + (countdown--) + "s）");
                    agreeButton.postDelayed(this, 1000);
                    agreeButton.setBackgroundColor(Color.parseColor("#6CAEE2"));
                }
            }
        }, 1000);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        if (getIntent() != null) {
            // Defaults to 0, the agreement, when the extra is absent.
            pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        }

    }
}
