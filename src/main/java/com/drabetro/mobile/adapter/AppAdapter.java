/*
 * Feeds a list of app-menu entries, each an AppInfo, into an Android adapter view, and turns a tap
 * on an entry into the matching screen. getView inflates or recycles a row and caches its child
 * views in a ViewHolder. It then picks between a remote icon image and a text glyph, and attaches
 * a click listener that maps the entry's "app:" URL, or an http/https link, to an activity class
 * before starting it. The constructor's isTab flag only selects which row layout is inflated, and
 * the entry list is held by reference from the caller.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroBaoLiaoNew;
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.activity.DrabeTroLives;
import com.drabetro.mobile.activity.DrabeTroMessage;
import com.drabetro.mobile.activity.DrabeTroSearchNews;
import com.drabetro.mobile.activity.DrabeTroWeibo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeAction;
import com.drabetro.mobile.activity.newhome.DrabeTroHomePic;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSpecial;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeSurvey;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVideo;
import com.drabetro.mobile.activity.newhome.DrabeTroHomeVote;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.AppInfo;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

/**
 * 应用菜单的适配器
 */
public class AppAdapter extends BaseAdapter {
    /**
     * Entries shown by this adapter, kept by reference from the caller; getCount and every
     * position lookup read straight from this list.
     */
    private ArrayList<AppInfo> apps;
    /**
     * Serves as the inflater context and also as the context for starting target activities,
     * reading strings and showing dialogs.
     */
    private Activity activity;

    /**
     * Initial row layout, which the constructor replaces according to isTab.
     */
    private int layoutId = R.layout.rightfrag_app_item_second;

    public AppAdapter(ArrayList<AppInfo> appItems, Activity activity, boolean isTab) {
        this.apps = appItems;
        this.activity = activity;
        // true keeps the rightfrag_app_item_second layout; false swaps in the
        // rightfrag_app_item_second1 variant.
        if(isTab) {
            layoutId = R.layout.rightfrag_app_item_second;
        } else {
            layoutId = R.layout.rightfrag_app_item_second1;
        }
    }

    /**
     * Switches a row to glyph mode: it hides the image view, shows the text view, and lets
     * ThemeUtils fill it from the string resource id passed as text.
     */
    private void showTextIcon(ViewHolder holder, int text) {
        holder.icon.setVisibility(View.GONE);
        holder.iconText.setVisibility(View.VISIBLE);
        ThemeUtils.setIconText(activity, holder.iconText, text);
    }

