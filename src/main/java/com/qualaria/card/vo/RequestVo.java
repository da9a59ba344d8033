package com.qualaria.card.vo;

import android.content.Context;

import com.qualaria.card.parser.BaseParser;

import java.util.HashMap;

/**
 * 骞跺彂鐨勬暟鎹ā鍨?
 */
public class RequestVo {

	/**
	 * context
	 */
	public Context context;
	
	/**
	 * 璇锋眰鐨勫湴鍧€
	 */
	public int requestUrl;

	/**
	 * 璇锋眰鐨勫弬鏁?
	 */
	public HashMap<String, String> requestDataMap;

	/**
	 * 璇锋眰鐨勬柟寮?
	 */
	public int requestType;

	/**
	 * host
	 */
	public int requestHost;

	/**
	 * jsonParser
	 */
	public BaseParser<?> jsonParser;
}
