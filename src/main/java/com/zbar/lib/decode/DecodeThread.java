/*
 * Runs a looper on its own thread for DecodeHandler. getHandler blocks on a one-count latch until
 * run has created the handler, so callers never receive it before it exists, and a quit message
 * ends the loop.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;

import com.zbar.lib.CaptureActivity;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread
{
	CaptureActivity			activity;
	private Handler			handler;
	private final CountDownLatch	handlerLatch;
	
	DecodeThread(CaptureActivity activity)
	{
		this.activity = activity;
		handlerLatch = new CountDownLatch(1);
	}
	
	Handler getHandler()
	{
		try
		{
			handlerLatch.await();
		}
		catch (InterruptedException ie)
		{
		}
		return handler;
	}
	@Override
	public void run()
	{
		Looper.prepare();
		handler = new DecodeHandler(this.activity);
		handlerLatch.countDown();
		Looper.loop();
	}
}
