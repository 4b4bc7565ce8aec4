/*
 * Static names for the app's folders and database file on external storage.
 */
package com.drabetro.mobile.activity.pic.storage;

import android.os.Environment;

public class StorageConfig {

    // ///////////////////////////////////////////////////////////////////////////
    // ROOT DIRECTORY OF SDCARD
    public static String externalRoot = Environment.getExternalStorageDirectory().getPath();

    public static String imageDir = "Image/";

    public static String audioDir = "Audio/";

    public static String crashDir = "crash/";

    public static String dbFileName = "ZYXW.db";

    public static String appDir = "/zxc/";

    /**
     * Joined once when the class loads, giving externalRoot + "/zxc/Image/"; later changes to the
     * three parts do not update it.
     */
    public static final String imageFullPath = externalRoot + appDir + imageDir;
}
