/*
 * Runs the home screen: a horizontal strip of column tabs (a GridView inside a
 * HorizontalScrollView) kept in step with a ViewPager that shows one fragment per column, plus an
 * edit panel with two drag grids for moving columns between the used and unused lists. onCreate
 * reads the config and the columns from ColumnDao, wires both grids, the strip and the pager, and
 * sets the sliding menu's touch mode. A tab click or a page swipe updates currentIndex and title,
 * then posts message 0 so the handler shows that title and page on the main thread. When the edit
 * panel is confirmed and either drag adapter reports a change, setupColumnGrid rebuilds the strip
 * and the pager from useColumns.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorel.mobile.R;
import com.valnorel.mobile.adapter.BaseListAdapter;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.model.AppConfig;
import com.valnorel.mobile.model.ColumnItem;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.drag.ColumnDragAdapter;
import com.valnorel.mobile.view.drag.ColumnFragmentFactory;
import com.valnorel.mobile.view.drag.DragGridView;
import com.valnorel.mobile.view.drag.DragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the column lists and selection state that the strip adapter, the pager adapter and the
 * click and page listeners all read and change.
 */
public class DrabeTroHome extends FragmentActivity implements OnClickListener {
	
	private DragGridView useGrid;
	private DragGridView unuseGrid;

	private HorizontalScrollView appScroll;
	private GridView columnGrid;
	private ViewPager viewPager;
	
	Activity activity;

	private RelativeLayout columnListLayout;
	private RelativeLayout columnChangeLayout;
	private RelativeLayout headLayout;

	private ColumnAdapter columnAdapter;
	private ColumnDragAdapter useAdapter;
	private ColumnDragAdapter unuseAdapter;

	/**
	 * Columns shown in the strip and the pager; after onCreate, index 0 is the home entry added by
	 * loadColumns(1), and currentIndex always indexes into this list.
	 */
	List<ColumnItem> useColumns = new ArrayList<ColumnItem>();
	List<ColumnItem> unuseColumns = new ArrayList<ColumnItem>();
	
	private AppConfig session;

	private TextView titleView;
	private String title;

	public static void updateColumns(List<ColumnItem> columns) {

	}

	private int screenWidth;
	private DisplayMetrics metrics;
	/**
	 * Position of the selected column, written by tab clicks, page changes and setupColumnGrid,
	 * and read by the handler to move the pager.
	 */
	private int currentIndex = 0;
	/**
	 * Time of the last back press in milliseconds; starting at 0 means the first press always
	 * shows the exit toast.
	 */
	private long lastBackTime = 0;

