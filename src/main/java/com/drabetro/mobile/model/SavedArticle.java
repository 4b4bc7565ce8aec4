/*
 * An article kept in the saved list, with a count, a list position, a note and extra text added.
 * Its cache key is the description. setCacheKey stores its argument as the extra text returned by
 * getExtraText. Two saved articles are equal when their positions match.
 */
package com.drabetro.mobile.model;

/** 保存的文章 */
public class SavedArticle extends Article {
    private int count;
    private String extraText;

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void setCacheKey(String key) {
        this.extraText = key;
    }

    @Override
    public String getCacheKey() {
        return getDescription();
    }

    public int getCount() {
        return count;
    }

    @Override
    public String getExtraText() {
        return extraText;
    }

    private int position;
    private String note;

    public SavedArticle() {
        super();
    }

    /**
     * Copies the id, title, thumb, description and display settings from the given article through
     * its getters; modelId, sortTime, imageUrls and the fields added here start at their defaults.
     */
    public SavedArticle(Article savedArticle) {
        super();
        setContentId(savedArticle.getContentId2());
        setTitle(savedArticle.getTitle());
        setThumb(savedArticle.getThumb());
        setDescription(savedArticle.getDescription());
        setTitleNumber(savedArticle.getTitleNumber());
        setTitleSize(savedArticle.getTitleSize());
        setDescriptionOpen(savedArticle.getDescriptionOpen());
        setDescriptionNumber(savedArticle.getDescriptionNumber());
        setDescriptionSize(savedArticle.getDescriptionSize());
        setThumbPic(savedArticle.getThumbPic());
        setStyle(savedArticle.getStyle());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPosition() {
        return position;
    }

    public String getNote() {
        return note;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SavedArticle) {
            SavedArticle a = (SavedArticle) o;
            // Positions are compared as decimal strings, which gives the same result as comparing
            // the ints: positions 3 and 3 give "3" equals "3". Any other kind of object falls back
            // to the inherited equals.
            String l = String.valueOf(a.getPosition());
            String r = String.valueOf(getPosition());
            return l.equals(r);
        }
        return super.equals(o);

    }

}
