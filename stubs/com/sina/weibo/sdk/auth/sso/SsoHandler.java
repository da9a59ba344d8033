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
	private static final String UID = "1000000001";

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", UID);
		// users/show of the stand-in (net.AsyncWeiboRunner) accepts a token that names its uid
		values.putString("access_token", "2.00" + UID + "_" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
