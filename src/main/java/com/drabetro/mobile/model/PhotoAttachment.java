/*
 * Holds one attached photo as a name, a file path, an Android Uri and a decoded Bitmap. Each is
 * set independently, and nothing checks that they describe the same image.
 */
package com.drabetro.mobile.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class PhotoAttachment {
    private String name;
    private String path;
    private Uri uri;
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }
}
