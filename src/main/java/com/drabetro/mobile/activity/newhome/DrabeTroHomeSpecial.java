/*
 * Shows a swipeable set of channel pages for the "special" data type, with a tab indicator and a
 * drop-down panel for adding, removing and reordering subscribed channels. onCreate sets things up
 * in a fixed order: environment (screen metrics, registry, config and the entry type from the
 * intent), then title views, then the channel lists and panel, then the pager. Each later step
 * uses views and lists bound by an earlier one. Edits made in the panel are saved, and the pager
 * is rebuilt, when the panel's collapse animation ends. In tab mode with drawer navigation, page
 * changes also switch the sliding menu's mode and touch mode by page position.
 */
package com.drabetro.mobile.activity.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.adapter.UseChannelAdapter;
import com.drabetro.mobile.adapter.ColumnSubscribeAdapter;
import com.drabetro.mobile.adapter.ColumnPagerAdapterH;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.util.ActivityRegistry;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DensityUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.view.DragGrid;
import com.drabetro.mobile.view.OtherGridView;
import com.drabetro.mobile.view.drag.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class DrabeTroHomeSpecial extends FragmentActivity implements
		OnClickListener, OnItemClickListener,
		OnTouchListener {
	private TextView titleView;
	private int currentIndex;
	private final int refreshTopicMessage = 0;
	/**
	 * Category type tag passed to the database query in loadChannels and to the placeholder
	 * category, so only rows of this type are listed.
	 */
	public String dataType = "special";
	Activity activity;
	/**
	 * 栏目标签指示器
	 */
	private TabPageIndicator tabIndicator;
	/**
	 * 栏目导航viewpager
	 */
	private ViewPager viewPager;
	/**
	 * 已添加的栏目
	 */
	private DragGrid useGrid;
	/**
	 * 待添加的栏目
	 */
	private OtherGridView unuseGrid;
	/**
	 * 已添加的适配器
	 */
	private UseChannelAdapter useAdapter;
	/**
	 * 待添加的适配器
	 */
	private ColumnSubscribeAdapter unuseAdapter;
	/**
	 * 栏目导航布局
	 */
	private RelativeLayout columnListLayout;
	/**
	 * 向下扩展的栏目布局view
	 */
	private View abovePanel;
	/**
	 * 展开列表的图标
	 */
	private TextView changeColumnDown;
	/**
	 * Subscribed channels; this list backs both the used grid and the pager adapter, so its order
	 * is the page order and currentIndex indexes into it.
	 */
	List<Category> useChannels = new ArrayList<Category>();
	List<Category> unuseChannels = new ArrayList<Category>();
	private int currentChannelId = 0;
	/**
	 * Time in ms of the last Back press that showed the exit toast; because it starts at 0, the
	 * first press always takes the toast branch in handleBackExit.
	 */
	private long lastBackPressed=0;
	/**
	 * Read from the intent's "type" extra. When null, no channel lists are loaded, no pager
	 * adapter is built and onPageSelected leaves currentIndex unchanged.
	 */
	private String entryType=null;
	private SlidingMenu slidingMenu;
	private RelativeLayout headLayout;
	/**
	 * Set from the "isTab" extra in setupPager; it picks the header layout and the Back behaviour,
	 * and together with drawer mode decides whether the sliding menu is driven.
	 */
	boolean tabMode=false;
	/**
	 * slideMode and touchMode hold the page-dependent sliding-menu settings last computed by
	 * refreshPages or onPageSelected, so restoreSlidingMode can reapply them after
	 * expandSlidingMenu overrides both with 2.
	 */
	private  int slideMode=2;
	private  int touchMode=1;
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				setCurrentTopic(currentTopic);
				viewPager.setCurrentItem(currentIndex);
			}
		}
	};
	private DisplayMetrics displayMetrics;
	/**
	 * Static, so getCurrentPager returns it without an instance; each setupPager call replaces it.
	 */
	public static ViewPager currentPager;
	
	public static ViewPager getCurrentPager() {
		return currentPager;
	}
	/**
	 * Must run before setupViews: it sets activity and settingsInfo, which the theme calls use,
	 * and entryType, which decides whether channels are loaded. The activity is registered here so
	 * onDestroy can remove it.
	 */
	private void initEnvironment() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		DrabeTro.setScreenHeight(displayMetrics.heightPixels);
		DrabeTro.setScreenWidth(displayMetrics.widthPixels);
		ActivityRegistry.addActivity(this);
		activity = this;
		ScreenMetrics.initMetrics(this);
		settingsInfo=AppUtils.loadAppConfig(activity);
		entryType= this.getIntent().getExtras().getString("type");
	}

	/**
	 * Order matters: bindTitleViews finds the views and sets the currentTopic that
	 * setupAboveColumns uses, and setupPager then reads useChannels and the layouts found earlier.
	 */
	private void setupViews() {
		bindTitleViews();
		setupAboveColumns();
		setupPager();
	}
 private AppConfig settingsInfo;
	private void setupPager() {
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.newViewPager);
		DrabeTro.setAppContext(this);
		// Default header is 32 dp with a dark arrow on a light background; the tab-without-drawer
		// branch below raises it to 44 dp and applies theme colours.
		LayoutParams rParams = (LayoutParams) columnListLayout
					.getLayoutParams();
			rParams.height = DensityUtils.dpToPx(this, 32.0F);
			ThemeUtils.setIconTextWithColor(activity, this.changeColumnDown,
					R.string.txicon_app_down_jian,R.color.color_262626);
			changeColumnDown.setBackgroundColor(this.getResources().getColor(R.color.color_f4f4f4));	
		try {
			tabMode =this.getIntent().getBooleanExtra("isTab", false);
			// Drawer mode inside a tab: the header and title bar are excluded from the sliding
			// menu's swipe area, and the two title buttons become left and right menu toggles.
			if(tabMode && AppUtils.isDrawerMode()){
			// 侧滑菜单模式时，显示左右菜单图标
				slidingMenu=DrabeTro.getSlidingMenu();
				slidingMenu.addIgnoredView(headLayout);
				slidingMenu.addIgnoredView(titleBar);
				ThemeUtils.setIconText(activity,
						cancelButton, R.string.txicon_leftmenu_btn);
				sendButton.setVisibility(View.VISIBLE);
				ThemeUtils.setIconText(activity, sendButton,
						R.string.txicon_rightmenu_btn);
			}else if(tabMode && !AppUtils.isDrawerMode()){
				// In plain tab mode the title bar is hidden only when at least one subscribed
				// channel exists.
				List<Category> channelsList =loadChannels(1);
				if(channelsList.size()>0)
				{
					ThemeUtils.hideTitleBar(activity);
				}
				rParams.height = DensityUtils.dpToPx(this, 44.0F);
				ThemeUtils.setViewBackgroundColor(activity,columnListLayout);
				ThemeUtils.setViewBackgroundColor(activity,this.changeColumnDown);
				tabIndicator.setTop(true);
				ThemeUtils.setIconTextWithColor(activity, changeColumnDown,
						R.string.txicon_app_down_jian,R.color.white);
			}else{
				// 详细页面显示goback返回按钮
				ThemeUtils.setIconText(activity,
						cancelButton, R.string.txicon_goback_btn);
				
			}
		} catch (Exception e) {
			// 详细页面显示goback返回按钮
			ThemeUtils.setIconText(activity,
					cancelButton, R.string.txicon_goback_btn);
		}
		// Applied after the branches so whichever height was chosen, 32 or 44 dp, takes effect.
		columnListLayout.setLayoutParams(rParams);		
		currentTopic = getString(R.string.newsSpTopic);
		// ViewPager raises a limit below 1 to 1, so neighbouring pages are still created.
		viewPager.setOffscreenPageLimit(0);
		// onTouch returns false, so this listener never consumes events and swiping is unaffected.
		viewPager.setOnTouchListener(this);
		setCurrentPager(viewPager);
		// Runs before the page listener is attached, so the setCurrentItem(0) inside refreshPages
		// does not reach onPageSelected.
		refreshPages();
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private class PageChangeListener implements OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
			AppUtils.doNothing("arg0+arg0", arg0+"");
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) { }
		/**
		 * Acts only when the page really changes. The visibility hint moves from the old fragment
		 * to the new one around the currentIndex update, and the topic is taken from the selected
		 * channel.
		 */
		public void onPageSelected(final int position) {
			try {
			if(currentIndex != position)
			{	
				if(entryType!=null)
				{
					pagerAdapter.getItem(currentIndex).setUserVisibleHint(false);
					currentIndex=position;
					pagerAdapter.getItem(currentIndex).setUserVisibleHint(true);			
				}
				tabIndicator.setCurrentItem(currentIndex);
				if (useChannels != null) {
					currentTopic = useChannels.get(position).getName();
					AppUtils.sendMessage(messageHandler, 0);
					if(tabMode &&  AppUtils.isDrawerMode() )
					{
						// Menu settings depend on position among number pages: the first page
						// gives slideMode 0 and the last gives 1, each with touch mode 1, while
						// any middle page gives 2 and 2. For 3 channels, pages 0, 1 and 2 give
						// modes 0, 2 and 1. With a single channel, position 0 matches the first
						// test and gives 0.
						int number=useChannels.size();
						if (position==0){
							slideMode=0;
							touchMode=1;
						}else if(position !=number-1){
							slideMode=2;
							touchMode=2;
							
						}else{
							slideMode=1;
							touchMode=1;
						}
						AppUtils.noOpLog("defaultTouchMode"+touchMode);
						slidingMenu.setTouchModeAbove(touchMode);
						slidingMenu.setMode(slideMode);
					}
				}
			}
		 }catch (Exception e) {
			 // Any failure, such as a position outside useChannels, sends the pager and indicator
			 // back to the first page.
			 currentIndex=0;
			 tabIndicator.setCurrentItem(currentIndex);
			 tabIndicator.notifyDataSetChanged();
			 viewPager.setCurrentItem(currentIndex);
			}
		}
	}
	
	private ColumnPagerAdapterH pagerAdapter;

	private String currentTopic;
	
	/**
	 * Reapplies the page-based modes saved in slideMode and touchMode, undoing expandSlidingMenu
	 * when a menu is closed.
	 */
	public void restoreSlidingMode(){
		slidingMenu.setTouchModeAbove(touchMode);
		slidingMenu.setMode(slideMode);
	}
	private void setupAboveColumns() {
		// Channel lists and the drop-down panel are set up only when an entry type was passed;
		// otherwise the pager keeps the empty default list.
		if(entryType != null){
		useChannels = loadChannels(1);
		unuseChannels = loadChannels(0);
		changeColumnDown.setVisibility(View.VISIBLE);
		//没有被订阅的栏目的时候，不出现向下的箭头
		if(useChannels != null
				&&useChannels.size() !=0){
			abovePanel = ((ViewStub) findViewById(R.id.view_newscontainer_above))
			.inflate();
		abovePanel
				.findViewById(R.id.page_above_balnk)
				.setOnClickListener(
						this);
		abovePanel.findViewById(R.id.above_back).setOnClickListener(this);
		TextView changeUp=(TextView) abovePanel.findViewById(R.id.change_column_up);
		changeUp.setOnClickListener(this);
		ThemeUtils.setIconTextWithColor(activity, changeUp,
				R.string.txicon_app_up_jian,R.color.black);
		useGrid = (DragGrid) abovePanel.findViewById(R.id.gridview_use);
		unuseGrid = (OtherGridView) abovePanel
				.findViewById(R.id.gridview_unuse);
		
		useAdapter = new UseChannelAdapter(DrabeTroHomeSpecial.this,
				useChannels);
		useGrid.setAdapter(useAdapter);
		unuseAdapter = new ColumnSubscribeAdapter(DrabeTroHomeSpecial.this,unuseChannels);
		unuseGrid.setAdapter(unuseAdapter);
		useGrid
				.setOnItemClickListener(DrabeTroHomeSpecial.this);
		unuseGrid
				.setOnItemClickListener(DrabeTroHomeSpecial.this);
		headLayout.setVisibility(View.VISIBLE);
		abovePanel.setVisibility(View.GONE);
		}else{
			// No subscribed channels: the arrow and header are hidden, and one placeholder
			// Category built from currentTopic becomes the only page.
			changeColumnDown.setVisibility(View.GONE);
			useChannels.add(0,new Category(0,0,currentTopic,"","",0,0,0,1,dataType));
			headLayout.setVisibility(View.GONE);
		}
		setCurrentTopic(currentTopic);
	  }
  }

	private TextView sendButton;
	private TextView cancelButton;

	private View titleBar;

	/**
	 * 绑定基础操作
	 */
	private void bindTitleViews() {
		this.titleView = (TextView) this.findViewById(R.id.title_tv);
		this.cancelButton = (TextView) findViewById(R.id.cancel_btn);
		this.sendButton = (TextView) findViewById(R.id.send_btn);
		// Hidden by default; setupPager shows it only in drawer tab mode.
		sendButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Default topic, which setupAboveColumns also uses to build the placeholder channel.
		currentTopic=this.getString(R.string.newsSpTopic);
		this.titleView.setText(currentTopic);
		titleBar = this.findViewById(R.id.titleBar);
		headLayout = (RelativeLayout) this.findViewById(R.id.head_layout);
		this.columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		changeColumnDown = (TextView) findViewById(R.id.change_column_down);
		changeColumnDown.setOnClickListener(this);
	}
