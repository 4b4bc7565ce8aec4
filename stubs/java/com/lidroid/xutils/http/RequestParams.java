// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils): the body parts (File or text) that
// HttpUtils.send posts as multipart/form-data, in the order added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;

public class RequestParams {

	public final LinkedHashMap<String, Object> bodyParams = new LinkedHashMap<String, Object>();

	public void addBodyParameter(String name, File file) {
		bodyParams.put(name, file);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}
}
