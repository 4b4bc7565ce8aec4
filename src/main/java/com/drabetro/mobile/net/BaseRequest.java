/*
 * Base for HTTP calls made with the shared client from HttpClientProvider. Subclasses collect
 * parameters through addParameter and build a GET or POST in createRequest. execute then sends
 * that request and returns the body as text.
 */
package com.drabetro.mobile.net;

import android.net.Uri;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.HttpFailureException;
import com.drabetro.mobile.util.AppUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * 类 基础的请求帮助类，封装httpcline的请求
 * 
 */
public abstract class BaseRequest {
	
	/*uri 构造器  */
	protected Uri.Builder uriBuilder ;
    /** httpclient.*/
    protected  HttpClient httpClient;

    protected  String url;
    /**
     * Leaves url null, so subclasses build the address from uriBuilder, which must be set through
     * setUriBuilder before a request is made.
     */
    public   BaseRequest(){
        this.httpClient =HttpClientProvider.getHttpClient();
    }
	public   BaseRequest(String url){
        this.url=url;
        this.httpClient=HttpClientProvider.getHttpClient();
    }
	/**
	 * 
	 * 添加请求参数	;get请求可能使用哦
	 * @param key
	 * @param value
	 * @return
	 */
	abstract public BaseRequest addParameter(String key,Object value);
	/**
	 * 
	 *设置uri构造器
	 * @param uri
	 */
	public void setUriBuilder(Uri.Builder uri){
		this.uriBuilder=uri;
	}
	
	/**
	 * 创建请求具体参考{@link HttpRequestBase}
	 * @return HttpGet|HttpPost
	 */
	abstract protected HttpRequestBase createRequest();
	
	/**
	 * 
	 * 执行请求
	 * @return 响应内容；失败时为"ERROR"
	 * @throws HttpFailureException
     * @throws org.apache.http.client.ClientProtocolException
	 */
	public Object execute() throws HttpFailureException,ClientProtocolException {
		
		if("".equals(uriBuilder)){
			throw new ClientProtocolException("非法调用，执行请求时必须设置uri对象");
		}

		AppUtils.noOpLog("uri"+uriBuilder);
		
		HttpRequestBase request = createRequest();
		// The default is returned for non-200 statuses other than 404, for protocol and I/O
		// failures, and when reading the body fails.
		String responseData = "ERROR";
		try {
			 HttpResponse response = this.httpClient.execute(request);
             int statusCode = response.getStatusLine().getStatusCode();
             final int  HTTP_OK = 200;
			 if(HTTP_OK==statusCode){
				 final String ENCODING = "UTF-8";
				 // Only a 200 body is read, decoded as UTF-8.
				 responseData = EntityUtils.toString(response.getEntity(), ENCODING);
			 }else{
				if(response.getEntity()!=null){
					// Consuming the unused body releases the connection so the shared client can
					// reuse it.
					response.getEntity().consumeContent();
				}
				if(HttpStatus.SC_NOT_FOUND == statusCode){
				// A 404 is thrown rather than returned; the message comes from AppContextHolder,
				// which must already hold a context.
				throw new HttpFailureException(AppContextHolder.getAppContext().getString(R.string.host_not_find));
				}
			 }

		} catch (ClientProtocolException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			 e.printStackTrace();
		}catch (IllegalStateException e) {
			return "ERROR";
		}
		return responseData;
	}



}
