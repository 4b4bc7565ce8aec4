/*
 * Downloads an image on a background thread and puts it into an ImageView that is held only
 * weakly. doInBackground fetches the image through an ImageDownloadRequest and, for some image
 * types, substitutes a bundled default drawable when the download gives no bitmap. onPostExecute
 * then, for GROUPSINGLE and FACE, stores the bitmap and its path on the item tagged on the view
 * before displaying it. The Context passed in must be an Activity, since display goes through
 * runOnUiThread.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.ImageItem;
import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.net.ImageDownloadRequest;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask<String, Void, PhotoAttachment> {

    /**
     * Picks the fallback drawable when a download gives no bitmap, and decides whether the result
     * is cached on the view's tag item and how it is scaled.
     */
    public enum ImageType {
        COLUMN, FACE, THUMB, MIDDLE_THUMB, LARGE_THUMB, LOGO, GROUPSINGLE, SLIDE
    }

    private ImageType imageType;
    Context context;

    /**
     * Weak, so a pending task does not keep a discarded view alive; the result is dropped if the
     * view has been collected.
     */
    private final WeakReference<ImageView> imageViewRef;

    public ImageLoadTask(ImageView imageView, ImageType imageType, Context mContext) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.imageType = imageType;
        context = mContext;
    }

    /**
     * Fetch the bitmap from server.
     *
     * @param url image url
     * @return {@link PhotoAttachment}
     * @throws IOException
     */
    public static PhotoAttachment fetchBitmap(final String url) throws IOException {
        ImageDownloadRequest downloadRequest = new ImageDownloadRequest(url);
        return downloadRequest.downloadImage();
    }

    // Actual download method, run in the task thread

    protected PhotoAttachment loadBitmap(String... params) {
        try {
            final String url = params[0];
            PhotoAttachment photo = fetchBitmap(url);
            Bitmap image = photo.getBitmap();
            // GROUPSINGLE and SLIDE fall back to slide_default; FACE and COLUMN fall back to the
            // other bundled default picture, which LOGO also uses after roundCorners with radius
            // 0. THUMB, MIDDLE_THUMB and LARGE_THUMB keep the empty bitmap.
            if (AppUtils.isEmptyObject(image)) {
                switch (imageType) {
                    case GROUPSINGLE:
                        image = BitmapFactory.decodeStream(
                                context.getResources().openRawResource(R.drawable.slide_default));
                        break;
                    case LOGO:
                        Bitmap logo = BitmapFactory.decodeStream(context.getResources()
                                .openRawResource(R.drawable.weibo_default_pic));
                        image = ImageFileUtils.roundCorners(logo, 0);
                        break;
                    case FACE:
                        image = BitmapFactory.decodeStream(
                                context.getResources().openRawResource(R.drawable.weibo_default_pic));
                        break;
                    case COLUMN:
                        image = BitmapFactory.decodeStream(
                                context.getResources().openRawResource(R.drawable.weibo_default_pic));
                        break;
                    case SLIDE:
                        image = BitmapFactory.decodeStream(
                                context.getResources().openRawResource(R.drawable.slide_default));
                        break;
                    default:
                        break;
                }
            }
            photo.setBitmap(image);
            return photo;
        } catch (Exception e) {
            // any failure yields no result
        }
        return null;
    }

    // Once complete, see if ImageView is still around and set bitmap.

    protected void applyBitmap(PhotoAttachment photo) {
        if (isCancelled()) {
            photo = null;
        }
        if (imageViewRef != null && photo != null && photo.getBitmap() != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                boolean showGif = false;
                switch (imageType) {
                    case GROUPSINGLE:
                        // GROUPSINGLE requires the view's tag to be an ImageItem; the bitmap is
                        // cached under the download's path, and the loading-indicator branch is
                        // chosen for display.
                        ImageItem departGroupItem = (ImageItem) imageView.getTag();
                        departGroupItem.setCacheKey(photo.getPath());
                        departGroupItem.cacheBitmap(photo.getBitmap());
                        showGif = true;
                        break;
                    case FACE:
                        // FACE requires a CacheableItem tag, as ImageDisplay.showAvatar sets.
                        CacheableItem item = (CacheableItem) imageView.getTag();
                        item.cacheBitmap(photo.getBitmap());
                        item.setCacheKey(photo.getPath());
                        break;
                    default:
                        break;
                }
                final Bitmap bitmap = photo.getBitmap();
                final ImageView view = imageView;
                if (showGif) {
                    // The cast fails with ClassCastException unless the context is an Activity;
                    // runOnUiThread runs the action at once when already on the UI thread.
                    Activity act = (Activity) this.context;
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Expects a ProgressBar stored on the view under the pic_loading_tag
                            // key. The bitmap was checked non-null above, so this branch sets the
                            // image and hides the indicator.
                            ProgressBar loading = (ProgressBar) view.getTag(R.string.pic_loading_tag);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                                loading.setVisibility(View.GONE);
                            } else {
                                loading.setVisibility(View.VISIBLE);
                            }
                            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    });
                } else {
                    Activity act = (Activity) this.context;
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                            // Images of every type except GROUPSINGLE are stretched to fill the
                            // view, ignoring aspect ratio.
                            view.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected PhotoAttachment doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(PhotoAttachment result) {
        applyBitmap(result);
    }

}
