package com.zbar.lib.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理：扫描界面与解码线程共用的唯一摄像头
 */
public final class CameraManager
{
	/** 两次自动对焦的间隔 */
	private static final long		AUTO_FOCUS_INTERVAL_MS	= 1500L;
	/**
	 * The one instance shared by the scan screen and the decode thread.
	 */
	private static final CameraManager	cameraManager			= new CameraManager();
	private Camera					camera;
	private Camera.Size				previewSize;
	private boolean					previewing;
	
	public static CameraManager get()
	{
		return cameraManager;
	}
	/**
	 * Opens the camera on the given surface. The preview is turned upright for portrait, like the
	 * frames that DecodeHandler turns before decoding.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException
	{
		if (camera == null)
		{
			// Camera.open throws RuntimeException when the camera cannot be opened, which
			// initCamera catches.
			camera = Camera.open();
			// Turns only the on-screen preview for portrait; the preview size and frames stay
			// landscape.
			camera.setDisplayOrientation(90);
			previewSize = camera.getParameters().getPreviewSize();
		}
		// The surface is bound again on every call, also when the camera was already open.
		camera.setPreviewDisplay(holder);
	}
	public Camera.Size getPreviewSize()
	{
		return previewSize;
	}
	public void closeDriver()
	{
		if (camera != null)
		{
			camera.release();
			camera = null;
			// Reset so startPreview works again after the next openDriver.
			previewing = false;
		}
	}
	public void startPreview()
	{
		if (camera != null && !previewing)
		{
			camera.startPreview();
			previewing = true;
		}
	}
	public void stopPreview()
	{
		if (camera != null && previewing)
		{
			// The frame callback is cleared before stopping, so no frame is posted after the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}
	/**
	 * The next preview frame goes to handler as message what: obj = the frame, arg1/arg2 = its
	 * width/height.
	 */
	public void requestPreviewFrame(final Handler handler, final int what)
	{
		if (camera != null && previewing)
		{
			// One-shot: each frame needs a new request, so the handler sets the decode pace.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback()
			{
				@Override
				public void onPreviewFrame(byte[] data, Camera camera)
				{
					// The width and height are the landscape preview size.
					handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
				}
			});
		}
	}
	/**
	 * Focuses once, then sends message what to handler after AUTO_FOCUS_INTERVAL_MS, so a handler
	 * that asks again on that message focuses at that pace.
	 */
	public void requestAutoFocus(final Handler handler, final int what)
	{
		if (camera != null && previewing)
		{
			camera.autoFocus(new Camera.AutoFocusCallback()
			{
				@Override
				public void onAutoFocus(boolean success, Camera camera)
				{
					// Sent whether the focus succeeded or not, so the focus loop never stops on a
					// failure.
					handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
				}
			});
		}
	}
}
