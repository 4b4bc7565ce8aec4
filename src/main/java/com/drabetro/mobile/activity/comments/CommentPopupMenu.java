/*
 * Shows a popup of side-by-side menu entries for a comment. The constructor inflates a grid inside
 * a PopupWindow of fixed width. setItems fills the label list that the inner adapter reads and
 * sets the grid's column count from it. showAt, showBelow and showAbove place the window relative
 * to an anchor view. The Comment given to setData is only stored, so a click listener can fetch it
 * back with getData.
 */
package com.drabetro.mobile.activity.comments;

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
import com.drabetro.mobile.model.comment.Comment;

import java.util.ArrayList;

public class CommentPopupMenu {

	private Context context;
	private View contentView;
	private GridView gridView;
	private ArrayList<String> items;
	private PopupWindow window;
	private int width;

	/**
	 * width is the popup's width in pixels and is also used to center the popup horizontally over
	 * the anchor.
	 */
	public CommentPopupMenu(Context context, int width) {
		this.context = context;
		items = new ArrayList<String>();
		contentView = LayoutInflater.from(context).inflate(
				R.layout.activity_comment_list_popmenu, null);

		gridView = (GridView) contentView.findViewById(R.id.listView);
		gridView.setAdapter(new CommentMenuAdapter());
		gridView.setFocusableInTouchMode(true);
		gridView.setFocusable(true);
		this.width=width;
		window = new PopupWindow(contentView, this.width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set because on older Android versions a PopupWindow without one
		// ignores outside touches and the back key for dismissal.
		window.setBackgroundDrawable(new BitmapDrawable());
	}

	public void dismiss() {
		window.dismiss();
	}

	public void showBelow(View v) {
		// The x offset centers the popup: an anchor 300 wide and a popup 200 wide give (300-200)/2
		// = 50. A y offset of minus the anchor height moves the popup's top from the anchor's
		// bottom edge up to its top edge.
		window.showAsDropDown(v, (v.getMeasuredWidth()-width)/2, -v.getHeight());
		// Focusable and outside-touchable are set after the window is shown, so update() is needed
		// to apply them to the visible window.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
	}
	
	/**
	 * A direction of 0 uses showAbove with the popmenu_bg background and a top padding of 16. Any
	 * other value uses showBelow with the comment_list_pop_down background and a top padding of 8.
	 */
	public void showAt(View v,int direction){
		if(direction ==0){
			contentView.setBackgroundResource(R.drawable.popmenu_bg);
			showAbove(v);
			contentView.setPadding(1, 16, 1, 1);
		}else{
			showBelow(v);
			contentView.setBackgroundResource(R.drawable.comment_list_pop_down);
			contentView.setPadding(1, 8, 1, 1);
		}
	}
	
	public void showAbove(View v) {
		// This centers the popup horizontally as showBelow does, but raises it by only half the
		// anchor height, so it starts at the anchor's vertical middle.
		window.showAsDropDown(v, (v.getMeasuredWidth()-width)/2,-v.getHeight()/2);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
	}

	public void setOnItemClickListener(
			android.widget.AdapterView.OnItemClickListener onItemClickListener) {
		gridView.setOnItemClickListener(onItemClickListener);
	}

	private Comment data;

	public void setData(Comment data) {
		this.data = data;
	}

	/**
	 * Entries are appended, not replaced, so calling this twice with {"A","B"} gives four entries
	 * and four columns. An empty array leaves the column count unchanged.
	 */
	public void setItems(String[] array) {
		for (String string : array) {
			items.add(string);
		}
		if (items.size() > 0) {
			gridView.setNumColumns(items.size());
		}
	}

	public Comment getData() {
		return data;
	}
	/**
	 * Each cell shows the label at its position plus an icon chosen by that position.
	 */
	private final class CommentMenuAdapter extends BaseAdapter {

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
			MenuItemHolder holder;
			// A recycled cell reuses the holder stored in its tag, so findViewById runs only once
			// per cell view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pomenu_item, null);
				holder = new MenuItemHolder();
				convertView.setTag(holder);
				holder.label = (TextView) convertView
						.findViewById(R.id.textView);
				holder.icon = (TextView) convertView
						.findViewById(R.id.textImage);
			} else {
				holder = (MenuItemHolder) convertView.getTag();
			}

			// position is always below items.size(), so the modulo leaves it unchanged. Positions
			// 0, 1 and 2 get the commetn_zan, commetn_replay and commetn_report drawables.
			// Position 3 and above keep whatever icon the view already had.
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

			holder.label.setText(items.get(position));

			return convertView;
		}
		private final class MenuItemHolder {
			TextView label;
			TextView icon;
		}
	}
}
