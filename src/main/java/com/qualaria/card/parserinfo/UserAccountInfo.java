/*
 * Holds a user's account details and fills them from a JSON object response. parseJSON runs the
 * inherited checkResponse, returns null when that yields null, and records error_code. Only when
 * that code is zero does it copy each account key through its setter, and it returns this in
 * either case. iconid and otherid tolerate absent or null values, while the other eight keys are
 * required.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 描述:“获取用户账户信息”
 */

public class UserAccountInfo extends BaseParser<UserAccountInfo> {
    final String TAG = "UserAccountInfo";
    String uname; // string 用户名
    String account; // string 登陆账户
    int uid; // int 用户ID
    String iconpath; // string 头像路径
    boolean isreg; // boole 是否已经注册
    String otherid;
    String mobile; // string 手机号码
    String addtime; // string 加入时间
    int iconid; // int 头像ID

    /**
     * Copied unchanged from the required lognmethod key; no mapping of the codes happens in this
     * class.
     */
    int lognmethod;//int 登陆方式(0:用户名/密码，1：手机号/密码，2：手机号/验证码,4 QQ登录  5 微信  6  微博)


    public String getOtherid() {
        return otherid;
    }

    public void setOtherid(String otherid) {
        this.otherid = otherid;
    }

    public boolean isIsreg() {
        return isreg;
    }

    public void setIsreg(boolean isreg) {
        this.isreg = isreg;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getIconid() {
        return iconid;
    }

    public void setIconid(int iconid) {
        this.iconid = iconid;
    }

    public int getLognmethod() {
        return lognmethod;
    }

    public void setLognmethod(int lognmethod) {
        this.lognmethod = lognmethod;
    }

    /**
     * Exposes the log tag, which is fixed at "UserAccountInfo".
     */
    public String getTAG() {
        return TAG;
    }

    @Override
    public String toString() {
        return "UserAccountInfo [TAG=" + TAG + ", uname=" + uname
                + ", account=" + account + ", uid=" + uid + ", iconpath="
                + iconpath + ", isreg=" + isreg + ", mobile=" + mobile
                + ", addtime=" + addtime + ", iconid=" + iconid + ", otherid=" + otherid
                + ", lognmethod=" + lognmethod + "]";
    }

    @Override
    public UserAccountInfo parseJSON(String paramString) throws JSONException {
        UserAccountInfo userAccountInfo = this;
        Log.d(TAG, " this = " + TAG);
        String data = checkResponse(paramString);
        if (data == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(paramString);
        // An absent or JSON-null error_code is read as 0 and treated as success; a nonzero code
        // leaves every field unchanged.
        int error_code = jsonObject.isNull("error_code") ? 0 : jsonObject.getInt("error_code");
        setError_code(error_code);
        if (getError_code() == 0) {
            setUname(jsonObject.getString("uname"));
            setAccount(jsonObject.getString("account"));
            setUid(jsonObject.getInt("uid"));
            setIconpath(jsonObject.getString("iconpath"));
            setIsreg(jsonObject.getBoolean("isreg"));
            setMobile(jsonObject.getString("mobile"));
            setAddtime(jsonObject.getString("addtime"));
            // iconid goes through getString and Integer.parseInt, so both 12 and "12" give 12, and
            // an absent or null key gives 0. Text such as "abc" throws NumberFormatException
            // rather than JSONException.
            setIconid(jsonObject.isNull("iconid") ? 0 : Integer.parseInt(jsonObject.getString("iconid")));
            // An absent or null otherid yields null rather than an exception.
            setOtherid(jsonObject.isNull("otherid") ? null : jsonObject.getString("otherid"));
            // lognmethod is read last, so when it is missing the earlier setters have already
            // replaced their fields by the time JSONException is thrown.
            setLognmethod(jsonObject.getInt("lognmethod"));
            Log.d(TAG, " this = " + toString());

        }
        return userAccountInfo;
    }
}
