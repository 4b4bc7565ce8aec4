/*
 * Represents one gallery image, parsed from JSON into an address and a note, plus an order and
 * page index supplied by the caller. The cache-path constructor turns a remote address into a path
 * under the cache directory. getCacheKey returns the image address in whatever form it ended in,
 * while setCacheKey only fills thumbUrl.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem extends CacheableItem {
    private String imageUrl;
    private String note;
    private int pageIndex;
    private int order;

    private String thumbUrl;

    public ImageItem() {

    }

    public ImageItem(JSONObject item) throws DataException {
        super(item);
        try {
            setImageUrl(item.getString("image"));
            setNote(item.getString("note"));
        } catch (JSONException e) {

        }
    }

    public ImageItem(JSONObject item, int order, int pageIndex) throws DataException {
        super(item);
        try {
            String image = item.getString("image");
            // An empty image value leaves imageUrl null rather than storing the empty string.
            if (!AppUtils.isEmptyString(image)) {
                setImageUrl(image);
            }
            setNote(item.getString("note"));
            setOrder(order);
            setPageIndex(pageIndex);
        } catch (JSONException e) {

        }
    }

    public ImageItem(JSONObject item, int order, int pageIndex, String cachePath) throws DataException {
        super(item);
        try {
            String image = item.getString("image");

            try {
                if (AppUtils.isEmptyString(image)) {
                    // An empty address becomes the literal "offline", which is then also what
                    // getCacheKey returns.
                    setImageUrl("offline");
                } else {
                    String[] parts = image.split("\\/\\/");
                    setImageUrl(cachePath + "/" + parts[1]);
                    setCacheKey(cachePath + "/" + parts[1]);
                }
            } catch (Exception e) {
                // Reached when the address has no "//", so parts[1] is out of bounds; the raw
                // address is kept.
                if (!AppUtils.isEmptyString(image)) {
                    setImageUrl(image);
                }
            }

            // A missing note throws here, after the address is set, and leaves order and page
            // index at 0.
            setNote(item.getString("note"));
            setOrder(order);
            setPageIndex(pageIndex);
        } catch (JSONException e) {

        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void setCacheKey(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public String getCacheKey() {
        return getImageUrl();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
