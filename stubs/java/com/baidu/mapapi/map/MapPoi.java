// Stand-in for the Baidu map SDK's point of interest (the type of a callback the app implements).
package com.baidu.mapapi.map;

public class MapPoi {
}
