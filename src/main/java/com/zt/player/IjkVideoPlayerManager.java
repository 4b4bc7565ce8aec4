/*
 * Keeps one shared list video player and moves it into whichever list cell should play.
 * videoPlayer finds the cell at an adapter position in a ListView or RecyclerView and puts the
 * single ListIjkVideoView into the cell's container. It then loads the URL and thumbnail and
 * starts playback. release destroys playback and detaches the view, while destory also drops the
 * view so the next call builds a new one. ListVideoOnScrollListener reads the remembered list,
 * position and full-screen state to decide when to release.
 */
package com.zt.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class IjkVideoPlayerManager {
    private int containerId;
    private static IjkVideoPlayerManager instance;
    /**
     * Adapter position of the cell last given the player; it stays -1 until a play succeeds and
     * changes only when the cell's container is found.
     */
    public int currPos = -1;
    public ListView listView;
    public RecyclerView recyclerView;
    private ListIjkVideoView currentVideoPlayer;

    private View getChildViewAt(ListView listView, RecyclerView recyclerView, int pos) {
        View view = null;
        if (listView == null && recyclerView != null) {
            // Exactly one of the two lists must be given; with both or neither, the result is null
            // and nothing plays.
            view = recyclerView.getLayoutManager().findViewByPosition(pos);
        } else if (listView != null && recyclerView == null) {
            // ListView children cover only visible rows, headers included: position 5 with one
            // header and first visible position 3 gives child index 3.
            view = listView.getChildAt(pos + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        }
        return view;
    }

    private Context getContext(ListView listView, RecyclerView recyclerView) {
        // Falls back to the RecyclerView only when no ListView is given.
        return listView == null ? recyclerView.getContext() : listView.getContext();
    }

    public static IjkVideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new IjkVideoPlayerManager();
        }
        return instance;
    }

    /**
     * 释放并丢弃当前播放器
     */
    public void destory() {
        release();
        currentVideoPlayer = null;
    }

    /**
     * @return 最近一次开始播放的视频在列表中的位置，未播放过为-1
     */
    public int getCurrPos() {
        return currPos;
    }

    /**
     * 获取视频当前播放位置
     */
    public int getCurrentPosition() {
        if (currentVideoPlayer != null) {
            return currentVideoPlayer.getCurrentPosition();
        }
        return 0;
    }

    public ListIjkVideoView getCurrentVideoPlayer() {
        return currentVideoPlayer;
    }

    /**
     * 是否处于全屏状态
     */
    public boolean isFullScreen() {
        if (currentVideoPlayer != null) {
            return currentVideoPlayer.isFullScreen;
        }
        return false;
    }

    public void listVideoPlayer(ListView listView, int containerId, int currPos, String url, String videoTitle, String thumbUrl, ImageLoader imageLoader, boolean isKeepThumbShow) {
        videoPlayer(listView, null, containerId, currPos, url, videoTitle, thumbUrl, imageLoader, isKeepThumbShow);
    }

    public boolean onBackKeyPressed() {
        if (currentVideoPlayer != null && currentVideoPlayer.isFullScreen) {
            currentVideoPlayer.handleFullScreenBtnClick();
            return true;
        }
        return false;
    }

    public void onPause() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.pause();
        }
    }

    public void recyclerViewVideoPlayer(RecyclerView recyclerView, int containerId, int currPos, String url, String videoTitle, String thumbUrl, ImageLoader imageLoader, boolean isKeepThumbShow) {
        videoPlayer(null, recyclerView, containerId, currPos, url, videoTitle, thumbUrl, imageLoader, isKeepThumbShow);
    }

    /**
     * 释放当前视频占用的资源
     */
    public void release() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.onDestroy();
        }
        removePlayerFromParent();
    }

    /**
     * 从父控件移除ListIjkVideoView
     */
    public void removePlayerFromParent() {
        if (currentVideoPlayer != null && currentVideoPlayer.getParent() != null) {
            ((ViewGroup) (currentVideoPlayer.getParent())).removeView(currentVideoPlayer);
        }
    }

    public void videoPlayer(ListView listView, RecyclerView recyclerView, int containerId, int currPos, String url, String videoTitle, String thumbUrl, ImageLoader imageLoader, boolean isKeepThumbShow) {
        if (listView != null || recyclerView != null) {
            // Built once and then reused for every cell.
            if (currentVideoPlayer == null) {
                currentVideoPlayer = new ListIjkVideoView(getContext(listView, recyclerView));
            }
            currentVideoPlayer.setKeepThumbShow(isKeepThumbShow);
            ViewGroup container = null;
            View parent = getChildViewAt(listView, recyclerView, currPos);
            if (parent != null) {
                container = (ViewGroup) parent.findViewById(containerId);
            }
            // When the cell is off screen or lacks the container, nothing plays and currPos keeps
            // its old value, though the lists and container id below are still stored.
            if (container != null) {
                this.currPos = currPos;
                // Detaching first is needed because a view can have only one parent;
                // removeAllViews then clears whatever the cell held.
                removePlayerFromParent();
                container.removeAllViews();
                container.addView(currentVideoPlayer);
                currentVideoPlayer.setVideoPath(url);
                // A null or empty thumbnail URL skips the image load.
                if (thumbUrl != null && thumbUrl.length() > 0) {
                    imageLoader.displayImage(thumbUrl, currentVideoPlayer.thumbView);
                }
                currentVideoPlayer.handleStartBtnClick();
            }
            this.listView = listView;
            this.recyclerView = recyclerView;
            this.containerId = containerId;
        }
    }
}
