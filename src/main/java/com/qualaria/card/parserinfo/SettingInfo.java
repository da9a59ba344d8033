/*
 * Reads a push-notification flag from a JSON response. parseJSON returns null both when
 * checkResponse fails and when error_code is nonzero, and returns this only after ispush is read.
 */
package com.qualaria.card.parserinfo;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingInfo extends BaseParser<SettingInfo>{

	private boolean ispush;

	public boolean isIspush() {
		return ispush;
	}

	public void setIspush(boolean ispush) {
		this.ispush = ispush;
	}
	
	
	@Override
	public SettingInfo parseJSON(String paramString) throws JSONException {
		String data = checkResponse(paramString);
		if (data == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(paramString);
		int error_code = jsonObject.isNull("error_code") ? 0 : jsonObject
				.getInt("error_code");
		setError_code(error_code);
		if (this.getError_code() == 0) {
			// getBoolean throws JSONException when ispush is missing.
			ispush = jsonObject.getBoolean("ispush");
			return this;
		}
		return null;
	}
}
