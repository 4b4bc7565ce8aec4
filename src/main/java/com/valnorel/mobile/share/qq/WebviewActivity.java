/*
 * Shows a full-screen WebView that loads the URL from the "wv" extra and finishes an OAuth
 * authorization. Every navigation is intercepted: a URL carrying oauth_verifier is exchanged on a
 * worker thread for an access token using the shared OAuthConfig objects, and any other URL is
 * loaded back into the same view on the UI thread. The outcome is posted to handler as a code, and
 * a good token is saved through AppUtil.saveOAuth. JavaScript alert and confirm calls are shown as
 * native dialogs.
 */
package com.valnorel.mobile.share.qq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnorel.mobile.R;
import com.valnorel.mobile.util.AppUtil;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

/**
 * OAuth认证授权
 * 
 */
public class WebviewActivity extends Activity 
{
	private WebView webView;
	private ProgressDialog progressDialog;
	private boolean showProgress=true;
	private OAuthClient oauthClient;
	private OAuth oauth;
	/**
	 * Code 0 shows an error and leaves the page open; 1 shows an error and closes; 2 shows success
	 * and closes.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ERROR), Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ERROR), Toast.LENGTH_LONG).show();
					finish();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), getString(R.string.OAUTH_RequestToken_ACCESS), Toast.LENGTH_LONG).show();
					finish();
					break;
			}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout layout=new LinearLayout(this);		
		webView=new WebView(this);
		layout.addView(webView,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		setContentView(layout);
		progressDialog=new ProgressDialog(this);
		showProgress=true;
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.isLoading)); 
		progressDialog.show();
		webView.addJavascriptInterface(new JsBridge(), "Methods");
		webView.setWebViewClient(new OAuthWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
			{
				// Returning true tells the WebView this dialog handles the call; since it cannot
				// be cancelled, the OK button is the only way to release result.
				AlertDialog.Builder b2 = new AlertDialog.Builder(WebviewActivity.this).setTitle(getString(R.string.WenXinTip)).setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() 
				{
				public void onClick(DialogInterface dialog, int which) 
				{
				result.confirm();
				}
				});
				
				b2.setCancelable(false);
				b2.create();
				b2.show();
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) 
			{
				AlertDialog.Builder b = new AlertDialog.Builder(WebviewActivity.this).setTitle(getString(R.string.WenXinTip)).setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() 
				{
				public void onClick(DialogInterface dialog, int which) 
				{
				result.confirm();
				}
				})
				.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() 
				{
				public void onClick(DialogInterface dialog, int which) 
				{
				result.cancel();
				}
				});
				// Not cancelable, so one of the two buttons always answers result.
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			};
			
			@Override
			public void onProgressChanged(WebView view,int newProgress) 
			{
				if(showProgress)
				{
				    // Window progress runs 0 to 10000, so the 0 to 100 value is scaled by 100.
				    getWindow().setFeatureInt(Window.FEATURE_PROGRESS,newProgress*100);
				    if(newProgress==100)
				    {
				    	progressDialog.dismiss();
				    }
				    progressDialog.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			};	
		});	
		WebSettings webSettings=webView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setUseWideViewPort(true);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setDomStorageEnabled(true);
	    webSettings.setLightTouchEnabled(true);
		Bundle bundle = this.getIntent().getExtras();	
		// Without extras no page is loaded.
		if(bundle!=null)
		{
			String url = bundle.getString("wv");
	 		webView.loadUrl(url);
		}
	}

	
	/**
	 * 交换类
	 */
	class JsBridge
	{
		
	}
	
	/**
	 * oauth认证web view客户端
	 *
	 */
	private class OAuthWebViewClient extends WebViewClient
	{
		public OAuthWebViewClient(Context ctxt){}
		
		/**
		 * Always returns true, so the WebView never navigates by itself; the worker thread
		 * re-posts ordinary URLs because the view must be used from the UI thread.
		 */
		public boolean shouldOverrideUrlLoading(final WebView view,final String url) 
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					// The match needs the leading &, so a verifier that is the first query
					// parameter is loaded as an ordinary page.
					if (url.indexOf("&oauth_verifier=")>-1) 
					{
						Uri uri=Uri.parse(url);
						// The shared OAuthConfig client and request-token state must be set before
						// this page is used, or the exchange fails.
						oauth=OAuthConfig.oauth;
						oauthClient=OAuthConfig.oauthClient;
						oauth.setOauth_verifier(uri.getQueryParameter("oauth_verifier"));
						oauth.setOauth_token(uri.getQueryParameter("oauth_token"));
						try 
						{
							oauth=oauthClient.accessToken(oauth);
						} 
						catch (Exception e)
						{
							AppUtil.postResult(handler, 0);
							return;
						}
						// Status 2 is reported as an error.
						if(oauth.getStatus()==2)
						{
							AppUtil.postResult(handler, 0);
						}
						else
						{
							// Both token and secret must be non-empty before anything is saved.
							if (oauth.getOauth_token()!=null && !"".equals(oauth.getOauth_token()) && oauth.getOauth_token_secret()!=null && !"".equals(oauth.getOauth_token_secret())) 
							{
								AppUtil.saveOAuth(WebviewActivity.this, oauth);
								AppUtil.postResult(handler, 2);
							}
							else
							{
								AppUtil.postResult(handler, 1);
							}
						}
					}
					else
					{
						view.post(new Runnable()
						{
							public void run()
							{
								view.loadUrl(url);
							}
						});
					}
				}
			}).start();
			return true;
		}
	}
}
