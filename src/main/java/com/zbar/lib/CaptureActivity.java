/*
 * Shows the camera preview on a SurfaceView and opens the shared CameraManager camera once the
 * surface exists and the activity is resumed; onPause stops the CaptureHandler and releases the
 * camera. handleDecode takes the decoded text: a link starts the web screen and closes the
 * scanner, while other text shows a dialog whose dismissal sends restart_preview to the handler.
 * The crop getters describe the whole turned frame.
 */
package com.zbar.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroLinkErWeiMa;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ShareHelper;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureHandler;

import java.io.IOException;

/**
 * 二维码扫描界面：扫到链接时用网页界面打开
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback
{
	private CaptureHandler	handler;
	private SurfaceView		surfaceView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume opens the camera only
	 * when the surface already exists; otherwise surfaceCreated does it.
	 */
	private boolean			hasSurface;
	private int				cropWidth;
	private int				cropHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceView.getHolder().addCallback(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if (hasSurface)
		{
			initCamera(surfaceView.getHolder());
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		if (handler != null)
		{
			handler.stopScanning();
			// A null handler makes the next initCamera create a new CaptureHandler and keeps a
			// dialog dismissed later from restarting a stopped scan.
			handler = null;
		}
		CameraManager.get().closeDriver();
	}
	private void initCamera(SurfaceHolder holder)
	{
		try
		{
			CameraManager.get().openDriver(holder);
		}
		catch (IOException | RuntimeException e)
		{
			// If the camera cannot be opened, the camera-check message goes to
			// AppUtils.setPageName and the screen closes without a handler.
			AppUtils.setPageName(this, getString(R.string.msg_check_camera));
			finish();
			return;
		}
		// DecodeHandler turns each frame upright, so the whole turned frame is scanned.
		Camera.Size size = CameraManager.get().getPreviewSize();
		// Width and height are swapped: a 1280x720 preview gives a crop 720 wide and 1280 high.
		cropWidth = size.height;
		cropHeight = size.width;
		if (handler == null)
		{
			handler = new CaptureHandler(this);
		}
	}
	/**
	 * A scanned link opens in the app's web screen, like a link from the app menus; any other
	 * text gets the menus' "can't use" message and scanning goes on after it.
	 */
	public void handleDecode(String result)
	{
		if (result.startsWith("http://") || result.startsWith("https://"))
		{
			Intent intent = new Intent(this, DrabeTroLinkErWeiMa.class);
			intent.putExtra("content", result);
			startActivity(intent);
			ShareHelper.applyTransition(this, 0);
			finish();
		}
		else
		{
			new AlertDialog.Builder(this).setTitle(R.string.WenXinTip).setMessage(R.string.NotCanUse)
					.setPositiveButton(R.string.sure, null)
					.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							if (handler != null)
							{
								handler.sendEmptyMessage(R.id.restart_preview);
							}
						}
					}).show();
		}
	}
	public Handler getHandler()
	{
		return handler;
	}
	public int getCropX()
	{
		return 0;
	}
	public int getCropY()
	{
		return 0;
	}
	public int getCropWidth()
	{
		return cropWidth;
	}
	public int getCropHeight()
	{
		return cropHeight;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (!hasSurface)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		hasSurface = false;
	}
}
