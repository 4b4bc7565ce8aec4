/*
 * Stacks the menus under the content in one FrameLayout and opens a menu by animating the
 * content's translationX. The content's translation is the shared state: zero means closed,
 * positive shows the left menu and negative the right one. Touch handling, drawing and closing all
 * read it. track decides per gesture whether a horizontal swipe opens a menu or a tap on the
 * uncovered content closes it. drawChild darkens the uncovered part of the menu to match the
 * translation. While the menus are closed they are kept INVISIBLE.
 */
package com.drabetro.mobile.slidemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Content above a left menu and a secondary (right) menu; the content slides aside to show one.
 * Mode: 0 left menu, 1 right menu, 2 both. Touch mode above: 0 swipe from the edges, 1 swipe
 * anywhere, 2 no swipe. Views added with addIgnoredView never start a swipe.
 */
public class SlidingMenu extends FrameLayout {
	private View menu, secondaryMenu, content;
	/**
	 * behindOffset is the width of content left on screen when a menu is open; each menu is sized
	 * to the full width minus it.
	 */
	private int mode, touchModeAbove, behindOffset, shadowWidth;
	private float fadeDegree, downX, downY;
	/**
	 * Per-gesture flags, reset on every ACTION_DOWN and read by the later events of the same
	 * gesture.
	 */
	private boolean ignoring, swiped, onContent;
	private Drawable secondaryShadow;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final Paint fadePaint = new Paint();
	private final int touchSlop, edge;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Edge band of 48dp in pixels; in touch mode 0 only a touch starting within it of the left
		// or right side may swipe.
		edge = (int) (48 * getResources().getDisplayMetrics().density);
		// A default empty content keeps content non-null before any setContent call, since the
		// touch, layout and draw code read it.
		setContent(new FrameLayout(context));
	}

	public void setContent(View view) {
		removeView(content);
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menu = replaceMenu(menu, view, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutId) {
		secondaryMenu = replaceMenu(secondaryMenu, LayoutInflater.from(getContext()).inflate(layoutId, this, false), Gravity.RIGHT);
	}

	private View replaceMenu(View old, View view, int gravity) {
		removeView(old);
		view.setVisibility(INVISIBLE);
		// Index 0 puts the menu under the content in drawing order, so the content covers it until
		// it slides aside.
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return view;
	}

	public View getMenu() {
		return menu;
	}

	public View getSecondaryMenu() {
		return secondaryMenu;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getResources().getDrawable(resId);
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	public void showMenu() {
		// With width 1080 and behindOffset 200, the content slides 880 pixels right.
		slideTo(menu, getWidth() - behindOffset);
	}

	public void showSecondaryMenu() {
		// The negative translation moves the content left to show the right-hand menu.
		slideTo(secondaryMenu, behindOffset - getWidth());
	}

	public void showContent() {
		slideTo(null, 0);
	}

	public void toggle() {
		// The left menu's visibility serves as its open state, so the menu must be set before
		// toggling.
		if (menu.getVisibility() == VISIBLE) showContent(); else showMenu();
	}

	public void toggleSecondaryMenu() {
		if (secondaryMenu.getVisibility() == VISIBLE) showContent(); else showSecondaryMenu();
	}

	private void slideTo(final View shown, float x) {
		for (View m : new View[] { menu, secondaryMenu }) {
			// Only when a menu is being shown are the visibilities changed at once; on closing
			// they stay until the animation ends, so the menu stays visible while the content
			// slides back.
			if (m != null && shown != null) m.setVisibility(m == shown ? VISIBLE : INVISIBLE);
		}
		content.animate().translationX(x).setDuration(250).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Redraws on every frame so drawChild recomputes the fade and shadow for the new
				// translation.
				invalidate();
			}
		}).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Menus are hidden only if the content really rests at 0 when the slide ends.
				if (shown == null && content.getTranslationX() == 0) {
					if (menu != null) menu.setVisibility(INVISIBLE);
					if (secondaryMenu != null) secondaryMenu.setVisibility(INVISIBLE);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Menu width matches the open translation, so the shown menu fits exactly beside the
		// content strip that stays visible.
		int width = MeasureSpec.getSize(widthMeasureSpec) - behindOffset;
		if (menu != null) menu.getLayoutParams().width = width;
		if (secondaryMenu != null) secondaryMenu.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float x = content.getTranslationX();
		if (child == content && x != 0) {
			// the open menu darkens by fadeDegree as the content covers it
			float covered = 1 - Math.abs(x) / (getWidth() - behindOffset);
			fadePaint.setColor(Color.argb((int) (255 * fadeDegree * Math.max(0, covered)), 0, 0, 0));
			// The dark rectangle spans the uncovered part of the menu: from 0 to x for the left
			// menu, and from the content's right edge to the view's edge for the right one.
			canvas.drawRect(x > 0 ? 0 : getWidth() + x, 0, x > 0 ? x : getWidth(), getHeight(), fadePaint);
			if (x < 0 && secondaryShadow != null) {
				// The shadow starts at the content's right edge and reaches shadowWidth over the
				// right-hand menu.
				secondaryShadow.setBounds((int) (getWidth() + x), 0, (int) (getWidth() + x) + shadowWidth, getHeight());
				secondaryShadow.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true steals the gesture from child views, either to open a menu or to close
		// one on a tap on the content.
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		// Always true, so the rest of the gesture's events keep arriving here.
		return true;
	}

	/** Returns true when this view takes over the gesture: a swipe that opens a menu or a touch on the uncovered content. */
	private boolean track(MotionEvent ev) {
		float x = content.getTranslationX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiped = false;
			// With x = 880 and width 1080, only touches from 880 to 1080 fall on the content that
			// is still visible.
			onContent = x != 0 && downX >= x && downX <= getWidth() + x;
			// A gesture is ignored in touch mode 2, on an ignored view, or in mode 0 when it
			// starts outside both edge bands.
			ignoring = touchModeAbove == 2 || isInIgnoredView(ev)
					|| touchModeAbove == 0 && downX > edge && downX < getWidth() - edge;
			return onContent;
		case MotionEvent.ACTION_UP:
			// Lifting a finger that went down on the uncovered content closes the open menu.
			if (onContent) showContent();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A move is left alone when the gesture is ignored, has already opened a menu, a menu
			// is already open, it is shorter than the touch slop, or it is more vertical than
			// horizontal.
			if (ignoring || swiped || x != 0 || Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY)) {
				return false;
			}
			// A rightward swipe opens the left menu unless mode is 1; a leftward one opens the
			// right menu unless mode is 0.
			if (dx > 0 && mode != 1 && menu != null) {
				showMenu();
			} else if (dx < 0 && mode != 0 && secondaryMenu != null) {
				showSecondaryMenu();
			} else {
				return false;
			}
			// Setting swiped makes each gesture open a menu at most once.
			return swiped = true;
		}
		return false;
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View view : ignoredViews) {
			// Hidden ignored views are skipped, so a view only blocks swipes while it is on
			// screen.
			if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
