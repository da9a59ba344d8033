/*
 * Parses a make-card reply. parseJSON stores error_code and, on success, the new cid on this
 * object and returns it; it returns null when BaseParser.checkResponse yields null.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;

public class MakeCardInfo extends  BaseParser<MakeCardInfo>{


	int error_code;
	String TAG = "MakeCardInfo";
	
	int cid ;
	
	

	
	public int getError_code() {
		return error_code;
	}
	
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
		return "MakeCardInfo [TAG=" + TAG 
				+ ", cid=" + cid 
				+ ", error_code=" + error_code 
				+ "]";
	}

	@Override
	public MakeCardInfo parseJSON(String paramString) throws JSONException {
		org.json.JSONObject json = null;
		
		MakeCardInfo mMakeCardInfo = this;
		
		if (super.checkResponse(paramString) != null || super.checkResponse(paramString) == "") {
			json = new org.json.JSONObject(paramString);
			
			Log.d(TAG, "json==>" + json.toString());
			
			// A missing or null error_code counts as 0, so {"cid":30} gives error_code 0 and cid
			// 30.
			setError_code(json.isNull("error_code") ? 0 : json.getInt("error_code"));
			
			Log.d(TAG, "getError_code()==>" + getError_code());
			
			
			if (getError_code() == 0) { 
				
				// Only a zero code reads cid, and a missing cid then throws JSONException; a
				// nonzero code leaves cid as it was.
				cid = json.getInt("cid");
				Log.d(TAG, "getError_code()SS==>" + getError_code());
				
			}
			
		}else {
			mMakeCardInfo = null;
		}
		
		return mMakeCardInfo;
	}

}
