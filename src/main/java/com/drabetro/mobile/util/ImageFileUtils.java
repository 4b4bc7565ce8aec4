/*
 * Helpers for image and file work on external storage and in MediaStore: looking up image and
 * video thumbnails through ContentResolver queries, resizing, rounding and converting bitmaps,
 * decoding local files at a reduced sample size, and fetching images over HTTP. Four methods share
 * one naming rule for URL-keyed cache files: saveStreamAsFile, deleteCachedFile, getCachePath and
 * downloadFile each use the md5 of the URL plus its extension under mobile/home on external
 * storage, so all four reach the same file for one URL. getMobilePath and getOfflineDirPath build
 * on getMobileBaseDir, which returns an empty string when storage isn't mounted, and both then
 * return empty too. Size helpers sum file lengths and report megabytes rounded to one decimal.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.net.AppContextHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageFileUtils {

    /**
     * The BigDecimal is built from the float's exact binary value, so half-up rounding acts on
     * that value: 2.25f is exact and becomes 2.3, while 1.15f is stored slightly below 1.15 and
     * becomes 1.1.
     */
    public static float roundToOneDecimal(float value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Maps a file path to its MediaStore image ID, then looks up the stored thumbnail file for
     * that ID and decodes it, stretched to 120 by 120 pixels whatever its aspect ratio. Returns
     * null when the path has no media row, when no thumbnail row exists, when the thumbnail path
     * is blank, or when decoding fails.
     */
    public static Bitmap getImageThumbnail(Activity context, String imagePath) {
        ContentResolver cr = context.getContentResolver();
        final String[] projection1 = new String[]{MediaStore.Images.Media._ID};
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection1, // Which columns to return
                MediaStore.Images.Media.DATA + "=?", // WHERE clause; which rows to return
                new String[]{imagePath}, // WHERE clause selection arguments
                null); // Order-by clause (none)
        // Stays 0 when no row matches, and any value below 1 is then treated as not found.
        int imageId = 0;
        if (cursor.moveToFirst()) {
            imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        }
        cursor.close();
        if (imageId < 1) {
            return null;
        }

        final String[] projection = new String[]{
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA,
        };
        cursor = cr.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId,
                null,
                null);


        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            // trimOrEmpty maps both null and whitespace-only paths to the empty string, so either
            // counts as a missing thumbnail.
            if (trimOrEmpty(path).equals("")) {
                return null;
            } else { // 如果缩略图文件存在
                cursor.close();
                Bitmap b = BitmapFactory.decodeFile(path);
                if (b == null) {
                    return null;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(b, 120, 120, true);
                // Build.VERSION.SDK is the API level as a string; below 14 the full-size source is
                // recycled once the scaled copy exists, and from 14 on it is left to the garbage
                // collector.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    b.recycle();
                }
                return scaled;
            }
        } else {
            return null;
        }
    }


    /**
     * Scales the bitmap to 20 by 20 pixels using factors of 20 divided by each side, so a 400 by
     * 200 source gets 0.05 horizontally and 0.1 vertically. Filtering is on, so the shrunken copy
     * is smoothed. On API levels below 14 the source is recycled, so the caller must not use it
     * afterwards.
     */
    public static Bitmap createTinyBitmap(Bitmap bitmap) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        int newWidthAndHeightSize = 20;
        //create a Matrix for manipulation
        Matrix matrix = new Matrix();
        //resize the bit map
        matrix.postScale((float) newWidthAndHeightSize / originWidth, (float) newWidthAndHeightSize / originHeight);
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, true);
        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
            bitmap.recycle();
        }
        return b;
    }


    /**
     * Paints an opaque rounded rectangle of the given radius into a new ARGB_8888 bitmap the size
     * of the source, then draws the source with SRC_IN, so source pixels survive only where the
     * rectangle was painted and the corners stay transparent. The fill color only needs to be
     * opaque, because SRC_IN keeps the destination's alpha but not its color. The source bitmap is
     * not changed.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;
        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas; those transparent pixels are what the corners
        // keep after the SRC_IN pass.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Set only after the rectangle is drawn, so the mode affects the bitmap draw alone.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Converts a Drawable to a Bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Sized from the intrinsic dimensions, and createBitmap throws when a width or height is
        // not positive. Any drawable not reported opaque gets an alpha channel with ARGB_8888;
        // opaque ones use the smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Produce a sampled bitmap of the max size.
     */
    public static Bitmap decodeSampledBitmap(File file) {
        // Returns null unless AppUtils.isValidFileName accepts the path; isImageFile must also
        // recognize the leading bytes, or the method ends with null below.
        if (!AppUtils.isValidFileName((file.getAbsolutePath()))) {
            return null;
        }
        final int maxSize = 1024;
        // Holds the shift count, not the sample size; the sample size is 2 raised to this count. A
        // bounds-only pass reads the dimensions, then each shift is tried until both sides fit in
        // 1024. For example, 3000 by 2000 gives 1500 at shift 1, which is too wide, and 750 by 500
        // at shift 2, so the decode uses inSampleSize 4.
        int inSampleSize = 0;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this first pass only outWidth and outHeight are filled; no pixels are allocated.
        options.inJustDecodeBounds = true;
        if (isImageFile(file.getPath())) {
            BitmapFactory.decodeFile(file.getPath(), options);
            // keep halving until the image fits and decodes
            while (inSampleSize < Integer.SIZE) {
                // If the size fits but decoding still yields null, the loop continues with the
                // next halving. It ends once a decode returns a bitmap or every shift of an int
                // has been tried.
                if (options.outWidth >> inSampleSize <= maxSize
                        && options.outHeight >> inSampleSize <= maxSize) {
                    // Shift 2 sets inSampleSize to 4, so each side is decoded at a quarter of its
                    // size.
                    options.inSampleSize = (int) Math.pow(2, inSampleSize);
                    options.inJustDecodeBounds = false;
                    try {
                        bitmap = BitmapFactory.decodeFile(file.getPath(), options);

                    } catch (Exception e) {
                        bitmap = null;
                    }
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
                inSampleSize++;
            }
        }
        // Reached with null when the file is not recognized, or when no shift made the bounds fit
        // or every decode at a fitting size failed.
        return bitmap;
    }

    /**
     * Copies the stream into the URL-keyed cache file and returns an attachment holding the URL as
     * name, the file's absolute path and a URI from FileUriUtils. If that file already exists the
     * stream is not read, and the existing file is described instead.
     */
    public static PhotoAttachment saveStreamAsFile(String urlStr, InputStream inputStream) throws IOException {
        PhotoAttachment att = new PhotoAttachment();
        String fileDirs = Environment.getExternalStorageDirectory().getPath() + "/mobile/home";
        File localDir = new File(fileDirs);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        // The extension is everything from the last dot of the URL's last path segment; a
        // segment with no dot is kept whole, so a dot in the host never brings in a slash.
        String fileName = AppUtils.md5(urlStr) + urlStr.substring(Math.max(urlStr.lastIndexOf("."), urlStr.lastIndexOf("/") + 1));
        // For a URL ending in /a/pic.jpg the last dot comes after the last slash, so the name is
        // the md5 plus .jpg; for a URL whose only dot is in its host and whose path ends in
        // /a/pic, the slash wins and the name is the md5 plus pic.
        File outputFile = new File(localDir, fileName);


        // A URL's file is written once and then reused until deleteCachedFile removes it.
        if (!outputFile.exists()) { // 不存在才保存
            OutputStream outputStream = new FileOutputStream(outputFile);

            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } catch (IOException e) {
                outputStream.close();
                outputFile.delete();
                throw e;
            }
            // The output stream is closed here, or above with the partial file removed if copying
            // fails. The input stream is left open for the caller to close.
            outputStream.close();
        }

        att.setName(urlStr);
        att.setPath(outputFile.getAbsolutePath());
        // The URI comes from FileUriUtils with the app context and refers to the same file as the
        // stored path.
        att.setUri(FileUriUtils.getUriForFile(DrabeTro.getAppContext(), outputFile));
        return att;
    }

    /**
     * Creates the base directory if needed and joins filename to it with no separator added, since
     * the base already ends in a slash. Returns an empty string when external storage is not
     * mounted.
     */
    public static String getMobilePath(String filename) throws FileNotFoundException {
        if (AppUtils.isEmptyString(getMobileBaseDir())) {
            return "";
        }
        File localDir = new File(getMobileBaseDir());
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        return getMobileBaseDir() + filename;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to mobile/home/pageId, with no extension added, and
     * returns a status message instead of throwing when compression fails. An existing file is
     * left untouched and reported in the message. FileNotFoundException from opening the output
     * file reaches the caller.
     */
    public static String saveBitmap(String pageId, Bitmap bitmap)
            throws FileNotFoundException {
        File baseDir = null;
        String Message = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
            baseDir = Environment.getExternalStorageDirectory();
        }
        File ImageDir = new File(baseDir + "/mobile" + "/home");
        if (!ImageDir.exists()) {
            ImageDir.mkdirs();
        }
        File file = null;
        String temp = baseDir + "/mobile" + "/home" + "/" + pageId;
        file = new File(temp);
        if (!file.exists()) {
            BufferedOutputStream stream = new BufferedOutputStream(
                    new FileOutputStream(file));
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    stream);
            // Flush and close failures are only logged, so the message reflects compress's result
            // alone.
            try {
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (success) {
                Message = "保存成功：" + file.getAbsolutePath();
            } else {
                Message = "保存失败";
            }
        } else {
            Message = "文件已经存在" + file.getAbsolutePath();
        }
        return Message;
    }


    /**
     * Copies in 1024-byte chunks until end of stream, then closes both streams, so neither can be
     * reused by the caller.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        input.close();
        output.close();

    }

    /**
     * Writes the member's auth key to the file authkey in the app's files directory.
     */
    public static void saveAuthKey(String authKey) throws IOException {
        // FileOutputStream creates the file or overwrites it, and the key is stored as its bare
        // UTF-8 bytes with no trailing newline.
        FileOutputStream out = new FileOutputStream(new File(AppContextHolder.getAppContext().getFilesDir(), "authkey"));
        out.write(authKey.getBytes("UTF-8"));
        out.close();
    }

    // 判断SDCard是否挂载
    public static boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the tree recursively and sums the lengths in bytes of every regular file, keeping the
     * total in a float. listFiles returns null for a path that is not a readable directory, and
     * the loop then throws NullPointerException, which getFileSizeMb catches.
     */
    public static float getFolderSize(File file) {
        float size = 0;
        File[] fileList = file.listFiles();
        for (File f : fileList) {
            if (f.isDirectory()) {
                size = size + getFolderSize(f);
            } else {
                size = size + f.length();
            }
        }
        return size;
    }

    // 生成视频预览
    public static Bitmap getVideoThumbnail(Activity context, String videoFilePath) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        final String[] projection = new String[]{
                MediaStore.Video.VideoColumns._ID
        };
        String selection = "_data = ?";
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // Which table to query
                projection, // Which columns to return
                selection,         // Which rows to return
                new String[]{videoFilePath},       // Selection arguments
                null);        // Ordering
        // A null cursor or zero rows skips the lookup and leaves bitmap null.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
            if (videoId == null) {
                return null;
            } else {
                cursor.close();
            }
            long videoIdLong = Long.parseLong(videoId);
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoIdLong, MediaStore.Video.Thumbnails.MICRO_KIND, options);
        }
        return bitmap;
    }

    /**
     * Creates the offline folder under the base directory if needed and returns its absolute path,
     * which, unlike getMobileBaseDir's value, has no trailing slash. Returns an empty string when
     * storage is not mounted.
     */
    public static String getOfflineDirPath() {
        if (AppUtils.isEmptyString(getMobileBaseDir())) {
            return "";
        }
        File localDir = new File(getMobileBaseDir() + "offline");
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        return localDir.getAbsolutePath();
    }

    /**
     * Uses the same md5-plus-extension name as saveStreamAsFile and downloadFile, so it removes
     * exactly the file those stored for this URL; a missing file is ignored.
     */
    public static void deleteCachedFile(String urlStr) {
        String fileDirs = Environment.getExternalStorageDirectory().getPath() + "/mobile/home";
        File localDir = new File(fileDirs);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }

        String fileName = AppUtils.md5(urlStr) + urlStr.substring(Math.max(urlStr.lastIndexOf("."), urlStr.lastIndexOf("/") + 1));
        File outputFile = new File(localDir, fileName);
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Opens the URL's content as a stream and builds a drawable from it. A fetch error is logged
     * and leaves the stream null; an OutOfMemoryError during decoding is swallowed and null is
     * returned. The name src is a fixed label passed to createFromStream.
     */
    public static Drawable loadDrawableFromUrl(String url) {
        InputStream is = null;
        try {
            is = (InputStream) new URL(url).getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Drawable d = null;
        try {
            d = Drawable.createFromStream(is, "src");
        }catch (OutOfMemoryError e){
        }
        return d;
    }

    /**
     * Returns null when the URL is malformed or the fetch fails.
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        URL connectURL = null;
        try {
            connectURL = new URL(url);
        }catch (MalformedURLException e){
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection)connectURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream gives null for data it cannot decode, and that null is returned as the
            // result.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The returned path ends in a slash, so callers append names directly; an empty string means
     * external storage is not mounted, and getMobilePath and getOfflineDirPath check for it.
     */
    public static String getMobileBaseDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString() + "/mobile/";
        } else {
            return "";
        }
    }

    /**
     * Returns the path where saveStreamAsFile and downloadFile keep this URL's file. It creates
     * the directory but not the file, so the path may not exist yet.
     */
    public static String getCachePath(String urlStr) {
        String fileDirs = Environment.getExternalStorageDirectory().getPath() + "/mobile/home";
        File localDir = new File(fileDirs);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        String fileName = AppUtils.md5(urlStr) + urlStr.substring(Math.max(urlStr.lastIndexOf("."), urlStr.lastIndexOf("/") + 1));
        return localDir.getAbsolutePath() + "/" + fileName;
    }

    /**
     * Fetches the URL with GET and a 5-second connect timeout into a file with a temp suffix, then
     * renames it to the cache name, so the cache name only appears once copying has finished. A
     * non-200 response returns null instead of an attachment, and an existing cached file skips
     * the network entirely.
     */
    public static PhotoAttachment downloadFile(String urlStr) throws IOException {
        PhotoAttachment att = new PhotoAttachment();
        String fileDirs = Environment.getExternalStorageDirectory().getPath() + "/mobile/home";
        File localDir = new File(fileDirs);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }

        String fileName = AppUtils.md5(urlStr) + urlStr.substring(Math.max(urlStr.lastIndexOf("."), urlStr.lastIndexOf("/") + 1));
        File outputFile = new File(localDir, fileName);


        if (!outputFile.exists()) { // 不存在才保存
            File tmpFile = new File(localDir, fileName + "temp");
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != 200) {
                return null;
            }
            // copyStream closes both the connection's input stream and the temp file's output
            // stream.
            copyStream(conn.getInputStream(), new FileOutputStream(tmpFile));
            tmpFile.renameTo(outputFile);
        }

        att.setName(urlStr);
        att.setPath(outputFile.getAbsolutePath());
        att.setUri(FileUriUtils.getUriForFile(DrabeTro.getAppContext(), outputFile));
        return att;
    }


    /**
     * Gets the byte total of a directory tree or the length of one file, divides by 1024 twice and
     * rounds to one decimal, so 1572864 bytes gives 1.5. A missing path has length 0 and gives
     * 0.0, and an exception while walking a directory is logged and leaves the size at 0.
     */
    public static float getFileSizeMb(String filePath) {
        File f = new File(filePath);
        float fileSize = 0;
        if (f.isDirectory()) {

            try {
                fileSize = getFolderSize(new File(filePath));

            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            fileSize = f.length();

        }
        return ImageFileUtils.roundToOneDecimal(fileSize/1024/1024);
    }

    /**
     * Null and whitespace-only input both give the empty string; anything else is returned
     * trimmed.
     */
    public static String trimOrEmpty(String s) {
        if (s == null || s.trim().equals("")) {
            return "";
        }else{
            return s.trim();
        }
    }

    /**
     * Reads the first two bytes, writes each one as an unsigned decimal number and joins the
     * digits, then parses the result as one int and matches it against known keys. Bytes 0x12 and
     * 0x34 give "18" and "52", so the key is 1852, which falls to the default. Only the cases
     * labeled png, gif, bmp and jpg set result to true. An empty, missing or unreadable file gives
     * false.
     */
    public static boolean isImageFile(String filePath) {
        InputStream iStream = null;
        boolean result = false;
        try {
            iStream = new FileInputStream(filePath);

            String ext = "";
            // read the first 2 bytes
            byte[] b = new byte[2];
            if (iStream.read(b) != -1) {
                String type;
                for (int i = 0; i < b.length; i++) {
                    // Masking with 0xFF maps the signed byte to 0..255, so bytes above 127 don't
                    // print as negative numbers.
                    type = Integer.toString((int) b[i] & 0xFF);
                    ext += type;
                }

                int val;
                val = Integer.parseInt(ext);

                switch (val) {
                    case 13780:
                        ext = "png";
                        result = true;
                        break;
                    case 8297:
                        ext = "rar";
                        break;
                    case 8075:
                        ext = "zip";
                        break;
                    case 7790:
                        ext = "exe";
                        break;
                    case 7173:
                        ext = "gif";
                        result = true;
                        break;
                    case 7784:
                        ext = "midi";
                        break;
                    case 6677:
                        ext = "bmp";
                        result = true;
                        break;
                    case 255216:
                        ext = "jpg";
                        result = true;
                        break;
                    default:
                        ext = "unknown type: " + ext;
                        break;
                }
            }
            System.out.println(ext + String.valueOf(result));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
