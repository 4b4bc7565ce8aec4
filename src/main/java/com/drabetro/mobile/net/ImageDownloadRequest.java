/*
 * GET request that downloads an image to a local file and attaches a decoded bitmap to the result.
 * Its address is either the url given to the constructor or the query built in uriBuilder through
 * addParameter. downloadImage returns null for any non-200 status and when saving or decoding
 * throws. In every case it consumes or closes the response body so the shared connection is
 * released.
 */
package com.drabetro.mobile.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drabetro.mobile.model.PhotoAttachment;
import com.drabetro.mobile.util.ImageFileUtils;
import com.drabetro.mobile.util.JsonSerializer;
import com.drabetro.mobile.util.SkipInputStream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class ImageDownloadRequest extends BaseRequest  {

	/**
	 * Leaves url null, so createRequest builds the address from uriBuilder.
	 */
	public ImageDownloadRequest(){

	}
	public ImageDownloadRequest(String url){
        super(url);
    }
    /**
     * Method 下载作为附件的图片.
     *
     * @return PhotoAttachment
     * @throws IOException             Signals that an I/O exception has occurred.
     */
    public PhotoAttachment downloadImage() throws IOException {
        PhotoAttachment result = null;
        HttpRequestBase httpRequestBase = createRequest();
        HttpResponse httpResponse = this.httpClient.execute(httpRequestBase);
        final int accessSuccess = 200;
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (accessSuccess == statusCode) {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream instream = null;
                SkipInputStream ismine = null;
                try {
                    instream = entity.getContent();
                    ismine = new SkipInputStream(instream);
                    try {
                        // The file name source is the request URI; the stream read is the raw
                        // entity stream.
                        result = ImageFileUtils.saveStreamAsFile(httpRequestBase.getURI().toURL().toString(), instream);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A sample size of 2 decodes every second pixel in each direction, so a
                        // 800x600 file becomes a 400x300 bitmap with a quarter of the memory.
                        int sampleSize = 2;
                        opts.inSampleSize = sampleSize;
                        Bitmap bmp = BitmapFactory.decodeFile(result.getPath(), opts);
                        result.setBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Discards a partly built result so callers see only null or a complete
                        // attachment.
                        result = null;
                    }
                } finally {
                    if (instream != null) {
                        instream.close();
                        // Consuming the entity after closing its stream releases the connection
                        // for reuse.
                        entity.consumeContent();
                    }
                    if (ismine != null) {
                        ismine.close();
                    }
                }
            }
        } else {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                entity.consumeContent();
            }
        }
        return result;
    }

    @Override
    public BaseRequest addParameter(String key, Object value) {

        String stringValue;
        // Arrays and collections are sent as JSON text and numbers as their decimal text; any
        // other value is cast, so it must already be a String. A null value fails at getClass.
        if (JsonSerializer.isArrayType(value.getClass()) || JsonSerializer.isCollectionType(value.getClass())) {
            stringValue = JsonSerializer.toJson(value);
        } else if (JsonSerializer.isNumberType(value.getClass())) {
            stringValue = value + "";
        } else {
            stringValue = (String) value;
        }
        // Needs uriBuilder to be set, since parameters go into its query string.
        uriBuilder.appendQueryParameter(key, stringValue);
        return this;

    }

    @Override
    protected HttpRequestBase createRequest() {
        String _url;
        // A non-empty url wins; the uriBuilder query is used only when url is null or empty.
        if(!"".equals(url)&&url!=null){
            _url=url;
        } else {
            _url = uriBuilder.build().toString();
        }
        return new HttpGet(_url);
    }


}
