/*
 * POST request that sends its parameters as a UTF-8 form body. addParameter stores each parameter
 * as a name-value pair, turning arrays and collections into JSON and anything else into its string
 * form. createRequest encodes the collected pairs into the body and then clears them, so each
 * batch of parameters goes out with one request.
 */
package com.drabetro.mobile.net;

import com.drabetro.mobile.util.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class PostRequest extends BaseRequest {

    private List<NameValuePair> params;

    /**
     * Only this constructor exists, so url stays null and the address always comes from
     * uriBuilder.
     */
    public PostRequest() {
        params = new ArrayList<NameValuePair>();
    }




    @Override
    public BaseRequest addParameter(String key, Object value) {
        String stringValue = "";
        if (JsonSerializer.isArrayType(value.getClass()) || JsonSerializer.isCollectionType(value.getClass())) {
            stringValue = JsonSerializer.toJson(value);
            params.add(new BasicNameValuePair(key,stringValue));
        } else {
            // Non-array values use string concatenation, so 3 becomes "3" and true becomes "true";
            // a null value fails at getClass above.
            stringValue = value + "";
            params.add(new BasicNameValuePair(key,stringValue));
        }

        return this;

    }

    @Override
    protected HttpRequestBase createRequest() {


        String _url;
        if(!"".equals(url)&&url!=null){
            _url=url;
        } else {
            // uriBuilder must have been set through setUriBuilder, or building the address throws.
            _url = uriBuilder.build().toString();
        }
        HttpPost post = new HttpPost(_url);
        try {
           if (params!= null){
		           //参数以表单形式编码
		           HttpEntity httpEntity= new UrlEncodedFormEntity(params,"UTF-8");
		           post.setEntity(httpEntity);
			        // Clearing after encoding means a second createRequest sends an empty form
			        // unless parameters are added again.
			        params.clear();
	        }

        } catch (UnsupportedEncodingException e) {
        	
        }

        return post;
    }


}
