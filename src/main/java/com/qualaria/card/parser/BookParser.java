/*
 * Reads the required integers Status and id from a JSON object and returns them in a map under the
 * same names; a missing field throws JSONException, and null input returns null.
 */
package com.qualaria.card.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookParser extends BaseParser<Map<String, Object>> {

	@Override
	public Map<String, Object> parseJSON(String paramString)
			throws JSONException {
		if (checkResponse(paramString) != null) {
			JSONObject localJSONObject = new JSONObject(paramString);
			int Status = localJSONObject.getInt("Status");
			int id = localJSONObject.getInt("id");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("Status", Status);

			return map;
		} else
			return null;
	}

}
