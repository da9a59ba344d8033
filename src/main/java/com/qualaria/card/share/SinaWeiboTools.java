/*
 * Runs one Weibo task and reports back through `setResult`; the `mode` extra picks either login or
 * sharing, and every reported outcome then finishes the activity. Login authorizes through
 * `SsoHandler`; `AuthListener` stores a valid token, then `UsersAPI.show` fetches the user, and
 * `mListener` returns the name and id or an error string. Sharing registers the share API, builds
 * a text-plus-image message from the intent extras and sends it with any stored token. Weibo
 * delivers the share outcome back through `onNewIntent` to `onResponse`, which maps it to a
 * `WEIBO_SHARE_*` code. `onActivityResult` must forward results to `SsoHandler` for login to
 * complete.
 */
package com.qualaria.card.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.qualaria.card.R;
import com.qualaria.card.ShareSDK.ShareModel;
import com.qualaria.card.share.sinaweibo.AccessTokenKeeper;
import com.qualaria.card.share.sinaweibo.ErrorInfo;
import com.qualaria.card.share.sinaweibo.User;
import com.qualaria.card.share.sinaweibo.UsersAPI;

/**
 * 新浪微博登陆、分享工具类
 */
public class SinaWeiboTools extends Activity implements IWeiboHandler.Response{

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "https://www.redirect.example";
	public static final String SCOPE = "email," 
			+ "direct_messages_read," 
			+ "direct_messages_write," 
			+ "friendships_groups_read," 
			+ "friendships_groups_write," 
			+ "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	String TAG = SinaWeiboTools.class.getSimpleName();

	//带回分享结果
	public static final String WEIBO_MODE = "mode";
	/**
	 * Values of the `mode` extra; `onCreate` compares against the literal 1, which equals
	 * `WEIBO_MODE_SHARE`.
	 */
	public static final int WEIBO_MODE_AUTH = 0;
	public static final int WEIBO_MODE_SHARE = 1;

	/**
	 * Result codes handed to `setResult`. They start at 1, so none equals `RESULT_CANCELED` (0),
	 * the result a caller sees if the activity closes without reaching `goBack`.
	 */
	public static final int WEIBO_LOGIN_CANCEL = 1;
	public static final int WEIBO_LOGIN_ERROR_01 = 2;
	public static final int WEIBO_LOGIN_SUCCESS = 3;
	public static final int WEIBO_GET_UESRINFO_ERROR = 4;
	public static final int WEIBO_GET_USERINFO_SUCCESS = 5;
	public static final int WEIBO_SHARE_SUCCESS = 6;
	public static final int WEIBO_SHARE_FAILED = 7;
	public static final int WEIBO_SHARE_CANCEL = 8;

	/**************sharemode******************/
	public static final String WEIBO_SHARE_NAME = "name";
	/**
	 * Extra keys read by `getShareMsg` to fill the share text.
	 */
	public static final String WEIBO_SHARE_POSITION = "position";
	public static final String WEIBO_SHARE_IMAGE_ULR = "image_url";
	public static final String WEIBO_SHARE_COMPANY = "company";
	public static final String WEIBO_SHARE_SHARE_URL = "share_url";

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	AuthInfo mAuthInfo;

	UsersAPI mUsersAPI;

	/**
	 * 分享相关参数
	 */
	IWeiboShareAPI mWeiboShareAPI;

