// Stand-in for the Tencent QQ open SDK's QQToken.
package com.tencent.connect.auth;

public class QQToken {
	final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}
}
