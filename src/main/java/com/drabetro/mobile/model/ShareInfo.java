/*
 * Holds the pieces used to share an item: URL, title, tag, description, image, link, counts for
 * likes, shares and views, and a sort order. Every setter stores its argument as given, with no
 * validation; unset fields stay null or 0.
 */
package com.drabetro.mobile.model;

public class ShareInfo {
    private String shareUrl;
    private String shareTitle;
    private String shareTag;
    private String shareDesc;
    private int likeCount;
    private int shareCount;
    /**
     * shareLink is a separate field from shareUrl, and the two are set and read independently.
     */
    private String shareLink;
    private int viewCount;
    private int sortOrder;
    private String shareImage;

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTag() {
        return shareTag;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public void setShareTag(String shareTag) {
        this.shareTag = shareTag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getShareCount() {
        return shareCount;
    }
}
