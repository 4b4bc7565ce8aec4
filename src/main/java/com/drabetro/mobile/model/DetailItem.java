/*
 * Plain holder for the fields of a detail view (title, subtitle, summary, author, source,
 * category, keyword, share link, sort order and view count), filled through setters with no
 * parsing of its own. It takes part in CacheableItem only nominally: getCacheKey always returns
 * null and setCacheKey discards its argument.
 */
package com.drabetro.mobile.model;

public class DetailItem extends CacheableItem {
    private String title;
    private String subtitle;
    private String summary;
    private String author;
    private String source;
    private String category;

    private int sortOrder;
    private String shareUrl;

    private int viewCount;
    private String keyword;


    public DetailItem() {

    }


    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getTitle() {
        return title;
    }


    /**
     * Returns null whatever has been set, and setCacheKey below stores nothing, so a key never
     * round-trips through this item.
     */
    @Override
    public String getCacheKey() {
        return null;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }


    @Override
    public void setCacheKey(String cacheKey) {

    }


    public String getSubtitle() {
        return subtitle;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }


    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSummary() {
        return summary;
    }


    public void setSource(String source) {
        this.source = source;
    }

    public String getCategory() {
        return category;
    }


    /**
     * The value goes into keyword and is returned by getKeyword.
     */
    public void setKeyword(String keyWords) {
        this.keyword = keyWords;
    }

    public String getSource() {
        return source;
    }


    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }


    public String getKeyword() {
        return keyword;
    }

    public String getShareUrl() {
        return shareUrl;
    }

}
