/*
 * A four-column grid backed by a UseChannelAdapter whose items can be long-pressed and dragged to
 * a new place. Each ACTION_DOWN in onInterceptTouchEvent stores the touch point and installs a
 * long-click listener. A long press past position 0 snapshots the item into a floating window and
 * hides the original. onTouchEvent moves that window with the finger; while no shift animation
 * runs, animateReorder slides the cells between the dragged and the hovered cell. When the target
 * cell's animation ends the adapter swaps the two positions, and ACTION_UP or ACTION_CANCEL
 * removes the window and calls finishDrag.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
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
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.UseChannelAdapter;
import com.drabetro.mobile.util.DensityUtils;

/**
 * 可拖拽排序的GridView
 * 
 */
public class DragGrid extends GridView {
	public int dragPosition;// 开始的position
	private View dragView = null;//拖拽的View
	private ViewGroup dragItemView = null;//要拖拽的view
	private WindowManager windowManager = null;//添加拖拽view使用
	private WindowManager.LayoutParams windowParams = null;
	private Vibrator vibrator;
	private int numColumns = 4;//gridview列数
	private int rowCount;//gridview行数
	private int columnRemainder;//gridview最后一行的个数
	private int itemHeight;//每个item的高度
	private int itemWidth;//每个item的宽度
	private int itemCount;//item的总个数
	private int originalPosition;//开始的位置
	private int targetPosition;//目标的位置
	/**
	 * toString() of the animation started on the target cell, so that only this animation's end
	 * triggers the adapter swap.
	 */
	private String lastAnimationTag;//目标位置动画的标识
	public int pressX,pressY;
	public int touchX, touchY;//触屏的x,y
	int offsetX, offsetY;//往Dragview中增加的偏移位置
	/**
	 * Finger position inside the pressed cell, subtracted from the raw touch point so the floating
	 * copy keeps the same spot under the finger.
	 */
	private int itemOffsetX,itemOffsetY;//dragItem的偏移位置
	private int animPosition;
	/**
	 * True from a shift animation's start until the target animation ends; onTouchEvent skips
	 * animateReorder meanwhile.
	 */
	private boolean isAnimating = false;//动画是否正在进行

