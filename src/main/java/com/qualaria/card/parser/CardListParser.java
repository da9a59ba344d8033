/*
 * Converts a JSON array of cards into CardDetailInfo objects with Gson and returns them in a map
 * under "Data". Null input returns null.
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

public class CardListParser extends BaseParser<Map<String, Object>> {

	
	@Override
	public Map<String, Object> parseJSON(String paramString)
			throws JSONException {
		if (paramString != null) {
			Log.d("CardListParser", "paramString = " + paramString);
			Gson gson = new Gson();
			List<CardDetailInfo> resList = null;
			// Only the exact two-character text "{}" counts as empty; anything else is handed to
			// Gson as an array of CardDetailInfo.
			if (paramString.equals("{}")) {// 如果获取的data数据不存在或为空时，手动设置为空集合
				Log.d("CardListParser", " data is null");
				resList = new ArrayList<CardDetailInfo>();
			} else {
				resList = gson.fromJson(paramString,
						new TypeToken<List<CardDetailInfo>>() {
						}.getType());
			}
			Log.d("CardListParser", "resList.size:" + resList.size());

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("Data", resList);
			return map;

		} else
			return null;
	}

}
