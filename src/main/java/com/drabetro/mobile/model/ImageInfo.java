/*
 * Reads the "original" and "thumb" urls from JSON, derives a ".jpg" file name from each, and asks
 * ImageFileUtils for a cache path for each name. The original is fully processed before the thumb,
 * so a missing "thumb" still leaves the original's three fields set. The thumb's jpg name is the
 * cache key.
 */
package com.drabetro.mobile.model;

import java.io.Serializable;

import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Original and thumbnail image urls, with their jpg file names and cache
 * paths.
 */
public class ImageInfo extends CacheableItem implements Serializable {

    private String thumb;
    private String original;
    private String thumbJpg;
    private String thumbCache;
    private String originalJpg;
    private String originalCache;

    public ImageInfo(JSONObject json) throws DataException {
        super(json);

        try {
            String original = json.getString("original");
            setOriginal(original);

            // The suffix is appended unconditionally, so "a.jpg" becomes "a.jpg.jpg".
            String originalJpg = original + ".jpg";
            setOriginalJpg(originalJpg);

            if (!AppUtils.isEmptyString(originalJpg)) {
                // originalCache is set only when getCachePath returns a non-empty value; otherwise
                // it stays null.
                String originalCache = ImageFileUtils.getCachePath(originalJpg);
                if (!AppUtils.isEmptyString(originalCache)) {
                    setOriginalCache(originalCache);
                }
            }

            String thumbVal = json.getString("thumb");
            setThumb(thumbVal);

            String thumbJpg = thumbVal + ".jpg";
            setThumbJpg(thumbJpg);

            if (!AppUtils.isEmptyString(thumbJpg)) {
                // thumbCache follows the same rule: it stays null unless getCachePath returns a
                // non-empty path.
                String thumbCache = ImageFileUtils.getCachePath(thumbJpg);
                if (!AppUtils.isEmptyString(thumbCache)) {
                    setThumbCache(thumbCache);
                }
            }
        } catch (JSONException e) {
        }
    }

    public ImageInfo() {
        super();

    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * The cache key is the thumbnail's jpg name: thumb "t" gives "t.jpg". It is null when "thumb"
     * was missing.
     */
    @Override
    public String getCacheKey() {
        return getThumbJpg();
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Does nothing, because the cache paths here come from ImageFileUtils during parsing.
     */
    @Override
    public void setCacheKey(String cachePath) {
        // nothing to do
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumbJpg() {
        return thumbJpg;
    }

    public void setThumbJpg(String cacheFileNameThumb) {
        this.thumbJpg = cacheFileNameThumb;
    }

    public String getOriginalJpg() {
        return originalJpg;
    }

    public void setOriginalJpg(String cacheFileNameOriginal) {
        this.originalJpg = cacheFileNameOriginal;
    }

    public void setOriginalCache(String originalCache) {
        this.originalCache = originalCache;
    }

    public void setThumbCache(String thumbCache) {
        this.thumbCache = thumbCache;
    }
}
