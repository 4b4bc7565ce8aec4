/*
 * Runs the home screen: a horizontal strip of column tabs above a ViewPager of news pages, plus an
 * editing panel where columns move between a "used" and an "unused" grid. onCreate loads both
 * lists through ContentDbFacade, then wires the two DragAdapters to each other. It then builds the
 * tab strip and pager in initColumnViews. Tab clicks and page swipes both update currentIndex and
 * pageTitle and post message 0 to handler, which sets the title and pager item on the main thread.
 * This keeps the tab highlight, pager and title in step. The used list and the pager are also
 * published through the static fields columns and currentPager.
 */
package com.drabetro.mobile.activity;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.adapter.BaseListAdapter;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.view.drag.DragAdapter;
import com.drabetro.mobile.view.drag.DragGridView;
import com.drabetro.mobile.view.drag.NewsPageFragment;
import com.drabetro.mobile.view.drag.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroHome extends FragmentActivity implements View.OnClickListener {
	/**
	 * Holds the list reference that onCreate passed through setColumns, which is usedColumns as
	 * loaded at startup.
	 */
	public static List<Category> columns;
	public static ViewPager currentPager;
	private TextView titleView;
	private int currentIndex = 0;
	private ViewPager contentPager;// 内容主体部分
	private int screenWidth;
	private DragGridView userGridView;
	private DragGridView otherGridView;
	private final int startPosition = 0;
	private int columnMode = 1;
	AppConfig user;
	private String pageTitle;
	private long lastBackTime = 0;
	private GridView columnGrid;
	Activity activity;
	/**
	 * Both lists start empty and are replaced in onCreate by the results of loadColumns(1) and
	 * loadColumns(0).
	 */
	List<Category> usedColumns = new ArrayList<Category>();
	List<Category> unusedColumns = new ArrayList<Category>();
	private DragAdapter userAdapter;
	private DragAdapter otherAdapter;
	private DisplayMetrics metrics;
	private RelativeLayout headLayout;
	private RelativeLayout listLayout;
	private RelativeLayout changeLayout;
	private HorizontalScrollView tabScroll;
	/**
	 * Only written when the edited columns are applied; it records the category id of the tab
	 * selected afterwards.
	 */
	private int columnId = 0;
	/**
	 * Set by loadColumns(1) to the name given to the prepended first column.
	 */
	private String lastTitle = "";
	private ColumnAdapter columnAdapter;
	public String contentType = "news";

	public static void setColumns(List<Category> columns) {
		DrabeTroHome.columns = columns;
	}

	/**
	 * Lays every tab out in a single row of 70-wide cells: for 6 used columns the grid is 6 * 70 +
	 * 4 = 424 wide with 6 columns, inside the horizontal scroll view. A new pager adapter is
	 * created each time, so the pages match the current usedColumns. columnGrid and contentPager
	 * must already be looked up before this runs.
	 */
	private void initColumnViews() {
		columnGrid.setStretchMode(GridView.NO_STRETCH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(usedColumns.size() * 70 + 4,
				LinearLayout.LayoutParams.MATCH_PARENT);
		columnGrid.setLayoutParams(params);
		columnGrid.setGravity(Gravity.CENTER_VERTICAL);
		columnGrid.setColumnWidth(70);
		columnGrid.setHorizontalSpacing(0);
		columnGrid.setNumColumns(usedColumns.size());
		columnAdapter = new ColumnAdapter(usedColumns);
		columnGrid.setAdapter(columnAdapter);
		// Every rebuild returns the selection to the first tab, which the apply-edits branch of
		// onClick relies on when it reads usedColumns.get(currentIndex).
		currentIndex = 0;
		columnAdapter.setSelectedIndex(currentIndex);
		PagerAdapter2 pagerAdapter = new PagerAdapter2(getSupportFragmentManager());
		contentPager.setAdapter(pagerAdapter);
		contentPager.setCurrentItem(currentIndex);
	}

	/**
	 * Produces the same pageTitle as onCreate: the configured headline text, or the myFirstPage
	 * string when that text is empty.
	 */
	private void initTitle() {
		AppConfig config = AppUtils.loadAppConfig(activity);
		String title = config.getHeadline().getText();
		pageTitle = AppUtils.isEmptyString(title) ? getString(R.string.myFirstPage) : title;
	}

	/**
	 * With used == 0 the database list is returned untouched. Otherwise a synthetic Category with
	 * id 0 is inserted at index 0, named after the headline (with its icon and thumb URLs) or
	 * after myFirstPage with empty URLs. The used list therefore always starts with this entry.
	 * The field user must be loaded before the call.
	 */
	public List<Category> loadColumns(int used) {
		List<Category> data = ContentDbFacade.getColumnList(activity, used, contentType);
		if (used == 0) {
			return data;
		}
		String name = user.getHeadline().getText();
		if (!AppUtils.isEmptyString(name)) {
			lastTitle = name;
			data.add(0, new Category(0, 0, name, user.getHeadline().getIconUrl(), user.getHeadline().getThumbUrl(), 0, 0, 0, 1, contentType));
		} else {
			lastTitle = getString(R.string.myFirstPage);
			data.add(0, new Category(0, 0, getString(R.string.myFirstPage), "", "", 0, 0, 0, 1, contentType));
		}
		return data;
	}

	/**
	 * Double-press exit: a press more than 2000 ms after the last recorded one shows a toast and
	 * restarts the window, and a press inside it finishes. Example: presses at t=0 and t=1500 ms
	 * exit, while t=0 then t=2500 ms only shows the toast again. Because lastBackTime starts at 0,
	 * the first press always shows the toast.
	 */
	public void handleBack() {
		if (System.currentTimeMillis() - lastBackTime > 2 * 1000) {
			ToastUtil.showToastById(activity, R.string.AgainToExit);
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centerview_layout_new);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DrabeTro.setScreenWidth(metrics.heightPixels);
		DrabeTro.setScreenHeight(metrics.widthPixels);
		screenWidth = metrics.widthPixels;
		// Registration here is paired with removeActivity in onDestroy.
		ActivityRegistry.addActivity(this);
		activity = this;
		ThemeUtils.setTitleBarColor(activity);
		ScreenMetrics.initMetrics(this);
		titleView = (TextView) findViewById(R.id.title_tv);
		TextView backButton = (TextView) findViewById(R.id.send_btn);
		TextView sendButton = (TextView) findViewById(R.id.cancel_btn);
		ThemeUtils.setIconText(activity, sendButton, R.string.txicon_leftmenu_btn);
		ThemeUtils.setIconText(activity, backButton, R.string.txicon_rightmenu_btn);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		user = AppUtils.loadAppConfig(activity);
		String name = user.getHeadline().getText();
		pageTitle = !AppUtils.isEmptyString(name) ? String.valueOf(name) : getString(R.string.myFirstPage);
		titleView.setText(pageTitle);
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		// The header is excluded from the sliding menu's touch handling, so touches on the title
		// bar do not drag the menu.
		DrabeTro.getSlidingMenu().addIgnoredView(headLayout);
		listLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		changeLayout = (RelativeLayout) findViewById(R.id.column_change_layout);
		findViewById(R.id.change_column_down).setOnClickListener(this);
		findViewById(R.id.change_column_up).setOnClickListener(this);
		userGridView = (DragGridView) findViewById(R.id.gridview_use);
		userGridView.setNumColumns(5);
		otherGridView = (DragGridView) findViewById(R.id.gridview_unuse);
		otherGridView.setNumColumns(5);
		initTitle();
		// loadColumns reads user, so this must stay after the config is loaded above.
		usedColumns = loadColumns(1);
		unusedColumns = loadColumns(0);

		userAdapter = new DragAdapter(activity, usedColumns, 1);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new DragAdapter(activity, unusedColumns, 0);
		otherGridView.setAdapter(otherAdapter);
		// Each grid is given the opposite grid's adapter.
		userGridView.setReferGridViewAdapter(otherAdapter);
		otherGridView.setReferGridViewAdapter(userAdapter);
		// Tapping a used column removes it and appends it to the unused grid, and both adapters
		// are refreshed. The unused grid does the reverse. Changes made here reach the tab strip
		// only when change_column_up finds an adapter's dataChanged flag set.
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
				Category channel = userAdapter.removeItem(position);
				otherAdapter.addItem(channel);
				otherAdapter.notifyDataSetChanged();
				userAdapter.notifyDataSetChanged();
			}
		});
		otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
				Category channel = otherAdapter.removeItem(position);
				userAdapter.addItem(channel);
				otherAdapter.notifyDataSetChanged();
				userAdapter.notifyDataSetChanged();
			}
		});
		setColumns(usedColumns);
		tabScroll = (HorizontalScrollView) findViewById(R.id.app_grid);
		columnGrid = (GridView) findViewById(R.id.column_listview);
		contentPager = (ViewPager) findViewById(R.id.newViewPager);
		setContentPager(contentPager);
		contentPager.setOffscreenPageLimit(0);
		// Must follow the three findViewById calls above, because initColumnViews and the page
		// listener use columnGrid, contentPager and tabScroll.
		initColumnViews();
		DrabeTro.getSlidingMenu().setTouchModeAbove(1);
		DrabeTro.getSlidingMenu().setMode(0);
		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				currentIndex = arg0;
				columnAdapter.setSelectedIndex(currentIndex);
				columnAdapter.notifyDataSetChanged();
				// Centers the selected tab in the strip: target = left + width/2 - screenWidth/2.
				// Example: left 280, width 70, screen 720 gives 280 + 35 - 360 = -45, which leaves
				// the strip at its start. Child index equals position because all tabs fit in one
				// laid-out row.
				View localView = columnGrid.getChildAt(currentIndex);
				int i = localView.getLeft();
				int j = (int) (i + (localView.getWidth() / 2.0D) - screenWidth / 2.0D);
				tabScroll.smoothScrollTo(j, 0);
				pageTitle = usedColumns.get(arg0).getName();
				AppUtils.sendMessage(handler, 0);
				// With one column, or on the first page, the menu settings from onCreate (mode 0,
				// touch mode 1) are restored. Any later page switches only the touch mode to 2.
				if (usedColumns.size() <= 1) {
					DrabeTro.getSlidingMenu().setTouchModeAbove(1);
					DrabeTro.getSlidingMenu().setMode(0);
				} else {
					if (arg0 == 0) {
						DrabeTro.getSlidingMenu().setMode(0);
						DrabeTro.getSlidingMenu().setTouchModeAbove(1);
					} else {
						DrabeTro.getSlidingMenu().setTouchModeAbove(2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				AppUtils.doNothing("arg0+arg0", "" + arg0);
			}
		});
		// The network check runs off the main thread, and its result is posted to handler as what
		// 5 or 4.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppUtils.sendMessage(handler, AppUtils.isNetworkConnected(activity) ? 5 : 4);
			}
		}).start();
	}

	public void setContentPager(ViewPager contentPager) {
		DrabeTroHome.currentPager = contentPager;
	}

	/**
	 * Touches the TextView, so it must run on the main thread; background paths reach it through
	 * handler.
	 */
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
		titleView.setText(pageTitle);
	}

	/**
	 * cancel_btn toggles the sliding menu, change_column_down swaps the tab strip for the editing
	 * panel, and change_column_up swaps back. The tabs and pager are rebuilt only when either drag
	 * adapter reports a change; after the rebuild the title comes from the first column.
	 */
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.cancel_btn:
			DrabeTro.getSlidingMenu().toggle();
			break;
		case R.id.change_column_down:
			columnAdapter.notifyDataSetChanged();
			listLayout.setVisibility(View.GONE);
			changeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.change_column_up:
			if (userAdapter.dataChanged || otherAdapter.dataChanged) {
				initColumnViews();
				pageTitle = usedColumns.get(currentIndex).getName();
				columnId = usedColumns.get(currentIndex).getCatId();
				setPageTitle(pageTitle);
				tabScroll.smoothScrollTo(0, 0);
			} else {
				AppUtils.noOpLog("\u6ca1\u6709\u53d8\u5316");
			}
			listLayout.setVisibility(View.VISIBLE);
			changeLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the double-press logic decides whether the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and can
	 * update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setPageTitle(pageTitle);
				// After a tab click this moves the pager to the chosen page. After a swipe the
				// page is already current.
				contentPager.setCurrentItem(currentIndex);
				break;
			}
		}
	};

	/**
	 * Supplies one NewsPageFragment per used column, identified only by position. getCount reads
	 * usedColumns live rather than the count captured in the constructor.
	 */
	public class PagerAdapter2 extends FragmentStatePagerAdapter {
		int count = 0;

		public PagerAdapter2(FragmentManager fm) {
			super(fm);
			count = usedColumns.size();
		}

		@Override
		public int getCount() {
			return usedColumns.size();
		}

		@Override
		public Fragment getItem(int position) {
			return NewsPageFragment.newInstance(position);
		}

		/**
		 * Returning null means the pager saves no fragment state for this adapter.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Feeds the tab strip: each cell shows a column name, in the home_text_red colour at
	 * selectedIndex and black elsewhere.
	 */
	public class ColumnAdapter extends BaseListAdapter {
		private List<Category> columns;
		private int selectedIndex = 0;
		private ColorStateList selectedColor;
		private ColorStateList normalColor;

		public ColumnAdapter(List<Category> cols) {
			columns = cols;
			// The two colour lists are resolved once per adapter, and initColumnViews creates a
			// new adapter on each rebuild.
			Resources resources = activity.getBaseContext().getResources();
			selectedColor = resources.getColorStateList(R.color.home_text_red);
			normalColor = resources.getColorStateList(R.color.black);
		}

		public Category getColumn(int position) {
			return columns.get(position);
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return columns.size();
		}

		@Override
		public Object getItem(int position) {
			return getColumn(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder = null;
			Category column = columns.get(position);
			// Cells are inflated only when there is no view to recycle, with a fixed height of 60.
			// The ViewHolder kept in the tag avoids repeated findViewById calls.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.activity_home_column_listitem, null);
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
				viewHolder.title = (TextView) view.findViewById(R.id.column_button);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.title.setText(column.getName() + "");
			if (position == selectedIndex) {
				viewHolder.title.setTextColor(selectedColor);
			} else {
				viewHolder.title.setTextColor(normalColor);
			}
			final View itemView = view;
			// The listener is re-attached on every bind, so it captures this bind's position and
			// view. It centers the tab with the same formula as onPageSelected, records the new
			// index and title, and posts message 0 so the pager jumps to that page.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int k = itemView.getLeft();
					int j = (int) (k + (itemView.getWidth() / 2.0D) - screenWidth / 2.0D);
					tabScroll.smoothScrollTo(j, 0);
					pageTitle = columns.get(position).getName();
					currentIndex = position;
					AppUtils.sendMessage(handler, 0);
					columnAdapter.setSelectedIndex(position);
					columnAdapter.notifyDataSetChanged();
				}
			});

			return view;
		}

		private class ViewHolder {
			TextView title;
		}
	}

}
