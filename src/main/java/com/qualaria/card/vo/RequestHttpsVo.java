/*
 * Holds one HTTPS request's settings in public fields, with no logic: int-coded URL, host and
 * method, header and parameter maps, a PUT URL, a body string and a parser.
 */
package com.qualaria.card.vo;

import android.content.Context;

import com.qualaria.card.parser.BaseParser;

import java.util.HashMap;

public class RequestHttpsVo {
	
	public Context context;

	public int requestUrl;
	
	public HashMap<String, String> headers;

	public HashMap<String, String> requestDataMap;

	public int requestHost;
	
	public String url_PUT;

	public int requestMethod;

	public BaseParser<?> jsonParser;

	public String postStringText;
	
}
