/*
 * Reads a Weibo user JSON object into an id and a screen name, or returns null when parsing fails
 * or no id is found.
 */
package com.qualaria.card.share.sinaweibo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博用户信息（只取用到的字段）
 */
public class User {
	public String id;
	public String screen_name;

	/**
	 * @return 解析失败或没有 id 时返回 null
	 */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			// Prefers "idstr" and falls back to "id". With neither key, id is empty and parse
			// returns null.
			user.id = json.optString("idstr", json.optString("id", ""));
			user.screen_name = json.optString("screen_name", "");
			return TextUtils.isEmpty(user.id) ? null : user;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