	/**
	 * Created during construction on the main thread, so its messages run on the UI thread; what 0
	 * applies the title and page chosen by a tab click or page change, and any other value does
	 * nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setTitle(title);
				viewPager.setCurrentItem(currentIndex);

				break;

			default:
				break;
			}
		};
	};

	public void bindPager(ViewPager pager) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centerview_layout_new);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Publishes the screen size through DrabeTro's static setters before any layout here is
		// built.
		DrabeTro.setScreenHeight(metrics.heightPixels);
		DrabeTro.setScreenWidth(metrics.widthPixels);

		screenWidth = metrics.widthPixels;
		ActivityRegistry.addActivity(this);
		activity = this;
		IconFontUtil.init(activity);
		DragHelper.init(this);

		titleView = (TextView) findViewById(R.id.title_tv);
		TextView commitBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		
		IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_leftmenu_btn);
		IconFontUtil.setIcon(activity, commitBtn, R.string.txicon_rightmenu_btn);
		
		cancelBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);

		// session must be set before loadColumns(1) below, which reads the home column from it.
		session = AppUtils.getAppConfig(activity);
		String titleName = session.getHomeColumn().getName();
		title = AppUtils.isEmpty(titleName) ? getString(R.string.myFirstPage) : String.valueOf(titleName);
		titleView.setText(title);

		
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);

		DrabeTro.getSlidingMenu().addIgnoredView(headLayout);// 过滤竖排滑动到下个栏目

		columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		columnChangeLayout = (RelativeLayout) findViewById(R.id.column_change_layout);

		findViewById(R.id.change_column_down).setOnClickListener(this);
		findViewById(R.id.change_column_up).setOnClickListener(this);
		// 拖动
		useGrid = (DragGridView) findViewById(R.id.gridview_use);
		// Both edit grids use five columns per row.
		useGrid.setNumColumns(5);

		unuseGrid = (DragGridView) findViewById(R.id.gridview_unuse);
		unuseGrid.setNumColumns(5);

		loadTitle();

		useColumns = loadColumns(1);

		unuseColumns = loadColumns(0);

		// 初始化拖动组件
		useAdapter = new ColumnDragAdapter(activity, useColumns, 1);
		useGrid.setAdapter(useAdapter);
		unuseAdapter = new ColumnDragAdapter(activity, unuseColumns, 0);
		unuseGrid.setAdapter(unuseAdapter);
		// Each drag grid is linked to the other grid's adapter, so a drag can move an item across
		// grids.
		useGrid.setReferGridViewAdapter(unuseAdapter);
		unuseGrid.setReferGridViewAdapter(useAdapter);

		// A tap moves the column to the other grid; both adapters are refreshed because both lists
		// changed.
		useGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ColumnItem c = useAdapter.remove(position);
				unuseAdapter.add(c);
				unuseAdapter.notifyDataSetChanged();
				useAdapter.notifyDataSetChanged();
			}
		});

		unuseGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ColumnItem c = unuseAdapter.remove(position);
				useAdapter.add(c);
				unuseAdapter.notifyDataSetChanged();
				useAdapter.notifyDataSetChanged();

			}
		});

		updateColumns(useColumns);
		appScroll = (HorizontalScrollView) findViewById(R.id.app_grid);
		
		
		
		columnGrid = (GridView) findViewById(R.id.column_listview);
		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		bindPager(viewPager);
		// ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept loaded.
		viewPager.setOffscreenPageLimit(0);

		// Must run after viewPager is assigned, because it installs the pager adapter.
		setupColumnGrid();
		// Uses the same menu settings that onPageSelected applies for the first page, since the
		// pager starts at index 0.
		DrabeTro.getSlidingMenu().setTouchModeAbove(1);
		DrabeTro.getSlidingMenu().setMode(0);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

				currentIndex = arg0;
				columnAdapter.setSelectedIndex(currentIndex);
				columnAdapter.notifyDataSetChanged();
				// The strip is sized to show every column, so the child index matches the column
				// position.
				View lay = columnGrid.getChildAt(currentIndex);
				// Centres the tab on screen; for example, left 210, width 70 and screen 360 give
				// 210 + 35 - 180 = 65 pixels of scroll.
				appScroll.smoothScrollTo((int) (lay.getLeft() + lay.getWidth() / 2.0d - screenWidth / 2.0d), 0);

				title = useColumns.get(arg0).getName();
				AppUtils.sendMessage(handler, 0);

				// With one column or on the first page, the sliding menu keeps touch mode 1; any
				// later page switches to mode 2.
				if (useColumns.size() <= 1) {
					DrabeTro.getSlidingMenu().setTouchModeAbove(1);
					DrabeTro.getSlidingMenu().setMode(0);
					// 允許在首頁中間向右展開新聞列表
				} else if (arg0 == 0) {
					DrabeTro.getSlidingMenu().setMode(0);
					// 允許在首頁滑動開新聞列表
					DrabeTro.getSlidingMenu().setTouchModeAbove(1);
				} else {
					// 切換為非首頁，屏蔽滑动打开新闻列表
					DrabeTro.getSlidingMenu().setTouchModeAbove(2);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				StringBuilder x = new StringBuilder();
				x.append(arg0);
				AppUtils.log("arg0+arg0", x.toString());

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});

		// Checks connectivity on a worker thread and reports the outcome to the handler as what 5
		// (available) or what 4 (not available).
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (AppUtils.isNetworkAvailable(activity)) {
					AppUtils.sendMessage(handler, 5);
				} else {
					AppUtils.sendMessage(handler, 4);
				}
			}
		}).start();

	}

	private void setupColumnGrid() {

		// Sizes the strip to fit every column in one row, then resets the selection and the pager
		// to the first column.
		columnGrid.setStretchMode(GridView.NO_STRETCH);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// Each tab is 70 pixels wide plus 4 extra; for example, 6 columns give 6 * 70 + 4 = 424
		// pixels.
		params.width = useColumns.size() * (70) + 4;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		columnGrid.setLayoutParams(params);// 设置GirdView布局参数,横排布局

		columnGrid.setGravity(Gravity.CENTER_VERTICAL);

		columnGrid.setColumnWidth(70);

		columnGrid.setHorizontalSpacing(0);

		// One grid column per item keeps every tab in a single horizontal row.
		columnGrid.setNumColumns(useColumns.size());

		columnAdapter = new ColumnAdapter(useColumns);
		columnGrid.setAdapter(columnAdapter);

		currentIndex = 0;
		columnAdapter.setSelectedIndex(currentIndex);
		// A new pager adapter each time makes the pager rebuild its pages from the current
		// useColumns.
		viewPager.setAdapter(new ColumnPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Sets title the same way onCreate does: the home column's name, or the default first-page
	 * string when that name is empty.
	 */
	private void loadTitle() {
		AppConfig session = AppUtils.getAppConfig(activity);
		String titleName = session.getHomeColumn().getName();
		title = AppUtils.isEmpty(titleName) ? getString(R.string.myFirstPage) : titleName;
	}

