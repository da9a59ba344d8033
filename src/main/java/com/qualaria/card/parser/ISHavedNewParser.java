/*
 * Reads a count from a response that carries an optional error code, and returns this parser
 * instance as the result so callers read getCount and getError_code from it.
 */
package com.qualaria.card.parser;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ISHavedNewParser extends BaseParser<ISHavedNewParser> {
	String TAG = "ISHavedNewParser";
	int count=0;
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public ISHavedNewParser parseJSON(String paramString) throws JSONException {
		if (checkResponse(paramString) != null) {
			JSONObject localJSONObject = new JSONObject(paramString);
			Log.d(TAG, "json==>" + localJSONObject.toString());
			// A missing or null error_code is treated as 0, meaning success.
			setError_code(!localJSONObject.isNull("error_code") ? localJSONObject.getInt("error_code") : 0);
			Log.d(TAG, "getError_code()==>" + getError_code());
			// On a non-zero error code, count keeps its earlier value, which is 0 for a fresh
			// instance.
			if (getError_code()==0) {
				count=localJSONObject.getInt("count");				
			}

			return this;
		} else

			return null;

	}

}
