/*
 * Parses the reply to adding one card. parseJSON fills error_code and, on success, cid on this
 * same object and returns it; it returns null when BaseParser.checkResponse yields null. Callers
 * read the outcome through getError_code and getCid.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;

public class AddOneCardParserInfo extends BaseParser<AddOneCardParserInfo>{
	int error_code;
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
		return "CommonParserInfo [error_code=" + error_code + "]";
	}


	@Override
	public AddOneCardParserInfo parseJSON(String paramString)
			throws JSONException {
		org.json.JSONObject json = null;
		AddOneCardParserInfo mAddOneCardParserInfo = this;

		if (super.checkResponse(paramString) != null || super.checkResponse(paramString) == "") {
			json = new org.json.JSONObject(paramString);

			Log.d("room", "json==>" + json.toString());

			// A missing or JSON-null error_code counts as success, so {"cid":12} gives error_code
			// 0 and cid 12.
			setError_code(json.isNull("error_code") ? 0 : json
					.getInt("error_code"));

			Log.d("room", "getError_code()==>" + getError_code());


			if (getError_code() == 0) {
				// A success reply without cid makes getInt throw JSONException; a failure reply
				// leaves cid at its earlier value.
				cid = json.getInt("cid");
			}else{
				error_code = json.getInt("error_code");
			}

			return mAddOneCardParserInfo;
		} else {
			return null;
		}


	}

}
