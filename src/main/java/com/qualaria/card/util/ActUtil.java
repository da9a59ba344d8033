/*
 * Wraps the "CardShareInfo" preferences file. Each save writes one key and commits synchronously.
 * Each get returns a fixed default when the key is absent: "" for strings, 0 for ints, false for
 * booleans.
 */
package com.qualaria.card.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the user preferences ("CardShareInfo").
 */
public class ActUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
	}

	public static void saveUserString(Context context, String key, String val) {
		// Each call opens a new editor, so saving several keys costs several separate commits.
		prefs(context).edit().putString(key, val).commit();
	}

	public static void saveUserboolean(Context context, String key, boolean val) {
		prefs(context).edit().putBoolean(key, val).commit();
	}

	public static void saveUserint(Context context, String key, int val) {
		prefs(context).edit().putInt(key, val).commit();
	}

	public static String getUserString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static int getUserint(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static boolean getUserboolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}
}
