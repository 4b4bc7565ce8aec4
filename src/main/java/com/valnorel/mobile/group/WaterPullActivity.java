/*
 * Shows content items in a two-column waterfall, each item being a thumbnail view plus a text view
 * added to whichever column is currently shorter. When there is no network, loadData rebuilds the
 * item list from cached JSON and posts message 2 to the handler, which runs initLayout, then
 * initColumns, then loadPage for page 0. Later pages are appended by the scroll listener at the
 * bottom of the scroll. While scrolling, the listener uses the per-column cumulative heights kept
 * in columnOffsets to reload images near the visible range and recycle those far from it. The
 * column arrays and index arrays are shared state that initLayout resets and addItem and the
 * listener update.
 */
package com.valnorel.mobile.group;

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

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.DrabeTro;
import com.valnorel.mobile.model.ContentItem;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterPullActivity extends BtBaseActivity implements View.OnClickListener {
    private LazyScrollView scrollView;
    private WaterfallScrollListener scrollListener;

    private LinearLayout container;
    /**
     * Holds the two vertical column layouts built by initColumns; index 0 is the left column and
     * index 1 the right.
     */
    private ArrayList<LinearLayout> columns;
    /**
     * Half the display width, set in initLayout; every thumbnail is scaled to this width.
     */
    private int columnWidth;
    /**
     * Running pixel height of each column, used by findShortestColumn to choose where the next
     * item goes.
     */
    private int[] columnHeights;
    /*
     * 用于标识每列底部已经加载过Item的序号
     */
    private int[] bottomIndex;

    /*
     * 用于标识每列顶部当前显示Item的序号
     */
    private int[] topIndex;

    /*
     * 用于记录每列已加载Item的最大序号
     */
    private int[] itemCounts;
    private Display display;

    private boolean pendingLoad = false;
    /*
     * 刷新页表表示刷新为true  加载更多为false
     */
    private boolean refreshing = false;

    // 标识当前第几页
    private int pageIndex = 0;
    /**
     * Running count of added items across all pages; it becomes each thumbnail's view id and flow
     * id and the key in flowViews and imageUrls.
     */
    private int itemSerial = 0;


    // 每页加载的数目
    private int pageSize = 10;

    private HashMap<Integer, FlowView> flowViews;
    private HashMap<Integer, String> imageUrls;
    /**
     * Maps each item's content id, as a string, to its text view; a duplicate content id replaces
     * the earlier entry.
     */
    private HashMap<String, FlowNum> flowNumMap;

    private Context context;

    private ImageView bgImage;
    /**
     * One map per column from the item's position in that column (0-based) to the column height
     * after that item was added.
     */
    private HashMap<Integer, Integer>[] columnOffsets = null;
    private ProgressBar progressBar;

    /**
     * Every item received so far, in arrival order; loadPage reads pages out of it by position.
     */
    private List<ContentItem> items = new ArrayList<ContentItem>();
    boolean lastPage = false;


    /**
     * Messages: 1 appends a list of items, 2 builds the layout from items already in the list, 3
     * shows the empty state. Each message first dismisses the progress dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    List<ContentItem> itemList = (List<ContentItem>) msg.obj;
                    // A null or empty list ends handling here, so the scroll view is neither shown
                    // nor given its listener.
                    if (AppUtils.isNullOrEmpty(itemList))
                        return;
                    else if (itemList.size() > 0) {
                        int length = itemList.size();
                        for (int i = 0; i < length; i++)
                            items.add(itemList.get(i));
                        progressBar.setVisibility(View.GONE);
                        bgImage.setVisibility(View.GONE);
                        // With a load pending, the new items are laid out as a page rather than
                        // rebuilding the layout; when refreshing, pageIndex is reset to 0 first,
                        // otherwise it is advanced to the next page.
                        if (pendingLoad) {
                            if (refreshing)
                                loadPage(pageIndex = 0, pageSize);
                            else
                                loadPage(++pageIndex, pageSize);
                            // Returning here skips the code after the switch, so the listener and
                            // scroll view visibility are left as they were.
                            return;
                        } else {

                            /**
                             * 数据加载完成后,初始化布局并加载第一屏的图片
                             */
                            initLayout();
                        }
                    } else
                        return;
                    break;
                case 2:
                    /**
                     * 数据加载完成后,初始化布局并加载第一屏的图片
                     */
                    initLayout();
                    progressBar.setVisibility(View.GONE);
                    bgImage.setVisibility(View.GONE);
                    break;
                case 3:
                    bgImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // The empty state hides the scroll view and shows the background image, whose
                    // click handler retries loadData.
                    scrollView.setVisibility(View.GONE);
                    AppUtils.showToast(WaterPullActivity.this, getString(R.string.wrong_data_null));
                    return;
                default:
                    return;
            }
            // Only reached through the break of case 1 or case 2, that is, after initLayout has
            // run.
            scrollView.setVisibility(View.VISIBLE);
            scrollView.setOnScrollListener(scrollListener);
        }
    };


    /**
     * The scroll view's measured height, refreshed on every onScrolled call and used as the unit
     * for the load and recycle windows.
     */
    int scrollHeight;

    private class WaterfallScrollListener implements
            LazyScrollView.OnScrollListener {
        @Override
        public void onScrollBottom() {
            // Nothing happens at the bottom without a network connection.
            if (AppUtils.checkNetwork(WaterPullActivity.this)) {
                // Once the last cached item is laid out, no further page is loaded here;
                // pendingLoad makes the next message 1 append a page instead of rebuilding the
                // layout.
                if (lastPage) {
                    pendingLoad = true;
                    showProgressDialog(getString(R.string.loading),
                            true, null);
                    AppUtils.clearSpValue(WaterPullActivity.this,
                            "last_request_group_pic_time");
                } else {
                    // Pre-increments pageIndex so the next pageSize items are taken; for example,
                    // with pageIndex 0 and pageSize 10 this loads items 10 to 19.
                    loadPage(++pageIndex, pageSize);
                }
            }
        }

        @Override
        public void onScrolled(int startX, int deltaX, int unConsumed, int velocityY) {
            scrollHeight = scrollView.getMeasuredHeight();
            // The branch taken when deltaX is greater than velocityY works the window forward; the
            // other branch works it back. Both act only once deltaX is more than two scroll
            // heights.
            if (deltaX > velocityY) {
                if (deltaX > 2 * scrollHeight) {
                    for (int i = 0; i < 2; i++) {
                        LinearLayout ll = columns.get(i);
                        // 显示当前列底部第bottomIndex[i]项对应图片所在而未显示时, 显示它
                        if (columnOffsets[i].get(bottomIndex[i]) <= deltaX + 2 * scrollHeight) {
                            // Each index is doubled to find the child, and reload or recycle runs
                            // only when that child is a FlowView, so the index advances only in
                            // that case.
                            if (ll.getChildAt(2 * bottomIndex[i]) instanceof FlowView) {
                                ((FlowView) columns.get(i).getChildAt(2 * bottomIndex[i])).reload();
                                // Capped at itemCounts[i], the last position used in that column,
                                // so the index never passes the column's last item.
                                bottomIndex[i] = Math.min(bottomIndex[i] + 1, itemCounts[i]);
                            }
                        }

                        // 隐藏当前列顶部第topIndex[i]项对应图片所在而不可见时, 隐藏它
                        if (columnOffsets[i].get(topIndex[i]) < deltaX - 2 * scrollHeight) {
                            if (ll.getChildAt(2 * topIndex[i]) instanceof FlowView) {
                                ((FlowView) ll.getChildAt(2 * topIndex[i])).recycle();
                                // An item counts as out of range once its recorded bottom is more
                                // than two scroll heights above deltaX; topIndex then moves past
                                // it.
                                topIndex[i]++;
                            }
                        }
                    }
                }

            } else {
                if (deltaX > 2 * scrollHeight) {
                    for (int i = 0; i < 2; i++) {
                        LinearLayout ll = columns.get(i);
                        // Going back, an item whose bottom lies beyond deltaX plus two scroll
                        // heights is recycled and bottomIndex steps back one.
                        if (columnOffsets[i].get(bottomIndex[i]) > deltaX + 2 * scrollHeight) {
                            if (ll.getChildAt(2 * bottomIndex[i]) instanceof FlowView) {
                                ((FlowView) ll.getChildAt(2 * bottomIndex[i])).recycle();
                                bottomIndex[i]--;
                            }
                        }

                        if (columnOffsets[i].get(topIndex[i]) >= deltaX - 2 * scrollHeight) {
                            if (ll.getChildAt(2 * topIndex[i]) instanceof FlowView) {
                                ((FlowView) ll.getChildAt(2 * topIndex[i])).reload();
                                // Floored at 0 so topIndex never goes negative while items near
                                // the top are reloaded.
                                topIndex[i] = Math.max(topIndex[i] - 1, 0);
                            }
                        }
                    }
                }
            }

            // Near the top of the scroll, children 0, 2 and 4 of each column are reloaded if they
            // are FlowViews, whatever the windows above did.
            if (deltaX < scrollHeight) {
                for (int i = 0; i < 2; i++) {
                    LinearLayout ll = columns.get(i);


                    for (int j = 0; j < 3; j++) {
                        if (ll.getChildAt(2 * j) instanceof FlowView) {
                            ((FlowView) ll.getChildAt(2 * j)).reload();
                        }
                    }
                }
            }

        }

        @Override
        public void onScrollStart() {
        }

        @Override
        public void onScrollEnd() {
        }
    }


    /**
     * 找出目前高度最小的列, 供后面把图片插入到该列下面用
     */
    private int findShortestColumn(int[] columnHeights) {
        // Uses a strict less-than, so ties go to the lower index; heights {300, 300} give column
        // 0, and {300, 120} give column 1.
        int shortestColumn = 0;
        for (int i = 0, size = columnHeights.length; i < size; i++) {
            if (columnHeights[i] < columnHeights[shortestColumn])
                shortestColumn = i;
        }
        return shortestColumn;
    }

    /**
     * 分页加载图片，一次加载pageSize个图片
     *
     * @param pageNo   第几页
     * @param pageSize 一页多少个
     */

    private void loadPage(int pageNo, int pageSize) {
        // Covers items start through (pageNo + 1) * pageSize - 1, stopped early at the end of the
        // list; a page past the end adds nothing and leaves lastPage unchanged.
        int start = pageNo * pageSize;
        int length = items.size();
        for (int i = start; i < (pageNo + 1) * pageSize && i < length; i++) {
            itemSerial++;
            ContentItem item = items.get(i);
            // The row index is itemSerial / 2 rounded up, so serials 1 and 2 get row 1, and 3 and
            // 4 get row 2.
            addItem(item, (int) Math.ceil((double) itemSerial / 2), itemSerial);
            // lastPage becomes true once the last cached item is added. onScrollBottom reads
            // this flag to decide between loading the next page and waiting for more data.
            if (i == length - 1) {
                lastPage = true;
                pendingLoad = true;
            } else
                lastPage = false;
        }
    }

    /**
     * 增加一项显示
     */
    private void addItem(ContentItem item, int factor, int itemSerial) {
        // Builds the thumbnail view and its tag, sizes it to the column width, picks the shorter
        // column and adds the text view there. It then records the new column height for the
        // scroll window and starts the image load.
        FlowView imageView = new FlowView(context);
        imageView.setRowIndex(factor);
        imageView.setId(itemSerial);

        FlowTag tag = new FlowTag();
        tag.setFlowId(itemSerial);
        tag.setImageUrl(item.getThumb());
        tag.setItem(item);
        tag.setItemWidth(columnWidth);
        imageView.setFlowTag(tag);

        int imageHeight = item.getThumbHeight();
        int imageWidth = item.getThumbWidth();
        // If either thumbnail dimension is 0, a 140 by 105 size is used instead, which also keeps
        // the division below from dividing by zero.
        if (imageWidth == 0 || imageHeight == 0) {
            imageHeight = 105;
            imageWidth = 140;
        }


        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Multiplies before dividing so integer rounding happens once; a 400 by 300 thumbnail with
        // a column width of 360 gives 360 * 300 / 400 = 270.
        int fitHeight = imageView.getFlowTag().getItemWidth()
                * imageHeight / imageWidth;
        if (params == null) {
            params = new ViewGroup.LayoutParams(imageView.getFlowTag().getItemWidth(),
                    fitHeight);
        } else {
            params.height = fitHeight;
            params.width = imageView.getFlowTag().getItemWidth();
        }
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(params);
        String url = imageView.getFlowTag().getImageUrl();
        // 确定插入列
        int fitColumn = findShortestColumn(columnHeights);
        imageView.setColumnIndex(fitColumn);
        // The column grows by the scaled fitHeight. Column choice for later items depends on
        // this sum.
        columnHeights[fitColumn] += fitHeight;

        // The text view gets its own tag with the same id, url, item and width, and holds the
        // thumbnail through setLogo.
        FlowNum textView = new FlowNum(this);
        FlowTag tag1 = new FlowTag();
        tag1.setFlowId(this.itemSerial);
        tag1.setImageUrl(item.getThumb());
        tag1.setItem(item);
        tag1.setItemWidth(columnWidth);
        textView.setFlowTag(tag1);
        textView.setText_company(item.getTitle());
        textView.setLogo(imageView);
        flowNumMap.put(String.valueOf(item.getContentId()), textView);

        // 加上文字项的高度
        columnHeights[fitColumn] += textView.getMeasuredHeight();
        // Only the text view is added to the column layout.
        columns.get(fitColumn).addView(textView);

        imageUrls.put(imageView.getId(), url);
        flowViews.put(imageView.getId(), imageView);

        /**
         * 更新当前列已显示的图片项目数，和用于判断是否将底部超出屏幕的图片卸载,
         *  和将顶部超出屏幕的图片卸载所用到的该列累计高度的映射
         */
        itemCounts[fitColumn]++;
        // itemCounts starts at -1, so a column's first item is stored under key 0 together with
        // the column height after it was added.
        columnOffsets[fitColumn].put(itemCounts[fitColumn], columnHeights[fitColumn]);
        // The newest item becomes the column's bottom index, so the forward window starts from the
        // end of what has been added.
        bottomIndex[fitColumn] = itemCounts[fitColumn];
        imageView.loadImage();
    }

    private void initColumns() {
        container = (LinearLayout) findViewById(R.id.waterfall_container);
        columns = new ArrayList<LinearLayout>();
        LinearLayout.LayoutParams params = null;
        // Creates exactly two columns, each columnWidth wide; the per-column arrays from
        // initLayout are also sized 2 to match.
        for (int i = 0; i < 2; i++) {
            LinearLayout linearLayout = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // NOTE: alway add views to parent after all settings done
            linearLayout.setPadding(2, 2, 2, 2);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(params);
            columns.add(linearLayout);
            container.addView(linearLayout);
        }
        // Columns must exist before loadPage, because addItem adds text views to
        // columns.get(fitColumn).
        loadPage(pageIndex, pageSize);
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // Creates all per-column state before initColumns runs, which reads columnWidth and ends
        // by loading the first page through addItem.
        display = getWindowManager().getDefaultDisplay();
        columnWidth = display.getWidth() / 2;
        columnHeights = new int[2];
        context = this;
        flowViews = new HashMap<Integer, FlowView>();
        imageUrls = new HashMap<Integer, String>();
        columnOffsets = new HashMap[2];
        itemCounts = new int[2];
        bottomIndex = new int[2];
        topIndex = new int[2];
        for (int i = 0; i < 2; i++) {
            // -1 means no item yet, so the first increment in addItem yields position 0; topIndex
            // keeps its default of 0.
            itemCounts[i] = -1;
            bottomIndex[i] = -1;
            columnOffsets[i] = new HashMap<Integer, Integer>();
        }

        initColumns();
    }

    boolean isTab = false;

    /**
     * 加载
     */
    private void loadData() {
        // Clears any pending load so the next message builds a fresh layout; flowNumMap is
        // recreated for the same reason.
        pendingLoad = false;
        scrollView.getView();
        flowNumMap = new HashMap<>();

        if (!AppUtils.checkNetwork(this)) {
            try {
                // The cached value is JSON with a "time" string and a "data" array, and each array
                // entry becomes a ContentItem that shares that time.
                String sp = AppUtils.getSpValue(this, "first_page_group_info");
                if (!AppUtils.isBlank(sp)) {
                    JSONObject root = new JSONObject(sp);
                    String time = root.getString("time");
                    JSONArray data = root.getJSONArray("data");
                    items.clear();
                    for (int i = 0, len = data.length(); i < len; i++) {
                        JSONObject item = data.getJSONObject(i);
                        ContentItem contentItem = new ContentItem(item, time);
                        items.add(contentItem);
                    }
                    if (items.size() > 0) {
                        bgImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        // Message 2 makes the handler run initLayout on the items just filled in.
                        AppUtils.sendMessage(handler, 2);

                    } else {
                        dismissProgressDialog();
                        bgImage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        // Both an empty cached array and a blank cache value end in message 3, the
                        // empty state.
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
                // A malformed cache leaves the progress bar and background as they were and sends
                // no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_fall_activity_index);
        showProgressDialog("\u6b63\u5728\u52a0\u8f7d...", true, null);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        String titleName = getIntent().getStringExtra("titleName");
        // Falls back to the newsPics string when the titleName extra is blank.
        title_tv.setText((AppUtils.isBlank(titleName) ? getString(R.string.newsPics)
                : "" + titleName));

        TextView but = (TextView) findViewById(R.id.send_btn);
        TextView can = (TextView) findViewById(R.id.cancel_btn);

        can.setOnClickListener(this);
        but.setOnClickListener(this);

        IconFontUtil.init(this);
        isTab = getIntent().getBooleanExtra("isTab", false);
        // Three modes: a tab with a side menu shows both buttons with icons, a tab without one
        // hides both, and otherwise only the back button is shown and the root layout is given
        // this activity.
        if (isTab && AppUtils.hasSideMenu()) {

            but.setVisibility(View.VISIBLE);
            IconFontUtil.setIcon(this, can, R.string.txicon_goback_btn);
            IconFontUtil.setIcon(this, but, R.string.txicon_rightmenu_btn);
        } else if (isTab && !AppUtils.hasSideMenu()) {
            can.setVisibility(View.GONE);
            but.setVisibility(View.GONE);
        } else {
            MyRelativeLayout id_all_layout = (MyRelativeLayout) findViewById(R.id.all_layout);
            id_all_layout.setActivity(this);
            but.setVisibility(View.GONE);
            IconFontUtil.setIcon(this, can, R.string.txicon_goback_btn);
        }
        scrollListener = new WaterfallScrollListener();
        scrollView = (LazyScrollView) findViewById(R.id.waterfall_scroll);
        progressBar = (ProgressBar) findViewById(R.id.addHeadProgress);
        bgImage = (ImageView) findViewById(R.id.image_bg);
        progressBar.setVisibility(View.VISIBLE);
        bgImage.setVisibility(View.VISIBLE);
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog("\u6b63\u5728\u52a0\u8f7d...", true, null);
                loadData();
            }
        });
        loadData();

    }

    private long lastBackTime = 0;

    public void handleBack() {
        long time = System.currentTimeMillis() - lastBackTime;
        // First press shows a toast and records the time; a second press within 2000 ms finishes.
        // Because lastBackTime starts at 0, the first press always takes the toast path.
        if (time > 2000) {
            Toast.makeText(this, getString(R.string.AgainToExit), 0).show();
            lastBackTime = System.currentTimeMillis();
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the cancel button is handled; it toggles the side menu in tab mode when a side menu
        // exists, and otherwise closes the activity.
        if (id == R.id.cancel_btn) {
            if (isTab && AppUtils.hasSideMenu()) {
                DrabeTro.getInstance().toggleMenu();

            } else
                finish();
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; other keys go to the default handling. Back finishes the
        // activity directly unless it is in tab mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTab) {
                handleBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
