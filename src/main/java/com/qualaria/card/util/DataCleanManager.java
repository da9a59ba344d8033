/*
 * Empties cache folders by deleting their contents recursively, while keeping each folder itself.
 */
package com.qualaria.card.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Empties the app's cache folders.
 */
public class DataCleanManager {

	/** 清除本应用内部缓存 (/data/data/<package>/cache) */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** 清除外部存储上的缓存 (/<sdcard>/Android/data/<package>/cache) */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// A null directory reaches deleteContents and is treated as nothing to do.
			deleteContents(context.getExternalCacheDir());
		}
	}

	/** 清除自定义路径下的文件 */
	public static void cleanCustomCache(String filePath) {
		deleteContents(new File(filePath));
	}

	private static void deleteContents(File dir) {
		// listFiles returns null for plain files, which ends the recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Children go first, because File.delete cannot remove a directory that still has
			// contents.
			deleteContents(file);
			file.delete();
		}
	}
}
