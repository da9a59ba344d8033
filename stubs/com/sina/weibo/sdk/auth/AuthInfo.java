// Stand-in for the Sina Weibo SDK's AuthInfo (app key, redirect URL, scope; the local stand-in reads none of them).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
