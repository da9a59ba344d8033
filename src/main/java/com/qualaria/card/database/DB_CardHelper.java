/*
 * Defines and creates the app's local SQLite database "Card.db" at schema version 1 through
 * Android's SQLiteOpenHelper. When the framework first creates the database file, onCreate builds
 * the business-info, card, custom-group and region tables by calling the matching create methods.
 * Each create method assembles a CREATE TABLE statement, runs it, and reports success as a boolean
 * instead of throwing. The public COLUMN_ constants give other code the column names to use when
 * reading and writing these tables.
 */
package com.qualaria.card.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The framework calls the lifecycle methods of SQLiteOpenHelper; the create methods are also
 * public, so code that already holds an open database can call them directly.
 */
public class DB_CardHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "Card.db";
	/**
	 * Passed to the superclass, which compares it with the version stored in the database file; a
	 * higher value makes the framework call onUpgrade on an existing file.
	 */
	private static final int version = 1;
	final String TAG = "DB_CardHelper";

    /**
     * "_id" follows the Android convention that cursor-backed adapters expect an integer key
     * column under this exact name.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CARDID = "cid";
    public static final String COLUMN_CNAME = "cname";
    public static final String COLUMN_USERID = "uid";
    public static final String COLUMN_CORPNAME = "corpname";
    public static final String COLUMN_CORPADDRESS = "corpaddress";
    public static final String COLUMN_MOBILE1 = "mobile1";
    public static final String COLUMN_MOBILE2 = "mobile2";
    public static final String COLUMN_MOBILE3 = "mobile3";
    public static final String COLUMN_POST = "post";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_TEL = "tel";
    public static final String COLUMN_FAX = "fax";
    public static final String COLUMN_INDUCODE = "inducode";
    public static final String COLUMN_INDUNAME = "induname";
    public static final String COLUMN_MAINBUSINESS = "mainbusiness";
    public static final String COLUMN_DISTCODE = "distcode";
    public static final String COLUMN_CITYNAME = "cityname";
    public static final String COLUMN_PICID = "picid";
    public static final String COLUMN_PICPATH = "picpath";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_REGIST = "regist";
    public static final String COLUMN_QQ = "QQ";
    public static final String COLUMN_BELONGGROUP = "belongGroup";
    public static final String COLUMN_USECOUNT = "useCount";
    public static final String COLUMN_LASTUSETIME = "lastUseTime";
    public static final String COLUMN_STORE_STATUS = "storeStatus";
    public static final String COLUMN_MEMONAME = "memoname";
    public static final String COLUMN_LOGIN_UID = "loginUid";
    public static final String COLUMN_LOCALPICPATH = "localPicPath";
    /**
     * The group columns below belong to Table_GroupUserDefine, not Table_Cards.
     */
    public static final String COLUMN_GROUPID = "groupid";
    public static final String COLUMN_GROUPNAME = "groupname";
    public static final String COLUMN_GROUPFLAGE = "groupFlage";
    
    
    
	/**
	 * The constructor does not open or create the file; that happens on the first
	 * getReadableDatabase or getWritableDatabase call, which is when onCreate may run.
	 */
	public DB_CardHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of the tables reference each other, so their order has no effect. Each method
		// catches its own SQLException, so one failed table does not stop the others and onCreate
		// still returns normally.
		createBusinessInfoTable(db);
		createCardTable(db);
		createGroupCustomTable(db);
		createRegionInfoTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 创建名片列表
	 * @param db
	 * @return
	 */
	public boolean createCardTable(SQLiteDatabase db){
				Log.d(TAG, "createCardTable");
				// Square brackets quote identifiers in SQLite, so names such as [QQ] and [Time]
				// are taken literally as column names.
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append("CREATE TABLE [Table_Cards] (");
				// AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so a new card
				// always gets an id larger than any id issued before.
				sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
				sBuffer.append("[UserId] INTEGER,");
				sBuffer.append("[CardId] INTEGER,");
				sBuffer.append("[cname] TEXT,");
				sBuffer.append("[mobile1] TEXT,");
				sBuffer.append("[mobile2] TEXT ,");
				sBuffer.append("[mobile3] TEXT ,");
				sBuffer.append("[post] TEXT ,");
				sBuffer.append("[email] TEXT ,");
				sBuffer.append("[tel] TEXT ,");
				sBuffer.append("[fax] TEXT ,");
				sBuffer.append("[corpname] TEXT,");
				sBuffer.append("[corpaddress] TEXT,");
				sBuffer.append("[inducode] INTEGER,");
				sBuffer.append("[induname] TEXT ,");
				sBuffer.append("[mainbusiness] TEXT,");
				sBuffer.append("[distcode] INTEGER,");
				sBuffer.append("[cityname] TEXT,");
				sBuffer.append("[picid] INTEGER,");
				sBuffer.append("[picpath] TEXT,");
				sBuffer.append("[source] INTEGER,");
				sBuffer.append("[regist] INTEGER,");
				sBuffer.append("[QQ] TEXT,");
				sBuffer.append("[belongGroup] TEXT,");
				sBuffer.append("[useCount] INTEGER,");
				sBuffer.append("[lastUseTime] TEXT,");
				sBuffer.append("[storeStatus] INTEGER,");
				sBuffer.append("[memoname] TEXT,");
				sBuffer.append("[loginUid] TEXT,");
				sBuffer.append("[localPicPath] TEXT)");
				try {
					// The statement has no IF NOT EXISTS, so running it against a database that
					// already has the table throws SQLException, and the method returns false.
					db.execSQL(sBuffer.toString());
					Log.d(TAG, "createCardTable--success");
				} catch (SQLException e) {
					Log.d(TAG, "createCardTable--flase");
					e.printStackTrace();
					return false;
				}
				return true;
	}
	/**
	 * 创建搜索历史数据
	 * @param db
	 * @return
	 */
	public boolean createHistorySearchTable(SQLiteDatabase db){
		// UserId is declared NOT NULL, so an insert that omits it is rejected by SQLite.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("CREATE TABLE [Table_HistorySearch] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer.append("[UserId] INTEGER NOT NULL,");
		sBuffer.append("[KeyWord] TEXT,");
		sBuffer.append("[Time] TEXT)");
		try {
			db.execSQL(sBuffer.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 分组自定义的表
	 * @param db
	 * @return
	 */
	public boolean createGroupCustomTable(SQLiteDatabase db){
		// Holds a subset of the card columns (name, company, post, phones) together with
		// groupFlage, groupid and groupname, so a group listing can be shown from this table
		// alone.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("CREATE TABLE [Table_GroupUserDefine] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		sBuffer.append("[UserId] INTEGER,");
		sBuffer.append("[CardId] INTEGER,");
		sBuffer.append("[cname] TEXT,");
		sBuffer.append("[corpname] TEXT,");
		sBuffer.append("[regist] INTEGER,");
		sBuffer.append("[post] TEXT ,");
		sBuffer.append("[mobile1] TEXT,");
		sBuffer.append("[mobile2] TEXT ,");
		sBuffer.append("[mobile3] TEXT ,");
		sBuffer.append("[tel] TEXT ,");
		sBuffer.append("[groupFlage] INTEGER ,");
		sBuffer.append("[groupid] INTEGER ,");
		sBuffer.append("[groupname] TEXT ,");
		sBuffer.append("[storeStatus] INTEGER,");
		sBuffer.append("[loginUid] INTEGER,");
		sBuffer.append("[localPicPath] TEXT)");
		try {
			db.execSQL(sBuffer.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 名片识别信息表
	 * @param db
	 * @return
	 */
	public boolean createRecognizeInfoTable(SQLiteDatabase db){
		// One row per image path, with an integer status column.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("CREATE TABLE [Table_RecognizeInfo] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer.append("[path] TEXT,");
		sBuffer.append("[status] INTEGER)");
		try {
			db.execSQL(sBuffer.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 创建行业信息列表
	 * @param db
	 * @return
	 */
	public boolean createBusinessInfoTable(SQLiteDatabase db){
		// Stores industries by inducode, with a parent code in pcode and a version number per row.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("CREATE TABLE [Table_BusinessInfo] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer.append("[inducode] INTEGER,");
		sBuffer.append("[pcode] INTEGER,");
		sBuffer.append("[version] INTEGER,");
		sBuffer.append("[induname] TEXT)");
		try {
			db.execSQL(sBuffer.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	} 
	
	/**
	 * 创建地理位置信息列表
	 * @param db
	 * @return
	 */
	public boolean createRegionInfoTable(SQLiteDatabase db){
		// Region rows carry both distid and distcode, plus a parentid for nesting. Here version is
		// TEXT, unlike the INTEGER version column of the business table.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("CREATE TABLE [Table_RegionInfo] (");
		sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		sBuffer.append("[cityname] TEXT,");
		sBuffer.append("[version] TEXT,");
		sBuffer.append("[distid] INTEGER,");
		sBuffer.append("[distname] TEXT,");
		sBuffer.append("[firtletter] TEXT,");
		sBuffer.append("[ishit] INTEGER,");
		sBuffer.append("[parentid] INTEGER,");
		sBuffer.append("[province] TEXT,");
		sBuffer.append("[distcode] INTEGER)");
		try {
			db.execSQL(sBuffer.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	

}
