/*
 * Reads only the error code from a server reply and also keeps it as text. parseJSON fills
 * error_code and Str_error_code on this object and returns it; it returns null when
 * BaseParser.checkResponse yields null.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;

public class ComParserInfo extends BaseParser<ComParserInfo>{
	int error_code;
	String Str_error_code;
	String TAG = "ComParserInfo";
	
	

	public String getStr_error_code() {
		return Str_error_code;
	}
	public void setStr_error_code(String str_error_code) {
		Str_error_code = str_error_code;
	}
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
	public ComParserInfo parseJSON(String paramString) throws JSONException {
org.json.JSONObject json = null;
		
		ComParserInfo mComParserInfo = this;
		
		if (super.checkResponse(paramString) != null || super.checkResponse(paramString) == "") {
			json = new org.json.JSONObject(paramString);
			
			Log.d(TAG, "json==>" + json.toString());
			
			// A missing or JSON-null error_code key is stored as 0, meaning success.
			setError_code(json.isNull("error_code") ? 0 : json.getInt("error_code"));
			
			Log.d(TAG, "getError_code()==>" + getError_code());
			
			// On success Str_error_code is left empty; otherwise it holds the decimal form of the
			// code, so error_code 7 becomes "7".
			if (getError_code() == 0) {
				Str_error_code = "";
			}else {
				Str_error_code = String.valueOf(json.getInt("error_code"));
			}
			
		}else {
			mComParserInfo = null;
		}
		
		return mComParserInfo;
	}

}
