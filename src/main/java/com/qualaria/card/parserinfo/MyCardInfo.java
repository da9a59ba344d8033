/*
 * Holds one business card's details and fills them from a JSON object response. parseJSON runs the
 * inherited checkResponse on the raw text and returns null when that yields null. It then stores
 * error_code and, only when it is zero, passes each of the twenty-two card keys through its
 * setter. The same instance is returned on success and on a nonzero error code, so callers check
 * getError_code before reading the fields. toString lists every field and feeds the debug log
 * written after a successful parse.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 描述:“我的名片信息的实体类”
 */

public class MyCardInfo extends BaseParser<MyCardInfo> {
    /**
     * Tag for the debug log; toString also prints it as its first entry.
     */
    final String TAG = "MyCardInfo";
    /**
     * Card fields start as null or 0 and stay that way until a parse with error_code 0 succeeds or
     * a setter is called.
     */
    int cid; // int 名片ID
    String cityname; // string 城市
    String cname; // string 姓名
    String corpaddress;// string 单位地址
    String corpname; // string 公司名称
    int distcode; // int 地区
    String email; // string 邮箱
    String fax;  // string 传真
    int inducode; // int 行业代码
    String induname;// string 行业名称
    int isowner;// int	是否是本人的名片
    /**
     * Coordinates are kept as the text the response carries; nothing in this class converts them
     * to numbers.
     */
    String lat; // string 纬度
    String lng; // string 经度
    String mainbusiness; // string 主要业务
    String mobile1;// string 手机号码1
    String mobile2;// string 手机号码2
    String mobile3;// string 手机号码3
    String post;// string 职务
    String qq;// string qq
    int iconid; // int 头像ID
    /**
     * Filled from the required source key; this class gives its values no meaning.
     */
    int source;
    /**
     * Filled from the required tel key as a string.
     */
    String tel;

    /**
     * Leaves every field at its default; parseJSON or the setters fill them.
     */
    public MyCardInfo() {
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCorpaddress() {
        return corpaddress;
    }

    public void setCorpaddress(String corpaddress) {
        this.corpaddress = corpaddress;
    }

    public String getCorpname() {
        return corpname;
    }

    public void setCorpname(String corpname) {
        this.corpname = corpname;
    }

    public int getDistcode() {
        return distcode;
    }

    public void setDistcode(int distcode) {
        this.distcode = distcode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public int getInducode() {
        return inducode;
    }

    public void setInducode(int inducode) {
        this.inducode = inducode;
    }

    public String getInduname() {
        return induname;
    }

    public void setInduname(String induname) {
        this.induname = induname;
    }

    public int getIsowner() {
        return isowner;
    }

    public void setIsowner(int isowner) {
        this.isowner = isowner;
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

    public String getMainbusiness() {
        return mainbusiness;
    }

    public void setMainbusiness(String mainbusiness) {
        this.mainbusiness = mainbusiness;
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

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getIconid() {
        return iconid;
    }

    public void setIconid(int iconid) {
        this.iconid = iconid;
    }

    /**
     * Gives a one-line dump of every field in declaration order, with null Strings printed as
     * "null"; parseJSON logs it after a successful read.
     */
    @Override
    public String toString() {
        return "MyCardInfo [TAG=" + TAG + ", cid=" + cid + ", cityname="
                + cityname + ", cname=" + cname + ", corpaddress="
                + corpaddress + ", corpname=" + corpname + ", distcode="
                + distcode + ", email=" + email + ", fax=" + fax
                + ", inducode=" + inducode + ", induname=" + induname
                + ", isowner=" + isowner + ", lat=" + lat + ", lng=" + lng
                + ", mainbusiness=" + mainbusiness + ", mobile1=" + mobile1
                + ", mobile2=" + mobile2 + ", mobile3=" + mobile3 + ", post="
                + post + ", qq=" + qq + ", iconid=" + iconid + ", source="
                + source + ", tel=" + tel + "]";
    }

    @Override
    public MyCardInfo parseJSON(String paramString) throws JSONException {
        // Alias of this, returned at the end whatever the error code.
        MyCardInfo myCardInfo = this;
        String data = checkResponse(paramString);
        if (data == null) {
            return null;
        }
        // The object is built from paramString itself; the string from checkResponse only decides
        // the early null return. Text that is not a JSON object throws JSONException here.
        JSONObject jsonObject = new JSONObject(paramString);
        // A missing or JSON-null error_code is read as 0, which counts as success. For example,
        // {"error_code":2} stores 2 and skips every setter, leaving the card untouched.
        int error_code = jsonObject.isNull("error_code") ? 0
                : jsonObject.getInt("error_code");
        setError_code(error_code);

        if (getError_code() == 0) {
            // Each key is required, because getInt and getString throw JSONException on an absent
            // key. Setters already called keep their new values, so a response lacking tel leaves
            // the earlier twenty-one fields overwritten when the exception escapes.
            setCid(jsonObject.getInt("cid"));
            setCityname(jsonObject.getString("cityname"));
            setCname(jsonObject.getString("cname"));
            setCorpaddress(jsonObject.getString("corpaddress"));
            setCorpname(jsonObject.getString("corpname"));
            setDistcode(jsonObject.getInt("distcode"));
            setEmail(jsonObject.getString("email"));
            setFax(jsonObject.getString("fax"));
            setInducode(jsonObject.getInt("inducode"));
            setInduname(jsonObject.getString("induname"));
            setIsowner(jsonObject.getInt("isowner"));
            setLat(jsonObject.getString("lat"));
            setLng(jsonObject.getString("lng"));
            setMainbusiness(jsonObject.getString("mainbusiness"));
            setMobile1(jsonObject.getString("mobile1"));
            setMobile2(jsonObject.getString("mobile2"));
            setMobile3(jsonObject.getString("mobile3"));
            setPost(jsonObject.getString("post"));
            setQq(jsonObject.getString("qq"));
            setIconid(jsonObject.getInt("iconid"));
            setSource(jsonObject.getInt("source"));
            setTel(jsonObject.getString("tel"));
            // Logged only on success, after all twenty-two setters have run.
            Log.d(TAG, " this = MyCardInfo-->" + this.toString());
        }
        return myCardInfo;
    }
}
