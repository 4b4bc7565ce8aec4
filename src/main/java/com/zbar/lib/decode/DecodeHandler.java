/*
 * Decodes frames on the decode thread: each decode message carries a frame plus its width and
 * height. The frame is rotated, scanned within the activity's crop rectangle, and answered to the
 * activity's handler with the text or a failure.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drabetro.mobile.R;

import com.zbar.lib.CaptureActivity;
import com.zbar.lib.ZbarManager;

final class DecodeHandler extends Handler
{
	CaptureActivity	activity	= null;
	
	DecodeHandler(CaptureActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case R.id.decode:
				decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
				break;
			case R.id.quit:
				Looper.myLooper().quit();
				break;
		}
	}
	private void decodeFrame(byte[] data, int width, int height)
	{
		// 将预览帧旋转90度
		byte[] rotatedData = new byte[data.length];
		for (int y = 0; y < height; y++)
		{
			// Pixel (x, y) goes to row x, column height-1-y of the rotated frame, which is a
			// clockwise turn: with width 4 and height 2, pixel (0,0) lands at index 1. Only
			// width*height bytes are moved, and the rest of the new array stays zero.
			for (int x = 0; x < width; x++)
				rotatedData[x * height + height - y - 1] = data[x + y * width];
		}
		int tmp = width; // 旋转后宽高互换
		width = height;
		height = tmp;
		// 核心代码
		ZbarManager manager = new ZbarManager();
		String result = manager.decode(rotatedData, width, height, true,
				activity.getCropX(), activity.getCropY(), activity.getCropWidth(), activity.getCropHeight());
		if (result != null)
		{
			if (activity.getHandler() != null)
			{
				Message m = new Message();
				m.obj = result;
				m.what = R.id.decode_succeeded;
				activity.getHandler().sendMessage(m);
			}
		}
		else
		{
			if (activity.getHandler() != null)
			{
				activity.getHandler().sendEmptyMessage(R.id.decode_failed);
			}
		}
	}
}
