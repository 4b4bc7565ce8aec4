/*
 * Represents a category or classification entry that doubles as an image-cache item keyed by its
 * icon address. Instances are built either field by field through the ten-argument constructor or
 * from a JSON object. In the JSON case topicType picks the key names: "news" reads catid, catname
 * and iconurl, and any other type reads classifyid and classname. In both paths catId and
 * classifyId receive the same number.
 */
package com.drabetro.mobile.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;

public class Category extends CacheableItem {

    private int catId;
    private String name;
    private int sort;
    private String iconUrl;
    private String logoUrl;
    private int parentId;
    private String type;
    private int visible;
    private int enabled;
    private int classifyId;

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    /**
     * The icon address is the cache key, so CacheableItem's getCachedBitmap and cacheBitmap store
     * the icon bitmap under it; it is null when no icon was set.
     */
    @Override
    public String getCacheKey() {
        return getIconUrl();
    }

    public int getCatId() {
        return catId;
    }

    @Override
    public void setCacheKey(String cacheKey) {

    }

    public String getName() {
        return name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getSort() {
        return sort;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getParentId() {
        return parentId;
    }

    public int getVisible() {
        return visible;
    }

    public int getEnabled() {
        return enabled;
    }

    public String getType() {
        return type;
    }

    public Category() {
        super();
    }

    /**
     * The icon string fills both iconUrl and logoUrl, and catId also fills classifyId.
     */
    public Category(int id, int catId, String name, String description,
                    String icon, int sort, int parentId, int visible,
                    int enabled, String type) {
        setCatId(catId);
        setName(name);
        setIconUrl(icon);
        setClassifyId(catId);
        setVisible(visible);
        setEnabled(enabled);
        setLogoUrl(icon);
        setParentId(parentId);
        setSort(sort);
        setType(type);
    }

    /**
     * super(category) throws DataException for null JSON; topicType is compared with equals, so a
     * null topicType throws NullPointerException.
     */
    public Category(JSONObject category, int parentId, String topicType)
            throws DataException {
        super(category);
        // All reads share one try block: the first missing or mistyped key silently abandons the
        // rest. For example, a missing "sort" leaves enabled and visible at 0 and parentId and
        // type unset, even though those values don't come from the JSON.
        try {

            if (topicType.equals("news")) {
                setClassifyId(category.getInt("catid"));
                setCatId(category.getInt("catid"));
                String iconurl = category.getString("iconurl");
                // Only a non-empty iconurl is stored; otherwise iconUrl stays null and getCacheKey
                // returns null.
                if (!AppUtils.isEmptyString(iconurl)) {
                    setIconUrl(iconurl);
                }
                setName(category.getString("catname"));
            } else {
                setClassifyId(category.getInt("classifyid"));
                setCatId(category.getInt("classifyid"));
                setName(category.getString("classname"));
            }
            setSort(category.getInt("sort"));
            setEnabled(1);
            setVisible(1);
            setParentId(parentId);
            setType(topicType);
        } catch (JSONException e) {
        }
    }

}
