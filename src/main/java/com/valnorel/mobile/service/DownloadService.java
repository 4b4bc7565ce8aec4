/*
 * Downloads an offline package for each news column in turn on a background thread started from
 * onCreate, saves each file in the storage directory, and broadcasts progress as it goes. The
 * column list is a built-in first-page column with id 0 followed by the columns from ColumnDao.
 * Each column gets up to MAX_ATTEMPTS tries, with a growing pause between them. A saved file goes
 * to AppUtil.saveOffline, and the handler then gets the overall rate and stops the service at 100.
 * The public static started and finished flags are the state other code can poll; onDestroy sets
 * cancelled so no further attempts begin.
 */
package com.valnorel.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valnorel.mobile.R;
import com.valnorel.mobile.db.ColumnDao;
import com.valnorel.mobile.entity.Column;
import com.valnorel.mobile.entity.OfflineItem;
import com.valnorel.mobile.util.AppUtil;
import com.valnorel.mobile.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载服务类
 * 
 */
public class DownloadService extends Service {
	
	/**用于检查下载服务是否已经启动,默认未启动*/
	public static boolean started=false;
	/**用于检查下载服务是否已经执行完毕,默认为false*/
	public static boolean finished=false;
	/**
	 * Written by onDestroy on the main thread and read by the download thread before each attempt;
	 * reset to false at the start of every downloadColumns run.
	 */
	private boolean cancelled;
	/**单个栏目最多尝试下载的次数*/
	private static final int MAX_ATTEMPTS = 3;
	/**重试前的基础等待时间（毫秒）*/
	private static final long RETRY_DELAY_MS = 2000L;
    /**
     * 下载方法，按栏目ID逐个下载所有栏目
     * @param columns 栏目列表
     */
	private void downloadColumns(List<Column> columns)
	{
		cancelled=false;
		int total=columns.size();
		String filePath="";
		// Overall percentage, (j+1)*100/total, e.g. with 4 columns it is 50 once the second column
		// is streaming; reaching 100 also ends the retry loop.
		int rate=0;
		for (int j = 0; j < total; j++) 
		{ 
		boolean downloadCompleted=false;
		int attempts=0;
		// 下载失败时重试当前栏目，直到成功、取消、重试次数用尽或总进度达到100
		while(!cancelled&&rate<100&&!downloadCompleted&&attempts<MAX_ATTEMPTS)
		{
		try { 
		
		// The first-page column is requested with catid 0.
		String urlStr ="http://api.news-portal.example/mobile/index.php?app=mobile&controller=content&action=offline&catid=" + columns.get(j).getId();
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) 
		{ 
		String fileName="";
		// The header list prints as e.g. [attachment; filename="a.zip"]; cutting from "filename=",
		// dropping 9 chars and the trailing bracket, then removing quotes leaves a.zip. A missing
		// header throws and counts as a failed attempt.
		String  s=conn.getHeaderFields().get("Content-Disposition").toString();
		s=s.substring(s.indexOf("filename="));
		s=s.substring(9, s.length()-1).toString();
		s=s.replace("\"", "");
		// getName drops any directory part, so the file always lands directly in the storage
		// directory.
		fileName =new File(s).getName(); //解析出文件名
		File convFile = new File(new File(StorageUtil.getDir()), fileName);
		if (convFile.exists()) { 
		convFile.delete(); 
		} 
		InputStream hin = conn.getInputStream();
        // 获取文件大小
		int filesize = conn.getContentLength();
		// The length is needed for the per-column percentage; an unknown length (-1) throws and
		// counts as a failed attempt.
		if (filesize <= 0) { throw new RuntimeException("无法获知文件大小 "); }
		if (hin == null) { throw new RuntimeException("stream is null"); }
		FileOutputStream fos = new FileOutputStream(convFile.getAbsolutePath());
		// 把数据存入路径+文件名
		byte buf[] = new byte[1024];
		int writeLength = 0;
		long dl = 0;// 下载到本地的大小 
		while (true) { 
		int readlen = hin.read(buf); 
		if (readlen == -1) { 
		rate=(j+1)*100/columns.size();
		break; 
		}
		fos.write(buf, 0, readlen);
		dl += readlen;
		writeLength = (int) dl;
		Intent ten = new Intent();
		//设置Intent的Action属性 
		ten.setAction("android.intent.action.MY_RECEIVER");
		// Per-column percentage, e.g. 512 of 2048 bytes gives 25.
		ten.putExtra("progress",(int) (writeLength * 100 / filesize));
		filePath=convFile.getAbsolutePath();
		ten.putExtra("columnName", writeLength * 100 / filesize==100?columns.get(j).getName()+"下载完毕，处理中...":columns.get(j).getName());
		rate=(j+1)*100/columns.size();
		ten.putExtra("rate",rate );
		//发送广播 
		sendBroadcast(ten);
		
		
		} 
		try {
			// arry_n[0] is the path text before its first dot.
			String arry_n[]=filePath.toString().split("\\.");
			OfflineItem offlineItem=new OfflineItem();
			offlineItem.setColumnId(columns.get(j).getId());
			offlineItem.setColumnName(columns.get(j).getName());
			offlineItem.setFilePath(filePath);
			AppUtil.saveOffline(filePath, arry_n[0], getApplicationContext(), offlineItem);
			Message l=handler.obtainMessage();
			l.what=1;
			l.arg1=rate;
			handler.sendMessage(l);
			// Set only after saving succeeds, so a failed save leaves the column open for another
			// attempt.
			downloadCompleted=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		} 
		} catch (Exception e) { 
		e.printStackTrace();
		}
		// attempts is bumped before the sleep, giving pauses of 2 s and then 4 s; after the third
		// failure no pause is taken.
		if (!downloadCompleted && !cancelled && ++attempts < MAX_ATTEMPTS) {
		try {
			Thread.sleep(RETRY_DELAY_MS * attempts);
		} catch (InterruptedException ie) {
			// Restores the interrupt flag and gives up on this column.
			Thread.currentThread().interrupt();
			break;
		}
		}
		} 
		// Checked after every column, so once cancelled each remaining column posts a what=0
		// message.
		if(cancelled)
		{
			DownloadService.finished=true;
			Message msg=handler.obtainMessage();
			msg.what=0;
			handler.sendMessage(msg);
		}
		}
		
	}
	
	/**
	 * Created when the service is constructed, so messages run on the main thread; what=0 is
	 * ignored, and what=1 stops the service once the overall rate reaches 100.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
	        
	    break;
	    case 1:
	    	if(msg.arg1>=100)
	    	{
	    		DownloadService.this.stopSelf();
	    		DownloadService.finished=true;
	    	}
	    	break;
	    default:
	        break;
	    }
		};
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		DownloadService.started=true;
		new Thread(){
			public void run() {
				try {
					List<Column> columns=new ArrayList<Column>();
					Column myFirstPage=new Column();
					myFirstPage.setName(getApplicationContext().getString(R.string.myFirstPage));
					myFirstPage.setId(0);
					myFirstPage.setType(1);
					columns.add(myFirstPage);
					// The IOException caught below can only come from this lookup, since
					// downloadColumns declares none.
					columns.addAll(ColumnDao.getColumns(DownloadService.this.getApplicationContext(), 1,"news"));
					downloadColumns(columns);
				} catch (IOException e) {
					e.printStackTrace();
				}	
			};
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelled=true;
		DownloadService.finished=true;
	}

	/**
	 * Nothing is started here; onCreate runs once per service instance, so repeated starts do not
	 * begin a second download.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
