/*
 * ImageView that draws its own bitmap field scaled to the view's full bounds instead of the
 * ImageView drawable. The loader thread sets the bitmap through setMyImageBitmap, and onDraw locks
 * on the bitmap and skips it once it is recycled.
 */
package com.drabetro.mobile.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义图片视图
 */
public class InfoImageView extends ImageView {
    private Bitmap bitmap;
    public boolean dirty = false;

    public InfoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getBmp() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A local copy, so a null set from the loader thread after the check can't reach the lock.
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            synchronized (bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The source is the whole bitmap and the destination the whole view, so a
                    // 100x50 bitmap in a 300x300 view is stretched to fill it.
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            new Rect(0, 0, this.getWidth(), this.getHeight()), null);
                }
            }

        }
    }

    /**
     * Usable from a background thread because it redraws with postInvalidate; a null argument
     * clears the image without requesting a redraw.
     */
    public void setMyImageBitmap(Bitmap bitmapBuf) {
        bitmap = bitmapBuf;
        if (bitmap != null) {
            this.setMinimumWidth(bitmap.getWidth());
            this.setMinimumHeight(bitmap.getHeight());
            this.postInvalidate();
        }

    }

}
