/*
 * Describes one business card offered for exchange (owner, card, company, post, icon, and the id
 * and state of the related message) and turns a server reply into such cards. parseJSON first
 * passes the reply through the inherited checkResponse. If that step yields a result, parseJSON
 * uses Gson to read the reply as a JSON array of these same objects and returns a map holding the
 * count under "Count" and the list under "Data". A null map tells the caller that the response
 * check failed.
 */
package com.qualaria.card.exchangecard;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.parser.BaseParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts both as the data holder filled in by Gson and as the parser that produces lists of itself.
 */
public class ExchangeCard extends BaseParser<Map<String, Object>> {
	private static final String TAG = "DebugExchangeCard";
	
	/**
	 * 未处理
	 */
	public static final int MESSAGE_STATE_NOTHING = -1;
	/**
	 * 默认
	 */
	public static final int MESSAGE_STATE_DEFAULT = 0;
	/**
	 * 已同意
	 */
	public static final int MESSAGE_STATE_AGREE = 1;
	/**
	 * 已拒绝
	 */
	public static final int MESSAGE_STATE_REJECT = 2;
	
	/**
	 * 用户Id
	 */
	private int uid;
	/**
	 * 名片Id
	 */
	private int cid;
	/**
	 * 名片名
	 */
	private String cname = "";
	/**
	 * 公司名称
	 */
	private String corpname="";
	/**
	 * 职位
	 */
	private String post="";
	/**
	 * 名片头像id
	 */
	private int iconid;
	/**
	 * 消息ID
	 */
	private int messageID;
	/**
	 * 消息状态
	 */
	private int messageStatus;
	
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

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public int getIconid() {
		return iconid;
	}

	public void setIconid(int iconid) {
		this.iconid = iconid;
	}

	public int getMessageID() {
		return messageID;
	}

	public void setMessageID(int messageID) {
		this.messageID = messageID;
	}

	/**
	 * Holds one of the MESSAGE_STATE_ constants: -1 not handled, 0 default, 1 agreed, 2 rejected.
	 */
	public int getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}


	/**
	 * Lists every field, which is useful for the debug log.
	 */
	@Override
	public String toString() {
		return "ExchangeCard [uid=" + uid + ", cid=" + cid + ", cname=" + cname
				+ ", corpname=" + corpname + ", post=" + post + ", iconid="
				+ iconid + ", messageID=" + messageID + ", messageStatus="
				+ messageStatus + "]";
	}

	@Override
	public Map<String, Object> parseJSON(String paramString)
			throws JSONException {
		// If this returns null, nothing is parsed and the method returns null rather than an empty
		// map.
		String json = checkResponse(paramString);
		Map<String, Object> map = null;
		
		if (json != null) {
			Log.d(TAG, "搜索到的可交换名片有: " + paramString);
			
			// Starting from an empty list means the "{}" branch still produces Count 0 and an
			// empty Data list.
			List<ExchangeCard> list = new ArrayList<ExchangeCard>();
			Gson gson = new Gson();
			
			// Only the exact text "{}" is treated as empty; any other text, including "{ }", goes
			// to Gson as an array of cards.
			if (paramString.equals("{}")) {
				Log.d(TAG, "可交换的名片为空");
			} else {
				// The anonymous TypeToken subclass keeps the generic element type, which erasure
				// would otherwise lose, so Gson builds ExchangeCard objects instead of generic
				// maps.
				Type collectionType = new TypeToken<List<ExchangeCard>>() {
				}.getType();
				// Gson matches JSON keys to field names such as uid, cid, cname, iconid, messageID
				// and messageStatus.
				list = gson.fromJson(paramString, collectionType);
			}
			
			map = new HashMap<String, Object>();
			// For example, a reply holding an array of three cards gives Count 3 as a boxed
			// Integer and Data the three-element list.
			map.put("Count", list.size());
			map.put("Data", list);
		}
		
		return map;
	}
	

	
}
