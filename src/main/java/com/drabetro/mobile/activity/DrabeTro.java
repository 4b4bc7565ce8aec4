/*
 * Application class that sets up process-wide services at start and acts as a static registry for
 * state shared between screens. That state covers channel lists, home fragments, tab group,
 * sliding menu, screen size, user info, current city and share platforms. Each registry field is
 * set by another class through its setter, stays null or 0 until then, and lasts for the whole
 * process. onCreate registers the context holder, starts ShareSDK only when the default preference
 * reads "agreed", then initialises Volley and the image loader. MultiDex is installed earlier, in
 * attachBaseContext.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.widget.RadioGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.LinkItem;
import com.drabetro.mobile.net.AppContextHolder;
import com.drabetro.mobile.net.volley.VolleyManager;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class DrabeTro extends Application{
	public static ArrayList<LinkItem> selectedChannels;
	
	/**
	 * Keys are held weakly, so an entry can vanish once its String key is no longer strongly
	 * referenced elsewhere; callers must allow for a miss.
	 */
	private static WeakHashMap<String, Bitmap> bitmapCache;
	private static ApiClient apiClient = null;
	
	private static com.drabetro.mobile.activity.newhome.DrabeTroHome homeFragment;
	private static DrabeTroHomeSpecial specialHome; // 专题ui
	private static DrabeTroHomePic picHome; // 首页图片新闻ui
	private static DrabeTroHomeVideo  videoHome; // 视频新闻ui
	private static DrabeTroHomeAction  actionHome;
	private static DrabeTroHomeSurvey  surveyHome;
	private static DrabeTroHomeVote  voteHome;
	
	private static Context appContext;
	public static RadioGroup tabGroup;
	
	public static ArrayList<LinkItem> channels; // 频道全局变量
	/**
	 * Unlike the other registry fields this list is created at class load, so it starts empty
	 * rather than null.
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
	public static Platform[] sharePlatforms; // 分享平台
	
	private static SlidingMenu slidingMenu; // 侧栏变量
	
	public static int screenWidth;
	public static int screenHeight;
	
	public static AppConfig userInfo;
	public static String currentCity;

	public DrabeTro() {
		// The instance constructor fills a static field, so the cache exists only once the
		// platform has created the Application object.
		bitmapCache = new WeakHashMap<String, Bitmap>();
	}
	
	public static void initImageLoader(Context context) {
		// Threads run at priority 3 (NORM_PRIORITY 5 minus 2), and only one cached size per image
		// is kept in memory. Disk files are named by an MD5 of the image URI, and LIFO order loads
		// the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Only setAppContext assigns this field; onCreate registers the context with AppContextHolder
	 * instead, so this returns null until the setter is called.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	public static void setScreenWidth(int screenWidth) {
		DrabeTro.screenWidth = screenWidth;
	}

	public static void setAppContext(Context appContext) {
		DrabeTro.appContext = appContext;
	}

	public static ArrayList<LinkItem> getSelectedChannels() {
		return selectedChannels;
	}

	public static void setTabGroup(RadioGroup tabGroup) {
		DrabeTro.tabGroup = tabGroup;
	}

	public static void setHomeFragment(com.drabetro.mobile.activity.newhome.DrabeTroHome homeFragment) {
		DrabeTro.homeFragment = homeFragment;
	}

	public static void setActionHome(DrabeTroHomeAction actionHome) {
		DrabeTro.actionHome = actionHome;
	}

	public static void setPicHome(DrabeTroHomePic picHome) {
		DrabeTro.picHome = picHome;
	}

	public static void setSpecialHome(DrabeTroHomeSpecial specialHome) {
		DrabeTro.specialHome = specialHome;
	}

	public static void setSurveyHome(DrabeTroHomeSurvey surveyHome) {
		DrabeTro.surveyHome = surveyHome;
	}

	public static void setVideoHome(DrabeTroHomeVideo videoHome) {
		DrabeTro.videoHome = videoHome;
	}

	public static void setVoteHome(DrabeTroHomeVote voteHome) {
		DrabeTro.voteHome = voteHome;
	}

	public static void setUserInfo(AppConfig userInfo) {
		DrabeTro.userInfo = userInfo;
	}

	public static void setSlidingMenu(SlidingMenu slidingMenu) {
		DrabeTro.slidingMenu = slidingMenu;
	}

	public static void setCurrentCity(String currentCity) {
		DrabeTro.currentCity = currentCity;
	}

	public static void setChannels(ArrayList<LinkItem> channels) {
		DrabeTro.channels = channels;
	}

	public static void setSharePlatforms(Platform[] sharePlatforms) {
		DrabeTro.sharePlatforms = sharePlatforms;
	}

	public static AppConfig getUserInfo() {
		return userInfo;
	}

	public static void setScreenHeight(int screenHeight) {
		DrabeTro.screenHeight = screenHeight;
	}

	public static void setSelectedChannels(
			ArrayList<LinkItem> selectedChannels) {
		DrabeTro.selectedChannels = selectedChannels;
	}

	public static ApiClient getApiClient() {
		// Falls back lazily to ApiClient.getInstance() when nothing is cached; initApiClient
		// replaces whatever client is cached here.
		if (apiClient == null) {
			apiClient = ApiClient.getInstance();
		}	
		return apiClient;
	}

	public static WeakHashMap<String, Bitmap> getBitmapCache() {
		return bitmapCache;
	}

	public static String getCurrentCity() {
		return currentCity;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static com.drabetro.mobile.activity.newhome.DrabeTroHome getHomeFragment() {
		return homeFragment;
	}

	public static DrabeTroHomeSpecial getSpecialHome() {
		return specialHome;
	}

	public static SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public static DrabeTroHomePic getPicHome() {
		return picHome;
	}

	public static DrabeTroHomeVideo getVideoHome() {
		return videoHome;
	}

	public static DrabeTroHomeAction getActionHome() {
		return actionHome;
	}

	public static DrabeTroHomeSurvey getSurveyHome() {
		return surveyHome;
	}

	public static DrabeTroHomeVote getVoteHome() {
		return voteHome;
	}

	public static Platform[] getSharePlatforms() {
		return sharePlatforms;
	}

	public static RadioGroup getTabGroup() {
		return tabGroup;
	}

	public static ArrayList<LinkItem> getChannels() {
		return channels;
	}
	
	/**
	 * 使用分包库
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs right after the base context is attached and before onCreate, so
		// classes from secondary dex files can be loaded by the time startup code runs.
		MultiDex.install(this);
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network getActiveNetworkInfo returns null, and the method then reports
		// false instead of failing.
		if (manager.getActiveNetworkInfo() != null) {
			return manager.getActiveNetworkInfo().isAvailable();
		}	
		return false;
	}
	
	public void initApiClient() {
		// -Dapi.host=host:port points the app at another server (stubs/server)
		String host = System.getProperty("api.host");
		// host != null is passed as a flag alongside the array; when the property is unset the
		// flag is false and the array's first element is null.
		apiClient = ApiClient.init(this.getApplicationContext(), host != null, new String[] { host, "mobile/index.php" });
	}
	
	public void initShareSDK() {
		ShareSDK.initSDK( this );
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppContextHolder.setAppContext(this);

		//读取默认sharepreferences的状态
		if ("agreed".equals(AppUtils.getDefaultPreference(this))) {
			initShareSDK();
		}

		VolleyManager.init(this);
		initImageLoader(getApplicationContext());
	}
	
	
	
}
