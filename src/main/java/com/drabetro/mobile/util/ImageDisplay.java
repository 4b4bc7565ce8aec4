/*
 * Puts an item's avatar into an ImageView, using the item's cached bitmap when present and
 * otherwise starting an ImageLoadTask for its cache key as a FACE image. Nothing is set when the
 * application reports no network, not even a bitmap already cached on the item.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.CacheableItem;

public class ImageDisplay {
  public static void showAvatar(Activity activity, CacheableItem item,
      ImageView image, Context context) {
    // The tag lets ImageLoadTask find this item later and store the downloaded bitmap and path on
    // it.
    image.setTag(item);
    if (((DrabeTro) activity.getApplicationContext()).isNetworkAvailable()) {
      if (!AppUtils.isEmptyObject(item.getCachedBitmap())) {
        Bitmap bitmap = item.getCachedBitmap();
        if (bitmap != null) {
          image.setImageBitmap(bitmap);
        } else {
          loadImage(item.getCacheKey(), image, ImageLoadTask.ImageType.FACE, context);
        }
      } else {
        loadImage(item.getCacheKey(), image, ImageLoadTask.ImageType.FACE, context);
      }
    }
  }

  /**
   * Each call starts a new asynchronous task with the url as its single parameter.
   */
  public static void loadImage(String url, ImageView image, ImageLoadTask.ImageType type,
      Context context) {
    ImageLoadTask task = new ImageLoadTask(image, type, context);
    task.execute(url);
  }
}
