/*
 * Holds fixed request values and display options: two cache-busting strings, the content channel
 * type names, and three font sizes with labels in the same small, medium, large order.
 */
package com.drabetro.mobile.api;

public class ApiConstants {
    /**
     * The timestamp is read once when the class loads, so both strings keep the same value for the
     * life of the process.
     */
    public static final String cacheBusterQuery = "?" + "cmstopid=" + System.currentTimeMillis();
    public static final String cacheBusterParam = "&" + "cmstopid=" + System.currentTimeMillis();
    public static final String[] channelTypes = new String[] {
            "news",
            "picture",
            "video",
            "link",
            "activity",
            "vote",
            "survey",
            "special",
            "eventlive"
    };
    public static final int[] fontSizes = new int[] {
            18, // small
            22, // medium
            24 // large
    };
    public static final String[] fontSizeLabels = new String[] {
            "小",
            "中",
            "大"
    };
}
