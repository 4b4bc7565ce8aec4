/*
 * A ScrollView that passes every scroll change to an OnScrollListener. About 200 ms after the
 * finger lifts, it also reports whether the content is near the bottom, at the top, or in between.
 * getView must be called once the first child has been added. It stores that child and installs
 * the touch listener and handler, and without it no lift checks happen. On SDK levels above 16,
 * touches at scroll position 0 get special handling.
 */
package com.drabetro.mobile.group;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {
	private OnScrollListener scrollListener;
	private Handler handler;
	private View contentView;

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context) {
		super(context);
	}

	/**
	 * 设置触摸监听，并创建在手指抬起后判断滚动位置的Handler
	 */
	private void setupListeners() {
		// The touch listener only queues the delayed position check on finger lift; it does not
		// consume those events.
		this.setOnTouchListener(touchListener);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// For example, with content 2000 px tall, a view 800 px tall and the 200 px
					// margin, bottom is reported once scrollY reaches 1000. The bottom test runs
					// first, so short content that fits on screen reports bottom rather than top.
					if (contentView.getMeasuredHeight() - 200 <= getScrollY()
							+ getHeight()) {
						if (LazyScrollView.this.scrollListener != null) {
							scrollListener.onReachBottom();
						}
					} else if (getScrollY() == 0) {
						if (LazyScrollView.this.scrollListener != null) {
							scrollListener.onReachTop();
							// After reporting the top on SDK above 16, the view moves down by one
							// pixel.
							if (Integer.parseInt(Build.VERSION.SDK) > 16) 	
								scrollTo(0, 1);
						}
					} else {
						if (LazyScrollView.this.scrollListener != null) {
							scrollListener.onScrolledAway();
						}
					}
				}
			}

		};
	}

	/**
	 * 滚动的回调接口
	 * 
	 */
	public interface OnScrollListener {
		/**
		 * 滚动位置变化时回调
		 */
		public void onScrolled(int x, int y,int scrollX,int scrollY);
		/**
		 * 已经到到顶部
		 */
		public void onReachTop();
		
		/**
		 * 已经滚离顶部
		 */
		public void onScrolledAway();
		/**
		 * 已经到到低部
		 */
		public void onReachBottom();
	}

	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	/**
	 * If there is no child yet, nothing is installed, and a later call is needed once content
	 * exists.
	 */
	public void getView() {
		contentView = getChildAt(0);
		if (contentView != null) {
			setupListeners();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// On SDK above 16 at position 0, moves are taken from child views so that the
			// ScrollView handles them itself.
			if(Integer.parseInt(Build.VERSION.SDK) > 16) {
				if (getScrollY() == 0) {
					return true;
				}
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// At the top on SDK above 16, the down event is consumed by this listener.
				if (getScrollY() == 0 && Integer.parseInt(Build.VERSION.SDK) > 16) {
					return true;
				}
				break;
			
			case MotionEvent.ACTION_UP:
				if (contentView != null && scrollListener != null) {
					// The check is delayed 200 ms, so it tests where the scroll stands then rather
					// than at the moment of lift.
					handler.sendMessageDelayed(handler.obtainMessage(1), 200);
				}
				break;
			}

			return false;
		}
	};
	@Override 
    protected void onScrollChanged(int l, int t, int oldl, int oldt) { 
            super.onScrollChanged(l, t, oldl, oldt); 
            // Exceptions from the listener, including the one thrown when no listener is set, are
            // swallowed so that scrolling continues.
            try{
            	this.scrollListener.onScrolled(l, t, oldl, oldt);
            }catch (Exception e) {
			}
    } 
	
	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.scrollListener = onScrollListener;
	}
}