	/**
	 * Matched against `BaseResponse.errCode` in `onResponse`; any other code leaves the activity
	 * open with no result set.
	 */
	public static final int ERR_OK = 0;
	public static final int ERR_CANCEL = 1;
	public static final int ERR_FAIL = 2;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `getInt` returns 0 for a missing key, so extras without `mode` start login. With no
		// extras at all, neither task starts and the activity stays open.
		mContext = this;
		setContentView(R.layout.sina_weibo_tool);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getInt(WEIBO_MODE) == WEIBO_MODE_AUTH) {
				auth();
			} else if (bundle.getInt(WEIBO_MODE) == 1) {
				share(savedInstanceState);
			}
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * 授权登陆
	 */
	private void auth() {
		mAuthInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		// The SSO result comes back through `onActivityResult`, which needs `mSsoHandler`, set
		// just above, to forward it.
		mSsoHandler.authorize(new AuthListener());
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The token is stored only after the validity check passes.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);

			// Only a valid session is saved and used to fetch the user. Otherwise a toast shows
			// the returned `code`, if present, and the result is `WEIBO_LOGIN_ERROR_01`.
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(getApplicationContext(),
						mAccessToken);
				Log.d(TAG, "uid = " + mAccessToken.getUid());
				mUsersAPI = new UsersAPI(mContext, APP_KEY, mAccessToken);
				// The uid string is parsed as a long; a non-numeric uid throws
				// `NumberFormatException`.
				mUsersAPI.show(Long.parseLong(mAccessToken.getUid()), mListener);
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(SinaWeiboTools.this, message, Toast.LENGTH_LONG).show();
				goBack(WEIBO_LOGIN_ERROR_01, null);
			}
		}

		@Override
		public void onCancel() {
			goBack(WEIBO_LOGIN_CANCEL, null);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			goBack(WEIBO_LOGIN_ERROR_01, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// In share mode `mSsoHandler` is never created, so nothing is forwarded.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Each reported outcome of login, user lookup and sharing ends here, setting the result code
	 * and optional extras and then closing the activity.
	 */
	private void goBack(int resultCode, Intent data){
		setResult(resultCode, data);
		finish();
	}

	//分享代码部分
	private void share(Bundle savedInstanceState) {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		mWeiboShareAPI.registerApp();
		// A non-null saved state means the activity was recreated. It then only handles the
		// response carried by the current intent instead of sending the message a second time.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			return;
		}
		ShareModel msg = new ShareModel();
		getShareMsg(msg);
		Log.d(TAG, "shareMsg = " + msg.toString());
		sendMultiMessage(msg);
	}

	/**
	 * Missing keys give null, which the text builder turns into the word "null".
	 */
	private void getShareMsg(ShareModel shareMsg){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			shareMsg.setTitle(bundle.getString(WEIBO_SHARE_NAME));
			shareMsg.setPost(bundle.getString(WEIBO_SHARE_POSITION));
			shareMsg.setCompany(bundle.getString(WEIBO_SHARE_COMPANY));
			shareMsg.setImageUrl(bundle.getString(WEIBO_SHARE_IMAGE_ULR));
			shareMsg.setUrl(bundle.getString(WEIBO_SHARE_SHARE_URL));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		// Weibo returns the share result as a new intent; `handleWeiboResponse` passes it on to
		// `onResponse`.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	Bitmap bmp = null;
	/**
	 * Text lines are joined with CRLF, and the image is the bundled user icon. The bitmap is kept
	 * in `bmp` so that `onDestroy` can recycle it.
	 */
	private void sendMultiMessage(ShareModel shareMsg) {
		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("【名片分享】")
		.append("\r\n")
		.append("姓名：" + shareMsg.getTitle())
		.append("\r\n")
		.append("职务：" + shareMsg.getPost())
		.append("\r\n")
		.append("公司：" + shareMsg.getCompany())
		.append("\r\n")
		.append(shareMsg.getUrl());
		textObject.text = sBuffer.toString();
		weiboMessage.textObject = textObject;

		ImageObject imgObject = new ImageObject();
		bmp= BitmapFactory.decodeResource(getResources(), R.drawable.common_user_icon);
		imgObject.setImageObject(bmp);
		weiboMessage.imageObject = imgObject;

		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction is the current time in milliseconds, which tells apart requests sent at
		// different milliseconds.
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
		// With no stored token, an empty string is sent, and the SDK may run its own login; the
		// listener below saves any valid token it returns.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}

		Log.d(TAG, "mWeiboShareAPI.sendRequest");
		Log.d(TAG, "has token = " + !TextUtils.isEmpty(token));
		mWeiboShareAPI.sendRequest(SinaWeiboTools.this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
				Log.e(TAG, "分享的登录 异常");
			}

			@Override
			public void onComplete(Bundle bundle) {
				// A valid token obtained during share login replaces the stored one.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				if (newToken.isSessionValid()) {
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				}
				Log.d(TAG, "newToken received");
			}

			@Override
			public void onCancel() {
				Log.e(TAG, "取消分享的登录");
			}
		});
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Share outcomes map one to one: 0 gives success, 1 gives cancel and 2 gives failure.
		switch (baseResp.errCode) {
		case ERR_OK:
			Log.d(TAG, "分享成功");
			goBack(WEIBO_SHARE_SUCCESS,null);
			break;
		case ERR_CANCEL:
			Log.d(TAG, "分享取消");
			goBack(WEIBO_SHARE_CANCEL,null);
			break;
		case ERR_FAIL:
			Log.d(TAG, "分享失败");
			goBack(WEIBO_SHARE_FAILED,null);
			break;
		}
	}

	/**
	 * Receives the reply of `UsersAPI.show`. An empty reply sets no result and leaves the activity
	 * open. A parsed user returns `name` and a numeric `id`; an unparsable reply returns the raw
	 * text as `error_string`.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);

				User user = User.parse(response);
				if (user != null) {
					Log.d(TAG,"获取User信息成功，用户昵称：" + user.screen_name + "用户id：" + user.id);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("name", user.screen_name);
					bundle.putLong("id", Long.parseLong(user.id));
					intent.putExtras(bundle);
					goBack(WEIBO_GET_USERINFO_SUCCESS, intent);
				} else {
					Log.d(TAG,"response = " + response);
					Intent intent = new Intent();
					intent.putExtra("error_string", response);
					goBack(WEIBO_GET_UESRINFO_ERROR,intent);
				}
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.e(TAG, e.getMessage());
			// The exception message is parsed into an `ErrorInfo`, whose string form is returned
			// as `error_string`.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Log.d(TAG,"ErrorInfo = " + info.toString());
			Intent intent = new Intent();
			intent.putExtra("error_string", info.toString());
			goBack(WEIBO_GET_UESRINFO_ERROR,intent);

		}
	};
	
	@Override
	protected void onDestroy() {
		// Frees the icon bitmap decoded for sharing; in login mode `bmp` stays null.
		if(bmp != null){
			bmp.recycle();
		}
		super.onDestroy();
	}
}
