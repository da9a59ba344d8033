/*
 * Parses one chat message from a JSON object response into this instance and holds it as plain
 * fields with getters and setters. parseJSON first passes the raw text to the inherited
 * checkResponse and stops on a null result or on an empty object. Otherwise it records error_code
 * and, only when that is zero, copies each message key into the fields. It returns the same object
 * it was called on, so a caller reads the message through the getters of the parser it invoked.
 */
package com.qualaria.card.parserinfo;

import android.util.Log;

import com.qualaria.card.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 描述:消息详细聊天信息的实体类
 * 
 */
public class MessageDetailInfo1 extends BaseParser<MessageDetailInfo1>{
	
	String TAG = "MessageDetailInfo1";
	int id = 0; //int 消息ID
	int senduid = 0; //int 发送方用户ID
	String sendcname = ""; //string 发送方姓名
	int recvuid = 0; //int 接收方用户ID
	String recvcname = ""; //string 接收方姓名
	String msgcontent = ""; //string 消息内容
	String sendTime = ""; //string 发送时间
	String recvTime = ""; //string 接收时间
	int msgtype = 0; //int 消息类型(0:发出的；1：收到的)
	int isread = 0; //int 是否阅读
	int status = 0; //int 消息状态(0：未读；1：已读)
	int sid = 0; //int 用了标识消息到底是那个一个会话的
	int  sendcid = 0;//int 发送方名片ID
	int recvcid= 0;//int 接受方名片ID
	public MessageDetailInfo1() {
		super();
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSenduid() {
		return senduid;
	}
	public void setSenduid(int senduid) {
		this.senduid = senduid;
	}
	public String getSendcname() {
		return sendcname;
	}
	public void setSendcname(String sendcname) {
		this.sendcname = sendcname;
	}
	public int getRecvuid() {
		return recvuid;
	}
	public void setRecvuid(int recvuid) {
		this.recvuid = recvuid;
	}
	public String getRecvcname() {
		return recvcname;
	}
	public void setRecvcname(String recvcname) {
		this.recvcname = recvcname;
	}
	public String getMsgcontent() {
		return msgcontent;
	}
	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getRecvTime() {
		return recvTime;
	}
	public void setRecvTime(String recvTime) {
		this.recvTime = recvTime;
	}
	public int getMsgtype() {
		return msgtype;
	}
	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}
	public int getIsread() {
		return isread;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	
	
	public int getSendcid() {
		return sendcid;
	}
	public void setSendcid(int sendcid) {
		this.sendcid = sendcid;
	}
	public int getRecvcid() {
		return recvcid;
	}
	public void setRecvcid(int recvcid) {
		this.recvcid = recvcid;
	}

	@Override
	public MessageDetailInfo1 parseJSON(String paramString) throws JSONException {
		// Stays null, and the "{}" branch returns it, so an empty object yields null just as a
		// failed checkResponse does.
		MessageDetailInfo1 messageDetailInfo = null;
		String data = super.checkResponse(paramString);
		if (data == null) {
			return null;
		} else if (paramString.equals("{}")) {
			return messageDetailInfo;
		}
		Log.d(TAG, "paramString = " + paramString);
		// The JSON is built from paramString, not from the checked data string; data serves only
		// as the null test.
		JSONObject jsonObject = new JSONObject(paramString);
		// An absent or JSON-null error_code counts as 0, so a body with no error_code at all is
		// parsed as a success.
		int error_code = jsonObject.isNull("error_code") ? 0 : jsonObject.getInt("error_code");
		setError_code(error_code);
		Log.d(TAG, "getError_code()==>"+getError_code());
		if (getError_code() == 0) {
			
			// Every key below except sid is required. A missing one throws JSONException after the earlier
			// fields have already been overwritten.
			id = jsonObject.getInt("id");
			senduid = jsonObject.getInt("senduid");
			sendcname = jsonObject.getString("sendcname");
			recvuid = jsonObject.getInt("recvuid");
			recvcname = jsonObject.getString("recvcname");
			msgcontent = jsonObject.getString("msgcontent");
			sendTime = jsonObject.getString("sendTime");
			recvTime = jsonObject.getString("recvTime");
			msgtype = jsonObject.getInt("msgtype");
			isread = jsonObject.getInt("isread");
			status = jsonObject.getInt("status");
			sendcid = jsonObject.getInt("sendcid");
			recvcid = jsonObject.getInt("recvcid");
			// optInt gives 0 when sid is absent, so a message without a session id still parses.
			sid = jsonObject.optInt("sid");
		}
		// Returned even when error_code is nonzero; the message fields then keep whatever values
		// they held before, such as the zero and empty defaults on a fresh instance.
		return this;
	}

}
