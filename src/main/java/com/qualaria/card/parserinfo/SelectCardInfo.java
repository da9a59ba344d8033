/*
 * Plain holder for one selectable row of a card list: display text, ids, icon, distance in metres
 * and a checked flag, with no logic beyond accessors.
 */
package com.qualaria.card.parserinfo;

/**
 * A row of the nearby and recommended card lists, with its check state.
 */
public class SelectCardInfo {
	/**
	 * Unlike CardDetailInfo, the string fields start as null, so callers must handle null for rows
	 * whose text was never set.
	 */
	private String name;
	private String company;
	private String position;
	private String picPath;
	private int uid;
	private int cid;
	private int iconId;
	// 距离（米），-1 表示没有
	private int distance = -1;
	/**
	 * Starts false and is changed only through setbIsChecked; it is the only UI state held here.
	 */
	private boolean bIsChecked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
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

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public boolean isbIsChecked() {
		return bIsChecked;
	}

	public void setbIsChecked(boolean bIsChecked) {
		this.bIsChecked = bIsChecked;
	}

	@Override
	public String toString() {
		// picPath is not printed.
		return "SelectCardInfo [name=" + name + ", company=" + company + ", position=" + position
				+ ", uid=" + uid + ", cid=" + cid + ", iconId=" + iconId + ", distance=" + distance
				+ ", checked=" + bIsChecked + "]";
	}
}