/**
 * 设置标题样式
 */
	private void initStatusBar() {
		ThemeUtils.setTitleBarColor(activity);
	}
	/**
	 * 单击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// 侧滑菜单模式下切换左侧菜单，否则返回
			if(tabMode && AppUtils.isDrawerMode()){
				// If the left menu is visible, the page-based modes are restored before toggle
				// closes it; otherwise expandSlidingMenu sets both modes to 2 before toggle opens
				// it.
				if(slidingMenu.getMenu().isShown()){
					restoreSlidingMode();
				}else {
					expandSlidingMenu();
				}
				 slidingMenu.toggle();
			}else{
			this.finish();
			ShareHelper.applyTransition(activity, 1);
			}
			break;
		case R.id.send_btn:
			// 侧滑菜单模式下切换右侧菜单
			if(tabMode && AppUtils.isDrawerMode()){
				if(slidingMenu.getSecondaryMenu().isShown()){
					restoreSlidingMode();
				}else {
					expandSlidingMenu();}
				slidingMenu.toggleSecondaryMenu();
			}
			break;
		//点击箭头图标下拉
		case R.id.change_column_down:
			// The arrow is only visible when the panel was inflated; expandListener refreshes both
			// grids once the slide-down ends.
			ShareHelper.showFromTop(activity, this.abovePanel, expandListener);
			break;
		//点击空白区域和关闭按钮，收回
		case R.id.page_above_balnk:
		case R.id.change_column_up:
			// Collapsing ends in collapseListener, which saves any edits.
			ShareHelper.hideToTop(activity, this.abovePanel, collapseListener);
			break;
		default:
			break;
		}
	}
	
	//收回列表时的动画事件
	private AnimationListener collapseListener = new AnimationListener() {
		public void onAnimationStart(Animation animation) {

		}
		public void onAnimationRepeat(Animation animation) {}
		// Saving and rebuilding happen only when the used list changed. refreshPages resets
		// currentIndex to 0, so the topic and currentChannelId become those of the first channel.
		// The flag is cleared either way, so the next collapse starts clean.
		public void onAnimationEnd(Animation animation) {
			if (useAdapter.isListChanged()) {
				useAdapter.saveColumns();
				// 保存数据
				unuseAdapter.saveColumns();
				// 更新viewpager
				refreshPages();
				currentTopic = useChannels.get(currentIndex)
						.getName();
				currentChannelId=useChannels.get(currentIndex).getCatId();
				setCurrentTopic(currentTopic);
			}
			
			useAdapter.setListChanged(false);
		}
	};
	
	private AnimationListener expandListener = new AnimationListener() {
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
			unuseAdapter.notifyDataSetChanged();
			useAdapter.notifyDataSetChanged();

		}
	};
	
	/**
	 * 重新设置viewPager
	 */
	private void refreshPages() {
		// Every rebuild returns to the first page.
		currentIndex = 0;
		if (useChannels == null) {
			return;
		}
		if(entryType!=null){
			 // A new adapter is built over useChannels on each call, so edits from the panel
			 // appear as pages.
			 pagerAdapter = new ColumnPagerAdapterH(getSupportFragmentManager(),  activity,useChannels);
			 viewPager.setAdapter(pagerAdapter);						
		}
		if(tabMode && AppUtils.isDrawerMode()){
		// Since the first page is shown, slideMode is 0 when more pages follow and 2 when there is
		// only one; for example, 4 channels give 0 and 1 channel gives 2. Touch mode resets to 1.
		slideMode=useChannels.size()>1?0:2;
		touchMode=1;
		slidingMenu.setMode(slideMode);
		slidingMenu.setTouchModeAbove(touchMode);
		}
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setCurrentItem(currentIndex);
		tabIndicator.notifyDataSetChanged();
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Type 1 gives the list used as subscribed channels and type 0 the list offered for adding,
	 * both filtered by dataType.
	 */
	public List<Category> loadChannels(int type) {
		return ContentDbFacade.getColumnList(activity, type, dataType);
	}

	/**
	 * 栏目的点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		switch (parent.getId()) {
		case R.id.gridview_use:
			// The first subscribed channel cannot be removed; a tap on it does nothing.
			if (position == 0) {
				break;
			}else
			{
				// The channel is added to the other grid before it is removed here, so it is never
				// absent from both lists.
				final Category userChannel = ((UseChannelAdapter) parent.getAdapter()).getColumnAt(position);
				// 更新未订阅的adapter
				unuseAdapter.addColumn(userChannel);
				// 更新已订阅的adapter
				useAdapter.setSelectedPosition(position);
				useAdapter.removeSelected();
			}
			break;
		// 点击未订阅的栏目，进行订阅操作
		case R.id.gridview_unuse:
			// Mirror of the used-grid case: the channel is added to the used grid first, then
			// removed from this one.
			Category otherChannel = ((ColumnSubscribeAdapter) parent.getAdapter()).getColumnAt(position);
			useAdapter.addColumn(otherChannel);
			unuseAdapter.setSelectedPosition(position);
			unuseAdapter.removeSelected();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化参数
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.centerview_layout_pic_tabindicator);
		initEnvironment();
		setupViews();
		initStatusBar();
	    AppUtils.scheduleLaunchFromPush(activity, getIntent());
	}
	
	/**
	 * 移除当前Activity并提示GC
	 */
	protected void onDestroy() {
		// Undoes the registration made in initEnvironment.
		ActivityRegistry.removeActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Back is consumed by returning true; other keys get the default handling. In tab mode Back
	 * needs a double press; otherwise it closes with the exit transition.
	 */
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(tabMode){
				handleBackExit();
			}else{
				this.finish();
				ShareHelper.applyTransition(activity, 1);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void handleBackExit() {
		// Two presses within 2000 ms close the activity. A press at t=5000 after one at t=4000
		// finishes it, while a press at t=7000 after t=4000 only shows the toast again and
		// restarts the window.
		if(System.currentTimeMillis()-lastBackPressed>2000){
			ToastUtil.showToastById(activity, R.string.AgainToExit);
			lastBackPressed =(System.currentTimeMillis());
		}else{
			 this.finish();
		}
	}
	public void onPause() {
		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	public void setCurrentTopic(String currentTopic) {
		this.currentTopic = currentTopic;
	}
	
	/**
	 * Forces both menu modes to 2, overriding the page-based settings until restoreSlidingMode
	 * runs.
	 */
	public void expandSlidingMenu() {
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setMode(2);
	}
	
	public void setCurrentPager(ViewPager currentPager) {
		DrabeTroHomeSpecial.currentPager = currentPager;
	}

	/**
	 * Returning false leaves the event to the pager's own handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
