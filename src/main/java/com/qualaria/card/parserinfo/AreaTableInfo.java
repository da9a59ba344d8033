/*
 * Turns a district list reply into rows, with each AreaTableInfo serving both as the parser and as
 * one row. parseJSON keeps the parsed rows in lstAreaData, which getAreaListData returns. On a
 * successful reply, Gson decodes the "data" array into new AreaTableInfo objects, and the
 * top-level "version" is copied into every row. The error code is read and written through the
 * getError_code and setError_code inherited from BaseParser.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AreaTableInfo extends BaseParser<AreaTableInfo> {
	final String TAG = "AreaTableInfo";
	//{"count":6,"data":[{"cityname":"shanghai","distid":289,"distname":"huangpu","parentid":289,"province":"shanghai","distcode":310101},
	//{"cityname":"shanghai","distid":291,"distname":"luwan","parentid":291,"province":"shanghai","distcode":310104},
	private List<AreaTableInfo> lstAreaData = null;

	String cityname; 
	String distname;
	String province; 
	/**
	 * Defaults to "0" for rows built by these constructors; parsed rows get the reply's version
	 * instead.
	 */
	String version = "0"; 
	
	int parentid; 
	int distcode; 
	int distid; 

	/**
	 * parseJSON reads neither firtletter nor ishit, so they stay null and false until their
	 * setters run.
	 */
	String firtletter; 
	boolean ishit; 
	
	public AreaTableInfo(){

	}

	public AreaTableInfo(String cityname, int distid, String distname, int parentid, String province,int distcode){
		this.cityname = cityname;
		this.distid = distid;
		this.distname = distname;
		this.parentid = parentid;
		this.province = province;
		this.distcode = distcode;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public int getDistid() {
		return distid;
	}

	public void setDistid(int distid) {
		this.distid = distid;
	}

	public String getDistname() {
		return distname;
	}

	public void setDistname(String distname) {
		this.distname = distname;
	}

	public String getFirtletter() {
		return firtletter;
	}

	public void setFirtletter(String firtletter) {
		this.firtletter = firtletter;
	}

	public boolean isIshit() {
		return ishit;
	}

	public void setIshit(boolean ishit) {
		this.ishit = ishit;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getDistcode() {
		return distcode;
	}

	public void setDistcode(int distcode) {
		this.distcode = distcode;
	}

	public String getTAG() {
		return TAG;
	}

	@Override
	public String toString() {
		return "AreaTableInfo [cityname=" + cityname 
				+ ", distid=" + distid
				+ ", distname=" + distname 
				+ ",parentid=" + parentid
				+ ", province=" + province
				+ ", distcode=" + distcode + "]";
	}

	public List<AreaTableInfo> getAreaListData(){
		return lstAreaData;
	}
	
	@Override
	public AreaTableInfo parseJSON(String paramString) throws JSONException {
		if (super.checkResponse(paramString) != null) {
			// Only the exact text "{}" takes this branch, and the method still returns this, with
			// the list null.
			if(paramString.equals("{}")){
				lstAreaData = null;
			}else{
				Log.d(TAG, "paramString = " + paramString);
				
				lstAreaData = new ArrayList<AreaTableInfo>();
				String strMYs = "";
				String strVersion = "";
				org.json.JSONObject json = new org.json.JSONObject(paramString);
				
				setError_code(json.isNull("error_code") ? 0 : json.getInt("error_code"));
				Log.d(TAG, "getError_code()==>" + getError_code());
				
				if (getError_code() ==0) {
					
					// getString hands back the "data" array as JSON text for Gson to decode; a
					// missing "data" or "version" throws JSONException.
					strMYs = json.getString("data");
					strVersion = json.getString("version");
					
					Gson gson1 = new Gson();
					lstAreaData = gson1.fromJson(strMYs,
							new TypeToken<List<AreaTableInfo>>() {
					}.getType());
					
					// With version "5" and six entries, all six rows return "5" from getVersion().
					for(int i=0;i<lstAreaData.size();i++){
						lstAreaData.get(i).setVersion(strVersion);
					}
					
					Log.d(TAG, "lstAreaData.size:"+lstAreaData.size());
				}
			}
			
			
			return this;
		} else
			return null;
	}



}
