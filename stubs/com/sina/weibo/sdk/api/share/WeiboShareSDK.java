// Stand-in for the Sina Weibo SDK's WeiboShareSDK: a local Weibo that posts every share and answers success to the calling activity's response handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
	private static final String ERRCODE = "WeiboShareSDK.errCode";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERRCODE))
					return false;
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(ERRCODE, 2);
				handler.onResponse(resp);
				return true;
			}

			// Nothing leaves the device: a result of 0, or 2 without a multi-message, is posted
			// straight back, but only to an activity that implements IWeiboHandler.Response. The
			// Weibo SDK instead hands the message to Weibo.
			public boolean sendRequest(final Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
				boolean ok = request instanceof SendMultiMessageToWeiboRequest && ((SendMultiMessageToWeiboRequest) request).multiMessage != null;
				final Intent reply = new Intent().putExtra(ERRCODE, ok ? 0 : 2);
				if (activity instanceof IWeiboHandler.Response) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							handleWeiboResponse(reply, (IWeiboHandler.Response) activity);
						}
					});
				}
				return true;
			}
		};
	}
}
