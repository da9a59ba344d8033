// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner: a local Weibo OpenAPI that answers users/show for the stand-in user.
package com.sina.weibo.sdk.net;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String uid = params.get("uid");
				String token = params.get("access_token");
				try {
					if (!url.endsWith("users/show.json"))
						listener.onWeiboException(new WeiboException(error(url, 10014, "Insufficient app permissions!")));
					else if (uid == null || token == null || !token.startsWith("2.00" + uid + "_"))
						listener.onWeiboException(new WeiboException(error(url, 21332, "invalid_access_token")));
					else
						listener.onComplete(new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid)
								.put("screen_name", "微博用户" + uid.substring(uid.length() - 4))
								.put("name", "微博用户" + uid.substring(uid.length() - 4)).toString());
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		});
	}

	private static String error(String url, int code, String msg) throws JSONException {
		return new JSONObject().put("error", msg).put("error_code", code).put("request", url).toString();
	}
}