	/**
	 * The floating copy is 1.2 times the snapshot, e.g. a 100x80 px cell shows as 120x96.
	 */
	private double scaleFactor = 1.2;//dragView的缩放大小
	private int shiftXDp = 15;//移动的x间距
	private int shiftYDp = 15;//移动的y间距

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragGrid(Context context) {
		super(context);
		init(context);
	}
	//移除dragview
	private void removeDragView() {
		// Does nothing when no floating view exists, so it can run before each new drag and on
		// each release.
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	/**
	 * 移动拖动的view X，Y为屏幕的坐标
	 * 
	 */
	private void moveDragView(int windowX, int windowY, int x, int y) {
		if (dragView != null) {
			// Only the raw screen coordinates x and y place the window, shifted back by the finger
			// offset inside the cell; the copy is drawn at 60% opacity while moving.
			windowParams.alpha = 0.6f;
			windowParams.x = x-itemOffsetX;
			windowParams.y = y-itemOffsetY;
			windowManager.updateViewLayout(dragView, windowParams);// 更新dragView的位置
		}
	}
	//	停用编辑模式
	private void disableEditMode() {
		((UseChannelAdapter) getAdapter()).setShowDropItem(false);
	}

	private void finishDrag(int x, int y) {
		// May be INVALID_POSITION when released outside any cell. The adapter's drop-item flag,
		// turned off by the long press, is turned back on and the grid redrawn.
		targetPosition = pointToPosition(x, y);
		UseChannelAdapter adapter = (UseChannelAdapter) getAdapter();
		adapter.setShowDropItem(true);
		adapter.notifyDataSetChanged();
	}


	public Animation createShiftAnimation(float startX, float startY) {
		// Arguments are fromX, toX, fromY, toY in multiples of the view's own size, so the item
		// slides from its place to (startX, startY) over 300 ms and stays there through
		// fill-after; startX=-1.2 ends 1.2 widths left.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, startY);
		anim.setFillAfter(true);
		anim.setDuration(300);
		return anim;
	}

	public void animateReorder(int x, int y) {
		// 显示动画
		int position = pointToPosition(x, y);//要移动的目标
		// Only cells past position 0 take part, matching the long press, which refuses to drag
		// position 0.
		if (position > 0&&position != -1) {
			if (position != dragPosition) {
				targetPosition = position;//重新定位
				if (dragPosition != originalPosition) {
					dragPosition = originalPosition;
				}
				int offset=0;
				if (dragPosition != originalPosition && dragPosition == targetPosition) {
					offset = 0;
				} else {
					offset = targetPosition - dragPosition;
				}
				if (offset == 0) {
					return;
				}
				int itemCount = Math.abs(offset);//偏移的item数量
				if (position != dragPosition) {
					//隐藏被拖拽的item
					ViewGroup dragViewGroup = (ViewGroup) getChildAt(dragPosition);
					dragViewGroup.setVisibility(View.INVISIBLE);
					//增加xy距离
					float shiftX = (float) shiftXDp / itemWidth + 1;
					float shiftY = (float) shiftYDp / itemHeight + 1;
					Log.d("x_vlaue", "x_vlaue = "+shiftX);
					for (int i = 0; i < itemCount; i++) {
						float startX = 0;
						float startY = 0;
						if (offset > 0) {
							animPosition = dragPosition + i + 1;
							// Moving forward, each following cell slides one step left, except the
							// first cell of a later row, which jumps three steps right and one up
							// to the end of the row above. With 4 columns, dragging 2 to 5 moves
							// cell 3 left, cell 4 to the end of row 0, and cell 5 left.
							if (dragPosition / numColumns == animPosition / numColumns || animPosition % numColumns != 0) {
								startX = -shiftX;
								startY = 0;
							} else {
								startX = (float) 3 * shiftX;
								startY = -shiftY;
							}
						} else {
							animPosition = dragPosition - i - 1;
							// Moving backward mirrors this: cells slide one step right, and the
							// last cell of an earlier row jumps three steps left and one down to
							// the start of the row below.
							if (dragPosition / numColumns == animPosition / numColumns || (animPosition + 1) % numColumns != 0) {
								startX = shiftX;
								startY = 0;
							} else {
								startX = -(float) 3 * shiftX;
								startY = shiftY;
							}
						}
						ViewGroup itemViewGroup = (ViewGroup) getChildAt(animPosition);
						Animation anim = createShiftAnimation(startX, startY);
						itemViewGroup.startAnimation(anim);
						if (animPosition == targetPosition) {
							lastAnimationTag = anim.toString();
						}
						anim.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								isAnimating = true;
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// Swaps the data once and makes the target the new start, so the
								// next move plans its offsets from there.
								if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
									((UseChannelAdapter) getAdapter()).exchange(originalPosition, targetPosition);
									originalPosition = targetPosition;
									dragPosition = targetPosition;
									isAnimating = false;
								}
							}
						});
					}
				}
			}
		}
	}

	public void init(Context context) {
		this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Converts the horizontal gap from dp to pixels once, before any drag reads it.
		shiftXDp = DensityUtils.dpToPx(context, shiftXDp);
	}

	public void showDragView(Bitmap b, int x, int y) {
		removeDragView();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x-itemOffsetX;
		windowParams.y = y-itemOffsetY;
		windowParams.width = (int) (scaleFactor * b.getWidth());
		windowParams.height = (int) (scaleFactor * b.getHeight());
		// Not touchable, so touches keep reaching the grid underneath while the copy follows the
		// finger.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(b);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragView = iv;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
	    // Each press records its point and installs a long-click listener tied to this event, so a
	    // later long press can read where the finger went down.
	    if (action == MotionEvent.ACTION_DOWN) {
			pressX = (int) ev.getX();
			pressY = (int) ev.getY();
	        touchX = (int)ev.getX();
	        touchY = (int)ev.getY();
	        setOnItemClickListener(ev);
	    }
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		// An AT_MOST height of Integer.MAX_VALUE >> 2, which fits the 30-bit size field of a
		// MeasureSpec, lets the grid measure every row, so inside a scrolling parent it shows all
		// items instead of scrolling itself.
		super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST));
    }
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while a floating copy exists; otherwise events take the normal
		// GridView path.
		if (dragView != null && dragPosition != -1) {
			super.onTouchEvent(ev);
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressX = (int) ev.getX();
				touchX = (int)ev.getX();
				pressY = (int) ev.getY();
		        touchY = (int)ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				moveDragView(x, y, (int) ev.getRawX(), (int) ev.getRawY());
				if (!isAnimating) {
					animateReorder(x, y);
				}
				pointToPosition(x, y);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				removeDragView();
				finishDrag(x, y);
				requestDisallowInterceptTouchEvent(false);
				break;

			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setOnItemClickListener(final MotionEvent event){
		this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int x=(int) event.getX();
				int y=(int) event.getY();
				originalPosition = position;
				dragPosition = position;
				// Position 0 and below are never dragged; returning false leaves the long press
				// unconsumed.
				if (originalPosition <= 0) {
					return false;
				}
				ViewGroup dragViewGroup = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
				final TextView item_text = (TextView) dragViewGroup.findViewById(R.id.text_item);
				item_text.setSelected(true);
				item_text.setEnabled(false);
				
				//计算行数列数
				itemHeight = dragViewGroup.getHeight();
				itemWidth = dragViewGroup.getWidth();
				itemCount = getCount();
				// Rows round up: 10 items in 4 columns give 2 full rows with remainder 2, so
				// rowCount is 3.
				int row = itemCount / numColumns;
				columnRemainder = itemCount % numColumns;
				rowCount = columnRemainder != 0 ? row + 1 : row;
				if (dragPosition == AdapterView.INVALID_POSITION) {
					return false;
				}
				itemOffsetX = touchX - dragViewGroup.getLeft();
				itemOffsetY = touchY - dragViewGroup.getTop();
				offsetX = (int) (event.getRawX() - x);
				offsetY = (int) (event.getRawY() - y);
				dragItemView = dragViewGroup;
				// Rebuilding the drawing cache makes the snapshot show the cell's current look,
				// including the selected, disabled label set above.
				dragViewGroup.destroyDrawingCache();
				dragViewGroup.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(dragViewGroup.getDrawingCache());
				vibrator.vibrate(50);
				showDragView(bm, (int) event.getRawX(), (int) event.getRawY());
				disableEditMode();
				dragViewGroup.setVisibility(View.INVISIBLE);
				isAnimating = false;
				requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
		
	}
}
