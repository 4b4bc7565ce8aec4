/*
 * Parses a JSON configuration payload into flat fields: app version data from "app"; comment,
 * upload, display, weibo and API settings from "config"; agreement links; and style colors from
 * "style". Keys read with bare get calls are required. The first missing one throws a
 * JSONException, which the outer catch swallows, so parsing stops there and every later field
 * keeps its default. Optional keys sit in their own try blocks, so their absence does not stop the
 * rest. The config.api string is stored as apiUrl and also parsed as a JSON array of share
 * platforms. findSharePlatform parses that same string again on each call.
 */
package com.drabetro.mobile.model;

import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.NoNewDataException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ThemeUtils;

public class AppConfig extends CacheableItem {
	private int categoryVersion;
	private int weatherVersion;
	private int mobileCode;
	private int squareVersion;

	private String version;
	private String lowestId;
	private String image;
	private String appUrl;
	private String appDescription;
	private String adLink;

	/**
	 * Integer flags copied from config.comment islogin and isopen, with no range check in this
	 * class.
	 */
	private int commentLogin, commentOpen;
	private int sohuChangyan;
	private String sohuChangyanAppId;
	private String sohuChangyanAppSecret;
	private int baoliaoLogin;
	/**
	 * Upload limits copied as raw integers from config.baoliao; no unit conversion is done here.
	 */
	private int maxVideoSize, maxPicNum, maxPicSize;
	private String uploadPath;

	private String menu;
	private String thumbAlign;
	private String apiUrl;

	private String weiboUserId;
	private String weiboUsername;
	private String weiboNickname;
	private String weiboPlatform;
	private int weiboEnabled;
	/**
	 * Built from config.display.headline when that object exists; it stays null if the object is
	 * missing or IconItem construction throws.
	 */
	private IconItem headline;

	/**
	 * Set only when config.api parses to a non-empty JSON array; otherwise it stays null.
	 */
	private ArrayList<SharePlatform> sharePlatforms;
	private String navStyle;
	private String button0;
	private String button1;
	private String background;
	private String screenDuration;
	private String model;
	
	
	/**
	 * Leaves every field at its Java default, null or 0.
	 */
	public AppConfig() {
		
		Color.argb(255, 54, 108, 142);
	}

	public void setMobileCode(int mobileCode) {
		this.mobileCode = mobileCode;
	}

	public void setHeadline(IconItem headline) {
		this.headline = headline;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}

	public void setSharePlatforms(ArrayList<SharePlatform> sharePlatforms) {
		this.sharePlatforms = sharePlatforms;
	}

