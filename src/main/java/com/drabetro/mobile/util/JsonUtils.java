/*
 * Serializes any object to a JSON string with fastjson.
 */
package com.drabetro.mobile.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
