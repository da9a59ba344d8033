package com.qualaria.card.parserinfo;

/**
 * Every field is static, so the whole process shares one set of values, and a write replaces what
 * every reader sees. The fields are package-private with no accessors.
 */
public class CardInfo {
	/**
	 *个人或公司获取到的基本信息

	*/
	
	static String cname;//"cname"
	static String mobile1;//"mobile1"
	static String mobile2;//"mobile2": "",
	static String mobile3;//"mobile3": "",
	static String tel; //"tel"
	static String fax; // "fax"
	static String email; //"email"
	static String qq;//"qq": "",
	
	static String corpname ; // "corpname"
	static String corpaddress; //"corpaddress"
	static String mainbusiness;//"mainbusiness": "饭店","induname": "金属材料", "inducode": 2,
	static String induname; 
	static int inducode;
	
	static int pid;   //"pid": "编号,doublel",
	static int cid; //"cid": 21, uid
	
	
	static String post;//"post"
	static String cityname;//"cityname": "shanghai",
	static String lng;   		//"lng": 125,
	static String lat;   		//"lat": 210,
	static int distcode;//"distcode": 120101,
	static int isowner; //"isowner": "boolean",
}
