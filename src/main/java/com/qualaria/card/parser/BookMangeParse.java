/*
 * Parses a response holding Status, Count and an Orderlist array into a map with the keys "Count",
 * "Status" and "Data". Gson turns the Orderlist text into BookMangeInfo objects.
 */
package com.qualaria.card.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parserinfo.BookMangeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMangeParse extends BaseParser<Map<String, Object>> {

	@Override
	public Map<String, Object> parseJSON(String paramString)
			throws JSONException {
		if (checkResponse(paramString) != null) {
			JSONObject localJSONObject = new JSONObject(paramString);
			// getInt throws JSONException when Status or Count is missing, so both fields are
			// required.
			int Status = localJSONObject.getInt("Status");
			int Count = localJSONObject.getInt("Count");

			List<BookMangeInfo> resList = null;
			// With Count of zero or less, Orderlist is never read and "Data" maps to null rather
			// than an empty list.
			if (Count > 0) {
				String strMYs = localJSONObject.getString("Orderlist");
				Log.d("Log", "strMYs:" + strMYs.toString());
				Gson gson = new Gson();
				resList = gson.fromJson(strMYs,
						new TypeToken<List<BookMangeInfo>>() {
						}.getType());
				Log.d("Log", "resList:" + resList.toString());
			}

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("Count", Count);
			map.put("Status", Status);
			map.put("Data", resList);
			return map;
		} else
		return null;
	}
}
