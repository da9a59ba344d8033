/*
 * Holds one message record as a plain Serializable data object, with getters, setters and a
 * toString that prints every field. MessageDetail.parseJSON builds lists of it with Gson, which
 * fills each field from the JSON key of exactly the same name. Keys with no matching field are
 * ignored, and fields with no matching key keep 0 or null.
 */
package com.qualaria.card.parserinfo;

import java.io.Serializable;

public class MessageDetailInfo implements Serializable {

	/**
	 * Kept fixed so that messages serialized earlier still deserialize; changing it makes Java
	 * serialization reject them with InvalidClassException.
	 */
	private static final long serialVersionUID = -4980061671998134197L;
	

	// {"cid":21, "isread":0,"msgcontent":"aaaa", "msgtype":1,
	// "stime":"2014-02-02 14:00:05", "rtime":"2014-07-01 14:05:49",
	// "recvcid":11, "recvcname":"bbb", "recvuid":11,
	// "sendcid":11, "sendcname":"ccc", "senduid":11}

	int id;
	int cid;
	/**
	 * isread is an int, not a boolean, so any number is kept as sent.
	 */
	int isread;
	String msgcontent;
	int msgtype;
	/**
	 * Both times are kept as raw strings with no date parsing or format check.
	 */
	String sendTime;
	String recvTime;
	int recvcid;
	String recvcname;
	int recvuid;
	int sendcid;
	String sendcname;
	int senduid;
	int status;

	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}


	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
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

	public int getRecvcid() {
		return recvcid;
	}

	public void setRecvcid(int recvcid) {
		this.recvcid = recvcid;
	}

	public String getRecvcname() {
		return recvcname;
	}

	public void setRecvcname(String recvcname) {
		this.recvcname = recvcname;
	}

	public int getRecvuid() {
		return recvuid;
	}

	public void setRecvuid(int recvuid) {
		this.recvuid = recvuid;
	}

	public int getSendcid() {
		return sendcid;
	}

	public void setSendcid(int sendcid) {
		this.sendcid = sendcid;
	}

	public String getSendcname() {
		return sendcname;
	}

	public void setSendcname(String sendcname) {
		this.sendcname = sendcname;
	}

	public int getSenduid() {
		return senduid;
	}

	public void setSenduid(int senduid) {
		this.senduid = senduid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}
	/**
	 * Null strings print as the text null, so an unset recvcname shows as recvcname=null.
	 */
	@Override
	public String toString() {
		return "MessageDetailInfo [id=" + id + ", cid=" + cid
				+ ", isread=" + isread
				+ ", msgcontent=" + msgcontent
				+ ", msgtype=" + msgtype 
				+ ", sendTime=" + sendTime 
				+ ", recvTime=" + recvTime
				+ ", recvcid=" + recvcid 
				+ ", recvcname=" + recvcname
				+ ", recvuid=" + recvuid
				+ ", sendcid=" + sendcid 
				+", sendcname=" + sendcname
				+ ", senduid=" + senduid 
				+ ", status=" + status 
				+ "]";
	}

}
