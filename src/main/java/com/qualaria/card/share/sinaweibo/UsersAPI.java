/*
 * Sends the users/show request: the app key, the user id and the stored access token go into
 * WeiboParameters, and AsyncWeiboRunner sends a GET to show.json, then hands the reply to the
 * caller's RequestListener.
 */
package com.qualaria.card.share.sinaweibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博 OpenAPI 用户接口（users/show）
 */
public class UsersAPI {
	private static final String API_SERVER = "https://weibo-api.example/users";
	private Context mContext;
	private String mAppKey;
	private Oauth2AccessToken mAccessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * 根据用户 ID 获取用户信息，结果是用户的 JSON（见 User.parse）
	 */
	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put("uid", uid);
		// Reads the token passed to the constructor, so that token must not be null.
		params.put("access_token", mAccessToken.getToken());
		new AsyncWeiboRunner(mContext).requestAsync(API_SERVER + "/show.json", params, "GET", listener);
	}
}
