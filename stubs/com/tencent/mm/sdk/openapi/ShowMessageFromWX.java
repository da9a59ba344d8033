// Stand-in for the old WeChat SDK's ShowMessageFromWX.
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;

		public int getType() {
			return 4;
		}
	}
}
