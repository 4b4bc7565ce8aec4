/*
 * Static helpers shared by the app's screens: cache clearing, unit and time formatting, network
 * checks, input validation, image display, and many SharedPreferences readers and writers. Most
 * save/load pairs use one preference file and fixed keys, so the two sides must stay in step.
 * Splash, menu and weather images are downloaded on short-lived background threads, and their URL
 * and local path are recorded in preference files that the splash methods later read to set view
 * backgrounds. Offline packages pass from unzipOfflinePackage to scanOfflineDir and then to
 * parseOfflineFile, which records each JSON file in the offline table and writes articles, slides
 * or details to their databases. The remaining methods wrap the share dialog, the comment SDK
 * setup and content-Uri path lookup.
 */
package com.drabetro.mobile.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroLoginActivity;
import com.drabetro.mobile.api.ApiConstants;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.model.ArticleDetail;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.CityGroup;
import com.drabetro.mobile.model.ConfigItem;
import com.drabetro.mobile.model.ContentItem;
import com.drabetro.mobile.model.ContentList;
import com.drabetro.mobile.model.DetailItem;
import com.drabetro.mobile.model.IconItem;
import com.drabetro.mobile.model.IntPair;
import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.model.PushMessage;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.Weather;
import com.drabetro.mobile.db.ArticleDBHelper;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.db.OfflineDBHelper;
import com.drabetro.mobile.db.SlideDbHelper;
import com.drabetro.mobile.service.IntTriple;
import com.drabetro.mobile.service.ScheduledNotifyTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sohu.cyan.android.sdk.api.Config;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.tencent.weibo.beans.OAuth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	/**
	 * Local image path used by showShareDialog when no thumbnail URL is given; while it is null or
	 * empty, the launcher icon is copied to a new file instead.
	 */
	public static String defaultSharePath;
	/**
	 * Key under which the privacy version is stored in the default_sharedpreferences file, used by
	 * both saveDefaultPreference and getDefaultPreference.
	 */
	public static String privacyVersionKey = "PRIVACY_VERSION";
	/**
	 * 获取应用的版本号
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// Returns the versionName from the package manager, or an empty string when it is null,
		// empty, or the lookup throws, so callers never get null.
		String version = "";
		try {   
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);   
             
             version=pi.versionName;
             if(version == null || version.length() <= 0) {
            	 return "";
             }
        } catch (Exception e) {    
        	return "";
        }
		return version;
	}
	
	/**
	 * 清除应用的内置存储器中filesDir缓存中的内容
	 * @param context
	 */
	public static void clearFilesDir(Context context) {
		deleteContents(context.getFilesDir());		
	}
	
	public static void clearCacheDir(Context context) {
		deleteContents(context.getCacheDir());
	}

 	
	/**
	 * 清除外部存储器中缓存目录的内容
	 * @param context
	 */
	public static void clearExternalCache(Context context) {
		// Touches the external cache only while external storage reports MEDIA_MOUNTED.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}		
	}
	/**
	 * 删除内容全部内容
	 * @param file
	 */
	private static void deleteContents(File file) {
		// Walks the tree depth first and deletes only regular files; directories themselves, the
		// root included, are kept, so emptied subfolders remain. A null, missing or non-directory
		// argument is ignored.
		if(file != null && file.exists() && file.isDirectory()){
			File[] files = file.listFiles();
			for(File item : files) {
				if(item.isDirectory()) {
					deleteContents(item);
				}else {
					item.delete();	
				}
			}
		}
	}
	/** Deletes the file or folder with WebViewCacheCleaner's helper; true when it is gone. */
	public static boolean deleteRecursively(File file) {
		WebViewCacheCleaner.deleteRecursively(file);
		return !file.exists();
	}
	/**
	 * 清除所有的缓存数据
	 * @param context
	 */
	public static void clearAllCaches(Context context) {
		// Clears the article tables through ContentDbFacade before the file caches, then empties
		// the external cache, the internal files dir and the internal cache dir in that order.
		ContentDbFacade.clearArticles(context);
		clearExternalCache(context);
		clearFilesDir(context);
		clearCacheDir(context);
	}
	public static float dipToPxCompat(float dip, Context context){
        // On API 10 and below the dip value is returned unchanged; newer releases scale by display
        // density, e.g. 10 dip at density 2.0 gives 20 px.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1)
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        else
                return dip;
	}
	/**
	 * Always scales by the current display density, unlike dipToPxCompat.
	 */
	public static float dipToPx(float dip, Context context){
    	return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
	
	public static int roundToInt(Double value){
    	// DecimalFormat with pattern 0 rounds half-even, so 2.5 becomes 2 and 3.5 becomes 4; the
    	// formatted text is parsed back, so a value outside int range throws
    	// NumberFormatException.
    	String result = new DecimalFormat("0").format(value);    	
    	return Integer.parseInt(result);
    }	
	public static boolean isNonZero(int value) {
    	return value != 0;
    }
	
	/**
	 * Maps a content type code to a drawable; isTag picks the small tag variant over the list
	 * icon. Type 1 and any unlisted code return 0, meaning no drawable, and type 9 returns the
	 * same survey mark either way.
	 */
	public static int getNewsTypeIcon(boolean isTag, int type) {
    	switch(type){
    	case 1:
    		return 0;    		
    	case 2:
    		return isTag?R.drawable.news_image_tag:R.drawable.news_image_icon;
    	case 3:
    		return isTag?R.drawable.news_link_tag:R.drawable.news_link_icon;
    	case 4:
    		return isTag?R.drawable.news_video_tag:R.drawable.news_video_icon;
    	case 7:
    		return isTag?R.drawable.mark_icon_activity:R.drawable.news_activity_icon;
    	case 8:
    		return isTag?R.drawable.news_vote_tag:R.drawable.news_vote_icon;
    	case 9:
    		return R.drawable.mark_icon_survey;
    	case 10:
    		return isTag?R.drawable.news_special_tag:R.drawable.news_special_icon;
    	case 11:
    		return isTag?R.drawable.news_live_tag:R.drawable.news_live_icon;
    	default:
    		return 0;
    	}  	
    }
	
	public static void setMarkIcon(Activity activity, PushMessage pushData, TextView markTextView, TextView markImage) {
		// Both views are reset first: the text mark is hidden and the image mark shown with no
		// text, so the switch below only has to pick a background.
		markTextView.setVisibility(View.GONE);
		markImage.setVisibility(View.VISIBLE);
		markImage.setText("");
		switch(pushData.getModelId()){
    	// Model ids 0 and 1 get no mark at all.
    	case 0:
    	case 1:
    		markImage.setVisibility(View.GONE);
    		return;     		
    	case 2:
    		markImage.setBackgroundResource(R.drawable.mark_icon_pics);
    		break;
    	case 3:
    		markImage.setBackgroundResource(R.drawable.mark_icon_link);
    		break;
    	case 4:
    		markImage.setBackgroundResource(R.drawable.mark_icon_video);
    		break;
    	case 7:
    		markImage.setBackgroundResource(R.drawable.mark_icon_activity);
    		break;
    	case 8:
    		markImage.setBackgroundResource(R.drawable.mark_icon_vote);
    		break;
    	case 9:
    		markImage.setBackgroundResource(R.drawable.mark_icon_survey);
    		break;
    	case 10:
    		markImage.setBackgroundResource(R.drawable.mark_icon_special);
    		break;
    	case 11:
    		markImage.setBackgroundResource(R.drawable.mark_icon_article_live);
    		break;
    	// Unknown ids leave markImage visible with whatever background it already had.
    	default:
    		return;
    	} 
	}
	
	/**
	 * Paints the view with the downloaded weather image when the recorded path points to an
	 * existing image file. Otherwise it deletes the stale file and, from the cached weather JSON,
	 * starts a background download so a later call can show it; nothing is painted during this
	 * call in that case, and every exception is swallowed.
	 */
	public static void setSplashBackground(Context context, View background) {
		String file = loadWeatherImageInfo(context).getPath();
		try {
			if(!isEmptyString(file)) {
				File weatherFile = new File(file);
				boolean isImageFile = ImageFileUtils.isImageFile(file);
				if(isImageFile && weatherFile.exists()) {					
					Bitmap bitmap = ImageFileUtils.decodeSampledBitmap(weatherFile);
					background.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					// The file is removed before redownloading so a non-image leftover is not
					// picked up again.
					if(weatherFile.exists())
						weatherFile.delete();
					String cacheWearher = loadWeatherInfo(context);
					if(!isEmptyString(cacheWearher)) {
						// The cached weather text is expected as an object with a boolean state
						// and a data object; a false state skips the download.
						JSONObject cacheJsonObject = new JSONObject(cacheWearher);
						if(cacheJsonObject.getBoolean("state")){
							JSONObject weatherObject = cacheJsonObject.getJSONObject("data");	
							Weather weather = new Weather(weatherObject);
							if(!isEmptyObject(weather)) {
								preloadAdImage(weather, context);
							}
						}
					}					
				}
				
			}
		}catch(Exception ex){
		}
	}
	/**
	 * Sizes the ListView to show every row without scrolling: each row view is created and
	 * measured with an unspecified spec (0, 0), the heights are summed, and one divider is added
	 * between each pair. Example: three 50 px rows with a 2 px divider give 150 + 2 * 2 = 154 px.
	 * Without an adapter nothing changes.
	 */
	public static void setListViewHeight(ListView listView) {
		if (listView.getAdapter() == null) {
			return;
		}
		int count = listView.getAdapter().getCount();
		int totalHeight = 0;

		for (int i = 0; i < count; i++) {
			View listItem = listView.getAdapter().getView(i, null, listView);

			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listView.getAdapter()
						.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Formats a second count as zero-padded MM:SS; minutes are not capped at 59, so 125 gives
	 * 02:05 and 3725 gives 62:05.
	 */
	public static String formatMinutesSeconds(int seconds){
		StringBuffer min = new StringBuffer();
		int minu = seconds / 60;
		if(minu <=9){
			min.append("0" + minu);
		}else{
			min.append(minu);
		}
		min.append(":");
		int sec =  seconds % 60;
		if(sec <=9){
			min.append("0" +sec );
		}else{
			min.append(sec );
		}
		return min.toString();
	}
	
	/**
	 * On a new thread, refreshes two cached images from the app config: the splash image (image)
	 * and the menu background (background). Each is downloaded again only when the name stored in
	 * its preference file differs from the configured URL; the old local file is deleted first and
	 * the new attachment's name, path and uri are saved. Any failure ends the thread silently.
	 */
	public static void preloadAppImages(final AppConfig appConfig, final Context context) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					if(!AppUtils.isEmptyString(appConfig.getImage())){
			    		final PhotoAttachment photoAttachment = AppUtils.loadSplashImageInfo(context);
			    		if(!AppUtils.isEqualString(photoAttachment.getName(), appConfig.getImage())) {
			    			File file = new File(photoAttachment.getPath());
			    			if(file.exists()) {
			    				file.delete();
			    			}			    			
			    			PhotoAttachment attachment = ImageFileUtils.downloadFile(appConfig.getImage());
			    			saveSplashImageInfo(context,attachment);
			    		}			    		
			    	}
					
					// This step shares the try block with the splash step, so an exception there
					// also skips the menu background.
					if(!isEmptyString(appConfig.getBackground())) {
						PhotoAttachment photoAttachment = loadMenuImageInfo(context);
						if(!AppUtils.isEqualString(photoAttachment.getName(), appConfig.getBackground())) {
			    			File file = new File(photoAttachment.getPath());
			    			if(file.exists()) {
			    				file.delete();
			    			}			    			
			    			PhotoAttachment attachment = ImageFileUtils.downloadFile(appConfig.getBackground());
			    			saveMenuImageInfo(context,attachment);
			    		}			    			
					}
				}catch(Exception ex){
							
				}
			}
    		
    	}).start();		
	}
	
	/**
	 * Same compare-then-download step as preloadAppImages, but for the weather image record and
	 * driven by the weather's background URL; an unchanged URL leaves the existing file in place.
	 */
	public static void preloadSplashImage(final Weather weather, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String backgroudPath = weather.getBackground();
					if(!isEmptyString(backgroudPath)) {
						PhotoAttachment photoAttachment = loadWeatherImageInfo(context);
						if(!AppUtils.isEqualString(photoAttachment.getName(), backgroudPath)){
							File file = new File(photoAttachment.getPath());
			    			if(file.exists()) {
			    				file.delete();
			    			}			    			
			    			PhotoAttachment attachment = ImageFileUtils.downloadFile(backgroudPath);
			    			saveWeatherImageInfo(context,attachment);
						}
					}
				}catch(Exception ex){
							
				}
			}
    		
    	}).start();		
	}

	/**
	 * Paints the view with the menu background image record, not the splash record; when the
	 * recorded file is gone it starts preloadMenuImage with the stored app config and leaves the
	 * view unchanged until a later call.
	 */
	public static void loadSplashBackground(Context context, View background) {
		String file = loadMenuImageInfo(context).getPath();
		try {
			if(!isEmptyString(file)) {					
				File splashFile = new File(file);
				if(splashFile.exists()) {					
					Bitmap bitmap = ImageFileUtils.decodeSampledBitmap(new File(file));
					background.setBackgroundDrawable(new BitmapDrawable(bitmap));						
				}else {
					preloadMenuImage(loadAppConfig(context),context);
				}
			}
		}catch(Exception ex){
		}
	}

	/**
	 * Unlike preloadAppImages, downloads the menu background whenever a background URL is
	 * configured, replacing the previous file without comparing names.
	 */
	public static void preloadMenuImage(final AppConfig appConfig, final Context context) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					
					if(!isEmptyString(appConfig.getBackground())) {
						PhotoAttachment photoAttachment = loadMenuImageInfo(context);
		    			File file = new File(photoAttachment.getPath());
		    			if(file.exists()) {
		    				file.delete();
		    			}			    			
		    			PhotoAttachment attachment = ImageFileUtils.downloadFile(appConfig.getBackground());
		    			saveMenuImageInfo(context,attachment);
					}
				}catch(Exception ex){ 
				}
			}
    		
    	}).start();		
	}
	
	/**
	 * Unconditional counterpart of preloadSplashImage: deletes the current weather image and
	 * downloads the weather background again whenever one is set.
	 */
	public static void preloadAdImage(final Weather weather, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{					
					if(!isEmptyString(weather.getBackground())) {
						PhotoAttachment photoAttachment = loadWeatherImageInfo(context);
		    			File file = new File(photoAttachment.getPath());
		    			if(file.exists()) {
		    				file.delete();
		    			}			    			
		    			PhotoAttachment attachment = ImageFileUtils.downloadFile(weather.getBackground());
		    			saveWeatherImageInfo(context,attachment);
					}
				}catch(Exception ex){
							
				}
			}
    		
    	}).start();		
	}
	/**
	 * Returns a fresh default SwitchState; both arguments are ignored.
	 */
	public static SwitchState createPageState(Activity activity, int contentId) {
	    return new SwitchState();
    }
	/**
	 * Looks up the refresh record for this content id and key under the app:comment mode; when
	 * none exists, returns a new state carrying the content id in count and the key in text.
	 */
	public static SwitchState  loadCommentPageState(Context context, int contentId, String key){
		String cMode = "app:comment";
		SwitchState switchState = ContentDbFacade.getRefreshInfoByType(context,contentId,key,cMode);
		if (isEmptyObject(switchState)) {
			switchState = new SwitchState();		
			switchState.setCount(contentId);
			switchState.setText(key);
		}
		return switchState;
	}
	/**
	 * Reads paging state from the named preference file: text holds lastRefreshTime, value
	 * lastRequestTime, checked isMoreNews and level currentPage, which defaults to 1.
	 * savePageState writes the same four keys.
	 */
	public static SwitchState loadPageState(Activity activity, String filename) {
		SharedPreferences out = activity.getSharedPreferences(filename,  Context.MODE_PRIVATE);
		SwitchState state = new SwitchState();		
		state.setText(out.getString("lastRefreshTime", ""));
		state.setValue(out.getString("lastRequestTime", ""));
		state.setChecked(out.getBoolean("isMoreNews", false));
		state.setLevel(out.getInt("currentPage", 1));		
	    return state;
    }
	
	/**
	 * Falls back to a new state holding only the content id when the database has no refresh
	 * record.
	 */
	public static SwitchState loadCachedPageState(Context context,int contentId, String key) {
		SwitchState state = ContentDbFacade.getRefreshInfo(context,contentId,key);
		if (isEmptyObject(state)) {
			state = new SwitchState();
			state.setCount(contentId);
		}
		return state;
    }
	
	public static void savePageState(Activity activity, SwitchState pageState, String filename) {
		SharedPreferences pre = activity.getSharedPreferences(filename,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();//获取编辑器
		edit.putString("lastRequestTime", pageState.getValue());
		edit.putString("lastRefreshTime",pageState.getText());
		edit.putBoolean("isMoreNews", pageState.isChecked());
		edit.putInt("currentPage", pageState.getLevel());
		// commit writes synchronously, so the state is on disk when this method returns.
		edit.commit();
    }
	
	/**
	 * Both option builders use resId for empty URIs and failures, clear the view before loading,
	 * cache in memory and on disk, and decode as RGB_565 (2 bytes per pixel, no alpha). This one
	 * asks the loader to scale images down to the exact target size; buildDisplayOptions uses
	 * ImageScaleType.NONE and keeps the original size.
	 */
	public static DisplayImageOptions buildExactDisplayOptions(int resId) {
	   return new DisplayImageOptions.Builder()        	
			.showImageForEmptyUri(resId)
	    	.showImageOnFail(resId)
	    	.resetViewBeforeLoading()
	    	.cacheInMemory()
	    	.cacheOnDisc()
	    	.imageScaleType(ImageScaleType.EXACTLY)
	    	.bitmapConfig(Bitmap.Config.RGB_565)
	    	.displayer(new SimpleBitmapDisplayer())
    		.build();
    }
	
	public static DisplayImageOptions buildDisplayOptions(int resId, int resId1) {
	   return new DisplayImageOptions.Builder()        			
			.showImageForEmptyUri(resId)
	    	.showImageOnFail(resId)
	    	.resetViewBeforeLoading()
	    	.cacheInMemory()
	    	.cacheOnDisc()
	    	.imageScaleType(ImageScaleType.NONE)
	    	.bitmapConfig(Bitmap.Config.RGB_565)
	    	.displayer(new SimpleBitmapDisplayer())
    		.build();
    }
	
	/**
	 * Starts the load unless the active network is mobile (type 2) and the 2G/3G image setting is
	 * off; that setting defaults to true. With no active network the type is 0 and loading still
	 * starts.
	 */
	public static void displayImageIfAllowed(ImageLoader imageLoader, String uri, ImageView child, DisplayImageOptions options) {
		try {
			int networkType = getNetworkType(DrabeTro.getAppContext());
			boolean enabled = isG2g3ImageEnabled(DrabeTro.getAppContext());
			if(networkType != 2 || enabled) {				
				 imageLoader.displayImage(uri, child, options, new ImageLoadingListener() {
			    	 public void onLoadingCancelled(String imageUri, View view) {
			    	 }
			    	 public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			    	 }
			    	 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    	 }
			    	 public void onLoadingStarted(String imageUri, View view) {
			    	 }
				});	
			}
		}catch(Exception ex) {
			// If the network checks throw, the image is loaded anyway instead of being left blank.
			imageLoader.displayImage(uri, child, options, new ImageLoadingListener() {
		    	 public void onLoadingCancelled(String imageUri, View view) {
		    	 }
		    	 public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		    	 }
		    	 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    	 }
		    	 public void onLoadingStarted(String imageUri, View view) {
		    	 }
			});	
		}
	}
	
	/**
	 * True when any network the manager reports, active or not, is in the CONNECTED state; a
	 * missing ConnectivityManager gives false.
	 */
	public static boolean hasConnectedNetwork(Context context) {
		 ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);	       
		 if (mConnectivityManager ==null) {  
			 return false;  
		 }
	     NetworkInfo[] mNetworkInfos = mConnectivityManager.getAllNetworkInfo();
	     if (mNetworkInfos != null) {  
	    	 for (int i = 0; i < mNetworkInfos.length; i++) {  
	    		NetworkInfo info = mNetworkInfos[i];  
	                if (info.getState() == NetworkInfo.State.CONNECTED) { 
	                   return true;  
	                }  
	         }  
	     }  

	     return false;

		}
	/**
	 * Loads with no network check; the listener callbacks do nothing.
	 */
	public static void displayImageSimple(ImageLoader imageLoader, String uri, ImageView imageView, DisplayImageOptions options, boolean isListRow) {		
		imageLoader.displayImage(uri, imageView, options, new ImageLoadingListener() {
	    	 public void onLoadingCancelled(String imageUri, View view) {
	    	 }
	    	 public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
	    	 }
	    	 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	    	 }
	    	 public void onLoadingStarted(String imageUri, View view) {
	    	 }
		});	
	}
	public static ImageLoader getImageLoader() {
	   return ImageLoader.getInstance();
    }
	
	public static void displayImageWithFallback(Context context, String uri, ImageView view, DisplayImageOptions options, int resId){
		// Shows the placeholder first so the view never keeps an older image; a null, empty or
		// "null" URI stops there.
		view.setImageResource(resId);
		if(isEmptyString(uri))
			return ;
		
		ImageLoader imageLoader = getImageLoader();		
		File cached = imageLoader.getDiskCache().get(uri);
		// && binds tighter than ||: the load starts on Wi-Fi, or on any network when the disk
		// cache already holds a file for this URI; otherwise the placeholder stays.
		if(isWifiConnected(context) || cached != null && cached.exists())	
			imageLoader.displayImage(uri, view, options);
		else
			view.setImageResource(resId);;
    }
	/**
	 * Checks only the active network: it must be available and connected; no active network gives
	 * false.
	 */
	public static boolean isNetworkConnected(Context context) {
    	ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);    	  
		NetworkInfo info = connectivity.getActiveNetworkInfo();  
		if (info != null && info.isAvailable())  {  
		  if (info.isConnected()) {  
		      return true;  
		  } else {  
	        return false;  
	      } 
        } else {  
         return false;  
        } 
    }
	
	/**
	 * Returns 0 for no active network or when background data is disabled, 1 for Wi-Fi, 2 for
	 * mobile, and 0 for any other network type.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
		 if(networkInfo == null || !connectivityManager.getBackgroundDataSetting()) {
			 return 0;
		 }
		int netType = networkInfo.getType();
		int netSubtype = networkInfo.getSubtype();
		 if(netType == ConnectivityManager.TYPE_WIFI){
			 return 1; 
		 }else if(netType == ConnectivityManager.TYPE_MOBILE){
		     return 2;  
		}else{
			return 0;
		}
	}
	
	/**
	 * Requires an available active network, then asks about the Wi-Fi network separately, so the
	 * result is true while Wi-Fi is connected or still connecting even if the active network is
	 * another type.
	 */
	public static boolean isWifiConnected(Context context) {
    	ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();  
		if (info != null && info.isAvailable())  {  
           boolean wifiNetworkConnected = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .isConnectedOrConnecting();
           if(!wifiNetworkConnected) {
        	   return false;
           }
           return true;
        } else {  
         return false;  
        } 
    }
    
    public static String getDeviceId(Context context) {
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);   
    	
		// Returns "" without READ_PHONE_STATE or a device id (the forms that send it can't carry null).
		int result = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName());
    	if(result == PackageManager.PERMISSION_GRANTED && tm.getDeviceId() != null)
    		return tm.getDeviceId(); 
    	else    		
    	   return "";
    }
    
    public static boolean hasCamera(Context context) {
    	if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) { 
    		return false;
    	}
    	return true;
    }
    
    /**
     * Scans running processes for one whose name equals the package name exactly, so a process
     * named with a suffix such as :remote does not match.
     */
    public static boolean isAppRunning(Context context) {
    	List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
    			.getRunningAppProcesses();
    	processes.size();
    	int size = processes.size();
    	for (int i = 0; i < size; i++) {
    		if (context.getPackageName().equals(processes.get(i).processName)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Accepts five or more digits with no leading zero, e.g. 10000 but not 01234 or 9999;
     * matches() requires the whole string to fit.
     */
    public static boolean isValidId(String id){
    	
    	return id.matches("[1-9]\\d{4,}");    		    	    	
    }
    
    public static boolean isEmail(String email){
    	String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    	Pattern p=Pattern.compile(str);
    	Matcher m=p.matcher(email);
    	return m.matches();
    }    
    
    public static boolean isPhoneNumber(String number){
		// Eleven digits whose first three are 13x, 14x, 15x other than 154, 17x or 18x;
		// 13812345678 passes, while 15412345678 and 12012345678 fail.
		String str = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$"; //验证手机
		Pattern p=Pattern.compile(str);
	    Matcher m=p.matcher(number);
		return m.matches(); 
	}
    
    public static boolean isQQNumber(String number) {
		// Five to eleven digits with a non-zero first digit.
		return number.matches("^[1-9]\\d{4,10}$");
	}
    
    public static boolean isUrl(String number) {
		String str =  "(https|http|ftp)://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?";
		Pattern p=Pattern.compile(str,Pattern.CASE_INSENSITIVE);
	    Matcher m=p.matcher(number);
		return m.matches();
	}
    
    public static boolean isValidUsername(String str) {
    	// Six to sixteen characters from letters, digits and underscore: one leading character
    	// plus 5 to 15 more. abc_12 passes and abc12, with five characters, fails.
    	return str.matches("^[a-zA-Z0-9_]\\w{5,15}$");
    }
    
    //判断文件名是否非法字符
    public static boolean isValidFileName(String str) {
    	// Requires a dot: a name part without <, >, *, ?, |, quote, { or }, then an extension
    	// without slashes, backslashes, <, >, *, ?, | or quote. The name part may itself hold dots
    	// and slashes, so dir/a.b.txt also matches.
    	return str.matches("[^<>\\*\\?\\|\"\\{\\}]+\\.[^/\\\\<>*?|\"]+");
    }
    
    public static boolean isVideoFile(String fname){
    	if (isEmptyString(fname)) {
			return false;
		}
    	// The extension is everything after the last dot, compared lower-cased, so clip.MP4 counts
    	// as video; a name with no dot is compared whole, so a file named just mp4 also counts.
    	String ext = fname.substring(fname.lastIndexOf(".")+1, fname.length());
    	String[] fileType = {"3gp","mov", "wmv", "asf", "rm", "rmvb", "mpg", "mpeg", "mpe", "dat", "vob", "dv", "wmv", "asf", "asx", "mov", "avi", "mkv", "mp4", "m4v", "flv"};
    	for (String str : fileType) {
			if (str.equals(ext.toLowerCase())) {
				return true;
			}
		}
    	return false;
    }
    
    public static boolean isEqualString(String str1, String str2) {
    	return str1.equals(str2) || str2 == str1;
    }
    
    public static boolean isEmptyObject(Object object) {
    	// Treats only null and the empty string as empty; any other object, an empty collection
    	// included, is not.
    	return "".equals(object) || object == null;
    }

	public static boolean isEmptyString(String s) {
		// Besides null and the empty string, the four-character text null also counts as empty.
		return "".equals(s) || s == null || "null".equals(s)|| s == null;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits; each byte is masked with 0xFF and left-padded, so byte 0x0A gives 0a rather than a.
	 * Returns null if the digest cannot be created.
	 */
	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest)
	        {
	            String h = Integer.toHexString(0xFF & aMessageDigest);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	        
	    } catch (Exception e) {
	    }
	    return null;
	}
	
	/**
	 * Decodes percent escapes and + by hand, then reassembles UTF-8 byte sequences into chars. A
	 * decoded value whose top bits are 10 is a continuation byte; any other value of 0x80 or above
	 * starts a sequence. Example: %C3%A9 gives 0xC3, a two-byte lead holding 0x03, then 0xA9 adds
	 * its low six bits: 0x03 << 6 | 0x29 = 0xE9, which is é. a+b decodes to a b.
	 */
	public static String urlDecode(String str) {
        int i;
        int c;
        char c1;
        StringBuffer StringBuffer1 = new StringBuffer();
        int l = str.length();
        int i1 = 0;
        int j1 = -1;
        int k1 = 0;
        for(i = 0; i < l; i++) {
            c = str.charAt(i);
            if(c == '%') {
                // A % must be followed by two hex digits; a trailing % or a single digit runs off
                // the end and throws StringIndexOutOfBoundsException.
                i++;
                char c3 = str.charAt(i);
                // A digit maps by subtracting '0', and a letter by lower-casing, subtracting 'a'
                // and adding 10, so B gives 11; the & 0xf keeps four bits, so a non-hex character
                // yields some nibble instead of an error.
                if(Character.isDigit(c3))
                    j1 = c3 - 48;
                else
                    j1 = (Character.toLowerCase(c3) + 10) - 97;
                j1 &= 0xf;
                i++;
                char c2 = str.charAt(i);
                if(Character.isDigit(c2))
                    c = c2 - 48;
                else
                    c = (Character.toLowerCase(c2) + 10) - 97;
                c &= 0xf;
                c = j1 << 4 | c;
            } else
            if(c == '+')
                c = 32;
            // i1 counts the continuation bytes still expected and k1 collects the code point six
            // bits at a time; the char is appended only once i1 reaches 0.
            if((c & 0xc0) == 128) {
                k1 = k1 << 6 | c & 0x3f;
                i1--;
                if(i1 != 0)
                    continue;
                c1 = (char)k1;
            } else
            if((c & 0x80) != 0) {
                // The lead byte's pattern sets the sequence length: 110xxxxx one more byte,
                // 1110xxxx two, 11110xxx three, then five- and six-byte forms; its remaining low
                // bits seed k1.
                if((c & 0xe0) == 192) {
                    k1 = c & 0x1f;
                    i1 = 1;
                    continue;
                }
                if((c & 0xf0) == 224) {
                    k1 = c & 0xf;
                    i1 = 2;
                    continue;
                }
                if((c & 0xf8) == 240) {
                    k1 = c & 7;
                    i1 = 3;
                    continue;
                }
                if((c & 0xfc) == 248) {
                    k1 = c & 3;
                    i1 = 4;
                    continue;
                } else {
                    k1 = c & 1;
                    i1 = 5;
                    continue;
                }
            } else {
                c1 = (char)c;
            }
            StringBuffer1.append(c1);
        }

        return StringBuffer1.toString();
    }
	
	/**
	 * Reads the flag from the given preference file, false when absent; the key isListented must
	 * match the one saveListenedState writes.
	 */
	public static boolean isListened(Activity context, String filename) {
		SharedPreferences shp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return shp.getBoolean("isListented", false);
	}
	
	/**
	 * Shows the soft keyboard for view after 200 ms on a Timer thread; each call creates its own
	 * Timer.
	 */
	public static void showKeyboardDelayed(final Activity context, final View view) {
		final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
				
		Timer timer = new Timer();		
		timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	inputManager.showSoftInput(view, 0);
            }
        }, 200);
	}	
	
	public static void noOpLog(String msg) {
	}
	
	/**
	 * The is_from_push file stores the push flag in allowComment plus contentid and modelid,
	 * defaulting to false and 0; savePushInfo writes the same keys, taking the content id from
	 * getContentId2.
	 */
	public static ArticleItem loadPushInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences("is_from_push", Context.MODE_PRIVATE);		
		ArticleItem pushInfo = new ArticleItem();
		pushInfo.setAllowComment(shared.getBoolean("is_push", false));
		pushInfo.setContentId(shared.getInt("contentid", 0));
		pushInfo.setModelId(shared.getInt("modelid", 0));		
		return pushInfo;
	}
	
	public static void savePushInfo(Context context, ArticleItem pushInfo) {
		SharedPreferences.Editor e =  context.getSharedPreferences("is_from_push", Context.MODE_PRIVATE).edit();
		e.putBoolean("is_push", pushInfo.isAllowComment());
		e.putInt("contentid", pushInfo.getContentId2());
		e.putInt("modelid", pushInfo.getModelId());
		e.commit();
	}
	public static String loadBrokeInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences("broke_info", Context.MODE_PRIVATE);		
		return shared.getString("fieldString", "");
	}
	/**
	 * Stores the raw JSON text of the report form fields that loadBrokeFields later parses.
	 */
	public static void saveBrokeInfo(Context context,String fieldString) {
		SharedPreferences.Editor e =  context.getSharedPreferences("broke_info", Context.MODE_PRIVATE).edit();
		e.putString("fieldString", fieldString);
	
		e.commit();
	}
	
	/**
	 * 解析保存的爆料字段配置
	 * @param activity
	 * @return
	 */
	public static List<ConfigItem> loadBrokeFields(Activity activity) {
		// Parses the saved JSON, expected as an object with a boolean state and a data array of
		// field objects. The result list is swapped in only after every element converts, so any
		// parse error or a false state returns an empty list rather than a partial one.
		List<ConfigItem> list = new ArrayList<ConfigItem>();
		String fieldString = loadBrokeInfo(activity);
		if (isEmptyString(fieldString)) {
			return list;
		}
		try {
			JSONObject object = new JSONObject(fieldString);
			if (object.getBoolean("state")) {
				JSONArray jsonArray = object.getJSONArray("data");
				int length = jsonArray.length();
				if (length != 0) {
					List<ConfigItem> fields = new ArrayList<ConfigItem>();
					for (int i = 0; i < length; i++) {
						fields.add(new ConfigItem(jsonArray.getJSONObject(i)));
					}
					list = fields;
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	public static void saveListenedState(Activity context, String filename, boolean isAlarmed) {
		SharedPreferences.Editor e =  context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		e.putBoolean("isListented", isAlarmed);
		e.commit();
	}
	
	/**
	 * When the stored push flag is set, marks the intent FLAG_ACTIVITY_NEW_TASK and runs
	 * ScheduledNotifyTask on a Timer after 10 ms with the saved model and content ids; otherwise
	 * nothing happens. The flag is not cleared here.
	 */
	public static void scheduleLaunchFromPush(Activity context, Intent sourceIntent) {
		ArticleItem pushInfo = loadPushInfo(context);
		boolean isPush = pushInfo.isAllowComment();
		
		if(isPush) {
			Timer timer = new Timer();
	        sourceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			timer.schedule(new ScheduledNotifyTask(sourceIntent, context, pushInfo.getModelId(), pushInfo.getContentId2()), 10);
		}
	}
	
	/**
	 * The name key receives the weather id and the weatherid key the city name; loadWeatherCity
	 * reads them back crossed the same way, so the two methods must change together.
	 */
	public static void saveWeatherCity(Activity context, CityGroup.City city) {		
		SharedPreferences.Editor e = context.getSharedPreferences("city", Context.MODE_PRIVATE).edit();
		e.putString("name", city.getWeatherId());
		e.putString("weatherid", city.getName());
		e.commit();
	}
	/**
	 * True when the user info's model is drawer; if getting the user info throws, the method also
	 * returns true, so drawer is the fallback.
	 */
	public static boolean isDrawerMode() {
		try {
			noOpLog("取出来每次的列表样式");
			return "drawer".equals(DrabeTro.getUserInfo().getModel());
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Writes the whole config into SplashData_info under keys that loadAppConfig reads back, so a
	 * new field needs the same key on both sides. Getters wrapped in try blocks may fail without
	 * stopping the rest, and everything is written in one commit at the end.
	 */
	public static void saveAppConfig(Activity context, AppConfig updateInfo) {		
		SharedPreferences.Editor e = context.getSharedPreferences("SplashData_info", Context.MODE_PRIVATE).edit();
		e.putString("app_version_url", updateInfo.getAppUrl());
		e.putString("app_version_decs", updateInfo.getAppDescription());
		e.putString("app_version", updateInfo.getVersion());
		e.putInt("category_version", updateInfo.getCategoryVersion());
		e.putInt("square_version", updateInfo.getSquareVersion());
		e.putInt("isCommentLogin", updateInfo.getCommentLogin());
		e.putInt("weather_version", updateInfo.getWeatherVersion());
		// The three privacy fields are read as public fields, not through getters, and stored
		// under privacyVersion, privacyUrl and userUrl.
		e.putString("privacyVersion",updateInfo.agreementVersion);
		e.putString("privacyUrl",updateInfo.policyUrl);
		e.putString("userUrl",updateInfo.userUrl);
		try{
			e.putString("lowestid", updateInfo.getLowestId());
		}catch(Exception ex){
			ex.printStackTrace();
		}

		e.putInt("isOpen", updateInfo.getCommentOpen());
		try{
			e.putInt("mobilecode", updateInfo.getMobileCode());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try {
			e.putInt("sohu_changyan", updateInfo.getSohuChangyan());
			e.putString("sohu_changyan_appid", updateInfo.getSohuChangyanAppId());
			e.putString("sohu_changyan_appsecret", updateInfo.getSohuChangyanAppSecret());
		} catch(Exception ex) {
		}
		
		e.putInt("isBaoliaoLogin", updateInfo.getBaoliaoLogin());
		e.putInt("Baoliaomax_picnum", updateInfo.getMaxPicNum());
		e.putInt("Baoliaomax_picsize", updateInfo.getMaxPicSize());
		e.putInt("Baoliaomax_videosize", updateInfo.getMaxVideoSize());
		try{
			e.putString("Baoliaovideourl", updateInfo.getUploadPath());
		}catch(Exception ex){
			ex.printStackTrace();
		}	
		e.putString("image", updateInfo.getImage());
		try{
			e.putString("advertisementurl", updateInfo.getAdLink());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		e.putString("weiboNickname", updateInfo.getWeiboNickname());	
		e.putString("weiboPlatform", updateInfo.getWeiboPlatform());	
		e.putString("weiboUserid", updateInfo.getWeiboUserId());	
		e.putString("weiboUsername", updateInfo.getWeiboUsername());
		e.putInt("weiboEnabled", updateInfo.getWeiboEnabled());		
		e.putString("shareApi", updateInfo.getApiUrl());		
		e.putString("thumb_align", updateInfo.getThumbAlign());
		// The headline is stored flat as three keys; its thumb URL goes to headline_localurl and
		// is loaded back as the icon item's cache key.
		e.putString("headline_text", updateInfo.getHeadline().getText());
		e.putString("headline_url", updateInfo.getHeadline().getIconUrl());
		e.putString("headline_localurl",updateInfo.getHeadline().getThumbUrl());
		e.putString("menuapp", updateInfo.getMenu());
		try{
			e.putString("nav", updateInfo.getNavStyle());
			e.putString("background", updateInfo.getBackground());
			e.putString("button0", updateInfo.getButton0());
			e.putString("button1", updateInfo.getButton1());
			e.putString("screen_duration", updateInfo.getScreenDuration());
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		try{
			e.putString("model", updateInfo.getModel());
		}catch(Exception ex){
		}
		e.commit();		
	}

	/**
	 * Several keys do not follow the field names: display name goes to localHeaderPath and is
	 * loaded back as the cache key, signature to url and hobby to thumb. loadUserInfo reads the
	 * same keys.
	 */
	public static void saveUserInfo(Activity context, UserInfo info) {		
		SharedPreferences.Editor e = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
		e.putInt("userid", info.getUserId());
		e.putString("userName", info.getUserName());
		e.putString("email", info.getEmail());
		e.putString("userauth", info.getUserAuth());
		e.putString("avatar", info.getAvatar());
		e.putString("localHeaderPath", info.getDisplayName());
		
		e.putString("url", info.getSignature());
		e.putString("thumb", info.getHobby());
		e.putString("userphone", info.getPhone());
		e.putString("userqq", info.getQq());
		e.putString("useraddress", info.getAddress());
		e.putString("usertruename", info.getTrueName());
		e.putString("userbirthday", info.getBirthday());
		e.putString("usersex", info.getSex());
		e.putInt("isfull", info.getIsFull());
		e.commit();		
	}
	/**
	 * Splash, menu and weather image records use the same three keys in separate files: imageUrl
	 * holds the attachment name, which the preload methods compare with the remote URL, localPath
	 * the downloaded file, and uri its Uri as text.
	 */
	public static void saveSplashImageInfo(Context context, PhotoAttachment attachment) {
		SharedPreferences.Editor e =  context.getSharedPreferences("splash_image_info", Context.MODE_PRIVATE).edit();
		e.putString("imageUrl", attachment.getName());
		e.putString("localPath", attachment.getPath());
		e.putString("uri", attachment.getUri().toString());
		e.commit();
	}
	
	/**
	 * With nothing saved, name and path come back empty and the uri is parsed from an empty
	 * string, so callers still get a non-null attachment.
	 */
	public static PhotoAttachment loadSplashImageInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences("splash_image_info", Context.MODE_PRIVATE);		
		PhotoAttachment photoAttachment = new PhotoAttachment();
		photoAttachment.setName(shared.getString("imageUrl", ""));
		photoAttachment.setPath(shared.getString("localPath", ""));
		photoAttachment.setUri(Uri.parse(shared.getString("uri", "")));
		return photoAttachment;
	}
	
	public static void saveMenuImageInfo(Context context, PhotoAttachment attachment) {
		SharedPreferences.Editor e =  context.getSharedPreferences("menu_image_info", Context.MODE_PRIVATE).edit();
		e.putString("imageUrl", attachment.getName());
		e.putString("localPath", attachment.getPath());
		e.putString("uri", attachment.getUri().toString());
		e.commit();
	}
	
	public static PhotoAttachment loadMenuImageInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences("menu_image_info", Context.MODE_PRIVATE);		
		PhotoAttachment photoAttachment = new PhotoAttachment();
		photoAttachment.setName(shared.getString("imageUrl", ""));
		photoAttachment.setPath(shared.getString("localPath", ""));
		photoAttachment.setUri(Uri.parse(shared.getString("uri", "")));
		return photoAttachment;
	}
	
	public static void saveWeatherImageInfo(Context context, PhotoAttachment attachment) {
		SharedPreferences.Editor e =  context.getSharedPreferences("weather_image_info", Context.MODE_PRIVATE).edit();
		e.putString("imageUrl", attachment.getName());
		e.putString("localPath", attachment.getPath());
		e.putString("uri", attachment.getUri().toString());
		e.commit();
	}
	
	public static PhotoAttachment loadWeatherImageInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences("weather_image_info", Context.MODE_PRIVATE);		
		PhotoAttachment photoAttachment = new PhotoAttachment();
		photoAttachment.setName(shared.getString("imageUrl", ""));
		photoAttachment.setPath(shared.getString("localPath", ""));
		photoAttachment.setUri(Uri.parse(shared.getString("uri", "")));
		return photoAttachment;
	}
	
	public static void savePushEnabled(Context context,boolean isEnabled) {
		SharedPreferences.Editor e =  context.getSharedPreferences("push_enable", Context.MODE_PRIVATE).edit();
		e.putBoolean("push_is_enable", isEnabled);
		e.commit();
	}
	
	/**
	 * Push defaults to enabled until a choice is saved.
	 */
	public static boolean isPushEnabled(Context context) {
		SharedPreferences shared = context.getSharedPreferences("push_enable", Context.MODE_PRIVATE);	
		return shared.getBoolean("push_is_enable", true);
	}
	
	/**
	 * Stored in the wifi_enable file; isG2g3ImageEnabled reads it back with a default of true.
	 */
	public static void saveG2g3ImageEnabled(Context context, boolean isEnabled) {
		SharedPreferences.Editor e =  context.getSharedPreferences("wifi_enable", Context.MODE_PRIVATE).edit();
		e.putBoolean("g2g3_image_enable", isEnabled);        	
		e.commit();
	}
	
	public static void saveFirstCome(Context context, boolean isFirst) {
		SharedPreferences.Editor e =  context.getSharedPreferences("is_first_come", Context.MODE_PRIVATE).edit();
		e.putBoolean("is_first_come", isFirst);
		e.commit();
	}
	
	/**
	 * Uses apply, so the privacy version is written to disk asynchronously, unlike the commit
	 * calls elsewhere in this file.
	 */
	public static void saveDefaultPreference(Context context, String info) {
		SharedPreferences.Editor editor =  context.getSharedPreferences("default_sharedpreferences", Context.MODE_PRIVATE).edit();	
		editor.putString(privacyVersionKey, info);
		editor.apply();
	}
	
	/**
	 * Defaults to true, so a fresh install reports a first visit until saveFirstCome(false) is
	 * stored.
	 */
	public static boolean isFirstCome(Context context) {
		SharedPreferences shared = context.getSharedPreferences("is_first_come", Context.MODE_PRIVATE);		
		return shared.getBoolean("is_first_come", true);
	}
	
	/**
	 * Returns an empty string when nothing is stored; null only if reading the preferences throws.
	 */
	public static String loadAllApp(Context context) {
		try{
			SharedPreferences shared = context.getSharedPreferences("all_app", Context.MODE_PRIVATE);					
			return shared.getString("allapp", "");
		} catch (Exception e) {
	    }
		return null;
	}
	
	public static String loadAllCity(Context context) {
		try{
			SharedPreferences shared = context.getSharedPreferences("all_city", Context.MODE_PRIVATE);					
			return shared.getString("allcity", "");
		} catch (Exception e) {
	    }
		return null;		
	}
	
	public static void saveAllApp(Activity context, String allApp) {
		SharedPreferences.Editor e =  context.getSharedPreferences("all_app", Context.MODE_PRIVATE).edit();
		e.putString("allapp", allApp);
		e.commit();
	}
	
	/**
	 * The tag names the preference file, so each tag keeps its own first-page text under
	 * first_page_info.
	 */
	public static void saveFirstPageInfo(Context context, String info, String tag) {
		SharedPreferences.Editor e =  context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit();
		e.putString("first_page_info", info);
		e.commit();
	}
	
	public static String getFirstPageInfo(Activity context, String tag) {
		SharedPreferences shared = context.getSharedPreferences(tag, Context.MODE_PRIVATE);		
		return shared.getString("first_page_info", "");
	}
	
	public static String getDefaultPreference(Context context) {
		SharedPreferences shared =  context.getSharedPreferences("default_sharedpreferences", Context.MODE_PRIVATE);		
		return shared.getString(privacyVersionKey, "");
	}
	
	public static void saveAllCity(Activity context, String allCity) {
		SharedPreferences.Editor e =  context.getSharedPreferences("all_city", Context.MODE_PRIVATE).edit();			
		e.putString("allcity", allCity);		
		e.commit();
	}
	
	public static void saveWeatherInfo(Context context, String weatherInfo) {
		SharedPreferences.Editor e =  context.getSharedPreferences("weather_info", Context.MODE_PRIVATE).edit();
		e.putString("weather_info", weatherInfo);        	
		e.commit();
	}
	
	/**
	 * IntPair.first holds the text size position and second the size itself; loadSettingConfig
	 * defaults them to 1 and 18.
	 */
	public static void saveSettingConfig(Context context, IntPair settingItem) {
		SharedPreferences.Editor e =  context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit();
		e.putInt("textSize", settingItem.getSecond());		
		e.putInt("textSizePositon", settingItem.getFirst());	

		e.commit();
	}
	
	public static IntPair loadSettingConfig(Context context) {
		SharedPreferences shared = context.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
		IntPair state = new IntPair();
		state.setSecond(shared.getInt("textSize", 18));
		state.setFirst(shared.getInt("textSizePositon", 1));
		return state;
	}

	public static String loadWeatherInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences("weather_info", Context.MODE_PRIVATE);		
		return shared.getString("weather_info", "");
	}
	
	public static boolean isG2g3ImageEnabled(Context context) {
		SharedPreferences shared = context.getSharedPreferences("wifi_enable", Context.MODE_PRIVATE);		
		return shared.getBoolean("g2g3_image_enable", true);
	}
	
	public static boolean isWeatherCityChanged(Activity context) {
		SharedPreferences shared = context.getSharedPreferences("is_weather_city_changed", Context.MODE_PRIVATE);		
		return shared.getBoolean("is_weather_city_changed", false);
	}
	
	public static void saveWeatherCityChanged(Activity context, boolean isChanged) {
		SharedPreferences.Editor e =  context.getSharedPreferences("is_weather_city_changed", Context.MODE_PRIVATE).edit();
		e.putBoolean("is_weather_city_changed", isChanged);
		e.commit();		
	}
	
	public static UserInfo loadUserInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);		
		UserInfo state = new UserInfo();		
		state.setAvatar(shared.getString("avatar", ""));
		state.setEmail(shared.getString("email", ""));
		state.setUserAuth(shared.getString("userauth", ""));
		state.setUserName(shared.getString("userName", ""));
		state.setUserId(shared.getInt("userid", 0));
		// localHeaderPath feeds the cache key, matching what saveUserInfo stores there.
		state.setCacheKey(shared.getString("localHeaderPath", ""));
		
		state.setSignature(shared.getString("url", ""));
		state.setHobby(shared.getString("thumb", ""));
		state.setPhone(shared.getString("userphone", ""));
		state.setQq(shared.getString("userqq", ""));
		state.setAddress(shared.getString("useraddress", ""));
		state.setTrueName(shared.getString("usertruename", ""));
		state.setBirthday(shared.getString("userbirthday", ""));
		state.setSex(shared.getString("usersex", ""));
		state.setIsFull(shared.getInt("isfull", 0));
		return state;
	}
	
	/**
	 * Rebuilds an AppConfig from SplashData_info with defaults for a first run: counters and flags
	 * 0, maximum picture count 3, colors ThemeUtils.defaultColor, layout model drawer, and empty
	 * strings elsewhere.
	 */
	public static AppConfig loadAppConfig(Context context) {
		SharedPreferences shared = context.getSharedPreferences("SplashData_info", Context.MODE_PRIVATE);		
		AppConfig state = new AppConfig();
		state.setAppDescription(shared.getString("app_version_decs", ""));
		state.setAppUrl(shared.getString("app_version_url", ""));
		state.setVersion(shared.getString("app_version", ""));		
		state.setWeatherVersion(shared.getInt("weather_version", 0));
		try{
			// lowestId is read from the "lowestid" key, falling back to
			// "1.0.0".
			state.setLowestId(shared.getString("lowestid", "1.0.0"));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		state.setCategoryVersion(shared.getInt("category_version", 0));
		state.setSquareVersion(shared.getInt("square_version", 0));
		state.setCommentLogin(shared.getInt("isCommentLogin", 0));
		state.setCommentOpen(shared.getInt("isOpen", 0));

		state.userUrl = shared.getString("userUrl", "");
		state.policyUrl = shared.getString("privacyUrl", "");
		state.agreementVersion = shared.getString("privacyVersion", "");
		
		try{
			state.setMobileCode(shared.getInt("mobilecode", 0));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			state.setSohuChangyan(shared.getInt("sohu_changyan", 0));	
			state.setSohuChangyanAppId(shared.getString("sohu_changyan_appid", ""));
			state.setSohuChangyanAppSecret(shared.getString("sohu_changyan_appsecret", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		state.setBaoliaoLogin(shared.getInt("isBaoliaoLogin", 0));		
		state.setMaxPicNum(shared.getInt("Baoliaomax_picnum", 3));
		state.setMaxVideoSize(shared.getInt("Baoliaomax_videosize", 0));
		state.setMaxPicSize(shared.getInt("Baoliaomax_picsize", 0));
		state.setUploadPath(shared.getString("Baoliaovideourl", ""));		
		state.setImage(shared.getString("image", ""));
		try{
			state.setAdLink(shared.getString("advertisementurl", ""));
		}catch(Exception e){
			e.printStackTrace();
		}
		state.setWeiboEnabled(shared.getInt("weiboEnabled", 0));
		state.setWeiboNickname(shared.getString("weiboNickname", ""));
		state.setWeiboPlatform(shared.getString("weiboPlatform", ""));
		state.setWeiboUserId(shared.getString("weiboUserid", ""));
		state.setWeiboUsername(shared.getString("weiboUsername", ""));
		// The headline, stored flat as three keys, is rebuilt into an IconItem here.
		IconItem item = new IconItem();
		item.setIconUrl(shared.getString("headline_url", ""));
		item.setCacheKey(shared.getString("headline_localurl",""));
		item.setText(shared.getString("headline_text", ""));
		state.setHeadline(item);
		state.setThumbAlign(shared.getString("thumb_align", ""));
		
		String shareApi = shared.getString("shareApi", "");
		// Share platforms are parsed from the stored share API text only when it is non-empty; a
		// parse failure leaves the platform list unset but keeps the raw text in apiUrl.
		try {
			state.setApiUrl(shareApi);
			if (!isEmptyString(shareApi))
				state.setSharePlatforms(AppConfig.parseSharePlatforms(shareApi));
		} catch(Exception ex) {}
		state.setMenu(shared.getString("menuapp", ""));
		state.setNavStyle(shared.getString("nav", ThemeUtils.defaultColor));
		state.setBackground(shared.getString("background", ""));		
		state.setButton0(shared.getString("button0", ThemeUtils.defaultColor));
		state.setButton1(shared.getString("button1", ThemeUtils.defaultColor));
		state.setScreenDuration(shared.getString("screen_duration", ""));				
		try{			
			state.setModel(shared.getString("model", "drawer"));			
		}catch(Exception e){
			e.printStackTrace();
		}
		return state;		
	}

	public static void saveWeatherRefreshTime(Context context, long refreshTime) {
		SharedPreferences.Editor e =  context.getSharedPreferences("refresh_weather_time", Context.MODE_PRIVATE).edit();
		e.putLong("refresh_weather_time", refreshTime);        	
		e.commit();		
	}

	public static long getRefreshWeatherTime(Activity context) {
		SharedPreferences shared = context.getSharedPreferences("refresh_weather_time", Context.MODE_PRIVATE);		
		return shared.getLong("refresh_weather_time", 0);
	}

	/**
	 * Missing keys give an empty id and name; the catch path builds the same empty city.
	 */
	public static CityGroup.City loadWeatherCity(Context context) {    	
		CityGroup.City city = null;
		try{		
			SharedPreferences shared = context.getSharedPreferences("city", Context.MODE_PRIVATE);		
			city = new CityGroup().createCity();
			String id = shared.getString("name", "");
			String weatherId = shared.getString("weatherid", "");		
			city.setWeatherId(id);
			city.setName(weatherId);   
		} catch (Exception e) {
			city = new CityGroup().createCity(); 
			city.setWeatherId("");
			city.setName("");
		}
		return city;
	}
	
	public static boolean isLocationCoordinate(String location){
		String  reg = "(\\w+|\\d+)://(\\d+,\\d+)";
		Pattern p=Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		Matcher m=p.matcher(location);
		return m.matches();
	}
	
	public static void saveQqToken(Activity ctx, OAuth token) {
		SharedPreferences.Editor e =  ctx.getSharedPreferences("qq_token_info", Context.MODE_PRIVATE).edit();
		e.putString("oauth_token", token.getOauth_token());
		e.putString("oauth_token_secret", token.getOauth_token_secret());		
		e.commit();
	}

	/**
	 * Returns a two-element array whose entries are null when no token has been saved.
	 */
	public static String[] loadQqToken(Activity ctx) {		
		SharedPreferences shared = ctx.getSharedPreferences("qq_token_info", Context.MODE_PRIVATE);
		return new String[] { shared.getString("oauth_token", null), shared.getString("oauth_token_secret", null) };
	}
	
	public static void sendMessage(Handler handler, int key) {
		Message message = new Message();        		
		message.what = key;
		handler.sendMessage(message);
	}
	
	public static void sendMessageWithObject(Handler handler, int key, Object value) {
		Message message = new Message();        		
		message.what = key;
		message.obj = value;
		handler.sendMessage(message);
	}
	
	/**
	 * Only shows the name as a toast; no title is set.
	 */
	public static void setPageName(Activity ctx, String name) {
		ToastUtil.showToast(ctx, name);
	}
	
	public static void setPageIndex(Activity ctx, int index) {
		ToastUtil.showToastById(ctx, index);
	}
	
	public static void hideKeyboard(Activity context) {
	    InputMethodManager imm = (InputMethodManager)context.getSystemService(
	    		Context.INPUT_METHOD_SERVICE);
	     // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
	     imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
	}
	
	public static void saveLongPreference(Context ctx, String prefName, String key, long value) {
		SharedPreferences sp   = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor e = sp.edit();
	    e.putLong(key, value);    
	    e.commit();	
		
	}
	
	/**
	 * Returns -1 for a missing key, so a stored -1 cannot be told apart from absence.
	 */
	public static long getLongPreference(Context ctx, String prefName, String key) {		
		SharedPreferences sp   = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (sp == null)
			return -1;
		
		long result = sp.getLong(key, -1);		
		
		if (result == -1)
			return -1;
		
		return result;
	}
	
	public static void saveStringPreference(Context ctx, String prefName, String key, String value) {
		SharedPreferences sp   = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor e = sp.edit();
	    e.putString(key, value);    
	    e.commit();	
		
	}	
	
	/**
	 * Reads the number of bytes reported by available() in one call and decodes them as UTF-8; a
	 * missing or unreadable file gives an empty string after the stack trace is printed.
	 */
	public static String readTextFile(String fileName) {
		String res="";
		try{
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer); 
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Appends ApiConstants.cacheBusterParam when the URL already contains ?, otherwise
	 * cacheBusterQuery; null, empty or "null" URLs give an empty string.
	 */
	public static String buildApiUrl(String url) {
		if (isEmptyString(url)) {
			return "";
		}
				
		url += (url.contains("?") ? ApiConstants.cacheBusterParam : ApiConstants.cacheBusterQuery);
		return url;
	}

	/**
	 * Compares dotted versions of exactly three integer parts; equal, null or empty inputs give
	 * false. The triples are compared field by field through getContentId, then getModelId, then
	 * getType, and the first larger field decides. Parts are compared as numbers, so 10 counts as
	 * greater than 9. Fewer than three parts throw ArrayIndexOutOfBoundsException, non-numeric
	 * parts NumberFormatException, and parts after the third are ignored.
	 */
	public static boolean isNewerVersion(String version, String newVersion) {
		if (isEmptyObject(newVersion) || isEmptyObject(version)
				|| newVersion == version || version.equals(newVersion))
			return false;

		String[] versions = version.split("\\.");
		IntTriple currentVerNums = new IntTriple(Integer.valueOf(versions[0]),
				Integer.valueOf(versions[1]), Integer.valueOf(versions[2]));
		
		versions = newVersion.split("\\.");
		IntTriple newVerNums = new IntTriple(Integer.valueOf(versions[0]),
				Integer.valueOf(versions[1]), Integer.valueOf(versions[2]));

		return newVerNums.getContentId() > currentVerNums.getContentId()
				|| newVerNums.getContentId() == currentVerNums.getContentId()
				&& newVerNums.getModelId() > currentVerNums.getModelId()
				|| newVerNums.getContentId() == currentVerNums.getContentId()
				&& newVerNums.getModelId() == currentVerNums.getModelId()
				&& newVerNums.getType() > currentVerNums.getType();
	}

	public static void doNothing(String msg1, String msg2) {}
	
	/**
	 * Single confirm button that only dismisses; the dialog is shown immediately.
	 */
	public static void showAlertDialog(Context ctx, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx); 
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(ctx.getString(R.string.sure), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    }
		});
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	/**
	 * Configures the share dialog: a non-null sharePlatform targets that platform directly, silent
	 * is passed through, and email, QQ, QZone and SMS are hidden from the list. The title falls
	 * back to the share string when name is empty.
	 */
	public static void showShareDialog(Activity _activity, boolean silent, String sharePlatform, String desc, String url, String thumbUrl, String name) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(silent);
		
		if (sharePlatform != null) {
			oks.setPlatform(sharePlatform);			
		}				
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		if (isEmptyString(name)) {
			oks.setTitle(_activity.getString(R.string.share));
		} else {
			oks.setTitle(name);
		}
			
		oks.setTitleUrl(url);		
		oks.setText(desc);
		// Without a thumbnail URL, uses defaultSharePath or, when that is empty, copies the
		// launcher icon to a new file; the result is not stored back into defaultSharePath, so
		// each such share writes another file.
		if (isEmptyString(thumbUrl)) {
			oks.setImagePath(isEmptyString(defaultSharePath) ? 
					AppUtils.saveIconResourceToFile(R.drawable.ic_launcher, _activity) : defaultSharePath);
		}
			
		oks.setImageUrl(thumbUrl);

		oks.setUrl(url);
		oks.setComment(_activity.getString(R.string.share));            // 我对此分享内容的评论
		oks.setSite(_activity.getString(R.string.app_name));      // 内容发去分享的站点名称
		oks.setSiteUrl(url); // 内容发去分享的站点首页地址
		oks.setVenueName("NEWSCLIENT"); // 内容要分享到的位置的名称，位置名称只有在腾讯微博和Foursquare中有效
		oks.setVenueDescription("news client is nice"); // 内容要分享到的位置的描述，位置描述只有在腾讯微博和Foursquare中有效
		
		oks.addHiddenPlatform(Email.NAME);
		oks.addHiddenPlatform(QQ.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(ShortMessage.NAME);
		
		oks.show(_activity);
	}
	
	/**
	 * Copies a raw resource into drabetro/mobile/home/icon under the external files directory as
	 * icon plus the current millis plus .png, and returns that path, or an empty string on any
	 * failure, including an unavailable external files directory.
	 */
	public static String saveIconResourceToFile(Integer resourceId, Activity _activity) {		
		OutputStream out = null;
		InputStream in = null;

		try {
			String path = _activity.getExternalFilesDir("drabetro").getPath() + "/mobile/home/icon";

			File fileDir = new File(path);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			
			String filePath = fileDir + "/icon" + System.currentTimeMillis() + ".png";
			
			System.out.println(filePath);
			
			//删除多余临时缓存文件
			File _cacheDir = new File(_activity.getFilesDir().getAbsolutePath());

			if (!_cacheDir.exists()){
				_cacheDir.mkdirs();
			}
			
			File[] _files = _cacheDir.listFiles();
			for (File f : _files) {
				if ( f.getAbsolutePath().contains(".png") ) {
					f.delete();
				}
			}
			
			//删除多余临时缓存文件结束
			File cFile = new File(filePath);
			if (cFile.exists()) {
				cFile.delete();
			}
			
			in = _activity.getResources().openRawResource(resourceId.intValue());
			out = new FileOutputStream(filePath);
			
			// Copies in 8 KB chunks until read returns 0 or -1.
			byte[] buffer = new byte[8192];
			int len = 0;
			System.out.println("3");
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				System.out.println("4");
			}
			
			out.close();
			if (in != null)
				in.close();
			
			File f = new File(filePath);
			if (f.exists()) {
				return filePath;
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
		return "";
	}

	public static void bindTextViews(TextView textView, TextView userInfo) {
	}
	
	/**
	 * 开启畅言评论时注册并返回畅言实例，否则返回null
	 */
	public static CyanSdk getCyanSdk(AppConfig appConfig, Activity activity) {
		// A nonzero comment-service flag in the config registers the SDK with the stored app id
		// and secret and returns its instance; otherwise, or when that throws, the result is null,
		// so callers must handle null.
		if (isNonZero(appConfig.getSohuChangyan())) {
			try {
				registerCyanSdk(activity, appConfig);
				return CyanSdk.getInstance(activity);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Enables score display and SSO login with the given asset icon, and routes login through
	 * DrabeTroLoginActivity, before registering; a CyanException is printed and swallowed, leaving
	 * the SDK unregistered.
	 */
	public static void registerCyanSdk(Context context, AppConfig appConfig) {
		try {
			Config config = new Config();
			config.comment.showScore = true;
			config.login.SSOLogin = true;
			config.login.SSO_Assets_ICon = "ico31.png";
			config.login.SSOLogin = true;
			config.login.loginActivityClass = DrabeTroLoginActivity.class;
			CyanSdk.register(context, appConfig.getSohuChangyanAppId(), appConfig.getSohuChangyanAppSecret(),
					"http://203.0.113.1:8081/login-success.html", config);
		} catch (CyanException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据Uri获取文件的本地路径
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		// On KitKat and later, document Uris are dispatched by authority: primary external storage
		// ids like primary:DCIM/a.jpg become the external storage dir plus /DCIM/a.jpg, download
		// ids are looked up in the public downloads provider, and media ids like image:42 query
		// the matching MediaStore table with _id=42. Other Uris use the _data column for content
		// and the path for file; anything else, non-primary volumes included, gives null.
		boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		Uri contentUri = null;
		if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
			if (isExternalStorageDocument(uri)) {
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if (isDownloadsDocument(uri)) {
				String id = DocumentsContract.getDocumentId(uri);
				return getDataColumn(context,
						ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
								Long.valueOf(id).longValue()), null, null);
			} else if (isMediaDocument(uri)) {
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				String type = split[0];
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
			}
		} else {
			if ("content".equalsIgnoreCase(uri.getScheme())) {
				return getDataColumn(context, uri, null, null);
			}
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				return uri.getPath();
			}
		}
		return null;
	}
	
	/**
	 * Returns the _data column of the first row, or null when the query yields no cursor or no
	 * rows; the cursor is closed in every case.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {"_data"};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * These three checks compare the Uri's authority with the providers for external storage,
	 * downloads and media documents.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	
	public static String getImagePath(Uri uri, Activity activity) {
		// On KitKat and later, expects a media document Uri whose id has the form type:id and
		// looks that id up in the Images table; other Uri shapes throw. Older releases query the
		// Uri itself with managedQuery. Returns an empty string when no row is found on the newer
		// path.
		String path = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			String[] projection = {"_data"};
			Cursor cursor = activity.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=?", new String[]{id}, null);
			int columnIndex = cursor.getColumnIndex(projection[0]);
			if (cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		} else {
			Cursor cursor = activity.managedQuery(uri, new String[]{"_data"}, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow("_data");
				cursor.moveToFirst();
				path = cursor.getString(columnIndex);
				try {
					// 旧版本系统上手动关闭游标
					if (Integer.parseInt(Build.VERSION.SDK) < 14) {
						cursor.close();
					}
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
			}
		}
		return path;
	}
	
	/**
	 * 解析离线包中的json文件，记录路径并写入对应的数据库
	 */
	public static List<CacheableItem> parseOfflineFile(String type, File file, String basePath, int catId, String mode,
			Context context, DetailItem offlineItem) {
		// Handles one JSON file by its base name: list, slide, or a detail type such as
		// content_15. Every branch first records the file path and basePath on the shared
		// offlineItem and saves it through OfflineDBHelper, even when the JSON then reports state
		// false. Only the list branch fills the returned list; the others return it empty. A
		// JSONException is printed and ends the method with what has been collected.
		List<CacheableItem> list = new ArrayList<CacheableItem>();
		String json = readTextFile(file.getAbsolutePath());
		try {
			JSONObject object = new JSONObject(json);
			if ("list".equals(type)) {
				offlineItem.setTitle(file.getAbsolutePath());
				offlineItem.setCategory(basePath);
				OfflineDBHelper helper = new OfflineDBHelper(context);
				helper.saveOfflineItem(offlineItem);
				helper.close();
				if (object.getBoolean("state")) {
					JSONArray array = new JSONArray(object.getString("data"));
					list.clear();
					int length = array.length();
					for (int i = 0; i < length; i++) {
						// Items that throw DataException are skipped one by one instead of failing
						// the whole file.
						try {
							list.add(new ArticleItem(array.getJSONObject(i), offlineItem.getCategory(), offlineItem.getSortOrder(),
									mode));
						} catch (DataException e) {
							e.printStackTrace();
						}
					}
					// Existing news for the item's sort order is deleted only when at least one
					// item parsed, so an empty or broken list keeps the old rows.
					if (list.size() > 0) {
						ContentDbFacade.deleteNews(context, offlineItem.getSortOrder());
						ContentDbFacade.saveNews(context, list, catId, mode);
					}
				}
			} else if ("slide".equals(type)) {
				offlineItem.setSubtitle(file.getAbsolutePath());
				offlineItem.setCategory(basePath);
				OfflineDBHelper helper = new OfflineDBHelper(context);
				helper.saveOfflineItem(offlineItem);
				helper.close();
				if (!object.getBoolean("state")) {
					return list;
				}
				try {
					// Slides for catId are replaced only when the parsed list is non-empty;
					// deletion always uses app:news, whatever mode was passed.
					ContentList slideList = new ContentList(object, basePath, catId, mode);
					if (slideList.getCount() != 0) {
						ArrayList<ContentItem> slides = slideList.getItems();
						SlideDbHelper slideHelper = new SlideDbHelper(context);
						slideHelper.deleteByCatAndApp(catId, "app:news");
						slideHelper.saveSlides(slides);
						slideHelper.close();
					}
				} catch (DataException e) {
					e.printStackTrace();
				}
			} else {
				// The part after the first underscore must be an integer, e.g. content_15 sets
				// viewCount 15; a type without one throws a runtime exception that is not caught
				// here.
				offlineItem.setSource(type);
				offlineItem.setKeyword(file.getAbsolutePath());
				offlineItem.setCategory(basePath);
				offlineItem.setViewCount(Integer.valueOf(type.split("_")[1]).intValue());
				OfflineDBHelper helper = new OfflineDBHelper(context);
				helper.saveOfflineItem(offlineItem);
				helper.close();
				// Only details whose data.modelid is 1 are stored as articles.
				if (!object.getBoolean("state") || object.getJSONObject("data").getInt("modelid") != 1) {
					return list;
				}
				try {
					ArticleDetail detail = new ArticleDetail(object.getJSONObject("data"), basePath);
					if (!isEmptyObject(detail)) {
						ArticleDBHelper articleHelper = new ArticleDBHelper(context);
						articleHelper.saveArticle(detail);
						articleHelper.close();
					}
				} catch (DataException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 遍历离线目录，删除无效文件并解析其中的json文件
	 */
	public static void scanOfflineDir(String dirPath, String basePath, int catId, String mode, Context context,
			DetailItem offlineItem) {
		// Walks dirPath recursively, passing the same basePath, catId, mode and offlineItem down;
		// a null listing for a missing or unreadable directory ends quietly.
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return;
		}
		int length = files.length;
		for (int i = 0; i < length; i++) {
			if (files[i].isDirectory()) {
				scanOfflineDir(files[i].getAbsolutePath(), basePath, catId, mode, context, offlineItem);
			} else {
				// The split is on the whole lower-cased path, so parts[1] is the text after the
				// first dot anywhere in it, e.g. /data/pkg/news/5/list.json gives json; paths with
				// no dot are left untouched.
				String[] parts = files[i].getAbsolutePath().toLowerCase().split("\\.");
				if (parts.length > 1) {
					// Files whose segment is longer than four characters, and empty files, are
					// deleted.
					if (parts[1].length() <= 4 && files[i].length() != 0L) {
						if ("json".equals(parts[1])) {
							// pathParts ends with the file's base name, used as the type, and the
							// entry three from the end becomes the author: for
							// .../news/5/list.json the type is list and the author news.
							String[] pathParts = parts[0].split("/");
							offlineItem.setAuthor(pathParts[pathParts.length - 3]);
							parseOfflineFile(pathParts[pathParts.length - 1], files[i], basePath, catId, mode, context,
									offlineItem);
						}
					} else {
						files[i].delete();
					}
				}
			}
		}
	}
	
	/**
	 * 解压离线包到目标目录，解析后删除压缩包
	 */
	public static void unzipOfflinePackage(String zipPath, String targetDir, Context context, DetailItem offlineItem) {
		// Extracts each entry under targetDir. In the finally block it then scans and parses the
		// extracted tree, with targetDir as the base path, the item's sort order as category id
		// and app:news as mode, and deletes the zip. Both steps run even if opening or reading the
		// zip fails.
		try {
			FileInputStream fileStream = new FileInputStream(zipPath);
			ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				try {
					byte[] buffer = new byte[4096];
					String name = entry.getName();
					File file = new File(targetDir + "/" + name);
					// 跳过指向目标目录之外的条目
					if (!file.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
						continue;
					}
					File parent = new File(file.getParent());
					// Parent folders are created for each file, since directory entries themselves
					// are never written.
					if (!parent.exists() || !parent.isDirectory()) {
						parent.mkdirs();
					}
					// Files that already exist are left unchanged, so extracting over old content
					// keeps the old bytes.
					if (!file.exists()) {
						try {
							// Entry names with no dot, directory entries included, throw an index
							// error here that the per-entry catch handles, so nothing is written
							// for them.
							String[] parts = name.split("\\.");
							String[] pathParts = parts[0].split("/");
							File.createTempFile(pathParts[pathParts.length - 1], parts[1], parent);
						} catch (IOException e) {
							e.printStackTrace();
						}
						FileOutputStream fileOut = new FileOutputStream(file);
						BufferedOutputStream out = new BufferedOutputStream(fileOut, 4096);
						int read;
						// Reads until the end of the current entry, where the zip stream returns
						// -1.
						while ((read = zipStream.read(buffer, 0, 4096)) != -1) {
							out.write(buffer, 0, read);
						}
						out.flush();
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			zipStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			scanOfflineDir(targetDir, targetDir, offlineItem.getSortOrder(), "app:news", context, offlineItem);
			try {
				File zipFile = new File(zipPath);
				if (zipFile.exists()) {
					zipFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
