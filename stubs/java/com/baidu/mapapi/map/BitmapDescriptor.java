// Stand-in for the Baidu map SDK's marker/window image. Without a renderer nothing is loaded or drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public void recycle() {
	}
}
