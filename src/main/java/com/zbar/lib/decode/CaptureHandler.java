/*
 * Drives the scan loop: the constructor starts the decode thread and the camera preview, each
 * preview frame goes to the decode thread's handler, and the result comes back as a succeeded or
 * failed message. A failure requests another frame. A success hands the text to the activity and
 * halts frame requests and autofocus until restart_preview starts them again. stopScanning ends
 * the camera, the decode thread and any pending messages.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Message;

import com.drabetro.mobile.R;

import com.zbar.lib.CaptureActivity;
import com.zbar.lib.camera.CameraManager;

/**
 * 二维码界面消息处理
 */
public final class CaptureHandler extends Handler
{
	/** 扫描状态 */
	private enum ScanState
	{
		/** 预览扫描中 */
		PREVIEW,
		/** 扫描成功 */
		SUCCESS,
		/** 扫描结束 */
		DONE
	}
	DecodeThread			decodeThread	= null;
	CaptureActivity			activity		= null;
	private ScanState		state;
	
	/**
	 * 默认构造函数
	 * 
	 * @param activity
	 */
	public CaptureHandler(CaptureActivity activity)
	{
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();// 开启线程
		// Set to SUCCESS first because startPreview only acts from that state.
		state = ScanState.SUCCESS;
		CameraManager.get().startPreview();// 开启摄像头
		startPreview();
	}
	/**
	 * 开启二维码扫描
	 */
	private void startPreview()
	{
		if (state == ScanState.SUCCESS)
		{
			state = ScanState.PREVIEW;
			// 开始扫描
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		}
	}
	/**
	 * 关闭扫描
	 */
	public void stopScanning()
	{
		// Set first so that an auto_focus message still in flight stops re-requesting focus.
		state = ScanState.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.decode);
		removeMessages(R.id.auto_focus);
	}
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case R.id.auto_focus:
				// 预览中持续对焦
				if (state == ScanState.PREVIEW)
				{
					CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
				}
				break;
			case R.id.restart_preview:
				// 重新开启扫描
				startPreview();
				break;
			case R.id.decode_succeeded: // 成功
				state = ScanState.SUCCESS;
				activity.handleDecode((String) msg.obj);
				break;
			case R.id.decode_failed: // 失败
				state = ScanState.PREVIEW;
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
				break;
		}
	}
}
