// Stand-in for ShareSDK's entry point: keeps the platforms the app registers (name, id, sort id; no keys)
// and answers lookups from them. Contacts no share service.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ShareSDK {
	private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
		// Keeps only Id and SortId and drops the app keys in info, which ShareSDK uses to sign in.
		platforms.put(name, new Platform(name, (Integer) info.get("Id"), (Integer) info.get("SortId")));
	}

	public static Platform[] getPlatformList(Context context) {
		return platforms.values().toArray(new Platform[platforms.size()]);
	}

	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}
}
