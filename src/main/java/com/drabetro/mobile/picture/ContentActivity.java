/*
 * Screen that shows the picture list in two columns. It fetches pages with PageLoadTask on first
 * load, on a tap of the load-more text, and when a touch ends with the scroll at the bottom.
 * InfosListLayout reports the visible page through onPageChanged, which starts a background
 * ImageLoaderThread on first use. Every 500 ms that thread loads bitmaps for rows on the visible
 * page and its two neighbours and releases bitmaps elsewhere, using each row's progress bar
 * visibility as its loaded flag. Lifecycle methods pause the loader, fade the touched row's cover
 * and free bitmaps.
 */
package com.drabetro.mobile.picture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.util.ImageLoadTask;

import java.util.List;

/**
 * 内容列表
 */
public class ContentActivity extends ActivityBase implements PageListener {
    public PictureAdapter adapter;// 自定义列表适配器
    public InfosListLayout listLayout;// 自定义列表布局, 瀑布流布局

    public ScrollView scrollView;// 滚动布局
    public TextView loadMoreView;// 加载更多控件
    public LinearLayout buttonLayout;// 底线布局 进度条显示

    public View coverView;// 用于封面页的渐变效果的控件

    Animation fadeAnimation;// 渐变层动画

    /**
     * PageLoadTask sets this to 1 before fetching and back to 0 when done; the scroll touch
     * listener ignores touches while it is 1.
     */
    public int loadState = 0;// 加载状态 0:空闲 1:加载中
    public String contentId = "";// 内容ID 分栏ID
    private ImageLoaderThread loaderThread;
    private int skipResume = 1;// 第一次启动时跳过resume
    /**
     * PictureAdapter sets this to 1 when a touched row is released, and onResume consumes it.
     */
    public int coverPending = 0;// 封面渐变层状态

    boolean firstLoad = true;// 刚刚打开应用的状态
    /**
     * Computed by InfosListLayout as scrollY divided by the visible height, so 1700 px scrolled in
     * an 800 px window gives page 2.
     */
    private int currentIndex;// 当前可见的分页序号

    /**
     * Copied from each page report; while true, the loader thread rebuilds itemGroups from the
     * layout on every pass.
     */
    private boolean reloadFlag = true;
    /**
     * Rows grouped by page as returned by InfosListLayout.buildPages, read by both the UI thread
     * and the loader thread; a row can appear in more than one page.
     */
    private List<List<View>> itemGroups;
    /**
     * Page 1 comes from loadFirstPage, so this starts at 2 and is post-incremented for each
     * further request.
     */
    int nextPage = 2;// 下一次加载的页码

    /**
     * Created with the activity, so it runs on the main thread; the loader thread sends what 0 to
     * hide a row's progress bar and what 1 to show it, because views are changed there.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ((ProgressBar) msg.obj).setVisibility(View.INVISIBLE);
            } else if (1 == msg.what) {
                ((ProgressBar) msg.obj).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Polls instead of waiting: looping keeps the thread alive, running gates one pass over the
     * pages, and both are set from the UI thread.
     */
    class ImageLoaderThread extends Thread {
        public boolean running = false;
        public boolean looping = true;
        public Handler handler;

        public ImageLoaderThread(Handler hand) {
            handler = hand;
        }

