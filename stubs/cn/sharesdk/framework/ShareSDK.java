// Stand-in for ShareSDK's entry class: keeps one local Platform per name.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * This body is empty in this stub, whereas ShareSDK's initSDK initialises the SDK before use.
	 */
	public static void initSDK(Context ctx) {
	}

	public static void stopSDK(Context ctx) {
	}

	public static Platform getPlatform(Context ctx, String name) {
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}
}
