/*
 * Parses a message list reply. parseJSON reads the reply's count and, when it is positive, decodes
 * the "data" array into MessageDetailInfo objects held in MesDetailInfo. It returns this, but
 * returns null both when checkResponse yields null and when the reply is exactly "{}".
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MessageDetail extends BaseParser<MessageDetail> {
	//{"count":5,"data":[{"mid":1,"cid":21,"msgcontent":"监控问题",
	//"msgtime":""1900-01-01 08:00:00"",
	//"cname":"","mobile1":"","email":"",
	//"baccid":1,"type":3,"source":"monitority","state":1,"msgid":"151480107719"}]}

	String TAG = "MessageDetail";
	
	private int count;
	private List<MessageDetailInfo> MesDetailInfo = null;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<MessageDetailInfo> getMesDetailInfo() {
		return MesDetailInfo;
	}

	public void setMesDetailInfo(List<MessageDetailInfo> mesDetailInfo) {
		MesDetailInfo = mesDetailInfo;
	}
	
	@Override
	public MessageDetail parseJSON(String paramString) throws JSONException {
		//{"count":1,"data":[]}
		
		if(super.checkResponse(paramString) != null){
			if(paramString.equals("{}")){
				return null;
			}else{
				Log.d(TAG, "paramString = " + paramString);
				// The list starts empty, so a zero count or a nonzero error_code still leaves a
				// list rather than null; {"count":0,"data":[]} gives count 0 and size 0.
				MesDetailInfo = new ArrayList<MessageDetailInfo>();
				String strMYs = "";
				org.json.JSONObject json = new org.json.JSONObject(paramString);
				setError_code(json.isNull("error_code") ? 0 : json
						.getInt("error_code"));

				Log.d(TAG, "getError_code()==>" + getError_code());
				// With a nonzero error_code, count keeps its previous value.
				if(getError_code() ==0){
					count = json.getInt("count");
					// data is skipped when count is 0 or negative, whatever the array holds.
					if(count >0){
						strMYs = json.getString("data");
						Gson gson1 = new Gson();
						MesDetailInfo = gson1.fromJson(strMYs,
								new TypeToken<List<MessageDetailInfo>>() {
						}.getType());
					}
					Log.d(TAG, "MesInfo.size:"+MesDetailInfo.size());
				}
			}
					
			return this;
		}else{
			return null;
		}
	}

}