    public AppInfo getAppItem(int position) {
        return apps.get(position);
    }


    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getAppItem(arg0);
    }

    @Override
    public long getItemId(int id) {
        // Uses the position as the id, so ids follow positions rather than the entries themselves.
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The modulo maps the position into the list's range; for any position below getCount() it
        // leaves the value as is, e.g. 3 % 5 = 3.
        final AppInfo item = apps.get(position % apps.size());
        ViewHolder holder;
        // Only a fresh row is inflated and searched; the ViewHolder stored as the view's tag lets
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    layoutId, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.ivAppIcon_laytou);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.iconText = (TextView) convertView.findViewById(R.id.ivAppIcon_tv);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, for new and recycled rows alike, so the theme color is applied to
        // the image view each time.
        ThemeUtils.setViewBackgroundColor(activity, holder.image);
        holder.name.setText(item.getName());
        holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Three icon modes: weather entries get a white weather glyph chosen from the entry index,
        // other entries with index 0 load their icon URL as an image, and any other index means a
        // text glyph.
        if("app:weather".equals(item.getUrl())) {
            holder.icon.setVisibility(View.GONE);
            holder.iconText.setVisibility(View.VISIBLE);
            ThemeUtils.setIconTextStyled(activity, holder.iconText, ThemeUtils.weatherIconRes(item.getIndex()), R.color.white);
        } else if(item.getIndex() == 0) {
            // This branch resets icon and iconText visibility, so a recycled row that last showed
            // a glyph shows the URL icon again.
            holder.icon.setVisibility(View.VISIBLE);
            holder.iconText.setVisibility(View.GONE);
            // Loads the remote icon through the shared image loader, with display options built
            // around the select_no drawable.
            AppUtils.displayImageSimple(AppUtils.getImageLoader(), item.getIconUrl(), holder.icon, AppUtils.buildExactDisplayOptions(R.drawable.select_no), false);
        } else {
            // Favorite, search and message use fixed glyphs, and every other URL asks
            // ThemeUtils.appIconRes for its glyph; e.g. an entry with URL app:search and index 2
            // shows txicon_search.
            showTextIcon(holder, "app:favorite".equals(item.getUrl()) ? R.string.txicon_to_favorite :
                    ("app:search".equals(item.getUrl()) ? R.string.txicon_search :
                            ("app:message".equals(item.getUrl()) ? R.string.txicon_setting_message :
                                    ThemeUtils.appIconRes(item.getUrl()))));
        }
        // module layout 点击的监听，跳转到对应页面
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onClick(View v) {
                // Every target receives isTab=false and the entry name as titleName; some branches
                // add a type or content extra before clss is set.
                Intent intent = new Intent();
                intent.putExtra("isTab", false);
                intent.putExtra("titleName", item.getName());
                Class clss = null;
                // Each branch either sets clss or shows a message and returns, so clss is never
                // null when intent.setClass is reached.
                if ("app:baoliao".equals(item.getUrl())) {
                    clss = DrabeTroBaoLiaoNew.class;
                } else if ("app:weather".equals(item.getUrl())) {
                    clss = DrabeTroWeatherActivity.class;
                } else if ("app:favorite".equals(item.getUrl())) {
                    clss = DrabeTroFavNews.class;
                } else if ("app:search".equals(item.getUrl())) {
                    clss = DrabeTroSearchNews.class;
                } else if ("app:message".equals(item.getUrl())) {
                    clss = DrabeTroMessage.class;
                } else if ("app:picture".equals(item.getUrl())) {
                    clss = DrabeTroHomePic.class;
                    // The picture, special, video, vote, activity and survey screens also receive
                    // the URL itself as the type extra.
                    intent.putExtra("type", "app:picture");
                } else if ("app:special".equals(item.getUrl())) {
                    clss = DrabeTroHomeSpecial.class;
                    intent.putExtra("type", "app:special");
                } else if ("app:live".equals(item.getUrl())) {
                    clss = DrabeTroLives.class;
                } else if ("app:video".equals(item.getUrl())) {
                    clss = DrabeTroHomeVideo.class;
                    intent.putExtra("type", "app:video");
                } else if ("app:qrcode".equals(item.getUrl())) {
                    // Without a camera the scanner is not opened; the message text is passed to
                    // AppUtils.setPageName and the click ends there.
                    boolean faceCheck = AppUtils.hasCamera(activity);
                    if (faceCheck) {
                        clss = CaptureActivity.class;
                    } else {
                        String response = activity.getString(R.string.msg_check_camera);
                        AppUtils.setPageName(activity, response);
                        return;
                    }
                } else if ("app:vote".equals(item.getUrl())) {
                    clss = DrabeTroHomeVote.class;
                    intent.putExtra("type", "app:vote");
                } else if ("app:activity".equals(item.getUrl())) {
                    clss = DrabeTroHomeAction.class;
                    intent.putExtra("type", "app:activity");
                } else if ("app:survey".equals(item.getUrl())) {
                    clss = DrabeTroHomeSurvey.class;
                    intent.putExtra("type", "app:survey");
                } else if ("app:weibo".equals(item.getUrl())) {
                    // Weibo opens only when the saved config has the flag equal to 1 and a
                    // non-empty platform; otherwise an alert is shown.
                    AppConfig config = AppUtils.loadAppConfig(activity);
                    if (config.getWeiboEnabled() == 1
                            && !AppUtils.isEmptyString(config.getWeiboPlatform())) {
                        clss = DrabeTroWeibo.class;
                    } else {
                        AppUtils.showAlertDialog(activity,
                                activity.getString(R.string.WenXinTip), activity.getString(R.string.WeiboNotCanUse));
                        return;
                    }
                } else {
                    //链接到自定链接
                    if (item.getUrl().contains("http://") || item.getUrl().contains("https://")) {
                        intent.putExtra("content", item.getUrl());
                        clss = DrabeTroLinkErWeiMa.class;
                    } else {
                        AppUtils.showAlertDialog(activity,
                                activity.getString(R.string.WenXinTip), activity.getString(R.string.NotCanUse));
                        return;
                    }
                }
                intent.setClass(activity, clss);
                activity.startActivity(intent);
                ShareHelper.applyTransition(activity, 0);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views; it is stored as the row's tag so that recycled rows reuse these
     * references.
     */
    class ViewHolder {
        RelativeLayout layout;
        ImageView icon;
        TextView name;
        TextView iconText;
        ImageView image;
    }
}
