/*
 * Parses a recommendation response into a map whose "Data" entry is a list of CardDetailInfo. Two
 * layouts are accepted. Without a Count field, the list comes from lowercase "data". With Count,
 * that value is stored under "Count" and the list comes from capitalised "Data", but only when
 * Count is positive.
 */
package com.qualaria.card.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parserinfo.CardDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendParser extends BaseParser<Map<String, Object>> {

	@Override
	public Map<String, Object> parseJSON(String paramString)
			throws JSONException {
		if (paramString != null) {
			Log.d("RecommendParser", "paramString = " + paramString);
			JSONObject jsonObj = new JSONObject(paramString);
			List<CardDetailInfo> resList = new ArrayList<CardDetailInfo>();
			
			
			Map<String, Object> map = new HashMap<String, Object>();
			// Both a missing Count and a Count of JSON null take this branch, and the result map
			// then has no "Count" key.
			if (jsonObj.isNull("Count")) {
				// 如果获取的data数据不存在或为空时，手动设置为空集合
				Gson gson = new Gson();
				// The literal "{}" has no Count, so it lands here and yields an empty list without
				// touching the missing "data" field.
				if (paramString.equals("{}")) {
					Log.d("RecommendParser", " data is null");
					resList = new ArrayList<CardDetailInfo>();
				} else {
					resList = gson.fromJson(
							jsonObj.getString("data"),
							new TypeToken<List<CardDetailInfo>>() {
							}.getType());
				}
			} else {

				int count = jsonObj.getInt("Count");
				map.put("Count", count);

				// With a count of zero or less the list stays empty, so {"Count":0} gives Count 0
				// and an empty Data list.
				if (count > 0) {
					Gson gson = new Gson();
					if (paramString.equals("{}")) {
						Log.d("RecommendParser", " data is null");
						resList = new ArrayList<CardDetailInfo>();
					} else {
						resList = gson.fromJson(
								jsonObj.getString("Data"),
								new TypeToken<List<CardDetailInfo>>() {
								}.getType());
					}

				}
			}
			Log.d("RecommendParser", "resList.size:" + resList.size());
			map.put("Data", resList);
			return map;

		} else
			return null;
	}

}
