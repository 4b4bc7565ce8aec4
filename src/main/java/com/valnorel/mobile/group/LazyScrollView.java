/*
 * Scroll view that passes every scroll change to a listener and, 200 ms after a finger lifts,
 * reports whether the content is near the bottom, at the top or in between. getView must be called
 * once the child is attached: it keeps the first child and installs the touch listener and the
 * handler that runs the check. Before that, no reach events are sent. On SDK levels above 16,
 * drags that start or move at the very top are consumed.
 */
package com.valnorel.mobile.group;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {

	public interface ScrollListener{
		void onScrollChanged2(int x,int y,int oldx,int oldy);
		void onScrollMiddle();
		void onReachTop();
		void onReachBottom();
	}
	
	private View contentView;
	private ScrollListener scrollListener;
	

	OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(getScrollY() == 0 && Integer.parseInt(android.os.Build.VERSION.SDK) > 16) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (contentView != null && scrollListener != null) {
					// The check runs 200 ms later, so it sees the position that scrolling has
					// reached by then.
					scrollHandler.sendMessageDelayed(
							scrollHandler.obtainMessage(1), 200);
				}
			}
			return false;
		}
	};
	private Handler scrollHandler;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	public void getView() {
		contentView = getChildAt(0);
		if (contentView != null) {
			initListeners();
		}
	}

	private void initListeners() {
		setOnTouchListener(touchListener);
		scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// Bottom means within 200 px of the content end: with content 2000 tall and a
					// view 800 tall, scrollY 1000 gives 1800 <= 1800, so onReachBottom fires.
					if (contentView.getMeasuredHeight() - 200 <= getScrollY()
							+ getHeight()) {// 滚到底了
						if (scrollListener != null) {
							scrollListener.onReachBottom();
						}
					} else if (getScrollY() == 0) {// 滚到顶了
						if (scrollListener != null) {
							scrollListener.onReachTop();
							if(Integer.parseInt(android.os.Build.VERSION.SDK) > 16){
								// Moving down one pixel takes scrollY off 0, so the top-only
								// interception in onTouch and onInterceptTouchEvent no longer
								// consumes drags.
								scrollTo(0, 1);   // SDK > 16 时离开顶部位置
							}
						} 
					} else {
						if(scrollListener != null) {
							scrollListener.onScrollMiddle();
						}
					}
				}
			}
		};
	}


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, the call throws and the exception is ignored, so scroll changes
		// simply go unreported.
		try {
			scrollListener.onScrollChanged2(l, t, oldl, oldt);
		} catch (Exception e) {

		}
	}

	/**********************************
	 * SDK > 16 且位于顶部时拦截滑动事件
	 **********************************/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_MOVE && Integer.parseInt(android.os.Build.VERSION.SDK) > 16 && getScrollY() == 0) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
