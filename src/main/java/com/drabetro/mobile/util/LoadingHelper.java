/*
 * Drives a loading area in the host activity's layout: a clickable container with an icon, a text
 * and a progress bar, all looked up by id. showLoading and showFailure pass a matching icon and
 * message to ThemeUtils.showLoadingState, and hideLoading hides the container. An instance made
 * with the no-argument constructor holds no views; only the activity constructor prepares them.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;

public class LoadingHelper {
    private RelativeLayout contentLayout;	// 装图片和进度条的RelativeLayout
    private ImageView loadImage; 			// 加载图片为空时的ImageView
    private ProgressBar progressBar;		// 加载时候的ProgressBar
    private TextView loadText;				// 加载图片为空时的TextView
    
    public  LoadingHelper(){}
    
    public LoadingHelper(Activity activity,View.OnClickListener onClick) {
    	
        // The activity's content view must already contain these ids, or the lookups return null
        // and the calls below throw.
        contentLayout = (RelativeLayout) activity
        		.findViewById(R.id.re_content_with_imageView);
        // 点击重新加载
        contentLayout.setOnClickListener(onClick);
        loadImage = (ImageView) activity.findViewById(R.id.add_load_image);
        progressBar = (ProgressBar)activity.findViewById(R.id.add_load_progress);
        // The progress bar starts hidden, and ThemeUtils decides what becomes visible for each
        // state.
        progressBar.setVisibility(View.GONE);
        loadText = (TextView)activity.findViewById(R.id.add_load_text);
    }
    /**显示正在加载*/
    public void showLoading(){
    	ThemeUtils.showLoadingState(contentLayout, loadText, loadImage, progressBar, 
    			R.drawable.icon_load_loading, R.string.loading);
    }
    /**显示加载失败*/
    public void showFailure(boolean isNetDown){
    	
		// true selects the network-down icon and message; false selects the empty-data pair.
		if(isNetDown){
			ThemeUtils.showLoadingState(contentLayout, loadText, loadImage, progressBar, 
					R.drawable.icon_load_net_down, R.string.net_error);
		}else{
			ThemeUtils.showLoadingState(contentLayout, loadText, loadImage, progressBar, 
					R.drawable.icon_load_data_none, R.string.collectisnull);
		}
    }
    /**隐藏加载*/
    public void hideLoading(){
    	// Only the container is hidden, which also hides the views inside it.
    	contentLayout.setVisibility(View.GONE);
    }
}
