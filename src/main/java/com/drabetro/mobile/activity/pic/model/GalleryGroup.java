/*
 * Holds one image group: a cover file path, a title and a list of image paths. The getters return
 * the stored references. paths stays null until setPaths is called, and GalleryGroupAdapter needs
 * it to be non-null.
 */
package com.drabetro.mobile.activity.pic.model;

import java.util.List;

/**
 * 图库扫描出来的图片组model
 */
public class GalleryGroup {
    private String cover;
    private String title;
    private List<String> paths;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getPaths() {
        return paths;
    }
}
