/*
 * Side-menu fragment that lists channel entries from DrabeTro and a settings row. onCreateView
 * binds the views, and onActivityCreated, which runs after it, builds the adapter, so listView is
 * already set when setupList uses it. Tapping a row checks the tab-group radio button tagged with
 * that row's LinkItem, records the row as selected so it is redrawn with the shadow background,
 * and toggles the sliding menu. Tapping the settings row starts DrabeTroSetting.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroSetting;
import com.drabetro.mobile.model.LinkItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ThemeUtils;

import java.util.ArrayList;

public class MainMenuFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private TextView settingText;
    private TextView settingIcon;
    private View rootView;
    private LeftColumnAdapter adapter;
    /**
     * Position of the highlighted row, read by getView. It starts at 0, so the first row is shaded
     * before any tap.
     */
    private int selectedIndex = 0;

    /**
     * Called from onActivityCreated, after onCreateView has bound listView.
     */
    private void setupList() {
        adapter = new LeftColumnAdapter(getActivity());

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's module is the tag of its radio button in the tab group (the list lacks
                // app:picture, so positions differ). Checking that button switches the tab.
                RadioButton currRb = (RadioButton) DrabeTro.getTabGroup().findViewWithTag(adapter.getColumn(position));
                currRb.setChecked(true);
                // Storing the position and then calling notifyDataSetChanged makes every row
                // redraw, so the shading moves from the old row to the tapped one.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                DrabeTro.getSlidingMenu().toggle();
            }
        };

        listView.setOnItemClickListener(listener);
        listView.setAdapter(adapter);
    }

    private void bindViews(View view) {

        settingText = (TextView) view.findViewById(R.id.setting_tv);
        settingIcon = (TextView) view.findViewById(R.id.setting_icon);
        ((LinearLayout) view.findViewById(R.id.setting_layout)).setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.model_listview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
        AppUtils.showKeyboardDelayed(getActivity(), rootView);
        // Sets the settings glyph from a string resource on the icon view bound in bindViews.
        ThemeUtils.setIconText(getActivity(), settingIcon, R.string.txicon_setting_app);
    }

    @Override
    public void onClick(View v) {
        // Reuses the host activity's own Intent and changes only its target class, so any extras
        // it carries are passed on to DrabeTroSetting.
        Intent i = getActivity().getIntent();
        switch (v.getId()) {
            case R.id.setting_layout:
                i.setClass(getActivity(), DrabeTroSetting.class);
                getActivity().startActivity(i);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root are not resolved
        // against a container.
        rootView = inflater.inflate(R.layout.new_leftview_layout, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Adapter over the channel list. Each row shows the item's text and an icon that ThemeUtils
     * picks from the item's url.
     */
    class LeftColumnAdapter extends BaseAdapter {
        ArrayList<LinkItem> items;
        int shadowColor;
        private Context context;

        public LeftColumnAdapter(Context c) {
            context = c;
            // Background for the row at selectedIndex only; every other row is transparent.
            shadowColor = context.getResources().getColor(R.color.bg_shadow);
            // Only the first entry whose url is "app:picture" is removed from the list DrabeTro
            // returns. Any later duplicates stay.
            items = DrabeTro.getChannels();
            if (items != null) {
                //去掉美图
                for (int i = 0; i < items.size(); i++) {
                    if ("app:picture".equals(items.get(i).getUrl())) {
                        items.remove(i);
                        break;
                    }
                }
            }
        }

        public LinkItem getColumn(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getColumn(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an id shifts whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = LayoutInflater.from(context).inflate(R.layout.new_left_column_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            TextView icon = (TextView) convertView.findViewById(R.id.icon);
            LinkItem item = items.get(position);
            textView.setText(item.getText());
            ThemeUtils.setIconText(context, icon, ThemeUtils.appIconRes(item.getUrl()));
            // Example: with selectedIndex 2, row 2 gets shadowColor and rows 0, 1, 3 and onward
            // stay transparent.
            convertView.setBackgroundColor(position == selectedIndex ? shadowColor : Color.TRANSPARENT);
            return convertView;
        }
    }
}
