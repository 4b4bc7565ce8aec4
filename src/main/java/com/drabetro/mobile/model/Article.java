/*
 * Holds one article entry parsed from a server JSON object, plus the display settings that tell a
 * list how to lay it out. The JSON constructor first runs parseDisplay for the style, size and
 * count settings and the thumbpic image list, then reads the id, text fields, model id and sort
 * time. Each key is read in its own try block, so one missing or mistyped key leaves only that
 * field at its default. Fields are public and also have getters and setters, and SavedArticle
 * copies them through these accessors. The cache key getter returns null and its setter does
 * nothing, so a plain article carries no image cache key.
 */
package com.drabetro.mobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;

/**
 * 文章#ID	标识	是
 * 标题	title	是
 * 缩略图	thumb	是
 * 概要	description	是
 * 模型	modelid	如果当前文章无该属性，赋值0
 * 发布时间	sorttime	无
 */
public class Article extends CacheableItem {

    /**
     * Display settings filled by parseDisplay from the keys title_number, title_size,
     * description_open, description_number and description_size; a missing or non-integer key
     * leaves the field at 0.
     */
    public int titleNumber;
    /**
     * Read from the "style" key by parseDisplay; stays null when the key is absent.
     */
    public String style;
    public int titleSize;
    public int descriptionOpen;
    public String title;
    public int descriptionNumber;
    public String description;
    public int descriptionSize;
    public String thumb;
    /**
     * Read from "contentid" and returned by getContentId2.
     */
    public int contentId;
    /**
     * Read from "modelid"; when the key is absent getInt throws, the error is printed and the
     * field keeps the int default 0, which matches the rule in the class comment.
     */
    public int modelId;
    /**
     * Neither constructor fills sourceName or displayType; they change only through their setters.
     */
    private String sourceName;
    public String sortTime;
    private int displayType;
    /**
     * Raw thumbpic text as received, expected to hold a JSON array of image addresses; imageUrls
     * is the list parsed from it.
     */
    public String thumbPic;
    public List<String> imageUrls;

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Returns null for a plain article; SavedArticle overrides it to return the text passed to its
     * setCacheKey.
     */
    public String getExtraText() {
        return null;
    }

    public String getStyle() {
        return style;
    }

    public String getThumbPic() {
        return thumbPic;
    }

    public int getTitleNumber() {
        return titleNumber;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getDescriptionOpen() {
        return descriptionOpen;
    }

    public int getDescriptionNumber() {
        return descriptionNumber;
    }

    public int getDescriptionSize() {
        return descriptionSize;
    }

    public int getModelId() {
        return modelId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public int getDisplayType() {
        return displayType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSortTime() {
        return sortTime;
    }

    /**
     * Returns contentId; SavedArticle's copy constructor reads the id through this getter.
     */
    public int getContentId2() {
        return contentId;
    }

    /**
     * Null input throws DataException before anything is parsed; after that no missing key can
     * stop construction, because every read catches its own exception.
     */
    public Article(JSONObject article) throws DataException {
        if (article == null) {
            throw new DataException();
        }
        // Runs before the core fields, so imageUrls is already set, or left null, when the id and
        // title are read.
        parseDisplay(article);
        try {
            setContentId(article.getInt("contentid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setTitle(article.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setThumb(article.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setDescription(article.getString("thumb"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setModelId(article.getInt("modelid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setSortTime(article.getString("sorttime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the seven display keys, each guarded separately, then derives imageUrls from thumbPic.
     * When called again on an existing article, fields whose keys are missing keep their previous
     * values rather than being reset.
     */
    public void parseDisplay(JSONObject article) {
        try {
            try {
                setStyle(article.getString("style"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                setTitleNumber(article.getInt("title_number"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                setTitleSize(article.getInt("title_size"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                setDescriptionNumber(article.getInt("description_number"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                setDescriptionOpen(article.getInt("description_open"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                setDescriptionSize(article.getInt("description_size"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                setThumbPic(article.getString("thumbpic"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: thumbpic text ["a.jpg","b.jpg"] gives imageUrls [a.jpg, b.jpg]; an empty array,
        // or a thumbPic that AppUtils.isEmptyString reports empty, gives an empty list.
        try {
            List<String> results = new ArrayList<String>();
            String thumbPic = getThumbPic();
            if (!AppUtils.isEmptyString(thumbPic)) {
                JSONArray pics = new JSONArray(thumbPic);
                results = new ArrayList<String>();
                int length = pics.length();
                if (length != 0) {
                    for (int i = 0; i < length; i++) {
                        String url = pics.getString(i);
                        results.add(url);
                    }
                }
            }
            // Reached only when parsing succeeds; if thumbPic is not JSON array text, the
            // exception is swallowed and imageUrls keeps its earlier value, which is null on a new
            // object.
            setImageUrls(results);
        } catch (Exception e) {
        }
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public void setCacheKey(String cacheKey) {

    }

    public void setTitleNumber(int titleNumber) {
        this.titleNumber = titleNumber;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }


    public void setThumbPic(String thumbPic) {
        this.thumbPic = thumbPic;
    }

    public void setDescriptionOpen(int descriptionOpen) {
        this.descriptionOpen = descriptionOpen;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescriptionNumber(int descriptionNumber) {
        this.descriptionNumber = descriptionNumber;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionSize(int descriptionSize) {
        this.descriptionSize = descriptionSize;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setSortTime(String sortTime) {
        this.sortTime = sortTime;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Leaves every field at its default; SavedArticle's constructors start from here through
     * super().
     */
    public Article() {
        super();
    }
}
