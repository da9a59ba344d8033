/*
 * Reads a response whose only payload is a gid, storing it in cid after the error code is
 * recorded.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 描述: 解析只返回单个 ID（gid）的服务器响应
 */

public class ReturnOneItemParserInfo extends BaseParser<ReturnOneItemParserInfo> {

	/**
	 * Shadows the inherited error code; the overrides below read and write this field.
	 */
	int error_code;// 错误代码(0:成功,其他表示失败的错误代码)<br>
	int cid; // int 响应中的 gid

	@Override
	public int getError_code() {
		return error_code;
	}

	@Override
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}
	
	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}
	
	@Override
	public String toString() {
		return "CommonParserInfo [error_code=" + error_code + "]";
	}

	@Override
	public ReturnOneItemParserInfo parseJSON(String paramString) throws JSONException {
		ReturnOneItemParserInfo commonParserInfo = this;
		String data = checkResponse(paramString);
		if (data == null && checkResponse(paramString) != "") {
			return null;
		}
		// Built from paramString, so text that is not a JSON object throws JSONException.
		JSONObject jsonObject = new JSONObject(paramString);
		Log.d("room", "json==>" + jsonObject.toString());
		int error_code_ = jsonObject.isNull("error_code") ? 0 : jsonObject.getInt("error_code");
		setError_code(error_code_);
		Log.d("room", "getError_code()==>" + getError_code());
		if (getError_code() == 0) {
			// gid is required on success and lands in cid; for example, {"gid":42} makes getCid()
			// return 42.
			this.cid = jsonObject.getInt("gid");
		} else {
			this.error_code = jsonObject.getInt("error_code");
		}
		return commonParserInfo;
	}
}
