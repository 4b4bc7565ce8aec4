/*
 * An ImageView that fetches the picture for its FlowTag item on a background thread and uses the
 * item's description as the image URL. loadBitmap first looks in an external storage cache
 * directory for a PNG named by the MD5 of the URL. If it is missing, loadBitmap downloads the
 * image, decodes it and writes it back to the cache. Results are posted to the UI thread through
 * Activity.runOnUiThread, so the context must be an Activity. startDisplayThread shows an already
 * loaded bitmap again, and recycleBitmap frees it.
 */
package com.drabetro.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class FlowView extends ImageView {
	private int columnIndex;

	private Context context;
	private FlowTag flowTag;
	private Handler viewHandler;
	public Bitmap bitmap;
	private int rowIndex;

	public FlowView(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
	}

	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.init();
	}

	/**
	 * 先从SD卡缓存读取图片，没有则下载并缓存
	 */
	public static Bitmap loadBitmap(String url) {
		HttpGet httpr;
		// Hashing the URL gives each image a fixed file name, so the same URL always maps to the
		// same cache file.
		String name = AppUtils.md5(url) + ".png";
		File sdCachePath = getSdCardCachePath();
		if (sdCachePath != null) {
			if (!sdCachePath.exists()) {
				sdCachePath.mkdirs();
			}
			// listFiles returns null when the directory cannot be read; the lookup is then skipped
			// and the image is downloaded.
			File[] files = sdCachePath.listFiles();
			int length;
			int i;
			
			if (files != null) {
				i = 0;
				for (length = files.length; i < length; ++i) {
					if (name.equals(files[i].getName())) {
						break;
					}
				}
				// i is below length only when the loop stopped early on a matching name.
				if (i < length) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 decodes cached files at half width and half height, so a
					// 400x300 file gives 200x150. A fresh download at the decode below keeps full
					// size.
					options.inSampleSize = 2;
					return BitmapFactory.decodeFile(getSdCardCachePath().getPath() + File.separator + name, options);
				}
			}
		}
		if(url != null || !"".equals(url)) {
			HttpParams httpParameters = new BasicHttpParams();
			String geo = "{\"$circle\":{\"$center\":[\" + x + \",\" + y + \"],"
			+ "\"$meters\":5000}}";
			httpParameters.setParameter("geo", geo);
			httpr = new HttpGet(url);
			HttpClient child = new DefaultHttpClient();
			InputStream input;
			try {
				// Any failure to connect or to read the response returns null instead of throwing
				// to the caller.
				HttpEntity entity = child.execute(httpr).getEntity();
				// BufferedHttpEntity reads the whole body into memory before the stream is handed
				// to the decoder.
				input = new BufferedHttpEntity(entity).getContent();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			Bitmap bmp = BitmapFactory.decodeStream(input);
			
			// Only a response that decodes to a bitmap is cached, so an undecodable response is
			// requested again on the next call.
			if(bmp != null){
				sdCachePath = getSdCardCachePath();
				if (sdCachePath != null) {
					if (!sdCachePath.exists()) {
						sdCachePath.mkdirs();
					}
					File file = new File(sdCachePath.getPath() + File.separator
							+ AppUtils.md5(url) + ".png");
					FileOutputStream out;
					try {
						out = new FileOutputStream(file);
						if (bmp != null) {
							// PNG is lossless, so the quality value 85 has no effect on the
							// written file.
							bmp.compress(Bitmap.CompressFormat.PNG, 85, out);
						}
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			}
			return bmp;
				
		} else {
			return null;
		}
				
	}

	private void init() {
		this.setAdjustViewBounds(true);
	}

	/**
	 * Returns null when external storage is not mounted, and loadBitmap then skips caching in both
	 * directions.
	 */
	public static File getSdCardCachePath() {
		File sdCachePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdCachePath = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "careerbuilder");
		}
		return sdCachePath;
	}

	/**
	 * Without a tag there is no URL to load, so no thread starts.
	 */
	public void startLoadThread() {
		if (this.getFlowTag() != null) {
			new LoadBitmapThread().start();
		}
	}

	/**
	 * Needs a bitmap from an earlier load; it does not fetch anything itself.
	 */
	public void startDisplayThread() {
		if (bitmap != null && this.getFlowTag() != null) {
			new DisplayBitmapThread().start();
		}
	}

	/**
	 * The image is detached from the view before recycling, so the view does not keep a recycled
	 * bitmap.
	 */
	public void recycleBitmap() {
		this.setImageBitmap(null);
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Handler getViewHandler() {
		return viewHandler;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	/**
	 * Runs the blocking load off the UI thread. Any exception, including one from a tag with no
	 * item, falls back to a bundled default picture.
	 */
	class LoadBitmapThread extends Thread {
		public void run() {
			if (flowTag != null) {
				try {
					bitmap = loadBitmap(flowTag.getItem().getDescription());
				} catch (Exception e) {
					bitmap = BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.weibo_default_pic));
				}

				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						// A null result, such as a failed download, leaves the previous image in
						// place, while the scale type is still set.
						if(bitmap != null){
							setImageBitmap(bitmap);
						}
						setScaleType(ScaleType.FIT_XY);
					}
				});
			}

		}
	}

	/**
	 * Starts a thread that only posts the existing bitmap to the UI thread.
	 */
	class DisplayBitmapThread extends Thread {

		@Override
		public void run() {
			if (flowTag != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (bitmap != null) {
							setImageBitmap(bitmap);
							setScaleType(ScaleType.FIT_XY);
						}
					}
				});

			}
		}

	}
}
