/*
 * Turns a JSON array of message-management entries into a list of instances of this same class,
 * held by the parser that was called. parseJSON checks the raw text with the inherited
 * checkResponse and returns null for a failed check or an empty array. Otherwise Gson maps each
 * array element onto a new instance by field name.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/***
 * 描述:消息管理详细信息的实体类
 * 
 */
public class NessageMangeInfo extends BaseParser<NessageMangeInfo>{
	
	String TAG = "NessageMangeInfo";
	int num = 0; //消息数量
	int cid = 0;//名片编码
	int uid = 0;//登陆用户编码
	String cname = "";//名片所有者
	/**
	 * Filled only by parseJSON or the setter; it stays null until then.
	 */
	private List<NessageMangeInfo> lstAreaData = null;//存储解析出的消息管理列表
	
	
	
	public List<NessageMangeInfo> getLstAreaData() {
		return lstAreaData;
	}

	public void setLstAreaData(List<NessageMangeInfo> lstAreaData) {
		this.lstAreaData = lstAreaData;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}
	
	
	
	public NessageMangeInfo() {
		super();
	}



	@Override
	public String toString() {
		return "NessageMangeInfo [TAG=" + TAG + ", num=" + num + ", cid=" + cid
				+ ", uid=" + uid + ", cname=" + cname + ", lstAreaData="
				+ lstAreaData + "]";
	}

	
	@Override
	public NessageMangeInfo parseJSON(String paramString) throws JSONException {
		NessageMangeInfo messageMangerNotify = null;
		String data = super.checkResponse(paramString);
		if (data == null) {
			return null;
		} else if (paramString.equals("[]")) {
			return messageMangerNotify;
		}
		Log.d(TAG,"paramString = " + paramString.toString());
		lstAreaData = new ArrayList<NessageMangeInfo>();
		Gson gson = new Gson();
		// Gson builds each element as a separate object. Only this list is set on the receiving
		// instance, and the parse leaves its own num, cid, uid and cname untouched.
		lstAreaData = gson.fromJson(paramString,new TypeToken<List<NessageMangeInfo>>(){ }.getType());
		Log.d(TAG, "lstAreaData.size:"+lstAreaData.size());		
		return this;
	}

}
