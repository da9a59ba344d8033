/*
 * Wraps Weibo SDK single-sign-on login for a given activity. The constructor builds an `AuthInfo`
 * from the app key, redirect URL and scope, and binds an `SsoHandler` to that activity. A caller
 * must set a `WeiboAuthListener` before calling `loginSinaWeibo`, because the results of
 * authorization are delivered only to that listener.
 */
package com.qualaria.card.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SinaWeiboAuthLogin {

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "https://www.redirect.example";
	/**
	 * Comma-separated list of the permissions requested during authorization.
	 */
	public static final String SCOPE = "email," 
			+ "direct_messages_read,"
			+ "direct_messages_write,"
			+ "friendships_groups_read,"
			+ "friendships_groups_write," 
			+ "statuses_to_me_read," 
			+ "follow_app_official_microblog," 
			+ "invitation_write";

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	private AuthInfo mAuthInfo;

	private WeiboAuthListener weiboAuthListener = null;

	private Activity context;

	public SinaWeiboAuthLogin(Activity context){
		this.context = context;
		mAuthInfo = new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(context, mAuthInfo);
	}

	public void setWeiboAuthLoginListener(WeiboAuthListener weiboAuthListener){
		this.weiboAuthListener = weiboAuthListener;
	}

	/**
	 * Without a listener this call does nothing, so calling it before `setWeiboAuthLoginListener`
	 * starts no login.
	 */
	public void loginSinaWeibo(){
		if(weiboAuthListener != null){
			mSsoHandler.authorize(weiboAuthListener);
		}
	}

	private static class WeiboAuthHelper{

	}

}
