/*
 * Draws the bottom navigation bar as a horizontal row of equal-width items, each an inflated
 * layout with an icon-font glyph and a name. Three parallel lists hold each item's layout, icon
 * and name at the same index, and each layout's view id is set to that index. A click uses the id
 * to recolor the items and report the item's NavItem to the registered listener.
 */
package com.valnorel.mobile.activity.tab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.entity.NavItem;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.AppUtils;

import java.util.ArrayList;

/**
 * 底部导航的按钮组
 *
 */
@SuppressLint("NewApi")
public class TabItemGroup extends LinearLayout implements View.OnClickListener {

    /**
     * These three lists grow together in createItemView and must stay the same length for
     * updateSelection and onClick to index them safely.
     */
    private ArrayList<LinearLayout> itemLayouts;
    private ArrayList<TextView> iconViews;
    private ArrayList<TextView> nameViews;

    private int selectedColor;

    public TabItemGroup(Context context) {
        super(context);
        init();
    }

    public TabItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabItemGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The theme color is read once here and used for the selected item's icon and name.
        selectedColor = IconFontUtil.getThemeColor(getContext());

        setOrientation(HORIZONTAL);
        itemLayouts = new ArrayList<LinearLayout>();
        iconViews = new ArrayList<TextView>();
        nameViews = new ArrayList<TextView>();
    }

    private LinearLayout createItemView(NavItem nav) {
        LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item, null);
        // Width 0 with weight 1 splits the row evenly among all items.
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

        tabLayout.setOnClickListener(this);

        // The id is read before the layout is appended, so it equals this item's index in all
        // three lists; onClick relies on that.
        tabLayout.setId(itemLayouts.size());

        //获取tab图标
        TextView iconView = (TextView) tabLayout.findViewById(R.id.tab_item_icon_tv);
        iconViews.add(iconView);

        // Find and Me get fixed glyphs in gray; every other type has its glyph looked up from its
        // type string.
        if ("app:find".equals(nav.getType())) {
            IconFontUtil.setIcon(getContext(),iconView,R.string.txicon_app_discover,R.color.color_999999);
        } else if (!"app:me".equals(nav.getType())) {
            IconFontUtil.setIconText(getContext(),iconView,IconFontUtil.getIconForType(nav.getType()));
        } else {
            IconFontUtil.setIcon(getContext(),iconView,R.string.txicon_photo_defaullt,R.color.color_999999);
        }


        //获取name文字
        TextView nameView = (TextView) tabLayout.findViewById(R.id.tab_item_name);
        // A null name shows as empty text.
        nameView.setText(nav.getName() == null ? "" : nav.getName());

        nameViews.add(nameView);
        tabLayout.setTag(nav);
        itemLayouts.add(tabLayout);
        return tabLayout;
    }

    /**
     * The selected index gets the theme color for both icon and name; all others get gray, with a
     * darker shade for names. An index outside the list range leaves every item unselected.
     */
    public void updateSelection(int selectedIndex) {
        for (int i = 0; i < itemLayouts.size(); i++) {
            final TextView name = nameViews.get(i);
            if (i == selectedIndex) {
                name.setTextColor(selectedColor);
                iconViews.get(i).setTextColor(selectedColor);
            } else {
                name.setTextColor(getResources().getColor(R.color.color_666666));
                iconViews.get(i).setTextColor(getResources().getColor(R.color.color_999999));
            }
        }
    }

    public void addItem(NavItem nav) {
        // Items with an empty type are skipped, so no layout or list entry is created for them.
        if (AppUtils.isEmpty(nav.getType())) {
            return;
        }
        LinearLayout tabLayout = createItemView(nav);
        addView(tabLayout);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id doubles as its list index, both for the highlight and for fetching
        // its NavItem tag.
        updateSelection(v.getId());

        if(itemChangeListener != null){
            NavItem nav = (NavItem) itemLayouts.get(v.getId()).getTag();
            itemChangeListener.onItemChanged((LinearLayout) itemLayouts.get(v.getId()), v.getId(), nav);
        }
    }

    private OnItemChangeListener itemChangeListener;

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        itemChangeListener = listener;
    }

    public interface OnItemChangeListener {
        void onItemChanged(LinearLayout itemLayout, int itemId, NavItem nav);
    }

}
