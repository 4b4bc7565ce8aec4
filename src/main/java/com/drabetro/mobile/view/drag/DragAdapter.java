package com.drabetro.mobile.view.drag;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ToastUtil;

import java.util.List;

public class DragAdapter extends BaseAdapter {

	public boolean dataChanged = false;

	/** Position of the item hidden while dragging **/

	public int hiddenPosition = 0;

	private TextView itemText;

	private List<Category> items;

	private ColorStateList selectedTextColor;

	private ColorStateList normalTextColor;

	private int rowCount;

	private Activity activity;
	// Determines if there an item is being dragged (and thus invisible in the
	// gridview)
	private boolean dragging;
	
	/**
	 * 频道页面的类型，0是未使用的频道，1是已使用的频道
	 */
	private int channelType;
	
	private View firstView = null;

	private boolean firstViewCached = false;

	/** Constructor */
	public DragAdapter(Activity activity2, List<Category> list, int fromPage) {

		this.activity = activity2;

		this.items = list;
		// Rows of three, rounded up. Example: 7 items gives (7-1)/3+1 = 3. With an empty list the
		// result is 1.
		rowCount = (items.size() - 1) / 3 + 1;
		this.channelType = fromPage;
		Resources resources = activity.getBaseContext().getResources();
		selectedTextColor = resources.getColorStateList(R.color.white);
		normalTextColor = resources.getColorStateList(R.color.black);
	}

	/**
	 * 插入一条频道item,起始位
	 * 
	 * @param curPosition
	 * @param desPosition
	 */
	private void insertItem(int curPosition, int desPosition, Object itemInfo) {

		// Moving forward inserts after the target, then removes the original, which sits before it
		// so its index does not shift. Moving back inserts first, so the original is now one index
		// further along. Example: moving 4 to 1 adds at 1, then removes 5.
		if (curPosition < desPosition) {
			items.add(desPosition + 1, (Category) itemInfo);
			items.remove(curPosition);
		} else {
			items.add(desPosition, (Category) itemInfo);
			items.remove(curPosition + 1);
		}
		dataChanged = true;
	}

	/**
	 * 返回移除位于pos位置的对象
	 * 
	 * @param pos
	 */
	public Category removeItem(int pos) {
		Category channelItem = (Category) getItem(pos);
		// The item at slot 0 is removed only if it is disabled; otherwise a toast is shown. The
		// item is returned even when it was not removed.
		if (pos != 0) {
			items.remove(pos);
		} else {
			if (channelItem.getEnabled() == 0) {
				items.remove(pos);
			} else {
				ToastUtil.showToast(activity, "头条不可以移动");
			}
		}

		return channelItem;
	}

	/**
	 * 交换两条频道item
	 * 
	 * @param curPosition
	 * @param desPosition
	 */
	public void moveItem(int curPosition, int desPosition, int drag) {
		hiddenPosition = drag;
		Object nowItem = getItem(curPosition);
		// On the used-channel page (type 1), any move into or out of slot 0 is refused with a
		// toast. hiddenPosition is already updated by then.
		if (desPosition == 0 || curPosition == 0) {
			if (channelType == 1) {
				ToastUtil.showToast(activity, "头条不可以移动");
				return;
			}
		}
		insertItem(curPosition, desPosition, nowItem);
	}

	/**
	 * 添加一个频道
	 * 
	 * @param catItem
	 */
	public void addItem(Category catItem) {

		if (AppUtils.isEmptyObject(catItem)) {
			return;
		} else {
			items.add(catItem);
			// update state
			if (catItem.getEnabled() == 0) {
				catItem.setEnabled(1);
				ContentDbFacade.updateColumn(activity, catItem.getCatId(),
						1, catItem.getType());
			} else {
				catItem.setEnabled(0);
				ContentDbFacade.updateColumn(activity, catItem.getCatId(),
						0, catItem.getType());
			}

			dataChanged = true;
		}
		

	}

	/**
	 * Marks whether an item is being dragged; while it is, the item at the
	 * hidden position is shown invisible.
	 * 
	 * @param dragging
	 */

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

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

		View view;
		
		// A new view is inflated on every call, without reusing convertView, so the visibility
		// changes below never carry over to another position.
		view = LayoutInflater.from(this.activity).inflate(
				R.layout.drag_griditem_main, null);

		itemText = (TextView) view.findViewById(R.id.txt_userAge);
		itemText.setText(items.get(position).getName() + "");

		// Hide the item that is being dragged, but leave the empty space it
		// originally occupied
		if (dragging && position == hiddenPosition) {
			view.setVisibility(View.INVISIBLE);
		}

		if (channelType == 0) {
			itemText.setBackgroundResource(R.color.drag_unuse_bg_color);
		} else {
			// On this page the first item's view is cached and reused
			itemText.setBackgroundResource(R.color.drag_use_bg_color);

			// On the used page the first view built for slot 0 is returned every time after that,
			// so later text or visibility changes for slot 0 are not shown.
			if (position == 0 && firstViewCached)
				return firstView;
			if (position == 0) {
				firstViewCached = true;
			}

			if (position == 0)
				firstView = view;
		}
		view.setLayoutParams(new AbsListView.LayoutParams(DragGridView.ITEM_WIDTH,
				(int) AppUtils.dipToPxCompat(60, activity)));

		return view;
	}

}
