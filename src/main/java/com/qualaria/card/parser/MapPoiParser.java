/*
 * Acts both as the parser and as the element type of its own result list. parseJSON records the
 * error code, and on success fills MapInfoList from the "data" array. Gson creates each element
 * through the no-argument constructor, so lat, lng, distname, distcode and count keep their
 * defaults ("", "", "", 0, 0) when a field is absent from an element. The caller reads the list
 * from the returned instance with getMapInfoList.
 */
package com.qualaria.card.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPoiParser extends BaseParser<MapPoiParser> {
	String TAG = "MapPoiParser";

	String lat;
	String lng;
	String distname;
	int distcode;
	int count;
	List<MapPoiParser> MapInfoList = null;
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDistname() {
		return distname;
	}

	public void setDistname(String distname) {
		this.distname = distname;
	}

	public int getDistcode() {
		return distcode;
	}

	public void setDistcode(int distcode) {
		this.distcode = distcode;
	}


	public MapPoiParser() {
		super();
		this.count=0;
		this.lat="";
		this.lng="";
		this.distname="";
		this.distcode=0;
		this.MapInfoList=null;
	}



	public List<MapPoiParser> getMapInfoList() {
		return MapInfoList;
	}

	public void setMapInfoList(List<MapPoiParser> mapInfoList) {
		MapInfoList = mapInfoList;
	}

	@Override
	public MapPoiParser parseJSON(String paramString) throws JSONException {
		if (checkResponse(paramString) != null) {
			JSONObject localJSONObject = new JSONObject(paramString);
			Log.d(TAG, "json==>" + localJSONObject.toString());
			// A missing or null error_code counts as success (0).
			setError_code(!localJSONObject.isNull("error_code") ? localJSONObject.getInt("error_code") : 0);
			Log.d(TAG, "getError_code()==>" + getError_code());
			
			// On a non-zero code the list is not touched, so it keeps whatever the instance held
			// before, which is null for a new parser.
			if (getError_code()==0) {
				// Setting an empty list first means a missing "data" field or a Gson failure,
				// which the catch below absorbs, leaves an empty list instead of null.
				MapInfoList = new ArrayList<MapPoiParser>();
				
				try {
					Gson gson = new Gson();
					MapInfoList = gson.fromJson(localJSONObject.getString("data"),  
							new TypeToken<List<MapPoiParser>>() {
							}.getType());

					Log.d(TAG, MapInfoList.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return this;
			
		} else

			return null;
		
	}
	
	
}