	/**
	 * Exits only on a second press within 2000 ms; for example, presses at t and t+1500 finish the
	 * activity, but a press at t+2500 shows the toast again and restarts the window.
	 */
	public void handleBackPress() {
		if ((System.currentTimeMillis() - lastBackTime) > 2 * 1000) {

			ToastUtil.show(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}

	}

	/**
	 * Stores the title and shows it in the header; the handler calls this with the title field.
	 */
	public void setTitle(String title) {
		this.title = title;
		titleView.setText(title);
	}

	/**
	 * usedType 0 returns only what ColumnDao has; any other value also inserts a home entry at
	 * index 0, built from the session's home column or from the default name with an empty code
	 * and url. The list from ColumnDao must support add, and session must already be set.
	 */
	public List<ColumnItem> loadColumns(int usedType) {

		List<ColumnItem> usedColumns = ColumnDao.getColumns(activity, usedType, contentType);

		if (usedType != 0) {
			String titleName = session.getHomeColumn().getName();
			if (!AppUtils.isEmpty(titleName)) {
				ColumnItem column0 = new ColumnItem(0, 0, titleName, session.getHomeColumn().getCode(), session.getHomeColumn().getUrl(), 0, 0, 0, 1, contentType);
				usedColumns.add(0, column0);
			} else {
				ColumnItem column0 = new ColumnItem(0, 0, getString(R.string.myFirstPage), "", "", 0, 0, 0, 1, contentType);
				usedColumns.add(0, column0);
			}
		}

		return usedColumns;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Set by a field initializer, so it already holds "news" when onCreate calls loadColumns.
	 */
	public String contentType = "news";

	/**
	 * Draws the tab strip; the tab at selectedIndex uses the red colour and every other tab uses
	 * black.
	 */
	public class ColumnAdapter extends BaseListAdapter {
		private List<ColumnItem> columns;
		private int selectedIndex = 0;

		private ColorStateList selectedColor;
		private ColorStateList normalColor;

		public ColumnAdapter(List<ColumnItem> columns) {
			this.columns = columns;
			Resources res = activity.getBaseContext().getResources();

			selectedColor = res.getColorStateList(R.color.home_text_red);
			normalColor = res.getColorStateList(R.color.black);

		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return columns.size();
		}

		@Override
		public ColumnItem getItem(int position) {
			return columns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			ColumnItem column = columns.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.activity_home_column_listitem, null);

				// Each tab view is given a fixed height of 60 pixels and fills its grid cell's
				// width.
				AbsListView.LayoutParams pa = new AbsListView.LayoutParams(-1, 60);
				convertView.setLayoutParams(pa);

				holder.button = (TextView) convertView.findViewById(R.id.column_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final View itemView = convertView;

			holder.button.setText(column.getName() + "");
			holder.button.setTextColor(position == selectedIndex ? selectedColor : normalColor);
			// A tab click centres the tab, updates title and currentIndex, posts message 0 so the
			// handler moves the pager there, then redraws the strip with the new highlight.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					appScroll.smoothScrollTo((int) (itemView.getLeft() + itemView.getWidth() / 2.0d - screenWidth / 2.0d), 0);

					getOuter().title = columns.get(position).getName();
					currentIndex = position;
					AppUtils.sendMessage(handler, 0);

					columnAdapter.setSelectedIndex(position);
					columnAdapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView button;
		}

		final DrabeTroHome getOuter() {
			return DrabeTroHome.this;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Shows the edit panel in place of the tab strip.
		case R.id.change_column_down:// 添加按钮
			columnAdapter.notifyDataSetChanged();
			columnListLayout.setVisibility(View.GONE);
			columnChangeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.change_column_up:// 确定按钮，完成对栏目的修改

			// The strip and pager are rebuilt only if either drag adapter reports a change;
			// setupColumnGrid resets currentIndex to 0, so the title becomes the first column's
			// name and the strip scrolls back to its start.
			if (useAdapter.changed || unuseAdapter.changed) {
				setupColumnGrid();
				title = useColumns.get(currentIndex).getName();

				useColumns.get(currentIndex).getCode();

				setTitle(title);
				appScroll.smoothScrollTo(0, 0);
			} else {
				AppUtils.printLog("没有变化");
			}
			columnListLayout.setVisibility(View.VISIBLE);
			columnChangeLayout.setVisibility(View.GONE);

			break;
		// The left header button opens or closes the sliding menu's left side.
		case R.id.cancel_btn:
			DrabeTro.getSlidingMenu().toggleLeftMenu();
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from ActivityRegistry before the activity is torn down.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	/**
	 * The page count follows useColumns, and each page's fragment is chosen by its position alone.
	 */
	public class ColumnPagerAdapter extends FragmentStatePagerAdapter {
		public ColumnPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return useColumns.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ColumnFragmentFactory.newInstance(position);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to the double-press exit check; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
