/*
 * Keeps the image loader's pause-on-scroll behaviour. On each scroll of the ListView that the
 * shared player last used, it releases the player once its cell has scrolled out of view, unless
 * the player is in full screen.
 */
package com.zt.player;

import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 视频滑动时，监听滑动的距离，
 * 超过视频播放器时，释放视频播放器资源
 */
public class ListVideoOnScrollListener extends PauseOnScrollListener {

    private ListView mListView;

    public ListVideoOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, ListView listView) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
        this.mListView = listView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mListView != null && IjkVideoPlayerManager.getInstance().listView == mListView) {//如果当前要显示的ListView和播放器正在播放的是同一个ListView
            // Visible adapter positions run from firstVisibleItem minus headers up to that plus
            // visibleItemCount, exclusive: first 4, one header and 5 visible give 3 to 7, so
            // currPos 8 is out.
            boolean isOutScreen = IjkVideoPlayerManager.getInstance().currPos >= firstVisibleItem - mListView.getHeaderViewsCount() + visibleItemCount
                    || IjkVideoPlayerManager.getInstance().currPos < firstVisibleItem - mListView.getHeaderViewsCount();
            if (isOutScreen && !IjkVideoPlayerManager.getInstance().isFullScreen()) {//并且没有播放全屏
                IjkVideoPlayerManager.getInstance().release();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }
}
