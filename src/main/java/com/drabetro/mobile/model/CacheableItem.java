package com.drabetro.mobile.model;

import android.graphics.Bitmap;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.exception.DataException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 可以被图片缓存的item必须继承此类
 */
public abstract class CacheableItem implements Serializable {

    /**
     * Returns the cache key for this item, usually an image address.
     * 图片地址
     *
     * @return 缓存key
     */
    public abstract String getCacheKey();

    /**
     * 设置缓存Key
     * @param cacheKey
     */
    public abstract void setCacheKey(String cacheKey);

    /**
     * 内存缓存中取数据
     */
    public Bitmap getCachedBitmap() {
        // Looks up this item's bitmap in the shared memory cache under getCacheKey(). Several
        // subclasses return null as their key, so what comes back then depends on how that cache
        // treats a null key.
        return DrabeTro.getBitmapCache().get(getCacheKey());
    }

    /**
     * 放入内存缓存
     *
     * @param image
     */
    public void cacheBitmap(Bitmap image) {
        // Stores the bitmap under getCacheKey(). Items whose key is null all share that one key.
        DrabeTro.getBitmapCache().put(getCacheKey(), image);
    }

    public CacheableItem() {
    }

    /**
     * Parsing constructors call this first, so a null JSON object fails with DataException before
     * any field is read.
     */
    public CacheableItem(JSONObject result) throws DataException {
        if (result == null) {
            throw new DataException();
        }
    }
}
