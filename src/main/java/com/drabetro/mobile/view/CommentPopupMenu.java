/*
 * Shows a small floating menu of text titles with icons, anchored over a target view. The
 * constructor inflates a layout whose GridView is backed by MenuAdapter, which reads the items
 * list that addItems appends to. It wraps that layout in a PopupWindow of the given width and
 * wrapped height. show, showBelow and showAtPosition centre the window horizontally on the target
 * and differ in vertical offset and background.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.TopicComment;

import java.util.ArrayList;

/**
 * 弹出菜单
 */
public class CommentPopupMenu {

	private ArrayList<String> items;
	private PopupWindow popupWindow;
	private View contentView;
	private Context context;
	private GridView gridView;
	private TopicComment listener;
	private int menuWidth;

	public CommentPopupMenu(Context context, int width) {
		this.context = context;
		items = new ArrayList<String>(3);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.activity_comment_list_popmenu, null);
		gridView = (GridView) contentView.findViewById(R.id.listView);
		gridView.setAdapter(new MenuAdapter());
		gridView.setFocusableInTouchMode(true);
		gridView.setFocusable(true);

		this.menuWidth = width;
		popupWindow = new PopupWindow(contentView, menuWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets the window react to outside touches and the back key, which
		// the setOutsideTouchable calls when showing rely on.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void show(View target) {
		// The x offset centres the menu on the target: a 300px target and a 200px menu give (300 -
		// 200) / 2 = 50. The y offset of minus the full height lifts the window from below the
		// target up to the target's top edge.
		popupWindow.showAsDropDown(target, (target.getMeasuredWidth() - menuWidth) / 2, -target.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Position 0 opens from the target's vertical middle with popmenu_bg; any other position
	 * overlays the target from its top edge with the downward background.
	 */
	public void showAtPosition(View target, int pos) {
		if (pos == 0) {
			contentView.setBackgroundResource(R.drawable.popmenu_bg);
			this.showBelow(target);
			contentView.setPadding(1, 16, 1, 1);
		} else {
			show(target);
			contentView.setBackgroundResource(R.drawable.comment_list_pop_down);
			contentView.setPadding(1, 8, 1, 1);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public void setListener(TopicComment listener) {
		this.listener = listener;
	}

	/**
	 * notifyDataSetChanged is not called here, so the grid shows new titles only on its next
	 * layout pass.
	 */
	public void addItems(String[] titles) {
		for (String title : titles)
			items.add(title);
	}

	public TopicComment getListener() {
		return listener;
	}

	private final class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pomenu_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.title = (TextView) convertView.findViewById(R.id.textView);
				holder.icon = (TextView) convertView.findViewById(R.id.textImage);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is chosen by position modulo the item count. With three titles, 0, 1 and 2
			// map straight to the three drawables, and any other remainder leaves the icon
			// background as it was.
			switch (position % items.size()) {
			case 0:
				holder.icon.setBackgroundResource(R.drawable.commetn_zan);
				break;
			case 1:
				holder.icon.setBackgroundResource(R.drawable.commetn_replay);
				break;
			case 2:
				holder.icon.setBackgroundResource(R.drawable.commetn_report);
				break;
			}

			holder.title.setText(items.get(position));
			return convertView;
		}

		private final class ViewHolder {
			TextView icon, title;
		}
	}

	public void showBelow(View target) {
		popupWindow.showAsDropDown(target, (target.getMeasuredWidth() - menuWidth) / 2, - target.getHeight() / 2);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
}
