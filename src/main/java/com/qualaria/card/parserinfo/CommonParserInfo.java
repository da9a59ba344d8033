/*
 * Checks a server reply for its error code and nothing else. parseJSON sets error_code on this
 * object and returns it, or returns null when BaseParser.checkResponse yields null; callers then
 * test getError_code.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;

public class CommonParserInfo extends BaseParser<CommonParserInfo>{
	int error_code;
	String TAG = "CommonParserInfo";
	
	
	
	public int getError_code() {
		return error_code;
	}
	
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}
	@Override
	public String toString() {
		return "CommonParserInfo [error_code=" + error_code + "]";
	}
	@Override
	public CommonParserInfo parseJSON(String paramString) throws JSONException {
org.json.JSONObject json = null;
		
		CommonParserInfo mCommonParserInfo = this;
		
		if (super.checkResponse(paramString) != null || super.checkResponse(paramString) == "") {
			// A reply that is not a JSON object throws JSONException here, before any field
			// changes.
			json = new org.json.JSONObject(paramString);
			
			Log.d(TAG, "json==>" + json.toString());
			
			// A missing or null error_code key is stored as 0.
			setError_code(json.isNull("error_code") ? 0 : json.getInt("error_code"));
			
			Log.d(TAG, "getError_code()==>" + getError_code());
			
			
		}else {
			mCommonParserInfo = null;
		}
		
		return mCommonParserInfo;
	}

}
