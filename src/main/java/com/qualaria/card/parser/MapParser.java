/*
 * Deserializes any JSON object into a generic map with Gson; with Object values, JSON numbers come
 * back as Double, so 5 reads as 5.0. Null input returns null.
 */
package com.qualaria.card.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MapParser extends BaseParser<Map<String, Object>> {

	@Override
	public Map<String, Object> parseJSON(String paramString)
			throws JSONException {
		if (checkResponse(paramString) != null) {
			Gson gson = new Gson();
			Map<String, Object> specialInfoList = new HashMap<String, Object>();
			specialInfoList = gson.fromJson(paramString,
					new TypeToken<Map<String, Object>>() {
					}.getType());

			
			return specialInfoList;

		} else
			return null;
	}

}
