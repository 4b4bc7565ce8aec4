/*
 * Horizontal layout of two vertical columns that receives rows from PictureAdapter and puts each
 * one into the currently shorter column to form a waterfall. Each row's bounds are recorded on its
 * first draw. buildPages then cuts the content into bands one visible area tall and lists the rows
 * touching each band. computeScroll reports the band at the scroll position to the PageListener,
 * with a flag for rows added since pages were last built. rectList is locked because buildPages
 * runs on the loader thread while bounds are added on the main thread.
 */
package com.drabetro.mobile.picture;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drabetro.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class InfosListLayout extends LinearLayout {
    private ScrollView scrollView;// 滚动布局
    private LinearLayout leftColumn;// 左边栏
    private LinearLayout rightColumn;// 右边栏
    int leftHeight = 0;// 左边栏高度
    int rightHeight = 0;// 右边栏高度

    public PictureAdapter adapter;// 自定义列表适配器
    private int lastScroll = 0;
    /**
     * Total rows added across all setAdapter calls; it is only ever incremented.
     */
    public int count;
    private int contentHeight = 0;// 内容的总高度
    /**
     * Height of the layout's globally visible rectangle, taken once on first draw; it is the page
     * height for buildPages and computeScroll.
     */
    private int rowHeight = 0;
    /**
     * Width of that same rectangle, used as the width of each page band.
     */
    private int columnWidth = 0;
    private int scrollPage = 0;
    private PageListener listener;// 监听事件
    private Context context;

    private boolean firstLayout = true;// 首次布局标志
    private boolean fill = false;// 是否已取得可见区域尺寸
    private List<List<View>> pages;
    private List<View> views;// 界面项布局的集合

    /**
     * Bounds of each row relative to its column, appended once per row on its first draw; it is
     * also the lock for pages and contentHeight.
     */
    private List<Rect> rectList;

    /**
     * Set true after rows are added and cleared when buildPages runs.
     */
    private boolean isEvent = false;// 是否需要重新分页

    public InfosListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pages = new ArrayList<List<View>>();
        views = new ArrayList<View>();
        rectList = new ArrayList<Rect>();

        setOrientation(LinearLayout.HORIZONTAL);
        // The columns themselves are created by the first setAdapter call.
        newNeedSetup = true;
    }

    public List<List<View>> buildPages() {

        int rowCount = 0;
        synchronized (rectList) {
            isEvent = false;
            pages.clear();
            // Before any row has been drawn there are no bounds, so an empty page list is
            // returned.
            if (rectList.size() == 0) {
                return pages;
            }

            // With contentHeight 2500 and rowHeight 800, ceil(3.125) gives 4 bands: 0-800,
            // 800-1600, 1600-2400 and 2400-3200.
            rowCount = (int) Math.ceil((double) contentHeight / (double) rowHeight);

            List<Rect> rowRects = new ArrayList<Rect>();
            for (int i = 0; i < rowCount; i++) {

                final Rect rowRect = new Rect(0, rowHeight * i, columnWidth, rowHeight * i
                        + rowHeight);
                rowRects.add(rowRect);
                List<View> views = new ArrayList<View>();
                for (int j = 0; j < rectList.size(); j++) {
                    // A row crossing a band boundary is listed in both pages.
                    if (Rect.intersects(rectList.get(j), rowRects.get(i))
                            || rectList.get(j).contains(rowRects.get(i))) {
                        views.add(this.views.get(j));
                    }
                }
                pages.add(views);
            }
        }

        // The same list object is cleared and refilled on each call, so a caller's reference
        // changes on the next build.
        return pages;
    }

    @Override
    public void computeScroll() {

        super.computeScroll();
        // Nothing is reported until the first draw has measured the visible area.
        if (!fill || rowHeight == 0) {
            return;
        }

        // With scrollY 1700 and rowHeight 800, integer division reports page 2.
        scrollPage = scrollView.getScrollY() / rowHeight;
        listener.onPageChanged(scrollPage, lastScroll, isEvent);

    }

    public int getCount() {
        return count;
    }

    private boolean newNeedSetup = false;

    public void setAdapter(PictureAdapter adapter) {

        // Columns are built once; later calls append rows to the existing columns and keep their
        // running heights.
        if (newNeedSetup) {
            leftColumn = new LinearLayout(context);
            leftHeight = 0;
            rightHeight = 0;
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            leftColumn.setOrientation(LinearLayout.VERTICAL);
            leftColumn.setGravity(Gravity.CENTER_HORIZONTAL);
            leftColumn.setLayoutParams(param2);

            rightColumn = new LinearLayout(context);
            LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            rightColumn.setOrientation(LinearLayout.VERTICAL);
            rightColumn.setLayoutParams(param3);

            this.addView(leftColumn);
            this.addView(rightColumn);
            newNeedSetup = false;
        }
        this.adapter = adapter;
        // Every item in the adapter is added on each call, so PageLoadTask passes only the newly
        // fetched page through setItems before calling this.
        for (int i = 0; i < this.adapter.getCount(); i++) {
            this.count++;

            final View view = adapter.getView(i, null, null);
            final int height = (Integer) view.getTag(R.id.group_data_height);
            final int width = (Integer) view.getTag(R.id.group_data_width);
            views.add(view);


            // The row is laid out at twice the item's width and height, while the column balance
            // adds the unscaled height.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( width*2,height*2);
            if (count == 0) {
                leftHeight = height;
                leftColumn.addView(view, param);
            } else {
                // Ties go left: with left 300 and right 300 the row goes left, and with left 500
                // and right 300 it goes right.
                if (leftHeight > rightHeight) {
                    rightHeight += height;
                    rightColumn.addView(view, param);
                } else {
                    leftHeight += height;
                    leftColumn.addView(view, param);
                }
            }


            // Bounds exist only after layout, so each row records its rectangle on its first
            // pre-draw and unregisters; returning false cancels that one draw pass.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    final Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),
                            view.getBottom());
                    synchronized (rectList) {
                        rectList.add(rect);

                        // contentHeight tracks the lowest row bottom seen and drives the page
                        // count.
                        if (contentHeight < rect.bottom) {
                            contentHeight = rect.bottom;
                        }
                    }
                    return false;
                }
            });
        }

        // The visible area is measured once, on the first call; calling computeScroll right away
        // reports the first page without waiting for a scroll.
        if (firstLayout) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                public boolean onPreDraw() {
                    final Rect rect = new Rect();
                    InfosListLayout.this.getViewTreeObserver().removeOnPreDrawListener(this);
                    InfosListLayout.this.getGlobalVisibleRect(rect);
                    rowHeight = rect.height();
                    columnWidth = rect.width();
                    fill = true;
                    computeScroll();
                    return false;
                }
            });
            firstLayout = false;

        }


        ((ContentActivity) context).dataHolder.setItems(null);
        // Tells the next page report that rows were added, so the loader rebuilds its pages.
        isEvent = true;
    }

    public void setEvent(PageListener event) {
        this.listener = event;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

}