	/**
	 * Fields are read in a fixed order, and that order decides what survives a bad payload. For
	 * example, a payload without "image" keeps version, URL, category and square versions,
	 * lowestId, mobileCode and weatherVersion, but leaves every comment, upload, display, weibo,
	 * agreement and style field unset.
	 */
	public AppConfig(JSONObject jsonObject) throws DataException {
		super(jsonObject);
		try {
			try {
				this.setAdLink(jsonObject.getString("adlink"));
			} catch (Exception e) {
 				e.printStackTrace();
			}
			this.setVersion(jsonObject.getJSONObject("app").getString("version"));
			this.setAppDescription(jsonObject.getJSONObject("app").getString("description"));
			this.setAppUrl(jsonObject.getJSONObject("app").getString("url"));
			this.setCategoryVersion(jsonObject.getInt("category_version"));
			this.setSquareVersion(jsonObject.getInt("square_version"));
			// A missing app.lowestid falls back to the literal "1.0.0" instead of null.
			try {
				this.setLowestId(jsonObject.getJSONObject("app").getString("lowestid"));
			} catch (Exception e1) {
				this.setLowestId("1.0.0");
			}
			try {
				this.setMobileCode(jsonObject.getInt("mobilecode"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// weather_version is optional; when it is absent weatherVersion stays 0.
			try {
				this.setWeatherVersion(jsonObject.getInt("weather_version"));
			} catch (Exception e) {
				
			}
			this.setImage(jsonObject.getString("image"));
			this.setCommentLogin(jsonObject.getJSONObject("config").getJSONObject("comment").getInt("islogin"));
			this.setCommentOpen(jsonObject.getJSONObject("config").getJSONObject("comment").getInt("isopen"));
			try {
				this.setSohuChangyan(jsonObject.getJSONObject("config").getJSONObject("comment").getInt("sohu_changyan"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			try {
				this.setSohuChangyanAppId(jsonObject.getJSONObject("config").getJSONObject("comment").getString("sohu_changyan_appid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				this.setSohuChangyanAppSecret(jsonObject.getJSONObject("config").getJSONObject("comment").getString("sohu_changyan_appsecret"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.setBaoliaoLogin(jsonObject.getJSONObject("config").getJSONObject("baoliao").getInt("islogin"));
			this.setMaxVideoSize(jsonObject.getJSONObject("config").getJSONObject("baoliao").getInt("max_videosize"));
			this.setMaxPicNum(jsonObject.getJSONObject("config").getJSONObject("baoliao").getInt("max_picnum"));
			this.setMaxPicSize(jsonObject.getJSONObject("config").getJSONObject("baoliao").getInt("max_picsize"));
			try {
				this.setUploadPath(jsonObject.getJSONObject("config").getJSONObject("baoliao").getString("upload"));
			} catch (Exception e1) {
				 
				e1.printStackTrace();
			}
			try {
				this.setApiUrl(jsonObject.getJSONObject("config").getString("api"));
			} catch (Exception e1) {
				 
			}
			this.setMenu(jsonObject.getJSONObject("config").getJSONObject("display").getString("menu"));
			this.setThumbAlign(jsonObject.getJSONObject("config").getJSONObject("display").getString("thumb_align"));
			 try{
				 this.setHeadline(new IconItem(jsonObject.getJSONObject("config").getJSONObject("display").getJSONObject("headline")));
			 }catch(Exception e){
				 
			 }
			// All five weibo keys share one try block, so a missing key keeps the values set
			// before it. A payload without "platform" ends with weiboEnabled and weiboNickname set
			// and the three later weibo fields null.
			try{
				this.setWeiboEnabled(jsonObject.getJSONObject("config").getJSONObject("weibo").getInt("enabled"));
				this.setWeiboNickname(jsonObject.getJSONObject("config").getJSONObject("weibo").getString("nickname"));
				this.setWeiboPlatform(jsonObject.getJSONObject("config").getJSONObject("weibo").getString("platform"));
				this.setWeiboUserId(jsonObject.getJSONObject("config").getJSONObject("weibo").getString("userid"));
				this.setWeiboUsername(jsonObject.getJSONObject("config").getJSONObject("weibo").getString("username"));
			}catch(Exception e){
				e.printStackTrace();
			}
			 
			// config.api is read again here to parse share platforms. An empty array makes
			// parseSharePlatforms throw NoNewDataException, and a non-array string throws
			// JSONException. Both are swallowed and leave sharePlatforms null.
			try {
				String api = jsonObject.getJSONObject("config").getString("api");
				this.setApiUrl(api);
				if (!AppUtils.isEmptyString(api)) {
					this.setSharePlatforms(parseSharePlatforms(api));

				}
			} catch (Exception e1) {
				 
			}
			
			// The agreement object is optional, but once present its three keys are required. A
			// missing one throws to the outer catch, which also skips the style block below, so
			// navStyle and the button colors end up null rather than defaulted.
			if(jsonObject.has("agreement")){
				JSONObject agreement = jsonObject.getJSONObject("agreement");
				if(agreement != null){
					agreementVersion = agreement.getString("version");
					policyUrl = agreement.getString("policy_url");
					userUrl = agreement.getString("user_url");
				}
				
			}
			// A missing style key or a missing top-level screen_duration switches to defaults and
			// overwrites any style values already set, except model. For example, a full style
			// object without screen_duration ends with navStyle, button0 and button1 equal to
			// ThemeUtils.defaultColor, background "", screenDuration "0", and model as read.
			try {
				this.setModel(jsonObject.getJSONObject("style").getString("model"));
				this.setNavStyle(jsonObject.getJSONObject("style").getString("nav"));
				this.setBackground(jsonObject.getJSONObject("style").getString("background"));
				this.setButton0(jsonObject.getJSONObject("style").getString("button0"));
				this.setButton1(jsonObject.getJSONObject("style").getString("button1"));
				this.setScreenDuration(jsonObject.getString("screen_duration"));
			} catch (Exception e) {
				this.setNavStyle(ThemeUtils.defaultColor);
				this.setBackground("");
				this.setButton0(ThemeUtils.defaultColor);
				this.setButton1(ThemeUtils.defaultColor);
				this.setScreenDuration("0");
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Never returns null. The result is a new empty SharePlatform when apiUrl is empty, when
	 * parsing fails or when no name matches. platName must be non-null, and it is compared with
	 * the mapped platform name, not the raw alias. For example, "QQ" finds an entry whose alias is
	 * "qq", but "qq" does not.
	 */
	public static SharePlatform findSharePlatform(final AppConfig appConfig, final String platName) {
		SharePlatform platform = new SharePlatform();
		if (AppUtils.isEmptyString(appConfig.getApiUrl()))
			return platform;
		try {
			ArrayList<SharePlatform> platforms = parseSharePlatforms(appConfig.getApiUrl());
			for (int i = 0, size = platforms.size(); i < size; i++) {
				if (platName.equals(platforms.get(i).getPlatformName())) {
					return platforms.get(i);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoNewDataException e) {
			e.printStackTrace();
		} catch (DataException e) {

			e.printStackTrace();
		}

		return platform;
	}

	/**
	 * Text "[]" throws NoNewDataException and text that is not a JSON array throws JSONException,
	 * so a returned list always has at least one element, in JSON order.
	 */
	public static ArrayList<SharePlatform> parseSharePlatforms(String platformRawData) throws DataException, NoNewDataException, JSONException{
		ArrayList<SharePlatform> platformList = new ArrayList<SharePlatform>();
		JSONArray jsonArray = new JSONArray(platformRawData);
		int length = jsonArray.length();
		if (length == 0) {
			throw new NoNewDataException();
		} else {
			for (int i = 0; i < length; i++) {
				platformList.add(new SharePlatform(jsonArray.getJSONObject(i)));
			}
		}
		return platformList;
	}
	
	/**
	 * The config has no cache key: this returns null and setCacheKey ignores its argument.
	 */
	@Override
	public String getCacheKey() {
		return null;
	}

	public String getAdLink() {
		return adLink;
	}

	public void setCategoryVersion(int categoryVersion) {
		this.categoryVersion = categoryVersion;
	}

	@Override
	public void setCacheKey(String cacheKey) {
	}

	public int getMobileCode() {
		return mobileCode;
	}

	public void setSquareVersion(int squareVersion) {
		this.squareVersion = squareVersion;
	}

	public String getImage() {
		return image;
	}

	public void setCommentLogin(int commentLogin) {
		this.commentLogin = commentLogin;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVersion() {
		return version;
	}

	public void setBaoliaoLogin(int baoliaoLogin) {
		this.baoliaoLogin = baoliaoLogin;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getCategoryVersion() {
		return categoryVersion;
	}

	public void setMaxPicNum(int maxPicNum) {
		this.maxPicNum = maxPicNum;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getNavStyle() {
		return navStyle;
	}

	public String getButton0() {
		return button0;
	}

	public String getButton1() {
		return button1;
	}

	public String getBackground() {
		return background;
	}

	public int getSquareVersion() {
		return squareVersion;
	}

	public void setMaxVideoSize(int maxVideoSize) {
		this.maxVideoSize = maxVideoSize;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getCommentLogin() {
		return commentLogin;
	}

	public void setMaxPicSize(int maxPicSize) {
		this.maxPicSize = maxPicSize;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public int getBaoliaoLogin() {
		return baoliaoLogin;
	}

	public void setWeiboPlatform(String weiboPlatform) {
		this.weiboPlatform = weiboPlatform;
	}

	public void setCommentOpen(int commentOpen) {
		this.commentOpen = commentOpen;
	}

	public int getMaxPicNum() {
		return maxPicNum;
	}

	public void setWeiboUserId(String weiboUserId) {
		this.weiboUserId = weiboUserId;
	}

	public void setWeatherVersion(int weatherVersion) {
		this.weatherVersion = weatherVersion;
	}

	public int getMaxVideoSize() {
		return maxVideoSize;
	}

	public void setWeiboEnabled(int weiboEnabled) {
		this.weiboEnabled = weiboEnabled;
	}

	public void setWeiboUsername(String weiboUsername) {
		this.weiboUsername = weiboUsername;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setWeiboNickname(String weiboNickname) {
		this.weiboNickname = weiboNickname;
	}

	public void setSohuChangyan(int sohuChangyan) {
		this.sohuChangyan = sohuChangyan;
	}

	public int getMaxPicSize() {
		return maxPicSize;
	}

	public void setThumbAlign(String thumbAlign) {
		this.thumbAlign = thumbAlign;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setNavStyle(String navStyle) {
		this.navStyle = navStyle;
	}

	public int getCommentOpen() {
		return commentOpen;
	}

	public void setButton0(String button0) {
		this.button0 = button0;
	}

	public int getWeatherVersion() {
		return weatherVersion;
	}

	public void setButton1(String button1) {
		this.button1 = button1;
	}

	public int getWeiboEnabled() {
		return weiboEnabled;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getWeiboPlatform() {
		return weiboPlatform;
	}

	public void setScreenDuration(String screenDuration) {
		this.screenDuration = screenDuration;
	}

	public String getWeiboUserId() {
		return weiboUserId;
	}

	public void setLowestId(String lowestId) {
		this.lowestId = lowestId;
	}

	public String getWeiboUsername() {
		return weiboUsername;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public String getWeiboNickname() {
		return weiboNickname;
	}

	public void setSohuChangyanAppId(String sohuChangyanAppId) {
		this.sohuChangyanAppId = sohuChangyanAppId;
	}

	public String getThumbAlign() {
		return thumbAlign;
	}

	public void setSohuChangyanAppSecret(String sohuChangyanAppSecret) {
		this.sohuChangyanAppSecret = sohuChangyanAppSecret;
	}

	public IconItem getHeadline() {
		return headline;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public ArrayList<SharePlatform> getSharePlatforms() {
		return sharePlatforms;
	}

	public String getUploadPath() {
		return uploadPath;
	}

	public int getSohuChangyan() {
		return sohuChangyan;
	}

	public String getSohuChangyanAppId() {
		return sohuChangyanAppId;
	}

	public String getSohuChangyanAppSecret() {
		return sohuChangyanAppSecret;
	}

	public String getModel() {
		return model;
	}

	public String getLowestId() {
		return lowestId;
	}

	public String getMenu() {
		return menu;
	}

	public String getScreenDuration() {
		return screenDuration;
	}
	
	/**
	 * Public agreement fields, set only when the payload has an "agreement" object; otherwise they
	 * stay null.
	 */
	public String agreementVersion;
	public String policyUrl;
	public String userUrl;
	
	
}
