/*
 * Holds the five fields of a push payload as typed values: four ints and a text content. There is
 * no parsing here; each field is a plain getter and setter pair, with ints at 0 and content null
 * until set.
 */
package com.qualaria.card.getui;

/**
 * A push payload "msgid|cid|state|type|content" taken apart.
 */
public class PushMessage {
	private int msgid;
	private int id;
	private int state;
	private int type;
	private String content;

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
