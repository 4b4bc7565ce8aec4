/*
 * Shows picture items as a two-column waterfall. Items come from cached JSON when the device is
 * offline, or arrive as message 1 on the handler, and are added to one shared list. Once the
 * columns are built, pages of ten items from that list are placed one at a time into whichever
 * column is shortest. For each item, the column's running height is recorded. The scroll listener
 * uses those heights to start image display for items near the viewport and to recycle bitmaps for
 * items far from it. At the bottom it either lays out the next local page or requests more data.
 * Back and cancel handling depend on whether the screen runs as a tab.
 */
package com.drabetro.mobile.group;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterPullActivity extends BtBaseActivity implements View.OnClickListener {
    /**
     * Fixed at two; it sets columnWidth to half the display width, sizes every per-column array,
     * and turns the running item count into a row number.
     */
    private final int columnCount = 2;
    /**
     * Viewport height, re-read from the scroll view on every scroll event; the show/recycle window
     * reaches two of these above and below the scroll position.
     */
    int scrollHeight;
    private ProgressBar progressBar;
    private ArrayList<LinearLayout> columns;
    private Display display;
    private ImageView bgImage;
    private LazyScrollView scrollView;
    /**
     * Items per page; page p covers list positions p*10 up to but not including (p+1)*10.
     */
    private int pageSize = 10;
    /**
     * Set once the final list item is placed or more data is requested; while true, message 1
     * pages in the new items instead of rebuilding the columns.
     */
    private boolean refreshing = false;
    // 刷新的时候是否重置页码
    private boolean resetPage = false;
    /**
     * Index of the most recently laid-out page; onReachBottom pre-increments it before placing the
     * next local page.
     */
    private int pageIndex = 0;
    private LinearLayout container;
    private int columnWidth;
    // 列高度
    private int[] columnHeights;

    // 瀑布流总的item数
    private int itemIndex = 0;
    // 记录每列item数量
    private int[] itemCounts;

    /**
     * Per column, the index of the last item treated as displayed; starts at -1, follows
     * itemCounts as items are added, then moves with scrolling.
     */
    private int[] endIndexes;

    /**
     * Per column, the index of the first item still displayed; starts at 0, advances as top items
     * are recycled, and is floored at 0 on the way back up.
     */
    private int[] startIndexes;

    /**
     * Maps each FlowView id, the global item number, to its description text.
     */
    private HashMap<Integer, String> tagMap;
    /**
     * Maps each FlowView id to the view itself, filled in addFlowItem.
     */
    private HashMap<Integer, FlowView> flowViews;

    // 每个item的y的排列
    private HashMap<Integer, Integer>[] offsetMaps = null;

    private Context context;
    private List<PictureItem> items = new ArrayList<PictureItem>();

    /**
     * FlowNums keyed by content id as a string; a repeated id replaces the earlier map entry,
     * though both FlowNums stay in their columns.
     */
    private HashMap<String, FlowNum> flowNums;
    private ScrollListener scrollListener;
    /**
     * True right after the final list item has been placed, which makes onReachBottom fetch
     * instead of paging locally.
     */
    boolean lastPage = false;
    // 最后一页完整加载

    private int shortestColumn(int[] array) {
        // Returns the index of the smallest value; the strict comparison keeps ties on the lower
        // index, so {250, 250} gives 0, {300, 250} gives 1, and an empty array gives 0.
        int col = 0;
        for (int i = 0, size = array.length; i < size; i++) {
            if (array[i] < array[col])
                col = i;
        }
        return col;
    }

    /**
     * Places list positions pageIndex*pageSize up to the next page start, stopping at the list
     * end; with 23 items, page 2 places only positions 20 to 22.
     */
    private void loadPage(int pageIndex, int pageSize) {
        int count = pageIndex * pageSize;
        int totalCount = items.size();
        for (int i = count; i < (pageIndex + 1) * pageSize && i < totalCount; i++) {
            itemIndex++;
            PictureItem item = items.get(i);
            // itemIndex counts across pages and becomes the view id; the row is that count divided
            // by two, rounded up, so items 5 and 6 both land in row 3.
            addFlowItem(item, (int) Math.ceil((double) itemIndex / columnCount), itemIndex);

            // Reaching the last loaded item sets lastPage and refreshing, so the next
            // onBottom asks for more data instead of paging locally.
            if (i == totalCount - 1) {
                lastPage = true;
                refreshing = true;
            } else {
                lastPage = false;
            }
        }
    }

    /**
     * Runs on the main thread; message 1 carries new items, 2 means cached items are ready, 3
     * means nothing to show, and every message first hides the progress indicators.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
					List<PictureItem> retList = (List<PictureItem>) msg.obj;
                    // When the list is empty or isEmptyObject rejects it, control falls to the
                    // return below and the screen is left unchanged.
                    if (!AppUtils.isEmptyObject(retList) && retList.size() > 0) {
                        int size = retList.size();
                        for (int i = 0; i < size; i++) {
                            items.add(retList.get(i));
                        }
                        progressBar.setVisibility(View.GONE);
                        bgImage.setVisibility(View.GONE);
                        // On the first batch the columns are created and the break leads to the
                        // scroll-view setup; later batches skip that and place one more page.
                        if (!refreshing) {
                            // 初始化列
                            initColumns();
                            break;
                        } else {
                            // 重新加载
                            if (resetPage) {
                                pageIndex = 0;
                                loadPage(pageIndex, pageSize);
                            } else {
                                pageIndex++;
                                loadPage(pageIndex, pageSize);
                            }
                        }
                    }
                    // Every path of message 1 except the first build returns here, skipping the
                    // scroll-view setup below.
                    return;
                case 2:
                    // Cached items are already in the list, so building the columns also places
                    // the first page.
                    initColumns();
                    progressBar.setVisibility(View.GONE);
                    bgImage.setVisibility(View.GONE);
                    break;
                case 3:
                    // No usable data: the placeholder image stays visible as a retry target and
                    // the scroll view is hidden.
                    bgImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    AppUtils.setPageName(WaterPullActivity.this, getString(R.string.wrong_data_null));
                    return;
                default:
                    return;
            }
            // Reached only through a break, that is right after the columns were built.
            scrollView.setVisibility(View.VISIBLE);
            scrollView.setOnScrollListener(scrollListener);
        }
    };

    /**
     * Creates an image view for one item and sizes it to the column width. It then hands the view
     * to a FlowNum and appends that FlowNum to the shortest column. That column's height, item
     * count and offset map are updated before the image load starts.
     */
    private void addFlowItem(PictureItem item, int rowIndex, int id) {
        int falseHeight = 105;
        int falseWidth = 140;

        FlowView flowView = new FlowView(context);
        flowView.setRowIndex(rowIndex);
        flowView.setId(id);
        FlowTag tag = new FlowTag();
        tag.setIndex(id);
        tag.setText(item.getDescription());
        tag.setItem(item);
        tag.setCount(columnWidth);
        flowView.setFlowTag(tag);

        /* 在这里就确定了图片的高度 */
        int height = item.getHeight();
        // 图片实际高度
        int width = item.getWidth();
        // 图片实际宽度
        if (width == 0 || height == 0) {
            // A missing dimension falls back to a 140-by-105 ratio so the height below never
            // divides by zero.
            width = falseWidth;
            height = falseHeight;
        }
        ViewGroup.LayoutParams param = flowView.getLayoutParams();
        // Scales the image height to the column width with integer division: a 600-wide, 400-high
        // image in a 540 column gives 540*400/600 = 360; the fallback ratio gives 540*105/140 =
        // 405.
        int viewHeight = flowView.getFlowTag().getCount() * height / width;
        // 除以图片实际宽度，
        if (param == null) {
            param = new ViewGroup.LayoutParams(flowView.getFlowTag().getCount(), viewHeight);
        } else {
            param.height = viewHeight;
            param.width = flowView.getFlowTag().getCount();
        }

        flowView.setAdjustViewBounds(true);
        flowView.setLayoutParams(param);
        String text = flowView.getFlowTag().getText();

        // Chosen before columnHeights is updated, so the new item goes where earlier items left
        // the least height.
        int col = shortestColumn(columnHeights);

        flowView.setColumnIndex(col);
        // The column height grows by the scaled viewHeight, so the balance follows on-screen
        // sizes.
        columnHeights[col] += viewHeight;

        FlowNum flowNum = new FlowNum(this);
        FlowTag tagNum = new FlowTag();
        tagNum.setIndex(itemIndex);
        tagNum.setText(item.getDescription());
        tagNum.setItem(item);
        tagNum.setCount(columnWidth);
        flowNum.setFlowTag(tagNum);
        flowNum.setText_company(item.getTitle());
        flowNum.setLogo(flowView);
        flowNums.put(String.valueOf(item.getContentId2()), flowNum);
        columnHeights[col] += flowNum.getMeasuredHeight();

        // The FlowNum, given flowView as its logo, is what becomes the column's child.
        columns.get(col).addView(flowNum);
        tagMap.put(flowView.getId(), text);
        flowViews.put(flowView.getId(), flowView);

        // itemCounts starts at -1, so a column's first item gets index 0; the offset stored under
        // that index is the column height after adding it, which the scroll listener compares with
        // the scroll position.
        itemCounts[col]++;
        offsetMaps[col].put(itemCounts[col], columnHeights[col]);
        endIndexes[col] = itemCounts[col];

        // Started last, after the view is recorded in the maps and handed to its FlowNum.
        flowView.startLoadThread();
    }

    // 读取缓存数据
    private void loadCachedData() {
        // Resets refreshing and the FlowNum map. Only while the device has no network connection
        // does it rebuild items from the cached first-page JSON; when online, nothing more happens
        // here.
        refreshing = false;
        scrollView.getView();
        flowNums = new HashMap<String, FlowNum>();
        if (!AppUtils.isNetworkConnected(this)) {
            try {
                String strInfo = AppUtils.getFirstPageInfo(this, "first_page_group_info");
                if (!AppUtils.isEmptyString(strInfo)) {
                    JSONObject json = new JSONObject(strInfo);
                    String timestamps = json.getString("time");
                    JSONArray array = json.getJSONArray("data");
                    // The list is replaced, not appended to, so a retry tap does not duplicate
                    // cached items.
                    items.clear();
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        items.add(new PictureItem(array.getJSONObject(i), timestamps));
                    }
                    if (items.size() > 0) {
                        bgImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        // Layout is left to the handler, which builds the columns on message 2.
                        AppUtils.sendMessage(handler, 2);
                    } else {
                        dismissProgressDialog();
                        bgImage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        // An empty array and a missing cache both end in message 3; a parse
                        // failure is only printed and leaves the screen as it was.
                        AppUtils.sendMessage(handler, 3);
                    }
                } else {
                    dismissProgressDialog();
                    bgImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    AppUtils.sendMessage(handler, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before any item is placed. It sizes columns from the display, so a 1080-pixel width
     * gives 540 per column, and it recreates every per-column array and map.
     */
    private void initColumns() {
        display = getWindowManager().getDefaultDisplay();
        columnWidth = display.getWidth() / columnCount;
        columnHeights = new int[columnCount];
        context = this;
        flowViews = new HashMap<Integer, FlowView>();
        tagMap = new HashMap<Integer, String>();
        offsetMaps = new HashMap[columnCount];
        itemCounts = new int[columnCount];
        endIndexes = new int[columnCount];
        startIndexes = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // -1 means no item yet; addFlowItem increments before storing, so indexes start at 0.
            itemCounts[i] = -1;
            endIndexes[i] = -1;
            offsetMaps[i] = new HashMap<Integer, Integer>();
        }
        setupColumns();
    }

    /**
     * Adds one vertical layout per column to the container, each columnWidth wide with 2-pixel
     * padding, then places the page at the current pageIndex.
     */
    private void setupColumns() {
        container = (LinearLayout) findViewById(R.id.waterfall_container);
        columns = new ArrayList<LinearLayout>();
        for (int i = 0; i < columnCount; i++) {
            LinearLayout column = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            column.setPadding(2, 2, 2, 2);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(params);
            columns.add(column);
            container.addView(column);
        }
        loadPage(pageIndex, pageSize);
    }

    /**
     * Decides from each column's stored offsets which items show their images and which release
     * their bitmaps, using a window of two viewport heights around the scroll position.
     */
    private class ScrollListener implements LazyScrollView.OnScrollListener {
        @Override
        public void onReachBottom() {
            // Nothing happens when every item is placed and the device is offline.
            if (!lastPage || AppUtils.isNetworkConnected(WaterPullActivity.this)) {
                // Once every loaded item is shown, more data is requested from the network;
                // otherwise the next local page is added.
                if (lastPage) {
                    refreshing = true;
                    showProgressDialog(getString(R.string.loading), true, null);
                    AppUtils.loadPageState(WaterPullActivity.this, "last_request_group_pic_time");
                } else {
                    loadPage(++pageIndex, pageSize);
                }
            }
        }

        @Override
        public void onReachTop() {
        }

        @Override
        public void onScrolledAway() {
        }

        @Override
        public void onScrolled(int x, int y, int oldx, int oldy) {
            scrollHeight = scrollView.getMeasuredHeight();
            // 设置展示的View，View的总长度为屏幕的3倍
            if (y > oldy) {
                // Only scrolling below two viewport heights moves the window; with a viewport of
                // 800 and y of 2000, end items with offset up to 3600 are shown and start items
                // under 400 are recycled.
                if (y > 2 * scrollHeight) {
                    // Each column checks its child at twice the tracked index, showing at most one
                    // item and recycling at most one per event; the end index is capped at the
                    // column's item count.
                    for (int col = 0; col < columnCount; col++) {
                        LinearLayout column = columns.get(col);
                        // 显示底部
                        if (offsetMaps[col].get(endIndexes[col]) <= y + 2
                                * scrollHeight
                                && columns.get(col).getChildAt(
                                endIndexes[col] * 2) instanceof FlowView) {
                            ((FlowView) columns.get(col).getChildAt(
                                    endIndexes[col] * 2)).startDisplayThread();
                            endIndexes[col] = Math.min(endIndexes[col] + 1,
                                    itemCounts[col]);
                        }
                        // 隐藏顶部
                        if (offsetMaps[col].get(startIndexes[col]) < y - 2
                                * scrollHeight
                                && column.getChildAt(startIndexes[col] * 2) instanceof FlowView) {
                            ((FlowView) column.getChildAt(startIndexes[col] * 2)).recycleBitmap();
                            startIndexes[col]++;
                        }

                    }
                }
            } else {
                // Scrolling up reverses both steps: an end item beyond the lower edge is recycled
                // and the end index drops, and a start item inside the upper edge is shown again
                // with the start index floored at 0.
                if (y > scrollHeight * 2) {
                    for (int col = 0; col < columnCount; col++) {
                        LinearLayout column = columns.get(col);
                        // 隐藏底部
                        if (offsetMaps[col].get(endIndexes[col]) > y + 2
                                * scrollHeight
                                && column.getChildAt(endIndexes[col] * 2) instanceof FlowView) {
                            ((FlowView) column.getChildAt(endIndexes[col] * 2)).recycleBitmap();
                            endIndexes[col]--;
                        }
                        // 显示顶部
                        if (offsetMaps[col].get(startIndexes[col]) >= y - 2
                                * scrollHeight
                                && column.getChildAt(startIndexes[col] * 2) instanceof FlowView) {
                            ((FlowView) column.getChildAt(startIndexes[col] * 2)).startDisplayThread();
                            startIndexes[col] = Math.max(
                                    startIndexes[col] - 1, 0);
                        }
                    }

                }
            }
            // 初始显示
            if (y < scrollHeight) {
                // Near the top, the children at positions 0, 2 and 4 in each column start
                // displaying regardless of the window.
                for (int col = 0; col < columnCount; col++) {
                    LinearLayout column = columns.get(col);
                    for (int i = 0; i < 3; i++) {
                        if (column.getChildAt(i * 2) instanceof FlowView) {
                            ((FlowView) column.getChildAt(i * 2)).startDisplayThread();
                        }
                    }
                }
            }
        }
    }

    /**
     * A first back press shows a toast and records the time; a second within 2000 ms finishes the
     * activity, and since lastBackTime starts at 0 the very first press never exits.
     */
    public void handleBack() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            Toast.makeText(this, getString(R.string.AgainToExit), Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private long lastBackTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the title and buttons, wires the scroll listener and the placeholder, then
        // starts the cache load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_fall_activity_index);
        showProgressDialog("正在加载...", true, null);
        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        String title = getIntent().getStringExtra("titleName");
        // Uses the titleName extra, or the default string when that extra is empty.
        tvTitle.setText(AppUtils.isEmptyString(title) ? getString(R.string.newsPics) : "" + title);
        TextView send_btn = (TextView) findViewById(R.id.send_btn);
        TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        ThemeUtils.setTitleBarColor(this);
        isTab = getIntent().getBooleanExtra("isTab", false);
        // Three layouts: a drawer-mode tab shows both buttons as menu icons, a tab outside drawer
        // mode hides both, and a standalone screen keeps only the back button and passes the
        // activity to the root layout.
        if (isTab && AppUtils.isDrawerMode()) {
            send_btn.setVisibility(View.VISIBLE);
            ThemeUtils.setIconText(this, cancel_btn, R.string.txicon_goback_btn);
            ThemeUtils.setIconText(this, send_btn, R.string.txicon_rightmenu_btn);
        } else if (isTab && !AppUtils.isDrawerMode()) {
            cancel_btn.setVisibility(View.GONE);
            send_btn.setVisibility(View.GONE);
        } else {
            MyRelativeLayout relativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
            relativeLayout.setActivity(this);
            send_btn.setVisibility(View.GONE);
            ThemeUtils.setIconText(this, cancel_btn, R.string.txicon_goback_btn);
        }
        scrollListener = new ScrollListener();
        scrollView = (LazyScrollView) findViewById(R.id.waterfall_scroll);
        progressBar = (ProgressBar) findViewById(R.id.addHeadProgress);
        bgImage = (ImageView) findViewById(R.id.image_bg);
        progressBar.setVisibility(View.VISIBLE);
        bgImage.setVisibility(View.VISIBLE);
        // Tapping the placeholder retries the cache load.
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("正在加载...", true, null);
                loadCachedData();
            }
        });
        loadCachedData();
    }

    public static boolean isLoading;
    boolean isTab = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In a tab, back needs a double press; standalone, one press closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTab) {
                handleBack();
            } else {
                finish();
            }
            return true;
        }
        // Only back is consumed; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            // In drawer-mode tabs the cancel button opens the sliding menu instead of closing the
            // screen.
            if (isTab && AppUtils.isDrawerMode()) {
                DrabeTro.getSlidingMenu().showMenu();
            } else {
                finish();
            }
        }
    }

}
