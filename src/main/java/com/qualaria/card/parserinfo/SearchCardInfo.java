/*
 * Holds one card search hit and, on the parser instance, the page of hits returned by a search.
 * parseJSON passes the raw text to the inherited checkResponse and returns null when that yields
 * null. It then reads the required data and isnext keys and lets Gson map each element of data
 * onto a new SearchCardInfo by field name. No error_code is read here, so the result depends only
 * on those two keys being present.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 描述: 搜素名片得到的信息实体类
 */

public class SearchCardInfo extends BaseParser<SearchCardInfo> {

	String TAG = "SearchCardInfo";

	int uid = 0;// 用户ID
	int cid = 0;// 名片ID
	String cname = ""; // string 姓名
	String corpname = ""; // string 公司名称
	String corpaddress = "";// string 单位地址
	String post = "";// string 职务

	int distcode = 0; // int 地区
	int iconid = 0; // int 头像ID
	int inducode = 0; // int 行业代码
	// string 主要业务
	String mainbusiness = "";
	/**
	 * Set from isnext on every parse; the field comment marks it as whether more results follow.
	 */
	int isnext = 0; // int 是否还有更多
	/**
	 * Starts as an empty list and is replaced whole by each parse.
	 */
	List<SearchCardInfo> SearchList = new ArrayList<SearchCardInfo>();

	public SearchCardInfo() {
		super();
	}

	/**
	 * Builds a single result entry from the ten card fields; SearchList and isnext keep their
	 * defaults.
	 */
	public SearchCardInfo(int uid, int cid, String cname, String corpname,
			String corpaddress, String post, int distcode, int iconid,
			int inducode, String mainbusiness) {
		super();
		this.uid = uid;
		this.cid = cid;
		this.cname = cname;
		this.corpname = corpname;
		this.corpaddress = corpaddress;
		this.post = post;
		this.distcode = distcode;
		this.iconid = iconid;
		this.inducode = inducode;
		this.mainbusiness = mainbusiness;
	}

	public List<SearchCardInfo> getSearchList() {
		return SearchList;
	}

	public void setSearchList(List<SearchCardInfo> searchList) {
		SearchList = searchList;
	}

	public int getIsnext() {
		return isnext;
	}

	public void setIsnext(int isnext) {
		this.isnext = isnext;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCorpname() {
		return corpname;
	}

	public void setCorpname(String corpname) {
		this.corpname = corpname;
	}

	public String getCorpaddress() {
		return corpaddress;
	}

	public void setCorpaddress(String corpaddress) {
		this.corpaddress = corpaddress;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public int getDistcode() {
		return distcode;
	}

	public void setDistcode(int distcode) {
		this.distcode = distcode;
	}

	public int getIconid() {
		return iconid;
	}

	public void setIconid(int iconid) {
		this.iconid = iconid;
	}

	public int getInducode() {
		return inducode;
	}

	public void setInducode(int inducode) {
		this.inducode = inducode;
	}

	public String getMainbusiness() {
		return mainbusiness;
	}

	public void setMainbusiness(String mainbusiness) {
		this.mainbusiness = mainbusiness;
	}

	@Override
	public String toString() {
		return "SearchCardInfo [uid=" + uid + ", cid=" + cid + ", cname="
				+ cname + ", corpname=" + corpname + ", corpaddress="
				+ corpaddress + ", post=" + post + ", distcode=" + distcode
				+ ", iconid=" + iconid + ", inducode=" + inducode
				+ ", mainbusiness=" + mainbusiness + "]";
	}

	@Override
	public SearchCardInfo parseJSON(String paramString) throws JSONException {
		String data = super.checkResponse(paramString);
		if (data == null) {
			return null;
		}
		Log.d(TAG, "paramString==>" + paramString);
		JSONObject jsonObject = new JSONObject(paramString);
		// getString gives the text of the data value, which Gson then reads. A missing data or
		// isnext key throws JSONException before SearchList changes.
		String dateList = jsonObject.getString("data");
		setIsnext(jsonObject.getInt("isnext"));
		Gson gson = new Gson();
		// Each element becomes its own SearchCardInfo whose fields come from matching JSON names.
		// Names absent from an element leave that field at its declared default, such as "" or 0.
		SearchList = gson.fromJson(dateList,
				new TypeToken<List<SearchCardInfo>>() {
				}.getType());
		// Each element's toString prints only the ten card fields.
		Log.d(TAG, "SearchList:" + SearchList.toString());

		return this;
	}

}
