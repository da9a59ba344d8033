/*
 * Extracts just the error code from a server reply. parseJSON writes it to error_code and returns
 * this object, or returns null when BaseParser.checkResponse yields null, so a null result means
 * nothing was parsed.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;

public class CommonParserInfoss extends BaseParser<CommonParserInfoss>{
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
	public CommonParserInfoss parseJSON(String paramString) throws JSONException {
org.json.JSONObject json = null;
		
		CommonParserInfoss mCommonParserInfos = this;
		
		if (super.checkResponse(paramString) != null || super.checkResponse(paramString) == "") {
			// Parsing throws JSONException for text that is not a JSON object, before error_code
			// is touched.
			json = new org.json.JSONObject(paramString);
			
			Log.d(TAG, "json==>" + json.toString());
			
			// When error_code is missing or null the stored code is 0.
			setError_code(json.isNull("error_code") ? 0 : json.getInt("error_code"));
			
			Log.d(TAG, "getError_code()==>" + getError_code());
			
			
		}else {
			mCommonParserInfos = null;
		}
		
		return mCommonParserInfos;
	}

}
