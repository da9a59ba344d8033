// Stand-in for the Sina Weibo SDK's SsoHandler: authorisation completes for a local stand-in Weibo user.
package com.sina.weibo.sdk.auth.sso;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	/** The uid and token of the last authorisation; users/show of the stand-in (net.AsyncWeiboRunner) answers for them. */
	public static String signedInUid, signedInToken;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		signedInUid = "1000000001";
		signedInToken = UUID.randomUUID().toString();
		final Bundle values = new Bundle();
		values.putString("uid", signedInUid);
		values.putString("access_token", signedInToken);
		values.putString("expires_in", "86400");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
