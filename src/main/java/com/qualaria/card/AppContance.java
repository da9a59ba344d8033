/*
 * Gathers the app's shared constants: directory paths built by joining names onto the external
 * storage root, preference file and key names, SQLite table names, user-info field keys, and small
 * integer codes for request methods, login, sync, group and input states and activity results.
 * Each path is computed once when the class initializes and is final, so a storage root that
 * changes later is not seen until the process restarts. The preference name and the isFirstIn key
 * here match the literal strings that GuidePageAct and StartActivity pass to getSharedPreferences.
 */
package com.qualaria.card;

import android.os.Environment;

public class AppContance {
	public static final String APP_NAME = "qualaria";
	/**
	 * Resolved once, when the class loads, from the external storage root. Every path below builds
	 * on it, for example "<root>/qualaria/picture/camera".
	 */
	public static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Each level is joined with a single slash and has no trailing one, so callers add "/" before
	 * a file name; for example EXPORT_PATH is "<root>/qualaria/export".
	 */
	public static final String APP_ROOT = SDCARD_ROOT + "/" + APP_NAME;
	public static final String PICTURE_PATH = APP_ROOT + "/" + "picture";
	/**
	 * Nested one level below PICTURE_PATH, giving "<root>/qualaria/picture/cardPicture".
	 */
	public static final String CARD_PICTURE_PATH = PICTURE_PATH + "/"
			+ "cardPicture";
	public static final String CAMERA_PATH = PICTURE_PATH + "/" + "camera";
	public static final String EXPORT_PATH = APP_ROOT + "/" + "export";
	public static final String CACHE_PATH = APP_ROOT + "/" + "cache";

	public static final String APKUPDATA = "APKUpdata";
	/**
	 * Name of the private preferences file; GuidePageAct and StartActivity open the same file with
	 * the literal "CardShareInfo", so renaming it here alone would split the stored flags across
	 * two files.
	 */
	public static final String CARDSHARE_NAME="CardShareInfo";
	public static String IS_HOME_NEED_FRESH = "isHomeNeedFresh";
	
	public static final String ISLOGIN = "IsLogin";
	public static final String ISREGISTER = "IsRegister";

	// SQLITE_Table category
	public static final String TABLECARDINFO = "Table_Cards";
	public static final String TABLEREGIONINFO = "Table_RegionInfo";
	public static final String TABLEBUSINESSINFO = "Table_BusinessInfo";
	public static final String TABLEHISTORYSEARCH = "Table_HistorySearch";
	public static final String TABLEUSERGROUP = "Table_GroupUserDefine";
	public static final String TABLERECOGNIZEINFO = "Table_RecognizeInfo";

	/**
	 * Sentinels for absent values: an empty string, -2 for general ints and -1 for user ids, so a
	 * uid check must compare against NULL_UID rather than NULL_INT.
	 */
	public static final String NULL_STR = "";
	public static final int NULL_INT = -2;
	public static int NULL_UID = -1;
    public static String FRESH_FLAGE = "fresh_now";
    
	/**
	 * One activity request code and three distinct result codes; a result is told apart only by
	 * its integer value, so these four must stay different.
	 */
	public static final int REQUEST_CODE_6666 = 6666;
	public static final int RESULT_CODE_6667 = 6667;
	public static final int RESULT_CODE_6668 = 6668;
	public static final int RESULT_CODE_6669 = 6669;

	// register or login state
	public static final int UNREGISTED = 0;
	public static final int REGISTED = 1;

	public static final int STATUS_201 = 201;

	public static final String OTHERNUM = "OtherNum";
	public static final String OTHERPD = "OtherPd";
	public static final String UERNUMBER = "UserNumber";
	public static final String UERPASSWORD = "UserPassword";

	// add or modify other card
	public static final int MANUALINPUT = 1;
	public static final int SCANINPUT = 2;

	// add or modify cards
	public static final int LOCAL_DEL = 2;
	public static final int LOCAL_MOD = 3;

	// group referent number
	public static final int GROUP_NO = 0;
	public static final int GROUP_YES = 1;

	// sync referent number
	public static final int SYN_NO = 1;
	/**
	 * Synced is 0 and not synced is 1, the reverse of GROUP_NO/GROUP_YES, so these values cannot
	 * be read as booleans.
	 */
	public static final int SYN_YES = 0;

	// request numbers
	public static final int POST = 1;
	/**
	 * Together with POST, the codes are GET 0, POST 1, PUT 2 and DELETE 3, covering 0 to 3 even
	 * though they are declared out of order.
	 */
	public static final int GET = 0;
	public static final int PUT = 2;
	public static final int DELETE = 3;

	// userinfo table//
	public static final String USERID = "uid";
	public static final String USERNAME = "username";
	public static final String USERTEL = "user_tel";
	public static final String USERQQ = "user_qq";
	public static final String USERMOBILE = "user_mobile";
	public static final String USERMOBILE2 = "user_mobile2";
	public static final String USERMOBILE1 = "user_mobile1";
	public static final String USERMOBILE3 = "user_mobile3";
	public static final String USEREMAIL = "user_email";
	public static final String USERFAX = "user_fax";
	public static final String USERIMG = "user_img";
	public static final String USERCORPNAME = "user_corpname";
	public static final String USERINDUSTRY = "user_Industry";
	public static final String USERPOST = "user_post";
	public static final String USERMAINBUSINESS = "user_mainbusiness";
	public static final String USERADDRESS = "user_address";
	public static final String USERCITYNAME = "user_cityname";
	public static final String USERPROCINCE = "user_province";

	// pay picture ///
	public static final String OPENID = "openId";
	public static final String TIMEDATA = "time";
	public static final String USERPICID = "picid";

	// sendcameracard parms //

	public static final String SENDCNAME = "sendcname";
	public static final String SENDCID = "sendcid";
	public static final String SENDUID = "senduid";

	// group init icon and id //

	public static final String ICONID = "iconid";
	public static final String CITYNAME = "cityname";
	public static final String INDUCODE = "inducode";
	public static final String DISTCODE = "distcode";
	public static final String CID = "cid";

	// start count second time;

	public static final String SATRT_COUNT_TIME = "start_count_time";
	public static final String GET_TEMP_ACCOUNT_FAIL = "get_temp_account_fail";

	public static final String GET_TOKEN_TIME = "getTokenTime";
	public static final String ISTEMPACCOUT = "istemp_account";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	/**
	 * Same string as REFRESH_TOKEN, so both constants address one key.
	 */
	public static final String GETREFRESH_TOKEN = "refresh_token";
	public static final String JUMP_TO_NEW_CARD = "jumpToNewCard";

	public static final String OUT_LOGIN_AND_EXIT = "out_login_and_exit";

	// history info;
	public static final String SEARCH_HISTORY = "search_history";
	
	public static final String ISHAVECARD="IsHavedCard";
	
	/**
	 * The key GuidePageAct and StartActivity read with a default of true to choose between the
	 * guide pages and the home screen.
	 */
	public static final String ISFIRSTIN="isFirstIn";
	
	public static final String EXPIERS_IN = "expires_in";
	public static final String TOKEN_TYPE = "token_type";
	
	public static final String ISORDINARY="is_ordinary";
	
	public static final int TEMP_ACCOUNT = 8888;
}
