/*
 * Downloads one offline content package per column on a background thread that starts when the
 * service is created. The column list begins with a made-up first-page column with id 0, followed
 * by the columns ContentDbFacade.loadColumnList returns for "news". Each column is fetched from
 * the API's offline endpoint, written into the offline directory and passed to
 * AppUtils.unzipOfflinePackage. Progress goes out as broadcasts. A handler message stops the
 * service once the overall percentage reaches 100. The static flags finished and serviceRunning
 * let other code check the state, and cancelled, which onDestroy sets, is read by the worker loop.
 */
package com.drabetro.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.R;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.model.Category;
import com.drabetro.mobile.model.DetailItem;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ImageFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
	private Handler handler;
	private boolean cancelled;
	public static boolean finished;
	/**
	 * Because the loop tests attempts++ <= retryLimit, a value of 0 allows exactly one attempt per
	 * column: 0 <= 0 passes, then 1 <= 0 fails. Each extra unit allows one more attempt.
	 */
	private final int retryLimit = 0;
	public static boolean serviceRunning;

	public DownloadService() {
		// The no-argument Handler binds to the looper of the thread that constructs the service,
		// so handleMessage runs there and not on the download thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					// Only a message with what 1 and arg1 of at least 100 stops the service. The
					// what 0 message sent after a cancel passes through with no action.
					if (msg.arg1 >= 100) {
						stopSelf();
						DownloadService.finished = true;
					}
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DownloadService.serviceRunning = true;
		new Thread() {
			public void run() {

				// The first-page column with id 0 leads the list, so its package is fetched and
				// unpacked before any database column.
				Category category = new Category();
				category.setName(DownloadService.this.getApplicationContext().getString(R.string.myFirstPage));
				category.setCatId(0);
				category.setEnabled(1);
				List<Category> list = new ArrayList<Category>();
				list.add(category);
				list.addAll(ContentDbFacade.loadColumnList(DownloadService.this.getApplicationContext(),1,"news"));
				downloadColumns(list);
			}
		}.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting cancelled makes the worker skip every later attempt. A file already being read
		// still runs to its end, because the byte loop does not check the flag.
		this.cancelled = true;
		this.finished = true;
	}


	private void downloadColumns(List<Category> list) {
		// The flag is reset here, so a cancel that arrives before this point is lost.
		cancelled = false;
		String filePath = "";
		int percent = 0;
		int colIndex = 0;
		while (colIndex < list.size()) {
			boolean colSuccess = false;
			int attempts = 0;

			// Retries the column until it is saved, the service is cancelled, the overall progress reaches 100 or retryLimit is used up
			while (!cancelled && percent < 100 && !colSuccess && attempts++ <= retryLimit) {
				try {
					String url = ApiClient.buildUrl("mobile", "content", "offline").appendQueryParameter("catid", "" + list.get(colIndex).getCatId()).build().toString();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setRequestMethod("GET");

					// A response code other than 200 leaves colSuccess false and uses up the
					// attempt without any exception.
					if (conn.getResponseCode() == 200) {
						// The header list prints as, for example, [attachment; filename="a.zip"].
						// Cutting from "filename=", dropping those 9 characters and the final ']',
						// then removing the quotes leaves a.zip. A missing header throws, and the
						// catch below counts that as a used attempt.
						String fileName = conn.getHeaderFields().get("Content-Disposition").toString();
						int startIndex = fileName.indexOf("filename=");
						fileName = fileName.substring(startIndex);
						fileName = fileName.substring(9, fileName.length() - 1).toString();
						fileName = fileName.replace("\"", "");
						fileName = new File(fileName).getName();
						File offlineDir = new File(ImageFileUtils.getOfflineDirPath());
						File outputFile = new File(offlineDir, fileName);
						// getName has already dropped any directory part. This canonical-parent
						// check also rejects a bare name such as "..", whose resolved parent is
						// not the offline directory.
						File outputParent = outputFile.getCanonicalFile().getParentFile();
						if (outputParent == null || !outputParent.equals(offlineDir.getCanonicalFile()))
							throw new RuntimeException("invalid file name: " + fileName);

						if (outputFile.exists()) {
							outputFile.delete();
						}

						InputStream inStream = conn.getInputStream();
						int totalLen = 0;
						int currentLen = 0;
						totalLen = conn.getContentLength();
						// The total length is the divisor for the progress percentage, so an
						// unknown or zero length fails the attempt before the output file is
						// opened.
						if (totalLen <= 0)
							throw new RuntimeException("无法获知文件大小 ");
						if (inStream == null)
							throw new RuntimeException("stream is null");
						FileOutputStream outStream = new FileOutputStream(outputFile.getAbsolutePath());
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = inStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
							currentLen += len;
							filePath = outputFile.getAbsolutePath();
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("android.intent.action.MY_RECEIVER");
							// File progress is bytes so far times 100 over the total, so 512 of
							// 2048 bytes gives 25. When it is exactly 100, the column name gets a
							// processing note added.
							broadcastIntent.putExtra("progress", currentLen * 100 / totalLen);
							if (currentLen * 100 / totalLen == 100)
								broadcastIntent.putExtra("columnName", list.get(colIndex).getName() + "下载完毕，处理中...");
							else
								broadcastIntent.putExtra("columnName", list.get(colIndex).getName());
							// The overall rate counts columns, including the current one: with 4
							// columns it reads 25, 50, 75 and 100. The outer loop stops retrying
							// once it reaches 100.
							percent = (colIndex + 1) * 100 / list.size();
							broadcastIntent.putExtra("rate", percent);
							sendBroadcast(broadcastIntent);
						}
						percent = (colIndex + 1) * 100 / list.size();
						filePath = filePath.toString();

						// The unzip target is the path up to its first dot, for example
						// /d/offline/12.zip gives /d/offline/12. The DetailItem carries the column
						// id as sort order, the column name as author and the zip path as summary.
						String[] parts = filePath.split("\\.");
						DetailItem content = new DetailItem();
						content.setSortOrder(list.get(colIndex).getCatId());
						content.setAuthor(list.get(colIndex).getName());
						content.setSummary(filePath);
						AppUtils.unzipOfflinePackage(filePath, parts[0].toString(), getApplicationContext(), content);

						// This is sent only after unpacking, so the handler sees 100 only when the
						// last column has been stored.
						android.os.Message msg = handler.obtainMessage(1);
						msg.what = 1;
						msg.arg1 = percent;
						handler.sendMessage(msg);
						colSuccess = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// After a cancel, the remaining columns are still iterated. Each one skips its attempt
			// loop at once and sends this what 0 message again.
			if (cancelled == true) {
				finished = true;
				android.os.Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
			colIndex++;
		}

	}
}
