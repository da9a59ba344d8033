/*
 * Holds one booking order as a plain data object with getters and setters and no logic; setters
 * store values without any checks. Because it implements Serializable, whole orders can move
 * through Java serialization, so every field type here must stay serializable.
 */
package com.qualaria.card.parserinfo;

import java.io.Serializable;

public class BookMangeInfo implements Serializable{
	/**
	 * Kept fixed so that orders serialized earlier still deserialize; changing it makes Java
	 * serialization reject them with InvalidClassException.
	 */
	private static final long serialVersionUID = -1815163887611455320L;
	//订单ID
	private int oid;
	//商家ID
	private int uid;
	//商家包厢ID
	private int mid;
	/**
	 * Stored as a raw int; nothing here restricts its range.
	 */
	private int otype;
	//预定时间
	private String otime;
	//预定状态
	private int ostatus;
	//预定人数
	private int persons;
	//预定总额
	private float amount;
	//预付总额
	private float disamount;
	//商家包厢名称
	private String mname;
	//商家包厢联系人手机号码
	private String mcontacttel;
	//包厢预定订单注释
	private String cmemo;
	//商家包厢订单注释
	private String mmemo;
	//0未删除1已删除
	private boolean deleteflag;
	
	/**
	 * These strings get no parsing or format check, so repasttime, like otime, is kept as raw
	 * text.
	 */
	private String ccontacman;
	private String ccontacttel;
	private String repasttime;
	
	/**
	 * Leaves every field at its default: numbers 0, deleteflag false, strings null.
	 */
	public BookMangeInfo(){
		super();
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getOtype() {
		return otype;
	}

	public void setOtype(int otype) {
		this.otype = otype;
	}

	public String getOtime() {
		return otime;
	}

	public void setOtime(String otime) {
		this.otime = otime;
	}

	public int getOstatus() {
		return ostatus;
	}

	public void setOstatus(int ostatus) {
		this.ostatus = ostatus;
	}

	public float getAmount() {
		return amount;
	}

	/**
	 * amount and disamount are floats, held exactly as given with no rounding.
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getDisamount() {
		return disamount;
	}

	public void setDisamount(float disamount) {
		this.disamount = disamount;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getMcontacttel() {
		return mcontacttel;
	}

	public void setMcontacttel(String mcontacttel) {
		this.mcontacttel = mcontacttel;
	}

	public String getCmemo() {
		return cmemo;
	}

	public void setCmemo(String cmemo) {
		this.cmemo = cmemo;
	}

	public String getMmemo() {
		return mmemo;
	}

	public void setMmemo(String mmemo) {
		this.mmemo = mmemo;
	}

	/**
	 * Returns the flag as set; it starts false, so a new order reads as not deleted.
	 */
	public boolean getDeleteflag() {
		return deleteflag;
	}

	public void setDeleteflag(boolean deleteflag) {
		this.deleteflag = deleteflag;
	}

	public String getCcontacman() {
		return ccontacman;
	}

	public void setCcontacman(String ccontacman) {
		this.ccontacman = ccontacman;
	}

	public String getCcontacttel() {
		return ccontacttel;
	}

	public void setCcontacttel(String ccontacttel) {
		this.ccontacttel = ccontacttel;
	}

	public String getRepasttime() {
		return repasttime;
	}

	public void setRepasttime(String repasttime) {
		this.repasttime = repasttime;
	}

	public int getPersons() {
		return persons;
	}

	/**
	 * Accepts any int, including zero or a negative number, since no check runs here.
	 */
	public void setPersons(int persons) {
		this.persons = persons;
	}
}
