/*
 * Holds one business card with its server, local-store and sync fields, and fills itself from a
 * JSON reply. parseJSON first lets checkResponse screen the text and returns null when that yields
 * null. It then resets the error code and has Gson write the JSON keys straight into this object's
 * fields instead of into a new instance. Keys absent from the reply leave fields as they were, so
 * strings stay "" and distance stays -1 unless the reply carries them. Parsing the same object
 * twice keeps values from the first reply wherever the second lacks a key.
 */
package com.qualaria.card.parserinfo;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;
import com.qualaria.card.parser.BaseParser;

import java.lang.reflect.Type;

import org.json.JSONException;

/**
 * A card: a row of the card lists (Gson binds the server keys to these fields), a row of the local
 * store, and the parser of one card object. Strings start as "".
 */
public class CardDetailInfo extends BaseParser<CardDetailInfo> {
	private int _id; // local row id
	private int uid; // owner's user id
	private int cid; // card id on the server, -1 when only local
	private int inducode;
	private int distcode;
	private int iconid;
	private int source;
	private int isreg; // 1: a registered user's card
	private int viewcount; // use count
	private int storeStauts; // 0 synced, 1 added, 2 deleted, 3 changed locally
	private int groupid;
	private int groupFlage;
	private int distance = -1; // metres, -1 when none
	private int picid;
	/**
	 * These non-null start values mean that getters return "" for fields never set or absent from
	 * the JSON; a key present with JSON null does set the field to null, because Gson writes null
	 * into non-primitive fields.
	 */
	private String cname = "";
	private String mobile1 = "";
	private String mobile2 = "";
	private String mobile3 = "";
	private String post = "";
	private String tel = "";
	private String fax = "";
	private String email = "";
	private String qq = "";
	private String corpname = "";
	private String corpaddress = "";
	private String induname = "";
	private String mainbusiness = "";
	private String cityname = "";
	private String picpath = "";
	private String memoname = "";
	private String belongGroup = "";
	private String lastUseTime = "";
	private String localPicPath = "";
	private String groupname = "";
	private String sortLetters = "";

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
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

	public int getInducode() {
		return inducode;
	}

	public void setInducode(int inducode) {
		this.inducode = inducode;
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

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getIsreg() {
		return isreg;
	}

	public void setIsreg(int isreg) {
		this.isreg = isreg;
	}

	public int getViewcount() {
		return viewcount;
	}

	public void setViewcount(int viewcount) {
		this.viewcount = viewcount;
	}

	public int getStoreStauts() {
		return storeStauts;
	}

	public void setStoreStauts(int storeStauts) {
		this.storeStauts = storeStauts;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getGroupFlage() {
		return groupFlage;
	}

	public void setGroupFlage(int groupFlage) {
		this.groupFlage = groupFlage;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setPicid(int picid) {
		this.picid = picid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getMobile3() {
		return mobile3;
	}

	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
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

	public String getInduname() {
		return induname;
	}

	public void setInduname(String induname) {
		this.induname = induname;
	}

	public String getMainbusiness() {
		return mainbusiness;
	}

	public void setMainbusiness(String mainbusiness) {
		this.mainbusiness = mainbusiness;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getMemoname() {
		return memoname;
	}

	public void setMemoname(String memoname) {
		this.memoname = memoname;
	}

	public String getBelongGroup() {
		return belongGroup;
	}

	public void setBelongGroup(String belongGroup) {
		this.belongGroup = belongGroup;
	}

	public String getLastUseTime() {
		return lastUseTime;
	}

	public void setLastUseTime(String lastUseTime) {
		this.lastUseTime = lastUseTime;
	}

	public String getLocalPicPath() {
		return localPicPath;
	}

	public void setLocalPicPath(String localPicPath) {
		this.localPicPath = localPicPath;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Fills this object from one card object; an {"error_code":N} reply sets only the code.
	 */
	@Override
	public CardDetailInfo parseJSON(String paramString) throws JSONException {
		// A null from checkResponse ends parsing before any field is touched, so the caller
		// receives null rather than this object.
		if (checkResponse(paramString) == null) {
			return null;
		}
		// The anonymous creator needs a final reference to this. Because it returns this, Gson
		// fills this object, and the return value of fromJson can be ignored.
		final CardDetailInfo self = this;
		// The code is reset before Gson runs so that a code left by an earlier parse of this
		// object does not carry over.
		setError_code(0);
		try {
			// getClass() is used both for the adapter and for the target type, so a subclass such
			// as MsgCardInfo is bound by its runtime class and is still filled in place. For
			// example, {"cid":5,"cname":"A"} sets cid to 5 and cname to "A" and leaves every other
			// field unchanged.
			new GsonBuilder().registerTypeAdapter(getClass(), new InstanceCreator<CardDetailInfo>() {
				public CardDetailInfo createInstance(Type type) {
					return self;
				}
			}).create().fromJson(paramString, getClass());
		} catch (JsonParseException e) {
			// Gson's unchecked parse errors are rethrown as the checked JSONException that
			// parseJSON declares. These include malformed JSON and non-numeric text in an int
			// field.
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		// Leaves out distance, viewcount, source, picid, picpath, localPicPath, lastUseTime,
		// belongGroup and groupFlage, so it is not a full dump of the card.
		return "CardDetailInfo [_id=" + _id + ", uid=" + uid + ", cid=" + cid + ", cname=" + cname
				+ ", memoname=" + memoname + ", post=" + post + ", corpname=" + corpname + ", mobile1=" + mobile1
				+ ", mobile2=" + mobile2 + ", mobile3=" + mobile3 + ", tel=" + tel + ", fax=" + fax + ", email="
				+ email + ", qq=" + qq + ", corpaddress=" + corpaddress + ", cityname=" + cityname
				+ ", distcode=" + distcode + ", induname=" + induname + ", inducode=" + inducode
				+ ", mainbusiness=" + mainbusiness + ", iconid=" + iconid + ", isreg=" + isreg
				+ ", storeStauts=" + storeStauts + ", groupid=" + groupid + ", groupname=" + groupname
				+ ", sortLetters=" + sortLetters + "]";
	}
}
