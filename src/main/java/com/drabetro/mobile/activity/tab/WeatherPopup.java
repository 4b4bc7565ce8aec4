/*
 * Shows a weather panel as a popup as wide as the screen, over the given activity. The constructor
 * reads the saved weather city through AppUtils.loadWeatherCity, then inflates the layout and
 * keeps references to its views. show places the popup centred in the anchor's window, dismiss
 * closes it, and isShowing reports its state. A tap on the weather area closes the popup and opens
 * the weather screen with a transition.
 */
package com.drabetro.mobile.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.newhome.DrabeTroWeatherActivity;
import com.drabetro.mobile.adapter.AppToolAdapter;
import com.drabetro.mobile.model.CityGroup;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.ThemeUtils;

public class WeatherPopup implements View.OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View anchorView;
    private RelativeLayout layoutBigImage;
    private boolean bigImageChecked;
    private RelativeLayout layoutWeather;
    private ImageView loadImage;
    private TextView loadText;
    private ProgressBar loadProgress;
    private GridView gridView;
    private AppToolAdapter adapter;
    private CityGroup.City weatherInfo;
    private TextView tempText;
    private TextView sizeText;
    private TextView tempDiffText;
    private TextView dateText;
    private TextView pmText;
    private TextView stateText;
    private TextView windText;
    private TextView locationText;
    private TextView iconText;

    public WeatherPopup(final Activity activity) {
        // 加载数据
        this.activity = activity;
        // Read once at construction, before the views are built.
        weatherInfo = AppUtils.loadWeatherCity(activity);
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.ppw_weather, null);
        // Taps that no child click listener takes reach this root view and close the popup.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeatherPopup.this.dismiss();
            }
        });

        tempText = (TextView) contentView.findViewById(R.id.pop_weather_c);
        // Only the temperature and size texts take their colour from the theme.
        ThemeUtils.setTextColorFromTheme(activity, tempText);
        sizeText = (TextView) contentView.findViewById(R.id.pop_weather_size);
        ThemeUtils.setTextColorFromTheme(activity, sizeText);
        tempDiffText = (TextView) contentView.findViewById(R.id.pop_weather_temperature_difference);
        dateText = (TextView) contentView.findViewById(R.id.pop_weather_date);
        pmText = (TextView) contentView.findViewById(R.id.pop_weather_pm);
        stateText = (TextView) contentView.findViewById(R.id.pop_weather_state);
        windText = (TextView) contentView.findViewById(R.id.pop_weather_wind);
        locationText = (TextView) contentView.findViewById(R.id.pop_weather_location);
        locationText.setOnClickListener(this);
        iconText = (TextView) contentView.findViewById(R.id.pop_weather_icon);
        gridView = (GridView) contentView.findViewById(R.id.pop_weather_gridview);
        layoutWeather = (RelativeLayout) contentView.findViewById(R.id.pop_view_weather);
        layoutBigImage = (RelativeLayout) contentView.findViewById(R.id.news_content_BigImageView);
        layoutBigImage.setOnClickListener(this);

        loadImage = (ImageView) contentView.findViewById(R.id.add_load_image);
        loadText = (TextView) contentView.findViewById(R.id.add_load_text);
        loadProgress = (ProgressBar) contentView.findViewById(R.id.add_load_progress);

        layoutWeather.setOnClickListener(this);
        gridView.setAdapter(adapter);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width is the screen width in pixels read just above; height fills the parent.
        popupWindow = new PopupWindow(contentView, metrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);

        // A background drawable is set so outside touches and the back key can dismiss the popup
        // on platform versions that need one for this; being focusable lets it receive the back
        // key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOutsideTouchable(true);// 设置可以点击
        popupWindow.setFocusable(true);
    }

    public void dismiss() {
        // Calling it while hidden does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View anchor) {
        // The anchor is stored and its window is used for placement; a call while already showing
        // changes nothing else.
        this.anchorView = anchor;
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.update();
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // popupWindow is created in the constructor, so this can be called before show.
        popupWindow.setOnDismissListener(listener);
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.news_content_BigImageView:
                boolean checked = bigImageChecked;
                break;
            case R.id.pop_view_weather:
                // Acts only while the weather area is visible: the popup is closed first, then the
                // weather screen starts and ShareHelper.applyTransition runs with 0.
                if (layoutWeather.getVisibility() == View.VISIBLE) {
                    dismiss();
                    Intent intent = new Intent(activity, DrabeTroWeatherActivity.class);
                    activity.startActivity(intent);
                    ShareHelper.applyTransition(activity, 0);
                }
                break;
        }
    }

}
