package com.drabetro.mobile.activity.pic.storage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabetro.mobile.util.FileUriUtils;

import java.io.File;

/**
 * Takes photos with the system camera into PHOTO_DIR and registers them with the media store.
 */
public class CameraCapture {

    /** Directory the camera writes its photos to; ends with a slash. */
    public static final String PHOTO_DIR = StorageConfig.imageFullPath;

    /**
     * Starts the camera for requestCode; the photo is written to PHOTO_DIR + fileName.
     */
    public static void takePhoto(Activity activity, int requestCode, String fileName) {
        File dir = new File(PHOTO_DIR);
        // Creates PHOTO_DIR and any missing parents before the first photo.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to this file, so the caller
        // reads PHOTO_DIR + fileName rather than the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtils.getUriForFile(activity, new File(dir, fileName)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Makes a taken photo visible to the gallery.
     */
    public static void scanPhoto(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        activity.sendBroadcast(intent);
    }
}
