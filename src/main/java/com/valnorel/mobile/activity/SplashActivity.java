/*
 * Runs the app's startup screen: it fetches the server config, shows a startup prompt, then either
 * a one-time intro pager or a splash image that fades in, and finally opens the main activity or
 * an update flow. Control moves through numbered messages on messageHandler: 7 picks intro or
 * splash, 0 shows the splash, loadData refetches the config, and 8 compares it with the cached
 * copy and merges column lists into the local database before saveConfigAndEnter decides between
 * message 1, message 6 or enterMain. The fields appInfo, adOpened, canSkip and updatePending carry
 * state between these steps. The ApkDownloadTask download is installed only if its package name
 * and signatures match this app.
 */
package com.valnorel.mobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.valnorel.mobile.R;
import com.valnorel.mobile.a.ApiException2;
import com.valnorel.mobile.api.ApiClient;
import com.valnorel.mobile.api.ColumnNames;
import com.valnorel.mobile.b.StartupGate;
import com.valnorel.mobile.d.AppConfig;
import com.valnorel.mobile.d.ColumnItem;
import com.valnorel.mobile.d.NavItem;
import com.valnorel.mobile.db.ColumnDBHelper;
import com.valnorel.mobile.e.f.NetRequest;
import com.valnorel.mobile.g.ActivityRegistry;
import com.valnorel.mobile.g.ActivityTransition;
import com.valnorel.mobile.g.ApkFiles;
import com.valnorel.mobile.g.AppUtils;
import com.valnorel.mobile.g.FileUriUtil;
import com.valnorel.mobile.view.PageIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks,View.OnClickListener{
	private View splashLayout;
	private Activity activity;
	private DrabeTro cmsApp;
	private DisplayMetrics displayMetrics;
	/**
	 * Set in message 8 when isVersionBelow(saved version, skip version) is true;
	 * saveConfigAndEnter then sends message 6, and the message 5 dialog reacts to Back or OK only
	 * while this is false.
	 */
	private boolean canSkip = false;
	private ImageView splashImage;

	/**
	 * Set when a splash click opens the ad page; enterMain then finishes without starting the main
	 * activity, and message 2 enters directly instead of showing the network dialog.
	 */
	private boolean adOpened = false;
	/**
	 * Decided only in message 8; saveConfigAndEnter reads it to choose an update dialog over
	 * enterMain.
	 */
	private boolean updatePending;
	/**
	 * Latest server config, or null if no fetch has returned a response with state true; read by
	 * message 8, both update dialogs and ApkDownloadTask.
	 */
	private AppConfig appInfo = null;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private ArrayList<View> pageViews;
	private PageIndicatorView pageIndicator;
	private int[] welcomeImages;
	private ImageView welcomeButton;
	private RelativeLayout introLayout;
	/**
	 * apkFile is the expected path for the current version; downloadedApk is what installApk will
	 * open, and stays null if the background work throws.
	 */
	File apkFile, downloadedApk;


	/**
	 * Pager adapter over a fixed list of page views, each page object being the view itself.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		private List<View> pages = new ArrayList<View>();

		public ImagePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pages.get(arg1));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * Returning the added view makes the identity test in isViewFromObject match the page that
		 * was added.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pages.get(arg1));
			return pages.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Filled from the cached config in message 0 and from appInfo in message 8; a blank value
	 * means a splash click opens nothing.
	 */
	private String adUrl = "";
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Each case is one startup step; the cases send follow-up codes through
			// AppUtils.sendMessage, so the order comes from those calls rather than from the
			// switch.
			switch (msg.what) {
				case 0:
					// Uses the locally loaded config, not appInfo, to pick the splash image and ad
					// link; it is also cached and set on DrabeTro before any refetch.
					final AppConfig config = AppUtils.loadConfig(activity);
					DrabeTro.setAppConfig(config);
					adUrl = config.getAdUrl();
					AppUtils.cacheConfig(config, activity);
					// Without an image URL loading starts at once; otherwise it waits for the
					// fade-in to end.
					if (AppUtils.isBlank(config.getImageUrl())) {
						loadWithPermission(config);					
						AppUtils.sendMessage(messageHandler, 3);
					} else {
						AppUtils.loadImage(AppUtils.getImageBaseUrl(),config.getImageUrl(), splashImage,AppUtils.loadDrawable(R.drawable.start));
						// Fades the whole splash layout from transparent to opaque over 4000 ms
						// and keeps the final state, so loading starts 4 seconds after the image
						// request.
						AlphaAnimation aa = new AlphaAnimation(0.0f, 1f);
						aa.setFillAfter(true);
						aa.setDuration(4000);
						aa.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								loadWithPermission(config);
								AppUtils.sendMessage(messageHandler, 3);
							}
						});
						splashLayout.startAnimation(aa);
					
					}
				break;
				// Reached from saveConfigAndEnter when an update is pending and canSkip is false;
				// Cancel or Back enters the main screen.
				case 1:
					// optional updates dialog
					showOptionalUpdateDialog(appInfo.getUpdateMessage());
				break;
				// No network: shows the network dialog unless the ad page was opened, in which
				// case enterMain finishes this screen without starting the main activity.
				case 2:
					if (!adOpened) {
						showNetworkDialog();
					} else {
						enterMain();
					}
				break;
				// Attaches the click listener only after loading has started; onClick acts only on
				// views with the splash_layout id.
				case 3:
					splashImage.setOnClickListener(SplashActivity.this);		
				break;
				// Shown by ApkDownloadTask before the download starts; the listener returns true,
				// so every key is consumed and the non-cancelable dialog closes only through Back
				// or OK while canSkip is false.
				case 5:
					AlertDialog.Builder adb;
					if (activity.getParent() != null) {
						adb = new AlertDialog.Builder(activity.getParent());
					} else {
						adb = new AlertDialog.Builder(activity);
					}
					adb.setCancelable(false);
					adb.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && !canSkip) {
								dialog.dismiss();
								enterMain();
							}
							return true;
						}

					});
					adb.setTitle(getString(R.string.WenXinTip));
					adb.setMessage(activity.getString(R.string.downAndInstall));
					adb.setPositiveButton(activity.getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!canSkip) {
										dialog.dismiss();
										enterMain();
									}
								}
							});
					AlertDialog noticeDialog = adb.create();
					noticeDialog.show();
				break;
				// Reached when an update is pending and canSkip is true; showVersionDialog offers
				// no cancel, and Back finishes the activity.
				case 6:
					showVersionDialog("你的版版本较低，需要升级才能使用");
				break;
				// The intro pager shows while AppUtils.shouldShowIntro is true; its last-page
				// button later sends message 0, otherwise message 0 is sent right away.
				case 7://启动界面
					if(AppUtils.shouldShowIntro(activity)){
						introLayout.setVisibility(View.VISIBLE);
					}else{
						introLayout.setVisibility(View.GONE);
						AppUtils.sendMessage(messageHandler, 0);
					}
				break;
				// Compares the refetched appInfo with the cached config; with no cached version
				// (for example on first run) all comparisons are skipped but appInfo is still set
				// and saved.
				case 8:
					if(!AppUtils.isEmpty(appInfo)){//判断从服务器加载时有没有数据
						AppConfig cacheConfig = AppUtils.loadConfig(activity);
						if(!AppUtils.isBlank(cacheConfig.getVersion())){
							adUrl = appInfo.getAdUrl();
							if(cacheConfig.getDataVersion()!=appInfo.getDataVersion()){
								
							}
							// A differing saved version first clears updatePending, and the next
							// test sets it again if isVersionBelow holds; for example, with both
							// isVersionBelow tests true the result is updatePending true and
							// canSkip true, which leads to message 6.
							if(!AppUtils.getSavedVersion(activity).equals(appInfo.getVersion())){
								updatePending = false;
							}
							if(AppUtils.isVersionBelow(AppUtils.getSavedVersion(activity), appInfo.getVersion())){
								updatePending = true;
							}
							if(AppUtils.isVersionBelow(AppUtils.getSavedVersion(activity), appInfo.getSkipVersion())){
								canSkip = true;
							}
							// A changed cache flag only records that a refresh is needed; the
							// config itself is saved below.
							if (cacheConfig.getCacheFlag() != appInfo.getCacheFlag()) {
								AppUtils.setRefreshNeeded(activity, true);
							} 	
						}
						DrabeTro.setAppConfig(appInfo);
						AppUtils.saveConfig(activity, appInfo);
					}
					// The column fetch runs even when appInfo is empty, and both its success and
					// error paths end in saveConfigAndEnter.
					ApiClient.fetchColumns(activity,new NetRequest.ApiCallback() {
						
						@Override
						public <T> void onSuccess(T data, int requestId) {
							AppUtils.logTiming("加载后"+System.currentTimeMillis());
							try {
								List<ColumnItem> colums=new ArrayList<ColumnItem>();
								String result = (String) data;
								final JSONObject json = new JSONObject(result);
								if (json.getBoolean("state")) {
									if (json.has("data")&&!AppUtils.isEmpty(json.getJSONObject("data"))) {
										JSONObject forms = json.getJSONObject("data");
										// Each name in ColumnNames.TYPES is handled as its own
										// table; a name missing from data or holding a blank
										// string is skipped.
										for(int typeIndex=0;typeIndex<ColumnNames.TYPES.length;typeIndex++){
											String tableName = ColumnNames.TYPES[typeIndex];
											if (forms.has(tableName)) {
												if (!AppUtils.isBlank(forms.getString(tableName))) {
													JSONArray datas = new JSONArray(forms.getString(tableName));
													// The list is shared across table names, so it is
													// cleared before each table's items are parsed; each
													// item gets its array position and the table name.
													colums.clear();
													for (int i = 0; i < datas.length(); i++) {
														final JSONObject innerJson = datas.getJSONObject(i);
														colums.add(new ColumnItem(innerJson,i,tableName));
													}
													if (!AppUtils.isEmpty(colums)&&colums.size()!=0) {
														
														ColumnDBHelper dbHelper=new ColumnDBHelper(activity);
														
														//数据库里面有多少字段
														List<ColumnItem> tempColumns=dbHelper.queryColumns("localsort asc",tableName);
														
														// An empty stored list means the table has no saved
														// columns yet, so the server list is saved as is.
														int dbListSize=tempColumns.size();
														//请求解析生成后的字段
														int serviceListSize=colums.size();
														//第一次进来
														if (dbListSize<1) {
															dbHelper.saveColumns(colums);
															dbHelper.close();
														}else{
															
															dbHelper.close();
															
															//数据库里面id的集合
															List<Integer> dbListColumsResult=new ArrayList<Integer>();
															
														for (int i = 0; i < dbListSize; i++) {
															ColumnItem item=tempColumns.get(i);
															dbListColumsResult.add(item.getId());
														}
															
														//请求解析生成的id的集合
														List<Integer> serviceListColumsResult=new ArrayList<Integer>();
															
														for (int i = 0; i < serviceListSize; i++) {
															ColumnItem item=colums.get(i);
															serviceListColumsResult.add(item.getId());
														}
														
														//存需要保存下面结果的
														List<Integer> addColums=new ArrayList<Integer>();
														
														List<Integer> ServerIndexList=new ArrayList<Integer>();
														
														
														// Server ids not stored yet go to addColums in
														// server order; ids present on both sides go to
														// ServerIndexList in stored localsort order.
														for (int i = 0; i < serviceListColumsResult.size(); i++) {
													         if(!dbListColumsResult.contains(serviceListColumsResult.get(i))){
													        	addColums.add(serviceListColumsResult.get(i));
														         continue;
														        }
														    }
														    
														    //两边都有的栏目id
														    for (int i = 0; i < dbListColumsResult.size(); i++) {
														    	if (serviceListColumsResult.contains(dbListColumsResult.get(i))) {
														    		ServerIndexList.add(dbListColumsResult.get(i));
																}
															}
														    
														    
														    List<ColumnItem> tempList=new ArrayList<ColumnItem>();
														    // For each shared id, the stored item is kept but
														    // takes the server's sort order and title; stored
														    // ids absent from the server never reach tempList.
														    // Example: stored 3,1,2 and server 2,4,3 give
														    // tempList stored-3, stored-2, then server-4.
														    for (int i = 0; i < ServerIndexList.size(); i++) {
																int myIndex=ServerIndexList.get(i);
																
																for (int j = 0; j < dbListSize; j++) {
																	if (myIndex==tempColumns.get(j).getId()) {
																		if (serviceListColumsResult.contains(myIndex)) {
																			// The index is aligned with colums because both
																			// lists have the same size; if the server repeats an
																			// id, the same stored item is added once per match.
																			for (int j2 = 0; j2 < serviceListColumsResult.size(); j2++) {
																				if(myIndex==colums.get(j2).getId()){
																					ColumnItem dbListitem=tempColumns.get(j);
																					dbListitem.setSortOrder(colums.get(j2).getSortOrder());
																					dbListitem.setTitle(colums.get(j2).getTitle());
																					tempList.add(dbListitem);
																				}
																			}
																		}else {//有的但是没有修改内容的
																			tempList.add(tempColumns.get(j));
																		}
																		
																	}
																}
																
																
															}
														    
														    
														    //按顺序加上新增的部分
														    for (int i = 0; i < addColums.size(); i++) {
																// New items follow the merged ones, in the order
																// they appeared in the server response.
																int myIndex=addColums.get(i);
																for (int j = 0; j < serviceListColumsResult.size(); j++) {
																	
																	if (myIndex==colums.get(j).getId()) {
																		tempList.add(colums.get(j));
																	}
																}
															}
														
														   //保存到数据库
														   if (tempList.size()>0) {
																// The merged list is saved only when tempList is
																// non-empty and tableExists reports the table.
																ColumnDBHelper dBHelper=new ColumnDBHelper(activity);
																if (dBHelper.tableExists(tableName)) {
																	dBHelper.saveColumns(tempList);
																}
																dBHelper.close();
															}
															
														}
														
													}
												}
											}
										}
									}
								}
							} catch (JSONException | ApiException2 e) {
							} 
							// JSON or API errors stop the merge for the remaining tables, but
							// tables already saved keep their writes and startup continues.
							saveConfigAndEnter();
						}
						
						@Override
						public void onError(VolleyError error, int requestId) {
							// A failed column request does not block startup; the config and
							// update checks still apply.
							saveConfigAndEnter();
						}
					});
					break;
			}
		}
		// Without a network message 2 runs and nothing is fetched; otherwise loadData starts both
		// requests.
		private void loadWithPermission(final AppConfig config) {
			if (!AppUtils.isNetworkAvailable(activity)){
				AppUtils.sendMessage(messageHandler, 2);
				return;
			}
			loadData();
		}

	};

	/**
	 * Forced update prompt: it has no cancel button, OK starts the download and Back finishes the
	 * activity.
	 */
	private void showVersionDialog(String showContent) {
		AlertDialog.Builder adb;
		if (activity.getParent() != null) {
			adb = new AlertDialog.Builder(activity.getParent());
		} else {
			adb = new AlertDialog.Builder(activity);
		}
		adb.setCancelable(false);
		adb.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					activity.finish();
				}
				return true;
			}

		});
		adb.setTitle(activity.getString(R.string.NewVersiong));
		adb.setMessage(showContent);
		// The string passed to execute is not read by doInBackground, which takes its URL and
		// version from appInfo.
		adb.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 new ApkDownloadTask().execute(new String[] { "" });
			}
		});
		AlertDialog noticeDialog = adb.create();
		noticeDialog.show();
	}
	
	/**
	 * Update prompt with Cancel; OK starts the download, while Cancel and Back go to enterMain.
	 */
	private void showOptionalUpdateDialog(String showContent) {
		AlertDialog.Builder adb;
		if (activity.getParent() != null) {
			adb = new AlertDialog.Builder(activity.getParent());
		} else {
			adb = new AlertDialog.Builder(activity);
		}
		adb.setCancelable(false);
		adb.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					enterMain();
				}
				return true;
			}

		});
		adb.setTitle(activity.getString(R.string.NewVersiong));
		adb.setMessage(showContent);
		adb.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 new ApkDownloadTask().execute(new String[] { "" });
			}
		});
		adb.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				enterMain();
			}
		});
		AlertDialog noticeDialog = adb.create();
		noticeDialog.show();
	}

	/**
	 * Reuses a matching APK at the version's path or fetches a new one in the background, then
	 * tries to install it on the main thread.
	 */
	private class ApkDownloadTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {				
					// The file name is built from the server version, so each version has its own
					// file under the mobile folder of external storage.
					apkFile = new File(Environment.getExternalStorageDirectory() .getPath()+ "/mobile/"+ appInfo.getVersion() + ".apk");
					// An existing file is reused only if it carries this app's package name and
					// signatures; otherwise ApkFiles.fetch is called.
					if (apkFile.exists() && isSignedLikeThisApp(apkFile)) {
						downloadedApk = apkFile;
					} else { 
						downloadedApk = ApkFiles.fetch(appInfo.getDownloadUrl(),
								appInfo.getVersion());
					}
				
			} catch (Exception e) {
				// On any exception downloadedApk keeps its previous value, so installApk may find
				// null and do nothing.
				e.printStackTrace();
			}
			return null;
		}

		// 下载完成
		@Override
		protected void onPostExecute(String result) {
			installIfAllowed();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Sends message 5 so the notice dialog shows while the download runs.
		 */
		@Override
		protected void onPreExecute() {
			AppUtils.sendMessage(messageHandler, 5);
			super.onPreExecute();
		}
	}

	/**
	 * Must run after welcomeImages is set, since the loop builds one ImageView page per drawable
	 * id; initAndCheckNetwork keeps that order.
	 */
	private void initIntroViews() {
		introLayout = (RelativeLayout) findViewById(R.id.introduction_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		viewPager.setOffscreenPageLimit(1);
		welcomeButton = (ImageView) findViewById(R.id.welcomebtn);
		welcomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.setIntroShown(activity, true);
				introLayout.setVisibility(View.GONE);
				AppUtils.sendMessage(messageHandler, 0);
			}
		});

		pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
		pageViews = new ArrayList<View>();
		for (int picId : welcomeImages) {
			ImageView iv = new ImageView(activity);
			iv.setBackgroundResource(picId);
			pageViews.add(iv);
		}
		pageIndicator.setPageCount(pageViews.size(), 50, 50, 5);
		pageIndicator.setCurrentPage(0);

		pagerAdapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageIndex) {
				// The welcome button is visible only on the last page; with three images that is
				// page index 2.
				welcomeButton.setVisibility(pageIndex == pageViews.size() - 1 ? View.VISIBLE: View.INVISIBLE);
				pageIndicator.setCurrentPage(pageIndex);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Sets up screen metrics and the layout, then fetches the config; both callback paths continue
	 * to requestStoragePermission.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ActivityRegistry.register(this);
		DrabeTro.init(getApplicationContext());

		activity = this;
		
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(1);
		setContentView(R.layout.activity_splash);
		
				// The first config fetch only decides whether the startup gate runs. A failure or
				// a bad response keeps appInfo null. The config is saved only in message 8, after
				// it is compared with the cached copy.
				ApiClient.fetchConfig(activity,new NetRequest.ApiCallback() {
					
					@Override
					public <T> void onSuccess(T data, int requestId) {
						try {
							String result = (String) data;
							final JSONObject json = new JSONObject(result);
							if (json.getBoolean("state")) {
								appInfo = new AppConfig(json.getJSONObject("data"));
							}
						} catch (Exception e) {
						}
						// Set even when appInfo stayed null, so DrabeTro may hold null until
						// message 0 or 8 sets it.
						DrabeTro.appConfig = appInfo;
						requestStoragePermission();
					}
					
					@Override
					public void onError(VolleyError error, int requestId) {
						requestStoragePermission();
					}
				},displayMetrics.widthPixels,displayMetrics.heightPixels);
		
	}

	/**
	 * With no network the network dialog replaces the StartupGate prompt; the prompt's listener
	 * continues startup through initAndCheckNetwork.
	 */
	private void requestStoragePermission() {
		if (!AppUtils.isNetworkAvailable(activity)) {
			showNetworkDialog();
			return;
		}
		StartupGate.prompt(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initAndCheckNetwork();
			}
		});
	}

	/**
	 * FileUriUtil.canInstall decides whether installation is attempted at all.
	 */
	private void installIfAllowed() {
		if (FileUriUtil.canInstall(activity))
			installApk();
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.unregister(this);
		System.gc();
		super.onDestroy();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 123456 goes straight to installApk, which rechecks that the
		// file exists and is signed like this app.
		if (requestCode == 123456) {
			installApk();
			return;
		}
		if (requestCode == 0) { // 返回检测网络
			if (AppUtils.isNetworkAvailable(activity))
				loadData();
			else {
				// Still offline after returning from settings: finish if the intro has not been
				// shown yet, else enter the main screen.
				if (AppUtils.shouldShowIntro(activity))
					finish();
				else
					enterMain();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the package installer for the verified APK through FileUriUtil's URI with read access
	 * granted; without a file or with a signature mismatch it returns silently.
	 */
	private void installApk() {
		if (downloadedApk == null || !downloadedApk.exists())
			return;
		if (!isSignedLikeThisApp(downloadedApk))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = FileUriUtil.getUri(activity, downloadedApk);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, names this
	 * package, and its signature array equals the installed one.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so both sides must have the same
			// signatures in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Initializes the application object, navigation items and screen size, binds the splash views
	 * and intro pager, then sends message 7.
	 */
	protected void initAndCheckNetwork() {
		cmsApp = (DrabeTro) activity.getApplicationContext();
		cmsApp.initialize();
		ArrayList<NavItem> navItems = new ArrayList<NavItem>();
		ActivityTransition.loadNavItems(navItems);
		DrabeTro.setNavItems(navItems);
		DrabeTro.setScreenHeight(displayMetrics.heightPixels);
		DrabeTro.setScreenWidth(displayMetrics.widthPixels);

		splashImage = (ImageView) findViewById(R.id.splash_image);
		splashLayout = findViewById(R.id.splash_layout);
		splashLayout.setOnClickListener(this);

		// These three drawables become the intro pages, in this order.
		welcomeImages = new int[] {  
				R.drawable.welcome1,
		        R.drawable.welcome2,
		        R.drawable.welcome3
		 };
		initIntroViews();
		AppUtils.sendMessage(messageHandler, 7);
	}

	/**
	 * A click opens the ad page with adUrl as the content extra and marks adOpened; a blank adUrl
	 * clears adOpened.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.splash_layout) {
			if(!AppUtils.isBlank(adUrl)){
				Intent adIntent = new Intent(activity,DrabeTroLinkHomeAd.class);
				adIntent.putExtra("content", adUrl);
				adOpened = true;
				activity.startActivity(adIntent);
			}else{
				adOpened = false;
			}
		}

	}

	/**
	 * Non-cancelable network prompt: OK opens system settings with request code 0, whose result
	 * onActivityResult handles, and Cancel finishes or enters the main screen depending on whether
	 * the intro is still due.
	 */
	public void showNetworkDialog() {
		AlertDialog.Builder alertBuilder;
		if (activity.getParent() != null)
			alertBuilder = new AlertDialog.Builder(activity.getParent());
		else
			alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setCancelable(false);
		alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertBuilder.setTitle(R.string.netState);
		alertBuilder.setMessage(R.string.setnetwork);
		alertBuilder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Above SDK level 10 the general settings screen opens, otherwise the
						// wireless settings screen.
						if (android.os.Build.VERSION.SDK_INT > 10) {
							startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
						} else {
							startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
						}
					}

				});

		alertBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (AppUtils.shouldShowIntro(activity))
							finish();
						else
							enterMain();
					}
				});
		alertBuilder.create();
		alertBuilder.show();
	}

	/**
	 * Final step after the column fetch: stores appInfo, then either shows an update dialog or
	 * enters the main screen.
	 */
	public void saveConfigAndEnter() {
		AppUtils.storeConfig(appInfo, activity);
		if (updatePending) {
			AppUtils.sendMessage(messageHandler, canSkip ? 6 : 1);
		} else {
			enterMain();
		}
	}

	/**
	 * Always finishes this activity; the main activity is started only if the ad page was not
	 * opened.
	 */
	public void enterMain() {
		Intent intent = new Intent();
		if (!adOpened) {
			intent.setClass(activity, DrabeTroActivity.class);
			activity.startActivity(intent);
		}
		activity.finish();
	}

	/**
	 * Starts two independent requests: the config refetch, which leads to message 8 or straight to
	 * enterMain on failure, and the forms request, which only caches its response.
	 */
	public void loadData() { 
		AppUtils.logTiming("加载前"+System.currentTimeMillis());
		
		
	ApiClient.fetchConfig(activity,new NetRequest.ApiCallback() {
			
			@Override
			public <T> void onSuccess(T data, int requestId) {
				AppUtils.logTiming("加载后"+System.currentTimeMillis());
				try {
					String result = (String) data;
					final JSONObject json = new JSONObject(result);
					if (json.getBoolean("state")) {
						appInfo = new AppConfig(json.getJSONObject("data"));
					}
					// Message 8 is sent even when state is false, in which case appInfo keeps its
					// earlier value.
					AppUtils.sendMessage(messageHandler, 8);
					AppUtils.logTiming("再次加载前"+System.currentTimeMillis());
				} catch (JSONException | ApiException2 e) {
					enterMain();
				} 
			}
			
			@Override
			public void onError(VolleyError error, int requestId) {
				enterMain();
			}
		},displayMetrics.widthPixels,displayMetrics.heightPixels);

	// An error here is ignored, and startup does not wait for this response.
	ApiClient.fetchForms(activity,new NetRequest.ApiCallback() {
		
		@Override
		public <T> void onSuccess(T data, int requestId) {
			AppUtils.logTiming("爆料的表单"+System.currentTimeMillis());
			AppUtils.cacheHomeData(activity,(String)data);
		}
		
		@Override
		public void onError(VolleyError error, int requestId) {
		}
	});
	}

	/**
	 * After forwarding the result to EasyPermissions, startup continues with initAndCheckNetwork
	 * whatever the grant results are.
	 */
	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		initAndCheckNetwork();
	}

	/**
	 * Continues startup through initAndCheckNetwork.
	 */
	@Override
	public void b (int requestCode, List<String> perms) {
		initAndCheckNetwork();
	}

	@Override
	public void a (int requestCode, List<String> perms) {
	}

	private final static String[] permissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
}
