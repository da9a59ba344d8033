package com.qualaria.card.share;

public class ShareConstants {
	// QQ 开放平台的 APP ID
	public static final String APP_ID = "YOUR_QQ_APP_ID";
}
