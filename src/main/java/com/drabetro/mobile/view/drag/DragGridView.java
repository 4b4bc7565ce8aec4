/*
 * Lets the user long-press a grid item and drag a floating copy of it to reorder the adapter's
 * categories. A down event inside the grid installs a long-click listener. On a long press it
 * snapshots the item, animates it toward the finger, then adds an ImageView through WindowManager
 * and hides the real item. Each move repositions that image and shifts the traversed items one
 * slot at a time, with animatingPositions blocking new shifts until running animations end.
 * Lifting or cancelling slides the item back from the finger, removes the image and ends the
 * adapter's dragging state.
 */
package com.drabetro.mobile.view.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.AppUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class DragGridView extends GridView {
	// for dragging
	private ImageView dragImage = null;
	/**
	 * downX and downY hold the long-press point. dragPosition is the adapter slot the dragged item
	 * currently occupies and follows it as items shift, while dropPosition is the slot last under
	 * the finger.
	 */
	private int downX, downY, dragPosition, dropPosition;

	/**
	 * Set on the first move after a drag starts, as the gap between that move and the press point,
	 * so the floating image keeps its starting offset from the finger.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	private Context context;
	private int halfWidth, halfHeight;
	private int marginLeft, marginTop;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams dragParams = null;
	private boolean offsetInitialized = false;
	DragGridView dragView;
	/**
	 * Set on lift or cancel and cleared at each long press; it stops the pickup animation from
	 * showing the floating image once the finger is already up.
	 */
	private boolean released = false;
	private int statusBarHeight = 0;

	DragAdapter referGridViewAdapter;
	// Record the location of the icons during animations
	private HashMap<Integer, Boolean> animatingPositions = new HashMap<Integer, Boolean>();

	/**
	 * Fixed at class load as one sixth of DrabeTro.getScreenHeight(), e.g. 1920 gives 320; below 6
	 * the integer division yields 0 and 80 is used instead.
	 */
	public static final int ITEM_WIDTH = (DrabeTro.getScreenHeight() / 6 != 0) ? DrabeTro.getScreenHeight() / 6
			: 80;

	public DragGridView(Context context) {
		super(context);
		init(context);

	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Show the icon that is currently being dragged.
	 */
	private void showDragImage(Bitmap bm, int x, int y) {
		// The floating copy uses top-left gravity and is centred on (x, y), shifted up by the
		// content top; its 60dp height and ITEM_WIDTH match the cropped snapshot.
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragParams.x = x - halfWidth;
		dragParams.y = y - getContentVieTop() - halfHeight;
		dragParams.height = (int) AppUtils.dipToPxCompat(60,
				this.getContext());
		dragParams.width = ITEM_WIDTH;

		dragParams.alpha = 0.8f;
		ImageView imageView = new ImageView(this.getContext());

		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);

		if (dragImage != null) {
			windowManager.removeView(dragImage);
		}
		windowManager.addView(imageView, dragParams);
		dragImage = imageView;
	}

	/**
	 * Start the drag animation (move towards finger).
	 * 
	 * @param view
	 *            The view that will be animated.
	 * 
	 */
	private void startDragAnimation(final ViewGroup view,
			final Bitmap bitmap) {

		halfWidth = bitmap.getWidth() / 2;
		halfHeight = bitmap.getHeight() / 2;

		// Moves the item so its centre heads for the touch point: downX 150, halfWidth 50 and a
		// view left of 40 give a 60px shift right. Vertically the content top is subtracted both
		// directly and as part of the view's top.
		TranslateAnimation anim = new TranslateAnimation(0, downX - halfWidth
				- view.getLeft(), 0, downY - halfHeight - getContentVieTop()
				- (view.getTop() + getContentVieTop()));
		anim.setFillAfter(false);
		anim.setDuration(200);
		// set the end listener for animation
		anim.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation2) {
				// The real item is swapped for the floating image only when the pickup animation
				// ends, and only if the finger is still down.
				if (!released) {
					showDragImage(bitmap, downX, downY);
					view.setVisibility(View.GONE);
				}
			}
		});
		view.startAnimation(anim);
	}

	/**
	 * Check whether the touch event lies inside the given view.
	 */
	private boolean isTouchInside(View inDragView, MotionEvent ev) {
		float touchX = ev.getRawX();
		float touchY = ev.getRawY();
		// first, get the inDragView Absolute x and y
		int[] location = new int[2];
		inDragView.getLocationOnScreen(location);
		int left = location[0];
		int right = left + inDragView.getWidth();
		int top = location[1];
		int bottom = top + inDragView.getHeight();
		boolean yCheck = top < touchY && touchY < bottom;
		boolean xCheck = left < touchX && touchX < right;
		return xCheck && yCheck;
	}

	/**
	 * Drag the icon on screen.
	 */
	private void updateDragImage(int x, int y) {
		if (dragImage != null) {
			dragParams.alpha = 0.8f;
			// Example: a press at x 100 and a first move at 104 give dragOffsetX 4; a later move
			// to 150 with halfWidth 50 puts the image's left at 96.
			dragParams.x = x - dragOffsetX - halfWidth;
			dragParams.y = y - dragOffsetY - getContentVieTop() - halfHeight;
			windowManager.updateViewLayout(dragImage, dragParams);
		}
	}

	/**
	 * Animate back the item after it has been dropped.
	 */
	private void animateDropBack(int x, int y) {
		// dragPosition is converted to a child index with getFirstVisiblePosition, like the
		// long-press path.
		final ViewGroup view = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
		// Runs from the finger's offset back to zero, so the restored item appears to slide from
		// the drop point into its slot; the end listener stops the adapter hiding hiddenPosition.
		TranslateAnimation anim = new TranslateAnimation(x - halfWidth
				- view.getLeft(), 0, y - halfHeight - view.getTop(), 0);
		anim.setFillAfter(false);
		anim.setDuration(200);
		anim.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				DragAdapter adapter = (DragAdapter) getAdapter();
				adapter.setDragging(false);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
				if (dragImage != null) {
					windowManager.removeView(dragImage);
					dragImage = null;
				}
			}
		});
		view.startAnimation(anim);
	}

	private int getContentVieTop() {
		// Recomputed on every call from the top of the window's visible frame. When that is 0, the
		// value is the platform's internal status_bar_height dimension, found by reflection; any
		// failure there is printed and leaves 0.
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;

		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(
						x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/** Creates a translate animation for the item that is being dragged */
	public Animation createTranslateAnimation(float fromX, float fromY,
			float toX, float toY) {
		float fromXValue = 0.0f;
		float toXValue = toX - fromX;
		float fromYValue = 0.0f;
		float toYValue = toY - fromY;
		TranslateAnimation anim = new TranslateAnimation(fromXValue, toXValue,
				fromYValue, toYValue);
		anim.setFillAfter(true);
		anim.setDuration(200);
		return anim;
	}

	/**
	 * Switch items while dragging.
	 */
	public void handleDragMove(int x, int y) {

		// first, get the position that the drag icon is over
		dropPosition = pointToPosition(x, y);
		if (dropPosition == -1) {
			return;
		}

		// Terminate if we dragging over our original position
		int relativePosition = dropPosition - dragPosition;
		if (relativePosition == 0)
			return;

		// Still animating items?
		if (isPathBlocked(relativePosition))
			return;

		// A move goes ahead when both items are enabled and neither is in slot 0, or when either
		// item has enabled 0. So two items with enabled 1 never trade places with slot 0.
		Category dipPositionItem = (Category) getAdapter().getItem(dropPosition);
		Category dragPositionItem = (Category) getAdapter().getItem(dragPosition);

		// Move only when neither item sits in the first slot, or when either item is disabled
		if (!((dipPositionItem.getEnabled() == 1 && dropPosition != 0
				&& dragPositionItem.getEnabled() == 1 && dragPosition != 0)
				|| dragPositionItem.getEnabled() == 0 || dipPositionItem.getEnabled() == 0)) {
			return;
		}

		// Move each traversed icon one position towards the slot the dragged
		// item has just left; ItemMoveListener flags it while it animates.
		int absoluteRelativePosition = Math.abs(relativePosition);
		final int delta = relativePosition > 0 ? 1 : -1;
		int tempPosition = dragPosition;

		// Walks one slot at a time toward dropPosition. Example: a drag at 2 and a drop at 5 give
		// three steps; the items at 3, 4 and 5 each move back one slot, and the dragged item ends
		// at 5.
		for (int i = 0; i < absoluteRelativePosition; i++) {
			final int currentPosition = tempPosition + delta;

			AppUtils.noOpLog("dragPosition" + dragPosition + "   dropPosition"
					+ dropPosition);

			DragAdapter adapter = ((DragAdapter) getAdapter());

			// Puts the item at currentPosition into dragPosition, which shifts the dragged item
			// into currentPosition. Passing dropPosition as the hidden slot keeps the final
			// destination blank while dragging.
			adapter.moveItem(currentPosition, dragPosition,
					dropPosition);

			int first = getFirstVisiblePosition();
			ViewGroup previousView = (ViewGroup) getChildAt(currentPosition - first);
			Animation anim = createTranslateAnimation(
					getChildAt(currentPosition - first).getLeft(), getChildAt(
							currentPosition - first).getTop(), getChildAt(
							dragPosition - first).getLeft(), getChildAt(dragPosition - first)
							.getTop());
			anim.setAnimationListener(new ItemMoveListener(currentPosition));

			// dragPosition must follow the dragged item after each step, because the next step's
			// move and animation target are measured from it.
			dragPosition = currentPosition;
			previousView.startAnimation(anim);
			tempPosition = currentPosition;
		}
	}

	/**
	 * Check if the path of an item is blocked.
	 * 
	 * @param relativePosition
	 *            Distance between dragPosition and the target position
	 * @return true if blocked, false otherwise
	 */
	boolean isPathBlocked(int relativePosition) {
		int absoluteRelativePosition = Math.abs(relativePosition);
		final int delta = relativePosition > 0 ? 1 : -1;
		int tempPosition = dragPosition;

		for (int i = 0; i < absoluteRelativePosition; i++) {
			final int currentPosition = tempPosition + delta;

			// Any slot on the path still animating blocks the whole move; e.g. a drag at 2 with
			// relative -2 checks slots 1 and 0.
			if (animatingPositions.containsKey(currentPosition)) {
				return true;
			}
			tempPosition = currentPosition;
		}
		return false;
	}
	
	/**
	 * Installs the long-press handler that records the touched item and
	 * coordinates and starts the drag, then defers to the default
	 * interception.
	 */
	public boolean interceptLongPress(final MotionEvent event) {

		// A new listener is installed on each down event inside the grid and captures that event,
		// so the coordinates it reads come from the press that started the long click.
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 屏蔽长按第一条
				if (position == 0) {
					// Consumes a long press on the first item without starting a drag.
					return true;
				}
				// grab x and y coordinates that the user touched down
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					downX = (int) event.getX();
					downY = (int) event.getY();
				} else {
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
				}

				dropPosition = dragPosition = position;

				released = false;

				((DragAdapter) getAdapter()).setDragging(true);

				final ViewGroup view1 = (ViewGroup) getChildAt(dragPosition
						- getFirstVisiblePosition());

				LinearLayout.LayoutParams imageViewLayoutParams = (LinearLayout.LayoutParams) (view1
						.findViewById(R.id.txt_userAge))
						.getLayoutParams();

				marginLeft = imageViewLayoutParams.leftMargin;
				marginTop = imageViewLayoutParams.topMargin;

				// The drawing cache is copied into its own bitmap before being destroyed. The copy
				// is then cropped at the text view's left and top margins to ITEM_WIDTH by 60dp.
				view1.setDrawingCacheEnabled(true);
				view1.setDrawingCacheBackgroundColor(0);
				Bitmap bm = Bitmap.createBitmap(view1.getDrawingCache(true));
				view1.destroyDrawingCache();

				bm = Bitmap
						.createBitmap(bm, imageViewLayoutParams.leftMargin,
								imageViewLayoutParams.topMargin, ITEM_WIDTH,
								(int) AppUtils.dipToPxCompat(
										60, getContext()));

				final Bitmap bitmap = bm;
				startDragAnimation(view1, bitmap);
				return false;
			}
		});

		return super.onInterceptTouchEvent(event);
	}

	public DragAdapter getReferGridViewAdapter() {
		return referGridViewAdapter;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// dragView is this grid (set in init), so only presses inside the grid's own screen
			// bounds install the long-press drag.
			if (!AppUtils.isEmptyObject(dragView) && isTouchInside(dragView, event)) {
				return interceptLongPress(event);
			}
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		float rawX = ev.getRawX();
		float rawY = ev.getRawY();

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Any lift or cancel marks the drag released. The map is cleared so leftover entries
			// cannot block the next drag, and the drop-back runs only if the floating image was
			// shown.
			released = true;

			if (dragImage != null) {

				int[] location = new int[2];

				dragView.getLocationOnScreen(location);
				int picX = location[0];
				int picY = location[1];

				AppUtils.doNothing("this.getSelectedItemPosition(): ", this
						.getSelectedItemPosition() + "");
				AppUtils.noOpLog("x:" + picX + "y:" + picY);
				AppUtils.noOpLog("rawX:" + rawX + "rawy:" + rawY);

				AppUtils.noOpLog("pic Left：" + dragView.getLeft() + "Right："
						+ dragView.getRight() + "Top：" + dragView.getTop()
						+ "Bottom：" + dragView.getBottom());

				AppUtils.noOpLog(dragView.getHeight() + "height: "
						+ dragView.getWidth());

				AppUtils.noOpLog("dragPosition" + dragPosition
						+ "  up dropPosition" + dropPosition + "xy" + x + "  "
						+ y);
				
				DragAdapter da = (DragAdapter) (this.getAdapter());
				Category c = (Category) da.getItem(dragPosition);
				animatingPositions.clear();

				// 此处是动画复位
				animateDropBack(x, (int) rawY);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragImage != null) {
				// get the offsets to draw the drag avatar relative to the point
				// the user first touched on the gridview
				if (!offsetInitialized) {
					// Only the first move of the drag sets the offsets; later moves reuse them.
					dragOffsetX = x - downX;
					dragOffsetY = y - downY;
					offsetInitialized = true;
				}
				updateDragImage(x, y);
				handleDragMove(x, y);
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Each shifted item's slot stays in animatingPositions from animation start to end. When the
	 * last one ends, the adapter is refreshed once, laying out the new order and dropping the
	 * fillAfter offsets.
	 */
	private class ItemMoveListener extends BaseAnimationListener {
		int position;

		public ItemMoveListener(int position) {
			this.position = position;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animatingPositions.containsKey(position)) {
				animatingPositions.remove(Integer.valueOf(position));
			}
			if (animatingPositions.isEmpty()) {
				((DragAdapter) getAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
			super.onAnimationStart(animation);
			animatingPositions.put(position, true);
		}
	}

	public void setReferGridViewAdapter(DragAdapter referGridViewAdapter) {
		this.referGridViewAdapter = referGridViewAdapter;
	}

	private void init(Context context) {
		this.context = context;
		dragView = this;
	}
}
