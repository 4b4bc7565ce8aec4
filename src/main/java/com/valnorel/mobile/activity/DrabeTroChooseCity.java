/*
 * Shows a list of cities grouped under pinned letter headers, with a side letter bar that jumps to
 * each section. onCreate takes the city list from the AppUtils cache when it is present and not
 * expired, and otherwise fetches it on LoadCitiesThread. Either path fills cityGroups and posts
 * message 1. The handler then flattens the groups, buckets city names by first character, computes
 * where each section starts and installs a SectionListAdapter over a CityAdapter. ActivityRegistry
 * holds the activity from onCreate until onDestroy.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.exception.DataParseException;
import com.valnorel.mobile.model.CityGroup;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.special.BladeView;
import com.valnorel.mobile.special.CityItem;
import com.valnorel.mobile.special.PinnedHeaderListView;
import com.valnorel.mobile.special.SectionListAdapter;
import com.valnorel.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroChooseCity extends DrabeTroAbscractActivity implements View.OnClickListener {

    private Activity activity;
    private ProgressBar loadingBar;

    private PinnedHeaderListView listView;
    private BladeView letterBar;

    private List<String> sectionLetters;//首字母
    private Map<String, List<String>> letterToItems;//key为首字母，value为首字母下的对应的数据
    /**
     * Maps a section key to the list position where that section starts; the handler fills it and
     * the letter bar reads it.
     */
    private Map<String, Integer> letterPositions;
    /**
     * Start offsets of the sections, in the same sorted order as sectionLetters.
     */
    private List<Integer> sectionOffsets;

    /**
     * Filled either on the main thread from the cache or by LoadCitiesThread, then read by the
     * handler.
     */
    private ArrayList<CityGroup> cityGroups;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_choose_city;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            activity.finish();
            ActivityTransition.animate(activity, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the remove call in onDestroy.
        ActivityRegistry.add(this);
        activity = this;
        IconFontUtil.init(activity);

        MyRelativeLayout layout = (MyRelativeLayout) findViewById(R.id.all_layout);
        layout.setActivity(activity);

        TextView titleView = ((TextView) findViewById(R.id.title_tv));
        titleView.setText(getString(R.string.ChangeCity));

        TextView confirmBtn = (TextView) findViewById(R.id.send_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);

        IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);

        confirmBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(this);

        listView = (PinnedHeaderListView) findViewById(R.id.section_list_view);
        listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
        sectionLetters = new ArrayList<>();
        letterToItems = new HashMap<>();
        sectionOffsets = new ArrayList<>();
        letterPositions = new HashMap<>();
        letterBar = (BladeView) findViewById(R.id.friends_myletterlistview);
        letterBar.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Letters that have no section are ignored.
                if (letterPositions.get(s) != null) {
                    listView.setSelection(letterPositions.get(s));
                }
            }
        });

        loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.VISIBLE);

        String cityTmpStr = AppUtils.getCachedCities(activity);

        // An empty or expired cache forces a download. With no network the spinner is hidden, an
        // error is shown and nothing is loaded.
        if (AppUtils.isEmpty(cityTmpStr) || AppUtils.isCacheExpired(activity)) {
            if (AppUtils.isNetworkAvailable(activity)) {
                new LoadCitiesThread().start();
            } else {
                loadingBar.setVisibility(View.GONE);
                AppUtils.showMessage(activity, getString(R.string.net_isnot_response));
            }
        } else {
            try {
                JSONObject cityTmpJson = new JSONObject(cityTmpStr);
                cityGroups = new ArrayList<>();
                // A cached reply whose state is false leaves cityGroups empty, so the handler
                // builds an empty list.
                if (cityTmpJson.getBoolean("state")) {
                    JSONArray cityTmpArr = cityTmpJson.getJSONArray("data");
                    int cityTmpLen = cityTmpArr.length();

                    for (int i = 0; i < cityTmpLen; i++) {
                        cityGroups.add(new CityGroup(cityTmpArr.getJSONObject(i)));
                    }
                }

                // The cache path also goes through the handler, so both paths share the same
                // list-building code.
                AppUtils.sendMessage(handler, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (DataParseException e) {
                e.printStackTrace();
            }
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
        // Consumes every key; the back key closes the screen with the same transition as the
        // cancel button.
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

    /**
     * Keeps the list it was built with in the public items field.
     */
    public class CityAdapter extends ArrayAdapter<CityItem> {
        public final List<CityItem> items;

        public CityAdapter(Context context, int textViewResourceId, List<CityItem> itemsAll) {
            super(context, textViewResourceId, itemsAll);
            this.items = itemsAll;
        }
    }

    // loading cities in a thread
    public class LoadCitiesThread extends Thread {
        @Override
        public void run() {
            try {
                // On an exception the handler hides the progress bar and shows a message.
                cityGroups = DrabeTro.getApi().getCityList(activity);
                AppUtils.sendMessage(handler, 1);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.sendMessage(handler, 2);
            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each city becomes a CityItem tagged with its group name, in the order the
                    // groups and their names arrive.
                    List<CityItem> cityItemList = new ArrayList<>();

                    for (int i = 0, groupCount = cityGroups.size(); i < groupCount; i++) {
                        for (int j = 0, cityCount = cityGroups.get(i).getCityNames().size(); j < cityCount; j++) {
                            CityItem itemTmp = new CityItem(cityGroups.get(i).getCityNames().get(j), cityGroups.get(i).getGroupName());
                            cityItemList.add(itemTmp);
                        }
                    }

                    for (int j = 0, itemCount = cityItemList.size(); j < itemCount; j++) {
                        // The first character picks the section: an ASCII letter is used as the
                        // key in its own case, and anything else goes under #.
                        String name = cityItemList.get(j).name.substring(0, 1);
                        if (name.matches("^[a-z,A-Z].*$")) {

                            // The first city seen for a key creates that section's list.
                            if (!sectionLetters.contains(name)) {
                                sectionLetters.add(name);

                                List<String> items_group_tmp = new ArrayList<String>();
                                items_group_tmp.add(cityItemList.get(j).toString());
                                letterToItems.put(name, items_group_tmp);

                            } else {
                                letterToItems.get(name).add(cityItemList.get(j).name);
                            }
                        } else {
                            if (!sectionLetters.contains("#")) {
                                sectionLetters.add("#");

                                List<String> items_group_tmp = new ArrayList<String>();
                                items_group_tmp.add(cityItemList.get(j).toString());
                                letterToItems.put("#", items_group_tmp);
                            } else {
                                letterToItems.get("#").add(cityItemList.get(j).name);
                            }
                        }
                    }

                    // Sections are sorted as plain strings, so # comes before every letter and
                    // upper-case letters come before lower-case ones.
                    Collections.sort(sectionLetters);

                    // Offsets are running totals of section sizes. With # holding 2 names, A
                    // holding 3 and B holding 1, the offsets are 0, 2 and 5.
                    int offset = 0;
                    for (int ij = 0; ij < sectionLetters.size(); ij++) {
                        letterPositions.put(sectionLetters.get(ij), offset);
                        sectionOffsets.add(offset);
                        offset += letterToItems.get(sectionLetters.get(ij)).size();
                    }

                    loadingBar.setVisibility(View.GONE);
                    // set a custom adapter (not a default ArrayAdapter)
                    CityAdapter adapter = new CityAdapter(DrabeTroChooseCity.this.activity, R.id.city_item, cityItemList);
                    // The wrapper adapter is also registered as the scroll listener, and a section
                    // header view is inflated for pinning.
                    SectionListAdapter wrapperAdapter = new SectionListAdapter(getLayoutInflater(), adapter, DrabeTroChooseCity.this.activity);
                    // set the main section adapter
                    listView.setAdapter(wrapperAdapter);
                    listView.setOnScrollListener(wrapperAdapter);
                    listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.special_list_section, listView, false));
                    break;
                case 2:
                    // Failure from LoadCitiesThread ends here, with no list installed.
                    loadingBar.setVisibility(View.GONE);
                    AppUtils.showMessage(activity, getString(R.string.net_isnot_response));
                    break;
            }
        }
    };
}
