// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner: a local Weibo that answers users/show for the uid and token its stand-in SsoHandler signed in.
package com.sina.weibo.sdk.net;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String uid = params.get("uid");
				try {
					if (url.endsWith("users/show.json") && SsoHandler.signedInUid != null && SsoHandler.signedInUid.equals(uid)
							&& SsoHandler.signedInToken.equals(params.get("access_token")))
						listener.onComplete(new JSONObject().put("idstr", uid)
								.put("screen_name", "微博用户" + uid.substring(uid.length() - 4)).toString());
					else
						listener.onWeiboException(new WeiboException("not signed in for " + url));
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
