/*
 * Common base for the JSON parsers: each subclass implements parseJSON, guards its input through
 * checkResponse, and may record a server error code in the shared error_code field.
 */
package com.qualaria.card.parser;

import org.json.JSONException;

public abstract class BaseParser<T> {
	
	public int error_code;
	
	/**
	 * 解析json数据
	 *
	 * @param paramString
	 */
	public abstract T parseJSON(String paramString) throws JSONException;

	/**
	 * 检查返回数据是否为空
	 * 
	 * @param str
	 * @return
	 * @throws JSONException
	 */
	public String checkResponse(String str) throws JSONException {
		if (str == null) {
			return null;
		}

		return str;
	}

public int getError_code() {
	return error_code;
}

public void setError_code(int error_code) {
	this.error_code = error_code;
}

}