        public void run() {
            while (looping) {

                // A layout change rebuilds the page groups and forces a pass.
                if (reloadFlag) {

                    itemGroups = listLayout.buildPages();
                    running = true;
                }
                // running is rechecked on each page, so onStop or onDestroy clearing it ends the
                // pass between pages.
                for (int i = 0; running && i < itemGroups.size(); i++) {
                    List<View> rows = itemGroups.get(i);

                    // Pages within one of the current index are loaded; with currentIndex 3, pages
                    // 2, 3 and 4 load and every other page is released.
                    if (((currentIndex - 1) == i) || ((currentIndex) == i)
                            || ((currentIndex + 1) == i)) {

                        for (int j = 0; j < rows.size(); j++) {
                            RelativeLayout row = (RelativeLayout) rows.get(j);
                            ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressBar);
                            final InfoImageView bitmapImage = (InfoImageView) row.findViewById(R.id.news_pic);
                            // A visible bar means the row has no bitmap yet; the fetch runs on
                            // this worker thread, not the main thread.
                            if (bar.getVisibility() == View.VISIBLE) {
                                PictureItem bean = (PictureItem) row.getTag();
                                try {
                                    final Bitmap bitmap = ImageLoadTask.fetchBitmap(bean.getDescription()).getBitmap();
                                    if (bitmap != null) {
                                        // The bitmap is attached through a posted Runnable and the
                                        // bar hidden by message, so both happen on the main
                                        // thread.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                bitmapImage.setMyImageBitmap(bitmap);
                                            }
                                        });
                                        Message msg = handler.obtainMessage();
                                        msg.what = 0;
                                        msg.obj = bar;
                                        handler.sendMessage(msg);
                                    }

                                } catch (Exception e) {
                                    // A failed fetch leaves the bar visible, so the row is tried
                                    // again on the next pass.
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {

                        for (int j = 0; j < rows.size(); j++) {
                            RelativeLayout row = (RelativeLayout) rows.get(j);
                            ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressBar);
                            InfoImageView bitmapImage = (InfoImageView) row.findViewById(R.id.news_pic);

                            // An invisible bar marks a loaded row. The bitmap is detached before
                            // it is recycled so onDraw stops using it, and the bar is shown again
                            // so the row reloads when its page comes back into range.
                            if (bar.getVisibility() == View.INVISIBLE) {
                                Bitmap bitmap = bitmapImage.getBmp();
                                bitmapImage.setMyImageBitmap(null);
                                recycleBitmap(bitmap);
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = bar;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                }

                // One pass per activation; the next pass needs running set again by onPageChanged,
                // onResume or a reload.
                running = false;
                try {

                    Thread.sleep(500);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
        }
    }

    public void setLoadState(int state) {
        this.loadState = state;
    }

    @Override
    public void onPageChanged(int pageNum, int lastScroll, boolean relod) {

        int currentIndextemp = currentIndex;
        currentIndex = pageNum;
        reloadFlag = relod;

        // Starts the loader on the first page report, or again if an earlier thread has ended;
        // itemGroups is built first so the thread has pages even when reloadFlag is false.
        if ((loaderThread == null) || (!loaderThread.isAlive())) {
            loaderThread = new ImageLoaderThread(uiHandler);
            loaderThread.looping = true;
            loaderThread.running = false;
            itemGroups = listLayout.buildPages();
            loaderThread.start();
        }

        // Repeated reports for the same page leave the thread idle unless the layout asked for a
        // reload.
        if (currentIndextemp != pageNum) {
            loaderThread.running = true;
        }
    }

    /**
     * Rows can be released by the loader thread, onStop and onDestroy, so null and already
     * recycled bitmaps are skipped.
     */
    public void recycleBitmap(Bitmap bitmap) {

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    public ContentHolder dataHolder = new ContentHolder();// 封装数据的持有者

    public void bindListeners() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when a touch ends and no page is loading; returning false leaves the
                // event to the scroll view so it still scrolls.
                if (event.getAction() == MotionEvent.ACTION_UP && loadState == 0) {
                    if (((ScrollView) v).getChildCount() == 0) {
                        loadFirstPage();
                        progressBar.setVisibility(View.INVISIBLE);
                    } else if (((ScrollView) v).getChildAt(0).getMeasuredHeight() <= v
                            .getScrollY()
                            + v.getHeight()) {
                        // The bottom is reached when the content height is at most scrollY plus
                        // the view height; 3000 px of content, 2200 px scrolled and an 800 px view
                        // triggers the next page.
                        loadMoreView.setVisibility(View.VISIBLE);
                        if (listLayout != null) {
                            new PageLoadTask(ContentActivity.this)
                                    .execute(new String[]{Integer.toString(nextPage++)});
                        }

                    }
                }
                return false;
            }
        });
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the scroll path, this request does not consult loadState.
                new PageLoadTask(ContentActivity.this).execute(new String[]{Integer.toString(nextPage++)});
            }
        });

    }

    /**
     * 加载栏目列表首页
     */
    public void loadFirstPage() {


        PageLoadTask pageLoadTask = new PageLoadTask(ContentActivity.this);

        String page = Integer.toString(1);
        pageLoadTask.execute(new String[]{page});
    }

    public Runnable emptyTask = new Runnable() {
        public void run() {

        }
    };
    public ProgressBar progressBar;// 上拉加载前、进度条

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.infos_content);

        listLayout = (InfosListLayout) findViewById(R.id.newsLeftLayout);
        scrollView = (ScrollView) findViewById(R.id.newsScrollview);
        loadMoreView = (TextView) findViewById(R.id.newsLoadMore);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        buttonLayout = (LinearLayout) findViewById(R.id.newsButtonPro);

        // The layout needs the scroll view and the listener before the first page arrives, because
        // computeScroll reads both once the visible area is measured.
        listLayout.setScrollView(scrollView);
        listLayout.setEvent(this);
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.gradually);

        loadFirstPage();
        bindListeners();
        progressBar.setVisibility(View.INVISIBLE);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Ending the loop lets the loader thread finish after its current pass or sleep.
        if (loaderThread != null) {
            loaderThread.looping = false;
            loaderThread.running = false;

        }
        // Every row's bitmap is detached and recycled. k counts the rows in earlier pages, so once
        // at least 10 precede a page, that page's rows also have their cache file deleted, keyed
        // by the row tag's string form.
        if (itemGroups != null) {
            int k = 0;
            for (int i = 0; i < itemGroups.size(); i++) {
                List<View> rows = itemGroups.get(i);

                for (int j = 0; j < rows.size(); j++) {
                    RelativeLayout rootview = (RelativeLayout) rows.get(j);
                    InfoImageView infoImageView = (InfoImageView) rootview
                            .findViewById(R.id.news_pic);

                    Bitmap bitmap = infoImageView.getBmp();
                    infoImageView.setMyImageBitmap(null);
                    recycleBitmap(bitmap);
                }
                if (k >= 10) {
                    for (int j = 0; j < rows.size(); j++) {
                        RelativeLayout rootview = (RelativeLayout) rows.get(j);
                        CacheManager.getInstance().deleteCache(rootview.getTag().toString());
                    }
                }

                k += rows.size();
            }

        }

    }

    protected void onResume() {
        super.onResume();
        if (skipResume == 1) {// 丢弃第一次resume
            skipResume = 0;
        } else {
            if (coverPending == 1) {// 执行列表封面图的跳转效果渐变
                coverPending = 0;
                ImageView coverImage = (ImageView) coverView.findViewById(R.id.news_cover);
                // Fades from opaque to transparent over 1.5 s and keeps the final transparent
                // state.
                AlphaAnimation am = new AlphaAnimation(1, 0);
                am.setDuration(1500);
                am.setFillAfter(true);
                coverImage.startAnimation(am);
            }

        }

        // Resuming forces a loader pass so that rows released in onStop are filled again.
        if (loaderThread != null) {
            loaderThread.running = true;
        }

    }

    protected void onStop() {
        super.onStop();
        if (loaderThread != null) {
            loaderThread.running = false;
        }

        // Only the two pages beside currentIndex are freed, not the current one; their bars are
        // shown again so the loader reloads them on resume.
        if (itemGroups != null) {
            for (int i = 0; i < itemGroups.size(); i++) {
                List<View> rows = itemGroups.get(i);
                if (((currentIndex - 1) == i) || ((currentIndex + 1) == i)) {

                    for (int j = 0; j < rows.size(); j++) {
                        RelativeLayout row = (RelativeLayout) rows.get(j);
                        ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressBar);
                        InfoImageView bitmapImage = (InfoImageView) row.findViewById(R.id.news_pic);
                        if (bar.getVisibility() == View.INVISIBLE) {
                            Bitmap bitmap = bitmapImage.getBmp();
                            bitmapImage.setMyImageBitmap(null);
                            bar.setVisibility(View.VISIBLE);
                            recycleBitmap(bitmap);

                        }
                    }
                }

                rows.size();
            }

        }

    }

}
