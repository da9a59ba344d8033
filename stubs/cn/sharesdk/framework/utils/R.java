// Stand-in for ShareSDK's resource/path helper R: only the cache path.
package cn.sharesdk.framework.utils;

import java.io.File;

import android.content.Context;

public class R {
	public static String getCachePath(Context context, String category) {
		File dir = category == null ? context.getCacheDir() : new File(context.getCacheDir(), category);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
