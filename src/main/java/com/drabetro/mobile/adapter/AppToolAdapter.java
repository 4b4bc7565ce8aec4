/*
 * Binds a small set of tool entries to rows of a caller-chosen layout and opens the matching
 * screen when a row is tapped. getView inflates or recycles a row with a ViewHolder cached in its
 * tag. It shows a fixed background drawable for QR code and favorite entries, and otherwise a
 * remote icon or a text glyph. It then sets a click listener, which starts the favorites, QR
 * scanner or weather activity for those three URLs, launches nothing for other URLs, and
 * afterwards dismisses tabCallback when it is non-empty.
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
import com.drabetro.mobile.activity.DrabeTroFavNews;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.activity.tab.WeatherPopup;
import com.drabetro.mobile.model.AppInfo;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

/**
 * Adapter for the tool items (favorite, QR code, weather).
 */
public class AppToolAdapter extends BaseAdapter {
    private ArrayList<AppInfo> apps;
    private Activity activity;

    /**
     * Row layout supplied by the caller, so any layout that has the five view ids looked up in
     * getView can be used.
     */
    private int layoutId;
    /**
     * Popup dismissed after each tap when AppUtils.isEmptyObject reports it non-empty; a failure
     * there is caught and only printed.
     */
    private WeatherPopup tabCallback;

    public AppToolAdapter(ArrayList<AppInfo> apps, Activity activity, int layoutId) {
        this.apps = apps;
        this.activity = activity;
        this.layoutId = layoutId;
    }

    private void showTextIcon(ViewHolder holder, int textId) {
        holder.icon.setVisibility(View.GONE);
        holder.iconText.setVisibility(View.VISIBLE);
        ThemeUtils.setIconText(activity, holder.iconText, textId);
    }

    /**
     * Get the clicked module.
     * @param position Module position in list.
     * @return Information on the module.
     */
    public AppInfo getAppItem(int position) {
        return apps.get(position);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppItem(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The modulo keeps the position within the list; for positions below getCount() it changes
        // nothing.
        final AppInfo item = apps.get(position % apps.size());
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            holder = new ViewHolder();
            holder.layout = (android.widget.RelativeLayout) convertView.findViewById(R.id.ivAppIcon_laytou);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.iconText = (TextView) convertView.findViewById(R.id.ivAppIcon_tv);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getName());
        // Both icon views are hidden first so a recycled row starts clean; the branches below turn
        // on only the one they need, and the QR code and favorite branches show neither.
        holder.icon.setVisibility(View.GONE);
        holder.iconText.setVisibility(View.GONE);
        // 对于收藏和二维码图标特殊处理

        if ("app:qrcode".equals(item.getUrl())) { // 二维码
            holder.image.setBackgroundResource(R.drawable.weather_tool_erweima);
        } else if ("app:favorite".equals(item.getUrl())) { // 收藏
            holder.image.setBackgroundResource(R.drawable.weather_tool_favorite);
        } else {
            // For other entries, index 0 means a remote icon loaded from the icon URL, and any
            // other index goes to showTextIcon.
            if (item.getIndex() == 0) {
                holder.icon.setVisibility(View.VISIBLE);
                AppUtils.displayImageSimple(AppUtils.getImageLoader(), item.getIconUrl(),
                        holder.icon, AppUtils.buildExactDisplayOptions(R.drawable.select_no),
                        false);
            } else {
                // The last fallback passes item.getIndex() itself to showTextIcon as the glyph's
                // string resource id.
                showTextIcon(holder, "app:favorite".equals(item.getUrl()) ? R.string.txicon_to_favorite :
                        ("app:search".equals(item.getUrl()) ? R.string.txicon_search :
                                ("app:message".equals(item.getUrl()) ? R.string.txicon_setting_message :
                                        item.getIndex())));
            }
        }
        // module layout 点击的监听，跳转到对应页面
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Each launch carries isTab=false and the entry name as titleName.
                intent.putExtra("isTab", false);
                intent.putExtra("titleName", item.getName());
                Class clss = null;
                if ("app:favorite".equals(item.getUrl())) {
                    clss = DrabeTroFavNews.class;
                    intent.setClass(activity, clss);
                    activity.startActivity(intent);
                    ShareHelper.applyTransition(activity, 0);
                } else if ("app:qrcode".equals(item.getUrl())) { // 二维码
                    boolean faceCheck = AppUtils.hasCamera(activity);
                    if (faceCheck) {
                        clss = CaptureActivity.class;
                        intent.setClass(activity, clss);
                        activity.startActivity(intent);
                        ShareHelper.applyTransition(activity, 0);
                    } else {
                        // Without a camera the scanner is skipped, and the message text is handed
                        // to AppUtils.setPageName.
                        String response = activity.getString(R.string.msg_check_camera);
                        AppUtils.setPageName(activity, response);
                    }
                } else if ("app:weather".equals(item.getUrl())) { // 天气
                    clss = DrabeTroWeatherActivity.class;
                    intent.setClass(activity, clss);
                    activity.startActivity(intent);
                    ShareHelper.applyTransition(activity, 0);
                }
                // Runs after every tap whichever branch ran, including taps on URLs that launch
                // nothing.
                try {
                    if (!AppUtils.isEmptyObject(tabCallback))
                        tabCallback.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return convertView;
    }

    /**
     * Child views of one row, kept as the row's tag for reuse when the list recycles rows.
     */
    class ViewHolder {
        RelativeLayout layout;
        ImageView icon;
        TextView name;
        TextView iconText;
        ImageView image;
    }
}
