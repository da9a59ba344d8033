/*
 * Decodes a group list reply whose body is a bare JSON array. parseJSON replaces listData with
 * GroupInfo rows decoded by Gson and always returns this, never null. Unlike the other parsers
 * here it reads no error_code; an empty or rejected reply just leaves listData empty.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GroupInfo extends BaseParser<GroupInfo> {
	final String TAG ="GroupInfo";
	//"gid": 2,
					 // 	"gname": "医生职工",
					 // 	"num": 2,
					 // 	"showStore":0/1

	int gid;
	String gname;
	int num;
	int login_uid;
	int storeStatus;
	
	List<GroupInfo> listData = null;
	
	public GroupInfo(){
		super();
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	public int getLogin_uid() {
		return login_uid;
	}

	public void setLogin_uid(int login_uid) {
		this.login_uid = login_uid;
	}

	public List<GroupInfo> getListData() {
		return listData;
	}

	public void setListData(List<GroupInfo> listData) {
		this.listData = listData;
	}

	public int getStoreStatus() {
		return storeStatus;
	}

	public void setStoreStatus(int storeStatus) {
		this.storeStatus = storeStatus;
	}

	@Override
	public String toString() {
		return "GroupInfo [TAG=" + TAG 
				+ ", gid=" + gid 
				+ ", gname=" + gname 
				+", num=" + num 
				+ ", login_uid=" +login_uid
				+ ", storeStatus=" + storeStatus 
				+ ", listData=" + listData 
				+ "]";
	}

	@Override
	public GroupInfo parseJSON(String paramString) throws JSONException {
		// listData is reset first, so rows from an earlier call never survive a new parse.
		listData = new ArrayList<GroupInfo>();
		if(super.checkResponse(paramString) != null){
			if(paramString.equals("{}")){
				listData.clear();
			}else{
				Gson gson = new Gson();
				// Gson matches fields by exact name, so each row gets gid, gname, num, login_uid
				// and storeStatus only from keys with those names. A body that is an object rather
				// than an array makes Gson throw JsonSyntaxException, which is unchecked and not a
				// JSONException.
				this.listData = gson.fromJson(paramString,
						new TypeToken<List<GroupInfo>>() {
				}.getType());
				Log.d(TAG, "this.listData.size() = "+this.listData.size());
			}
			
		}else{
			listData.clear();
		}
		return this;
	}
}
