/*
 * Image view for one waterfall cell that loads its picture from an external-storage cache or over
 * HTTP. startLoadThread runs loadBitmap on a background thread and posts the result to the UI
 * thread. If loading throws, a bundled default picture is used instead. The context must be an
 * Activity, because both worker threads cast it to reach the UI thread. recycleBitmap detaches and
 * frees the bitmap.
 */
package com.valnorel.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valnorel.mobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class FlowView extends ImageView {
	private int columnIndex;
	private int rowIndex;
	private FlowTag flowTag;
	/**
	 * Written by the loader thread and read by runnables on the UI thread.
	 */
	public Bitmap bitmap;
	private Handler viewHandler;
	private Context context;

	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public FlowView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// Lets the view resize its bounds to follow the drawable's aspect ratio.
		setAdjustViewBounds(true);
	}

	class LoadBitmapThread extends Thread {
		@Override
		public void run() {
			if (flowTag != null) {
				try {
					// A null result stays null; only a thrown exception switches to the default
					// picture.
					bitmap = FlowView.loadBitmap(flowTag.getItem().getImageUrl());
				} catch (Exception e) {
					bitmap = BitmapFactory.decodeStream(getResources()
							.openRawResource(R.drawable.weibo_default_pic));
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread; the scale type becomes FIT_XY even when no bitmap
						// was obtained.
						if (bitmap != null) {
							setImageBitmap(bitmap);
						}
						setScaleType(ScaleType.FIT_XY);
					}
				});
			}
		}
	}

	/**
	 * Returns a "careerbuilder" folder on external storage, or null when storage is not mounted,
	 * in which case loadBitmap neither reads nor writes the cache and goes straight to the
	 * download.
	 */
	public static File getSdCardCachePath() {
		File result = null;

		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			result = new File(sdDir.toString() + File.separator
					+ "careerbuilder");
		}
		return result;
	}

	/**
	 * @param url
	 * @return Bitmap
	 * 
	 * @description 读取加载图片
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		// The cache name comes from CacheKeyHelper plus ".png", so reading and writing use the
		// same file for the same URL.
		String fileName = CacheKeyHelper.toFileName(url) + ".png";
		File albumCacheDir = getSdCardCachePath();
		if (albumCacheDir != null) {
			if (!albumCacheDir.exists()) {
				albumCacheDir.mkdirs();
			}
			// After the scan, i equals list.length when no file name matches; any smaller i points
			// at the cached file.
			int i = 0;
			File[] list = albumCacheDir.listFiles();
			if (list != null) {
				// 查找缓存目录中是否已有该图片
				for (int j = list.length; i < j
						&& !fileName.equals(list[i].getName()); i++) {
				}
				if (i < list.length) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Cached files are decoded at half width and height, so a cached 400x300 image
					// comes back as 200x150, while a fresh download is returned at full size.
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(getSdCardCachePath()
							.getPath() + File.separator + fileName, options);
					return bitmap;
				}
			}
		}
		if (url != null || !"".equals(url)) {
			new BasicHttpParams()
					.setParameter("geo",
							"{\"$circle\":{\"$center\":[\" + x + \",\" + y + \"],\"$meters\":5000}}");
			HttpGet request = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = httpclient.execute(request);
				HttpEntity entity = response.getEntity();
				// Buffering reads the whole response body into memory before it is decoded.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						entity);
				InputStream instream = bufHttpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(instream);
			} catch (Exception e) {
				e.printStackTrace();
				// Network or decode failures return null instead of throwing, so the loader thread
				// keeps a null bitmap rather than the default picture.
				return null;
			}
			if (bitmap != null) {
				albumCacheDir = getSdCardCachePath();
				if (albumCacheDir != null) {
					if (!albumCacheDir.exists()) {
						albumCacheDir.mkdirs();
					}

					File newFile = new File(albumCacheDir.getPath()
							+ File.separator + CacheKeyHelper.toFileName(url) + ".png");
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(newFile);
						if (bitmap != null) {
							// PNG is lossless, so the quality value 85 does not change the written
							// file.
							bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
						}
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Write failures are only logged; the downloaded bitmap is returned either way.
				return bitmap;
			}
		}

		return null;
	}

	public void startLoadThread() {
		if (getFlowTag() != null) {
			new LoadBitmapThread().start();
		}
	}

	public void startShowThread() {
		if ((this.bitmap == null) && (getFlowTag() != null)) {
			new ShowBitmapThread().start();
		}
	}

	class ShowBitmapThread extends Thread {
		@Override
		public void run() {
			if (flowTag != null) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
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

	/**
	 * @description 回收图片
	 */
	public void recycleBitmap() {
		// The image is detached first so the view never draws a recycled bitmap.
		setImageBitmap(null);
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			bitmap.recycle();
			bitmap = null;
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

	public void setColumnIndex(int paramInt) {
		columnIndex = paramInt;
	}

	public void setFlowTag(FlowTag paramHolder) {
		flowTag = paramHolder;
	}

	public void setRowIndex(int paramInt) {
		rowIndex = paramInt;
	}

}
