/*
 * Downloads the content at a URL over HttpURLConnection and writes it to "<out>.apk" in the root
 * of external storage, returning that file. The connection and its input stream are opened before
 * the storage check, so a missing mount throws only after the request is made.
 */
package com.drabetro.mobile.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载Apk工具代码
 *
 */
public class ApkDownloader {

    public static File downloadApk(String url, String out) throws Exception {

        // 打开连接
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        // Only the connect phase is bounded, at 10 * 1000 = 10000 ms.
        conn.setConnectTimeout(10 * 1000);
        InputStream is = conn.getInputStream();

        // 判断SD卡是否存在
        boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!hasSDCard) {
            throw new Exception("SD卡不可读写");
        }
        // 创建文件
        File file = new File(Environment.getExternalStorageDirectory(), out + ".apk");
        FileOutputStream fos = new FileOutputStream(file);
        // Copies in 1024-byte chunks, writing only the c bytes each read returned, until read
        // reports -1 at end of stream.
        byte[] bt = new byte[1024];
        int c;
        while ((c = is.read(bt)) != -1) {
            fos.write(bt, 0, c);
        }
        is.close();
        fos.close();
        return file;
    }


}
