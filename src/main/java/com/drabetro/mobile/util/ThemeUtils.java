/*
 * Applies the app's configured theme colors and icon-font glyphs to views. Colors come from the
 * AppConfig loaded by AppUtils as "r,g,b" strings, which parseColor turns into opaque color ints;
 * each color setter reloads the config on every call. Icon methods load the bundled icomoon.ttf
 * from assets and set a string resource whose text is the glyph. Two lookups map weather codes and
 * app identifiers to such string resources, with a fallback glyph for unmatched input.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.AppConfig;

public class ThemeUtils {

    /**
     * Comma-separated red, green, blue in parseColor's format: "10,120,255" yields Color.argb(255,
     * 10, 120, 255).
     */
    public static String defaultColor = "10,120,255";

    /**
     * Maps a numeric weather code to the string resource of its icon-font glyph; codes 3 and 7
     * share one glyph, as do 18 and 53.
     */
    public static int weatherIconRes(int weatherCode) {
        switch (weatherCode) {
            case 0:
                return R.string.txicon_weather_qing;
            case 2:
                return R.string.txicon_weather_yin;
            case 6:
                return R.string.txicon_weather_yujiaxue;
            case 5:
                return R.string.txicon_weather_leizhenyu;
            case 19:
                return R.string.txicon_weather_zhenyubanbingbao;
            case 30:
                return R.string.txicon_weather_yangsha;
            case 29:
                return R.string.txicon_weather_fuchen;
            case 31:
                return R.string.txicon_weather_qiangshachen;
            case 20:
                return R.string.txicon_weather_shachen;
            case 3:
            case 7:
                return R.string.txicon_weather_xiaoyu;
            case 8:
                return R.string.txicon_weather_zhongyu;
            case 9:
                return R.string.txicon_weather_dayu;
            case 10:
                return R.string.txicon_baoyu;
            case 11:
                return R.string.txicon_weather_dabaoyu;
            case 12:
                return R.string.txicon_weather_tedabaoyu;
            case 13:
                return R.string.txicon_weather_xiaoxue;
            case 14:
                return R.string.txicon_weather_zhongxue;
            case 15:
                return R.string.txicon_weather_daxue;
            case 16:
                return R.string.txicon_baoxue;
            case 17:
                return R.string.txicon_weather_dabaoxue;
            case 21:
                return R.string.txicon_weather_xiaodaozhongxu;
            case 22:
                return R.string.txicon_weather_zhongdaodayu;
            case 23:
                return R.string.txicon_weather_dadaobaoyu;
            case 24:
                return R.string.txicon_weather_baoyudaodabaoyu;
            case 25:
                return R.string.txicon_weather_dabaoyudaotedabaoyu;
            case 26:
                return R.string.txicon_xiaodaozhongxue;
            case 27:
                return R.string.txicon_weather_zhongdaodaxue;
            case 28:
                return R.string.txicon_weather_dadaobaoxue;
            case 18:
            case 53:
                return R.string.txicon_weather_wu;
            default:
                // every other code, including unknown ones, shows as cloudy
                return R.string.txicon_weather_duoyun;
        }
    }

    /**
     * Returns the app config's nav style parsed by parseColor, the same color int the title bar
     * uses.
     */
    public static int currentWeatherIcon(Context context) {
        return parseColor(AppUtils.loadAppConfig(context).getNavStyle());
    }

    /**
     * Null or empty input gives 0, a fully transparent color. Otherwise "10,120,255" becomes alpha
     * 255 with red 10, green 120, blue 255. Fewer than three parts throw
     * ArrayIndexOutOfBoundsException, parts with spaces or non-digits throw NumberFormatException,
     * and values are not range-checked.
     */
    public static int parseColor(String color) {
        int colorParse = 0;
        if (!AppUtils.isEmptyString(color)) {
            // The limit of 3 keeps any further commas inside the third part, so "1,2,3,4" leaves
            // "3,4" and fails to parse.
            String[] rgb = color.split(",", 3);
            colorParse = Color.argb(255, Integer.valueOf(rgb[0]), Integer.valueOf(rgb[1]),
                    Integer.valueOf(rgb[2]));
        }
        return colorParse;
    }

    /**
     * The activity's layout must contain a view with id titleBar, or findViewById gives null and
     * this throws.
     */
    public static void setTitleBarColor(Activity activity) {
        AppConfig appConfig = AppUtils.loadAppConfig(activity);
        activity.findViewById(R.id.titleBar)
                .setBackgroundColor(parseColor(appConfig.getNavStyle()));
    }

    /**
     * Same nav color as the title bar, applied to any view found by id in the activity.
     */
    public static void setBackgroundColorById(Activity activity, int viewId) {
        AppConfig appConfig = AppUtils.loadAppConfig(activity);
        activity.findViewById(viewId).setBackgroundColor(parseColor(appConfig.getNavStyle()));
    }

    /**
     * Same nav color, applied to a view the caller already holds.
     */
    public static void setViewBackgroundColor(Activity activity, View view) {
        AppConfig appConfig = AppUtils.loadAppConfig(activity);
        view.setBackgroundColor(parseColor(appConfig.getNavStyle()));
    }

    /**
     * Uses the nav color as text color instead of a background.
     */
    public static void setTextColorFromTheme(Activity activity, TextView textView) {
        AppConfig appConfig = AppUtils.loadAppConfig(activity);
        textView.setTextColor(parseColor(appConfig.getNavStyle()));
    }

    /**
     * Creates the typeface from assets on every call and forces the text white.
     */
    public static void setIconText(Context mContext, TextView textView, int resId) {
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/icomoon.ttf");
        textView.setTextColor(mContext.getResources().getColorStateList(R.color.white));
        textView.setText(mContext.getString(resId));
        textView.setTypeface(iconfont);
    }

    /**
     * Leaves the text color as it is; only the glyph and typeface change.
     */
    public static void setIconTextOnly(Context mContext, TextView textView, int resId) {
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/icomoon.ttf");
        textView.setText(mContext.getString(resId));
        textView.setTypeface(iconfont);
    }

    /**
     * Behaves the same as setIconTextWithColor: colorId is a color resource applied as a
     * ColorStateList.
     */
    public static void setIconTextStyled(Context mContext, TextView textView, int resId, int colorId) {
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/icomoon.ttf");
        textView.setTextColor(mContext.getResources().getColorStateList(colorId));
        textView.setText(mContext.getString(resId));
        textView.setTypeface(iconfont);
    }

    public static void setIconTextWithColor(Context mContext, TextView textView, int resId, int colorId) {
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/icomoon.ttf");
        textView.setTextColor(mContext.getResources().getColorStateList(colorId));
        textView.setText(mContext.getString(resId));
        textView.setTypeface(iconfont);
    }

    /**
     * Single-argument setTextSize treats size as scaled pixels (sp).
     */
    public static void setIconTextWithSize(Context mContext, TextView textView, int icoResId, int colorId, int size) {
        Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(), "iconfont/icomoon.ttf");
        textView.setTextColor(mContext.getResources().getColorStateList(colorId));
        textView.setTextSize(size);
        textView.setText(mContext.getString(icoResId));
        textView.setTypeface(iconfont);
    }

    /**
     * Selected text gets text_secondtext_color, otherwise black.
     */
    public static void setTextColorBySelection(Context context, boolean selected, TextView textView) {
        int color = selected ? R.color.text_secondtext_color : R.color.black;
        textView.setTextColor(context.getResources().getColorStateList(color));
    }

    /**
     * Shows the loading layout with the showMsg string resource and hides the progress bar;
     * passing R.drawable.loading as imageRes hides the image rather than showing that drawable.
     */
    public static void showLoadingState(RelativeLayout loadingLayout, TextView loadingText,
                                        ImageView loadingImage, ProgressBar progressbar, int imageRes,
                                        int showMsg) {
        loadingLayout.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        loadingText.setText(showMsg);
        if (imageRes == R.drawable.loading) {
            loadingImage.setVisibility(View.GONE);
        } else {
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setImageResource(imageRes);
        }
    }

    public static int appIconRes(String mobileAppId) {
        int resId = 0;
        if ("app:baoliao".equals(mobileAppId)) {
            resId = R.string.txicon_baoliao_app;
        } else if ("app:news".equals(mobileAppId)) {
            resId = R.string.txicon_news_app;
        } else if ("app:picture".equals(mobileAppId)) {
            resId = R.string.txicon_pics_app;
        } else if ("app:special".equals(mobileAppId)) {
            resId = R.string.txicon_special_app;
        } else if ("app:video".equals(mobileAppId)) {
            resId = R.string.txicon_video_app;
        } else if ("app:live".equals(mobileAppId)) {
            resId = R.string.txicon_live_app;
        } else if ("app:vote".equals(mobileAppId)) {
            resId = R.string.txicon_vote_app;
        } else if ("app:activity".equals(mobileAppId)) {
            resId = R.string.txicon_activities_app;
        } else if ("app:survey".equals(mobileAppId)) {
            resId = R.string.txicon_survery_app;
        } else if ("app:weibo".equals(mobileAppId)) {
            resId = R.string.txicon_weibo_app;
        } else if ("app:more".equals(mobileAppId)) {
            resId = R.string.txicon_default_app;
        } else {
            if (mobileAppId.contains("http://")) {
                resId = R.string.txicon_link_app;
            }
        }
        // 0 means no branch matched, so the default glyph is used.
        if (resId == 0) {
            resId = R.string.txicon_default_app;
        }
        return resId;
    }

    /**
     * Hides the title bar and frees its space, since GONE takes no room in layout.
     */
    public static void hideTitleBar(Activity activity) {
        activity.findViewById(R.id.titleBar).setVisibility(View.GONE);
    }

    /**
     * Like setBackgroundColorById, but uses the config's button1 color instead of the nav style.
     */
    public static void setSecondaryBackgroundColor(Activity activity, int viewId) {
        AppConfig appConfig = AppUtils.loadAppConfig(activity);
        activity.findViewById(viewId).setBackgroundColor(parseColor(appConfig.getButton1()));
    }

    /**
     * Replaces the title bar's background with a drawable resource instead of a theme color.
     */
    public static void setTitleBarBackground(Activity activity, int resId) {
        activity.findViewById(R.id.titleBar).setBackgroundDrawable(
                activity.getResources().getDrawable(resId));
    }

}
