/*
 * Static helpers for navigation and sharing: slide transitions between activities, choosing a
 * detail screen from a content type, top-edge show and hide animations for views, fixed tab lists,
 * and ShareSDK setup. configureSharePlatforms reads the app config's platform list, turns each
 * known name into a key map through the builder methods and registers it with ShareSDK.
 * setupSharePlatforms reads ShareSDK's platform list back, sorts it and stores it on DrabeTro. The
 * builder methods share one shape: each writes sortId into both Id and SortId and differs only in
 * which credential keys it fills.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroActionDetail;
import com.drabetro.mobile.activity.DrabeTroArticaleDetail;
import com.drabetro.mobile.activity.DrabeTroArticleLinktoDetail;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.activity.DrabeTroLinktoDetail;
import com.drabetro.mobile.activity.DrabeTroSpTopicDetail;
import com.drabetro.mobile.activity.DrabeTroSurveyDetail;
import com.drabetro.mobile.activity.DrabeTroVideosDetail;
import com.drabetro.mobile.activity.DrabeTroVoteDetail;
import com.drabetro.mobile.model.LinkItem;
import com.drabetro.mobile.model.PlatformComparator;
import com.drabetro.mobile.model.SharePlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareHelper {

	/**
	 * Maps animType 0 to 3 onto an enter and exit animation pair for the pending activity change;
	 * any other value leaves the default transition. Android only honours
	 * overridePendingTransition when it is called right after startActivity or finish, which is
	 * why finishWithAnimation calls it directly after finish with type 1.
	 */
	public static void applyTransition(Activity activity, int animType) {
		switch (animType) {
		case 0:
			activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case 1:
			activity.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case 2:
			activity.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_left_out);
			break;
		case 3:
			activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}

	}

	/**
	 * Fills AppKey, AppSecret and RedirectUrl. configureSharePlatforms uses this shape for Sina
	 * Weibo, Tencent Weibo, SMS and email, with ids 3, 4, 7 and 12.
	 */
	public static HashMap<String, Object> buildSinaConfig(int sortId, String appId,
			String appKey, String appSecret, String redirectUrl,
			boolean shareByAppClient, boolean enable) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", sortId);
		map.put("SortId", sortId);
		map.put("AppKey",appKey);
		map.put("AppSecret",appSecret);
		map.put("RedirectUrl",redirectUrl);
		map.put("ShareByAppClient","true");
		map.put("Enable","true");
		return map;
	}
	/**
	 * The QZone map carries AppId and AppKey but no secret or redirect; configureSharePlatforms
	 * builds both the QZone and the QQ entries with it.
	 */
	public static HashMap<String, Object> buildQZoneConfig(int sortId, String appId,
			String appKey, String appSecret, String redirectUrl,
			boolean shareByAppClient, boolean enable) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", sortId);
		map.put("SortId", sortId);
		map.put("AppId",appId);
		map.put("AppKey",appKey);
		map.put("ShareByAppClient","true");
		map.put("Enable","true");
		return map;
	}
	/**
	 * The Wechat map holds AppId and AppSecret and sets BypassApproval to the string false; both
	 * the session and the moments entries are built from it.
	 */
	public static HashMap<String, Object> buildWechatConfig(int sortId, String appId,
			String appKey, String appSecret, String redirectUrl,
			boolean shareByAppClient, boolean enable) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", sortId);
		map.put("SortId", sortId);
		map.put("AppId",appId);
		map.put("AppSecret",appSecret);
		map.put("BypassApproval","false");
		map.put("Enable","true");
		return map;
	}
	/**
	 * Renren uses different key names: appKey is stored as ApiKey and appSecret as SecretKey, next
	 * to AppId.
	 */
	public static HashMap<String, Object> buildRenrenConfig(int sortId, String appId,
			String appKey, String appSecret, String redirectUrl,
			boolean shareByAppClient, boolean enable) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", sortId);
		map.put("SortId", sortId);
		map.put("AppId",appId);
		map.put("ApiKey",appKey);
		map.put("SecretKey",appSecret);
		map.put("ShareByAppClient","true");
		map.put("Enable","true");
		return map;
	}
	/**
	 * Kaixin stores the redirect under RedirectUri, whereas buildSinaConfig uses RedirectUrl.
	 */
	public static HashMap<String, Object> buildKaixinConfig(int sortId, String appId,
			String appKey, String appSecret, String redirectUrl,
			boolean shareByAppClient, boolean enable) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", sortId);
		map.put("SortId", sortId);
		map.put("AppKey",appKey);
		map.put("AppSecret",appSecret);
		map.put("RedirectUri",redirectUrl);
		map.put("ShareByAppClient","true");
		map.put("Enable","true");
		return map;
	}

	/**
	 * Douban stores appKey as ApiKey and appSecret as Secret, with the redirect under RedirectUri.
	 */
	public static HashMap<String, Object> buildDoubanConfig(int sortId, String appId,
			String appKey, String appSecret, String redirectUrl,
			boolean shareByAppClient, boolean enable) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", sortId);
		map.put("SortId", sortId);
		map.put("ApiKey",appKey);
		map.put("Secret",appSecret);
		map.put("RedirectUri",redirectUrl);
		map.put("ShareByAppClient","true");
		map.put("Enable","true");
		return map;
	}

	/**
	 * Clears the given list and refills it in place with four entries, each a label and an app:
	 * link. It returns the same list, so the caller's reference and the return value are one
	 * object.
	 */
	public static ArrayList<LinkItem> fillNewsTabs(ArrayList<LinkItem> tabs) {
		tabs.clear();
		tabs.add(new LinkItem("资讯", "app:news"));
		tabs.add(new LinkItem("图片", "app:picture"));
		tabs.add(new LinkItem("视频", "app:video"));
		tabs.add(new LinkItem("专题", "app:special"));
		return tabs;

	}

	/**
	 * Same in-place refill as fillNewsTabs, for the main tab bar; its first two links match the
	 * first two of the news tabs.
	 */
	public static ArrayList<LinkItem> fillMainTabs(ArrayList<LinkItem> tabs) {
		tabs.clear();
		tabs.add(new LinkItem("新闻", "app:news"));
		tabs.add(new LinkItem("图片", "app:picture"));
		tabs.add(new LinkItem("发现", "app:find"));
		tabs.add(new LinkItem("我的", "app:me"));
		return tabs;

	}

	/**
	 * Any content type not listed here, including 0, 1, 5 and 6, falls through to
	 * DrabeTroArticaleDetail.
	 */
	public static void startDetailActivity(android.content.Context context, Intent intent, int contentType) {

		// Only the target class of the intent is replaced, so any extras the caller put on it
		// reach the detail screen. For example, contentType 4 opens DrabeTroVideosDetail and 7
		// opens DrabeTroActionDetail.
		switch (contentType) {

		case 2:
			intent.setClass(context, DrabeTroGroupPicsDetail.class);
			break;
		case 4:
			intent.setClass(context, DrabeTroVideosDetail.class);
			break;
		case 3:
			intent.setClass(context, DrabeTroLinktoDetail.class);
			break;
		case 8:
			intent.setClass(context, DrabeTroVoteDetail.class);
			break;
		case 9:
			intent.setClass(context, DrabeTroSurveyDetail.class);
			break;
		case 10:
			intent.setClass(context, DrabeTroSpTopicDetail.class);
			break;
		case 11:
			intent.setClass(context, DrabeTroArticleLinktoDetail.class);
			break;
		case 7:
			intent.setClass(context, DrabeTroActionDetail.class);
			break;
		default:
			intent.setClass(context, DrabeTroArticaleDetail.class);
			break;
		}
		context.startActivity(intent);

	}

	/**
	 * Makes the view visible first so the entry animation can be seen, and clears any running
	 * animation so it does not clash with the new one. A null view is ignored, and a null listener
	 * is simply not attached.
	 */
	public static void showFromTop(Context context, View view, AnimationListener listener) {
		if (view == null) {
			return;
		} else {
			view.setVisibility(View.VISIBLE);
			view.clearAnimation();
		}
		Animation entryAnim = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_top);
		if (listener != null) {
			entryAnim.setAnimationListener(listener);
		}
		view.startAnimation(entryAnim);
	}

	/**
	 * Unlike showFromTop, this sets the view to INVISIBLE before the leave animation starts, and
	 * it attaches the listener even when it is null.
	 */
	public static void hideToTop(Context context, View view, AnimationListener listener) {
		if (view == null) {
			return;
		} else {
			view.clearAnimation();
			view.setVisibility(View.INVISIBLE);
		}
		Animation leaveAnim = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_top);
		leaveAnim.setAnimationListener(listener);
		view.startAnimation(leaveAnim);
	}

	public static void finishWithAnimation(Activity activity) {
		activity.finish();
		applyTransition(activity, 1);
	}

	public static void setupSharePlatforms(Activity activity) {
		// Keeps every platform except the one whose id is 0, then sorts the rest with
		// PlatformComparator before storing them as an array on DrabeTro.
		Platform[] platforms = ShareSDK.getPlatformList(activity);
		List<Platform> list = new ArrayList<Platform>();
		for (Platform p : platforms) {
			if (p.getId() != 0) {
				list.add(p);
			}
		}
		Collections.sort(list, new PlatformComparator());

		DrabeTro.setSharePlatforms(list.toArray(new Platform[list.size()]));

	}

	public static void configureSharePlatforms(Activity activity) {
		// Reads the share platform list from the app config on every call. Each entry whose name
		// matches a branch below is registered with ShareSDK.
		final ArrayList<SharePlatform> platforms = AppUtils.loadAppConfig(activity).getSharePlatforms();
		if (AppUtils.isEmptyObject(platforms)) {
			return;
		}
		if (platforms.size() == 0) {
			return;
		} else {

			int count = platforms.size();
			for (int i = 0; i < count; i++) {
				SharePlatform platform = platforms.get(i);
				String platformName = platform.getPlatformName();
				String platformCode = "";
				HashMap<String, Object> map = new HashMap<String, Object>();
				// These ids become Id and SortId in the maps; the ids for Sina 3, Tencent Weibo 4,
				// SMS 7, Renren 8, Douban 10, Kaixin 11 and email 12 are set inline below.
				final int qqId = 6;
				final int wecharSessionId = 2;
				final int wechatTimeLineId = 1;
				final int qzoneId = 5;
				final int email = 12;
				if ("SinaWeibo".equals(platformName)) {
					platformCode = SinaWeibo.NAME;
					map = buildSinaConfig(3, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);
				} else if ("TencentWeibo".equals(platformName)) {
					platformCode = TencentWeibo.NAME;
					map = buildSinaConfig(4, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);

				} else if ("QZone".equals(platformName)) {
					platformCode = QZone.NAME;
					map = buildQZoneConfig(qzoneId, platform.getAppKey(), platform.getAppSecret(),
							platform.getAppSecret(), platform.getRedirectUri(), true, true);
				} else if ("QQ".equals(platformName)) {// 此平台分享时候需要配置QZone
					// Registers a QZone map with id 5 before the QQ map with id 6; both are built
					// from the same config fields.
					HashMap<String, Object> qzoneMap = buildQZoneConfig(qzoneId, platform.getAppKey(),
							platform.getAppSecret(), platform.getAppSecret(), platform.getRedirectUri(), true, true);
					ShareSDK.setPlatformDevInfo(QZone.NAME, qzoneMap);
					platformCode = QQ.NAME;
					map = buildQZoneConfig(qqId, platform.getAppKey(), platform.getAppSecret(),
							platform.getAppSecret(), platform.getRedirectUri(), true, true);
				} else if ("sms".equals(platformName)) {
					platformCode = ShortMessage.NAME;
					int smsId = 7;
					map = buildSinaConfig(smsId, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);
				} else if ("Weixisession".equals(platformName)) {
					platformCode = Wechat.NAME;
					map = buildWechatConfig(wecharSessionId, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);
				} else if ("Weixitimeline".equals(platformName)) {
					// Registers WechatMoments here with id 1; the map set after the branches is
					// the Wechat session map with id 2.
					HashMap<String, Object> momentsMap = buildWechatConfig(wechatTimeLineId, platform.getAppId(),
							platform.getAppKey(), platform.getAppSecret(), platform.getRedirectUri(), true, true);
					ShareSDK.setPlatformDevInfo(WechatMoments.NAME, momentsMap);
					platformCode = Wechat.NAME;
					map = buildWechatConfig(wecharSessionId, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);
				} else if ("Renren".equals(platformName)) {
					int renrenId = 8;
					platformCode = Renren.NAME;
					map = buildRenrenConfig(renrenId, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);
				} else if ("Douban".equals(platformName)) {
					int doubanId = 10;
					platformCode = Douban.NAME;
					map = buildDoubanConfig(doubanId, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);
				} else if ("Kaixin".equals(platformName)) {
					int kaixinId = 11;
					platformCode = KaiXin.NAME;
					map = buildKaixinConfig(kaixinId, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);
				} else if ("email".equals(platformName)) {
					platformCode = Email.NAME;
					map = buildSinaConfig(email, platform.getAppId(), platform.getAppKey(), platform.getAppSecret(),
							platform.getRedirectUri(), true, true);

				} else {
					// An unrecognised name skips registration, so no empty map reaches ShareSDK.
					continue;
				}
				ShareSDK.setPlatformDevInfo(platformCode, map);
			}
		}
	}

}
