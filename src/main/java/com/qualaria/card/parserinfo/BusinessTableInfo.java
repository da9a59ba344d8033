/*
 * Parses an industry list reply the same way the area parser does. Each BusinessTableInfo is both
 * the parser and one row, and parseJSON stores the rows Gson decodes from "data" in
 * lstBusinessData, stamping each with the reply's top-level "version". Success is judged by the
 * inherited error code, where a missing error_code counts as 0.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BusinessTableInfo extends BaseParser<BusinessTableInfo> {
	final String TAG = "BusinessTableInfo";
	//"inducode":310101,5
	//"induname":"虹口区",15

	private List<BusinessTableInfo> lstBusinessData = null;
	
	int inducode;
	int pcode;
	String induname;
	
	/**
	 * Unlike the area rows this field has no default, so rows built by the constructors keep null
	 * until setVersion runs.
	 */
	String version;
	
	public BusinessTableInfo(){

	}

	public BusinessTableInfo(int inducode, int pcode, String induname){
		this.inducode = inducode;
		this.pcode = pcode;
		this.induname = induname;
	}

	public int getInducode() {
		return inducode;
	}

	public void setInducode(int inducode) {
		this.inducode = inducode;
	}

	public int getPcode() {
		return pcode;
	}

	public void setPcode(int pcode) {
		this.pcode = pcode;
	}

	public String getInduname() {
		return induname;
	}

	public void setInduname(String induname) {
		this.induname = induname;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<BusinessTableInfo> getLstBusinessData() {
		return lstBusinessData;
	}

	public void setLstBusinessData(List<BusinessTableInfo> lstBusinessData) {
		this.lstBusinessData = lstBusinessData;
	}

	@Override
	public String toString() {
		return "TAG=" + TAG +
				", inducode=" + inducode 
				+ ", pcode=" + pcode 
				+ ", induname=" + induname + "]";
	}

	@Override
	public BusinessTableInfo parseJSON(String paramString) throws JSONException {
		if (super.checkResponse(paramString) != null) {
			Log.d(TAG, "paramString = " + paramString);

			// The exact text "{}" sets the list to null but still returns this.
			if(paramString.equals("{}")){
				lstBusinessData = null;
			}else{
				
				lstBusinessData = new ArrayList<BusinessTableInfo>();
				String strMYs = "";
				String strVersion = "";
				org.json.JSONObject json = new org.json.JSONObject(paramString);

				setError_code(json.isNull("error_code") ? 0 : json.getInt("error_code"));
				Log.d(TAG, "getError_code()==>" + getError_code());
				// A nonzero code leaves lstBusinessData as the fresh empty list made above.
				if (getError_code() ==0) {
					
					// version is read before data, so a reply missing either one throws
					// JSONException before any row is decoded.
					strVersion = json.getString("version");
					strMYs = json.getString("data");
					
					Gson gson1 = new Gson();
					lstBusinessData = gson1.fromJson(strMYs,
							new TypeToken<List<BusinessTableInfo>>() {
					}.getType());
					
					Log.d(TAG, "lstAreaData.size:"+lstBusinessData.size());
					// Copies the single reply-wide version into each row; with version "2" and
					// three rows, all three return "2".
					for(int i=0;i<lstBusinessData.size();i++){
						lstBusinessData.get(i).setVersion(strVersion);
					}
					
				}

			}
			
			return this;
		} else
			return null;
	}

}
