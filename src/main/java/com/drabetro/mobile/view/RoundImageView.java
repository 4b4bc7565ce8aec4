/*
 * Image view that clips its drawing to a rounded rectangle the size of the view. init converts the
 * default corner radius from dp to pixels, and onLayout keeps bounds equal to the laid-out size.
 * draw paints an opaque white rounded mask, then composites the normal image drawing onto it with
 * SRC_IN, so only image pixels over the mask remain.
 */
package com.drabetro.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    private final RectF bounds = new RectF();
    /**
     * Starts in dp; init multiplies it by screen density, so density 2.0 turns 90 into 180 px.
     */
    private float radius = 90f;
    private final Paint imagePaint = new Paint();
    private final Paint maskPaint = new Paint();


    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        imagePaint.setAntiAlias(true);
        // SRC_IN keeps image pixels only where the layer beneath, the mask, is opaque.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xffffffff);

        float screenDensity = getResources().getDisplayMetrics().density;
        radius = radius * screenDensity;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw the rounded mask, then composite the image onto it with SRC_IN
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        canvas.saveLayer(bounds, imagePaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();

        // bounds stays empty until the first layout, because it is set only here.
        bounds.set(0f, 0f, width, height);
    }

    /**
     * The value is used as pixels exactly as given; unlike the default, it is not scaled by
     * density.
     */
    public void setRectAdius(float rectAdius) {
        radius = rectAdius;
        invalidate();
    }
}
