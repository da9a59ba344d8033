/*
 * Stores business cards, user-defined card groups and the industry and region lookup tables in one
 * SQLite database, with create, insert, query, update and delete helpers for each table. One
 * instance is built lazily through a holder class from the first context passed to getInstance.
 * Every method then works on the single writable handle obtained in the constructor. The login id
 * set by setUserid is written into the loginUid column of new card and group rows and filters
 * queryTheCursor, so it should be set before those calls. The list queries return null when their
 * table is missing. The insert methods create a missing table first and wrap their inserts in a
 * transaction, so a batch commits whole or not at all.
 */
package com.qualaria.card.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualaria.card.parserinfo.AreaTableInfo;
import com.qualaria.card.parserinfo.BusinessTableInfo;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 对数据库的操作 以名片为
 * 
 * 
 */
public class DB_Card {
  /**
   * Tag used by every Log.d call in this class, so all SQL and list dumps can be filtered
   * together.
   */
  final String TAG = "DB_Card";
  /**
   * Used only once, in the constructor, to obtain db; no other method touches the helper.
   */
  private DB_CardHelper helper;
  /**
   * The one handle every method below reads and writes. closeDB closes it for every caller of the
   * shared instance, and nothing here reopens it.
   */
  private SQLiteDatabase db;
  /**
   * Static so the holder's static initializer can read it. getInstance overwrites it on each call,
   * but only the value present at the first call is used to build the instance.
   */
  static Context mcontext = null;
  /**
   * Login id of the current user, 0 until setUserid is called. It is stored as loginUid on
   * inserted card and group rows and is the filter value in queryTheCursor, so with the default 0
   * only rows saved under id 0 are returned.
   */
  private int m_nUserId = 0;

  private DB_Card() {
  }

  private DB_Card(Context context) {
    // The writable handle is fetched here once and kept for the life of the singleton; the context
    // comes from mcontext as it stood when the holder class was first touched.
    helper = new DB_CardHelper(context);
    db = helper.getWritableDatabase();
  }

  /**
   * The holder class is initialised only on the first call, after mcontext has been assigned, so
   * the first context decides what the helper is built with. Later calls return the same instance,
   * and their context only replaces the static field.
   */
  public static DB_Card getInstance(Context context) {
    mcontext = context;
    return SingletonHolder.instance;
  }

  /**
   * Lazy holder: the JVM runs this static initializer once, under its class-initialisation lock,
   * on the first access to instance, so concurrent first calls still get a single object.
   */
  private static class SingletonHolder {
    private static DB_Card instance = new DB_Card(mcontext);
  }

  /**
   * 设置登入用户id
   * 
   * @param userid
   */
  public void setUserid(int userid) {
    // Affects only calls made afterwards: rows already written keep the loginUid they were
    // inserted with, and later queryTheCursor calls filter on the new id.
    m_nUserId = userid;
  }

  /**
   * 
   * 根据表名查询该表
   * 
   * @param strTableName
   * @return
   */
  public Cursor queryTheCursor(String strTableName) {
    // The table name is concatenated rather than bound, because identifiers cannot be parameters,
    // so only known table names should be passed. Rows whose storeStatus is 2 are left out. The
    // caller owns the returned cursor and must close it, as queryCard and querysomeCard do.
    String sql = "SELECT * FROM " + strTableName + " where loginUid = " + m_nUserId + " and storeStatus <> 2;";
    Cursor c = db.rawQuery(sql, null);
    return c;
  }

  /**
   * 数据库关闭
   */
  public void closeDB() {
    // Closes the shared handle; the singleton keeps this closed db, so any later call on any
    // caller's instance runs against a closed database.
    db.close();
  }

  /**
   * 
   * 表是否存在
   * 
   * @return
   */
  public boolean bIsTableExsit(String strTableName) {
    boolean bExsit = false;
    // The name is bound as a parameter. count(*) always yields exactly one row, holding 1 when the
    // table exists and 0 when it does not, so moveToNext succeeds either way.
    String sql = "select count(*) from sqlite_master where type='table' and name=?;";
    Cursor cursor = db.rawQuery(sql, new String[] { strTableName });
    if (cursor.moveToNext()) {
      int count = cursor.getInt(0);
      if (count > 0) {
        bExsit = true;
      }
    }
    cursor.close();
    return bExsit;
  }

  /**
   * 创建名片存储表
   */
  public boolean createCardTable() {
    // There is no IF NOT EXISTS clause, so calling this when Table_Cards already exists makes
    // execSQL throw an SQLException. The exception is caught and turned into a false return, which
    // is why both addCard methods check bIsTableExsit first.
    Log.d(TAG, "createCardTable");
    boolean bSuccess = false;
    StringBuffer sBuffer = new StringBuffer();
    sBuffer.append("CREATE TABLE [Table_Cards] (");
    // The trailing numbers give each column's position. Both addCard methods insert positionally
    // in exactly this order, so a new column has to be added here and in their value arrays
    // together.
    sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");// 0
    sBuffer.append("[UserId] INTEGER,");// 1
    sBuffer.append("[CardId] INTEGER,");// 2
    sBuffer.append("[cname] TEXT,");// 3
    sBuffer.append("[mobile1] TEXT,");// 4
    sBuffer.append("[mobile2] TEXT ,");// 5
    sBuffer.append("[mobile3] TEXT ,");// 6
    sBuffer.append("[post] TEXT ,");// 7
    sBuffer.append("[email] TEXT ,");// 8
    sBuffer.append("[tel] TEXT ,");// 9
    sBuffer.append("[fax] TEXT ,");// 10
    sBuffer.append("[corpname] TEXT,");// 11
    sBuffer.append("[corpaddress] TEXT,");// 12
    sBuffer.append("[inducode] INTEGER,");// 13
    sBuffer.append("[induname] TEXT ,");// 14
    sBuffer.append("[mainbusiness] TEXT,");// 15
    sBuffer.append("[distcode] INTEGER,");// 16
    sBuffer.append("[cityname] TEXT,");// 17
    // picid is filled from getIconid on insert and update, and the queries read it back into both
    // picid and iconid.
    sBuffer.append("[picid] INTEGER,");// 18
    sBuffer.append("[picpath] TEXT,");// 19
    sBuffer.append("[source] INTEGER,");// 20
    sBuffer.append("[regist] INTEGER,");// 21
    sBuffer.append("[QQ] TEXT,");// 22
    sBuffer.append("[belongGroup] TEXT,");// 23
    sBuffer.append("[useCount] INTEGER,");// 24
    sBuffer.append("[lastUseTime] TEXT,");// 25
    // A value of 2 marks a row as removed: queryTheCursor filters it out, and delCardFromGroup
    // writes the same value into the group table instead of deleting rows.
    sBuffer.append("[storeStatus] INTEGER,");// 26
    sBuffer.append("[memoname] TEXT,");// 27
    // Filled from m_nUserId on insert, not from the card object, and compared against m_nUserId in
    // queryTheCursor.
    sBuffer.append("[loginUid] TEXT,"); // 28
    sBuffer.append("[localPicPath] TEXT)"); // 29
    try {
      db.execSQL(sBuffer.toString());
      bSuccess = true;
      Log.d(TAG, "createCardTable--success");
    } catch (SQLException e) {
      Log.d(TAG, "createCardTable--flase");
      e.printStackTrace();
    }
    return bSuccess;
  }

  /**
   * 
   * 创建历史记录查询表
   * 
   * @return
   */
  public boolean createHistorySearchTable() {
    boolean bSuccess = false;
    StringBuffer sBuffer = new StringBuffer();
    // Same create pattern as the other tables: if the table already exists, the CREATE throws, is
    // caught, and the method returns false.
    sBuffer.append("CREATE TABLE [Table_HistorySearch] (");
    sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
    // UserId is the only column besides _id declared NOT NULL, so any insert into this table must
    // supply it.
    sBuffer.append("[UserId] INTEGER NOT NULL,");
    sBuffer.append("[KeyWord] TEXT,");
    sBuffer.append("[Time] TEXT)");
    try {
      db.execSQL(sBuffer.toString());
      bSuccess = true;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return bSuccess;
  }

  /**
   * 
   * 创建分组信息表
   */
  public boolean createGroupCustomTable() {
    boolean bSuccess = false;
    StringBuffer sBuffer = new StringBuffer();
    // Like the card table it has no IF NOT EXISTS, so both addGroup methods call this only after
    // bIsTableExsit has returned false.
    sBuffer.append("CREATE TABLE [Table_GroupUserDefine] (");
    // Both addGroup methods insert 16 values after the null _id in this column order, ending with
    // storeStatus, loginUid and localPicPath at the positions 14 to 16 marked below.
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
    // The group queries read groupid and groupname under the names gid and gname, so queries
    // against this table have to alias them.
    sBuffer.append("[groupid] INTEGER ,");
    sBuffer.append("[groupname] TEXT ,");
    sBuffer.append("[storeStatus] INTEGER,"); // 14
    sBuffer.append("[loginUid] INTEGER,"); // 15
    sBuffer.append("[localPicPath] TEXT)"); // 16
    try {
      db.execSQL(sBuffer.toString());
      bSuccess = true;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return bSuccess;
  }

  /**
   * 创建识别图片信息表
   * 
   * @return
   */
  public boolean createRecognizeInfoTable() {
    boolean bSuccess = false;
    StringBuffer sBuffer = new StringBuffer();
    // A path and an integer status are the only data columns; a repeat call returns false because
    // the CREATE fails on the existing table.
    sBuffer.append("CREATE TABLE [Table_RecognizeInfo] (");
    sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
    sBuffer.append("[path] TEXT,");
    sBuffer.append("[status] INTEGER)");
    try {
      db.execSQL(sBuffer.toString());
      bSuccess = true;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return bSuccess;
  }

  /**
   * 创建行业信息表
   * 
   * @return
   */
  public boolean createBusinessInfoTable() {
    boolean bSuccess = false;
    StringBuffer sBuffer = new StringBuffer();
    // addBusinessInfo inserts inducode, pcode, version and induname positionally in this order.
    // version is INTEGER here, while the region table declares it TEXT.
    sBuffer.append("CREATE TABLE [Table_BusinessInfo] (");
    sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
    sBuffer.append("[inducode] INTEGER,");
    sBuffer.append("[pcode] INTEGER,");
    sBuffer.append("[version] INTEGER,");
    sBuffer.append("[induname] TEXT)");
    try {
      db.execSQL(sBuffer.toString());
      bSuccess = true;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return bSuccess;
  }

  /**
   * 
   * 创建对应的地区信息表
   * 
   * @return
   */
  public boolean createRegionInfoTable() {
    boolean bSuccess = false;
    StringBuffer sBuffer = new StringBuffer();
    // Nine data columns follow _id, and addAreaInfo inserts them positionally in this order. ishit
    // holds 1 or 0 for the boolean flag on AreaTableInfo.
    sBuffer.append("CREATE TABLE [Table_RegionInfo] (");
    sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");// 0
    sBuffer.append("[cityname] TEXT,");// 1
    sBuffer.append("[version] TEXT,");// 2
    sBuffer.append("[distid] INTEGER,");
    sBuffer.append("[distname] TEXT,");
    sBuffer.append("[firtletter] TEXT,");
    sBuffer.append("[ishit] INTEGER,");
    sBuffer.append("[parentid] INTEGER,");
    sBuffer.append("[province] TEXT,");
    sBuffer.append("[distcode] INTEGER)");
    try {
      db.execSQL(sBuffer.toString());
      bSuccess = true;
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return bSuccess;
  }

  /**
   * 查询所有的名片详情信息表
   * 
   * @return
   */
  public List<CardDetailInfo> queryCard() {
    // Returns null, not an empty list, when Table_Cards is missing. It returns an empty list when
    // the table exists but holds no row for the current login id that passes queryTheCursor's
    // storeStatus filter.
    if (bIsTableExsit("Table_Cards")) {
      List<CardDetailInfo> list = new ArrayList<CardDetailInfo>();
      Cursor cursor = queryTheCursor("Table_Cards");
      while (cursor.moveToNext()) {
        CardDetailInfo card = new CardDetailInfo();
        card.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        card.setUid(cursor.getInt(cursor.getColumnIndex("UserId")));
        card.setCid(cursor.getInt(cursor.getColumnIndex("CardId")));
        // cname is the one text column passed through as stored, so it may come back null.
        card.setCname(cursor.getString(cursor.getColumnIndex("cname")));
        // Each nullable text column is read twice: a NULL cell becomes an empty string, so callers
        // can use these fields without null checks. The same pattern repeats for every text field
        // below.
        card.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile1")));
        card.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile2")));
        card.setMobile3(cursor.getString(cursor.getColumnIndex("mobile3")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile3")));
        card.setPost(cursor.getString(cursor.getColumnIndex("post")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("post")));
        card.setEmail(cursor.getString(cursor.getColumnIndex("email")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("email")));
        card.setTel(cursor.getString(cursor.getColumnIndex("tel")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("tel")));
        card.setFax(cursor.getString(cursor.getColumnIndex("fax")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("fax")));
        card.setCorpname(cursor.getString(cursor.getColumnIndex("corpname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpname")));
        card.setCorpaddress(cursor.getString(cursor.getColumnIndex("corpaddress")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpaddress")));
        // Integer columns are read once, with no null guard.
        card.setInducode(cursor.getInt(cursor.getColumnIndex("inducode")));
        card.setInduname(cursor.getString(cursor.getColumnIndex("induname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("induname")));
        card.setMainbusiness(cursor.getString(cursor.getColumnIndex("mainbusiness")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("mainbusiness")));
        card.setDistcode(cursor.getInt(cursor.getColumnIndex("distcode")));
        card.setCityname(cursor.getString(cursor.getColumnIndex("cityname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("cityname")));
        // picid fills both picid and iconid, matching the insert, which writes getIconid into the
        // picid column.
        card.setPicid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setIconid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setPicpath(cursor.getString(cursor.getColumnIndex("picpath")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("picpath")));
        card.setSource(cursor.getInt(cursor.getColumnIndex("source")));
        card.setIsreg(cursor.getInt(cursor.getColumnIndex("regist")));
        card.setQq(cursor.getString(cursor.getColumnIndex("QQ")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("QQ")));
        card.setBelongGroup(cursor.getString(cursor.getColumnIndex("belongGroup")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("belongGroup")));
        card.setViewcount(cursor.getInt(cursor.getColumnIndex("useCount")));
        card.setLastUseTime(cursor.getString(cursor.getColumnIndex("lastUseTime")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("lastUseTime")));
        card.setLocalPicPath(cursor.getString(cursor.getColumnIndex("localPicPath")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("localPicPath")));
        card.setStoreStauts(cursor.getInt(cursor.getColumnIndex("storeStatus")));
        card.setMemoname(cursor.getString(cursor.getColumnIndex("memoname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("memoname")));
        // Rows are added in cursor order; the query has no ORDER BY, so that order is whatever
        // SQLite returns.
        list.add(card);
      }
      cursor.close();
      return list;
    }
    return null;
  }

  /**
   * 
   * 查询一些名片的详细信息
   * 
   * @return
   */
  public List<CardDetailInfo> querysomeCard() {
    // Uses the same rows and filter as queryCard(), but _id, UserId and CardId are not copied, so
    // those fields keep whatever a new CardDetailInfo starts with.
    if (bIsTableExsit("Table_Cards")) {
      List<CardDetailInfo> somelist = new ArrayList<CardDetailInfo>();
      Cursor cursor = queryTheCursor("Table_Cards");
      while (cursor.moveToNext()) {
        CardDetailInfo card = new CardDetailInfo();
        card.setCname(cursor.getString(cursor.getColumnIndex("cname")));
        card.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile1")));
        card.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile2")));
        card.setMobile3(cursor.getString(cursor.getColumnIndex("mobile3")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile3")));
        card.setPost(cursor.getString(cursor.getColumnIndex("post")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("post")));
        card.setEmail(cursor.getString(cursor.getColumnIndex("email")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("email")));
        card.setTel(cursor.getString(cursor.getColumnIndex("tel")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("tel")));
        card.setFax(cursor.getString(cursor.getColumnIndex("fax")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("fax")));
        card.setCorpname(cursor.getString(cursor.getColumnIndex("corpname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpname")));
        card.setCorpaddress(cursor.getString(cursor.getColumnIndex("corpaddress")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpaddress")));
        card.setInducode(cursor.getInt(cursor.getColumnIndex("inducode")));
        card.setInduname(cursor.getString(cursor.getColumnIndex("induname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("induname")));
        card.setMainbusiness(cursor.getString(cursor.getColumnIndex("mainbusiness")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("mainbusiness")));
        card.setDistcode(cursor.getInt(cursor.getColumnIndex("distcode")));
        card.setCityname(cursor.getString(cursor.getColumnIndex("cityname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("cityname")));
        card.setPicid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setIconid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setPicpath(cursor.getString(cursor.getColumnIndex("picpath")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("picpath")));
        card.setSource(cursor.getInt(cursor.getColumnIndex("source")));
        card.setIsreg(cursor.getInt(cursor.getColumnIndex("regist")));
        card.setQq(cursor.getString(cursor.getColumnIndex("QQ")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("QQ")));
        card.setBelongGroup(cursor.getString(cursor.getColumnIndex("belongGroup")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("belongGroup")));
        card.setViewcount(cursor.getInt(cursor.getColumnIndex("useCount")));
        card.setLastUseTime(cursor.getString(cursor.getColumnIndex("lastUseTime")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("lastUseTime")));
        card.setLocalPicPath(cursor.getString(cursor.getColumnIndex("localPicPath")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("localPicPath")));
        card.setStoreStauts(cursor.getInt(cursor.getColumnIndex("storeStatus")));
        card.setMemoname(cursor.getString(cursor.getColumnIndex("memoname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("memoname")));
        somelist.add(card);
      }
      cursor.close();
      return somelist;
    }
    return null;
  }

  /**
   * 根据用户id 以及名片id 查询唯一一张名片对应的名片信息
   * 
   * @return
   */
  public CardDetailInfo queryCard(int loginuid, int cid) {
    CardDetailInfo card = null;
    if (bIsTableExsit("Table_Cards")) {
      // Both ids are concatenated as integers. Unlike queryTheCursor, this lookup does not exclude
      // storeStatus 2, and it filters on the loginuid argument rather than m_nUserId.
      String sql = "SELECT * FROM Table_Cards where CardId = " + cid + " and loginUid = " + loginuid;
      Cursor cursor = db.rawQuery(sql, null);
      // card is rebuilt for every row, so with several matches the last row wins, and with none
      // the method returns null.
      while (cursor.moveToNext()) {
        card = new CardDetailInfo();
        card.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        card.setUid(cursor.getInt(cursor.getColumnIndex("UserId")));
        card.setCid(cursor.getInt(cursor.getColumnIndex("CardId")));
        card.setCname(cursor.getString(cursor.getColumnIndex("cname")));
        card.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile1")));
        card.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile2")));
        card.setMobile3(cursor.getString(cursor.getColumnIndex("mobile3")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile3")));
        card.setPost(cursor.getString(cursor.getColumnIndex("post")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("post")));
        card.setEmail(cursor.getString(cursor.getColumnIndex("email")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("email")));
        card.setTel(cursor.getString(cursor.getColumnIndex("tel")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("tel")));
        card.setFax(cursor.getString(cursor.getColumnIndex("fax")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("fax")));
        card.setCorpname(cursor.getString(cursor.getColumnIndex("corpname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpname")));
        card.setCorpaddress(cursor.getString(cursor.getColumnIndex("corpaddress")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpaddress")));
        card.setInducode(cursor.getInt(cursor.getColumnIndex("inducode")));
        card.setInduname(cursor.getString(cursor.getColumnIndex("induname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("induname")));
        card.setMainbusiness(cursor.getString(cursor.getColumnIndex("mainbusiness")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("mainbusiness")));
        card.setDistcode(cursor.getInt(cursor.getColumnIndex("distcode")));
        card.setCityname(cursor.getString(cursor.getColumnIndex("cityname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("cityname")));
        card.setPicid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setIconid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setPicpath(cursor.getString(cursor.getColumnIndex("picpath")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("picpath")));
        card.setSource(cursor.getInt(cursor.getColumnIndex("source")));
        card.setIsreg(cursor.getInt(cursor.getColumnIndex("regist")));
        card.setQq(cursor.getString(cursor.getColumnIndex("QQ")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("QQ")));
        card.setBelongGroup(cursor.getString(cursor.getColumnIndex("belongGroup")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("belongGroup")));
        card.setViewcount(cursor.getInt(cursor.getColumnIndex("useCount")));
        card.setLastUseTime(cursor.getString(cursor.getColumnIndex("lastUseTime")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("lastUseTime")));
        card.setLocalPicPath(cursor.getString(cursor.getColumnIndex("localPicPath")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("localPicPath")));
        card.setStoreStauts(cursor.getInt(cursor.getColumnIndex("storeStatus")));
        card.setMemoname(cursor.getString(cursor.getColumnIndex("memoname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("memoname")));
      }
      // The log line runs only when a row was found, so toString is never called on null.
      if (card != null) {
        Log.d(TAG, " card = " + card.toString());
      }
      cursor.close();
    }
    return card;
  }

  /**
   * 根据user _id查询对应的名片信息
   * 
   * @param _id
   * @return
   */
  public CardDetailInfo queryCard(int _id) {
    CardDetailInfo card = null;
    if (bIsTableExsit("Table_Cards")) {
      // Looks up by the autoincrement _id alone, with no login id or storeStatus condition; null
      // comes back when either the table or the row is missing.
      String sql = "SELECT * FROM Table_Cards where _id = " + _id;
      Cursor cursor = db.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        card = new CardDetailInfo();
        card.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        card.setUid(cursor.getInt(cursor.getColumnIndex("UserId")));
        card.setCid(cursor.getInt(cursor.getColumnIndex("CardId")));
        card.setCname(cursor.getString(cursor.getColumnIndex("cname")));
        card.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile1")));
        card.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile2")));
        card.setMobile3(cursor.getString(cursor.getColumnIndex("mobile3")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile3")));
        card.setPost(cursor.getString(cursor.getColumnIndex("post")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("post")));
        card.setEmail(cursor.getString(cursor.getColumnIndex("email")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("email")));
        card.setTel(cursor.getString(cursor.getColumnIndex("tel")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("tel")));
        card.setFax(cursor.getString(cursor.getColumnIndex("fax")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("fax")));
        card.setCorpname(cursor.getString(cursor.getColumnIndex("corpname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpname")));
        card.setCorpaddress(cursor.getString(cursor.getColumnIndex("corpaddress")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpaddress")));
        card.setInducode(cursor.getInt(cursor.getColumnIndex("inducode")));
        card.setInduname(cursor.getString(cursor.getColumnIndex("induname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("induname")));
        card.setMainbusiness(cursor.getString(cursor.getColumnIndex("mainbusiness")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("mainbusiness")));
        card.setDistcode(cursor.getInt(cursor.getColumnIndex("distcode")));
        card.setCityname(cursor.getString(cursor.getColumnIndex("cityname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("cityname")));
        card.setPicid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setIconid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setPicpath(cursor.getString(cursor.getColumnIndex("picpath")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("picpath")));
        card.setSource(cursor.getInt(cursor.getColumnIndex("source")));
        card.setIsreg(cursor.getInt(cursor.getColumnIndex("regist")));
        card.setQq(cursor.getString(cursor.getColumnIndex("QQ")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("QQ")));
        card.setBelongGroup(cursor.getString(cursor.getColumnIndex("belongGroup")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("belongGroup")));
        card.setViewcount(cursor.getInt(cursor.getColumnIndex("useCount")));
        card.setLastUseTime(cursor.getString(cursor.getColumnIndex("lastUseTime")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("lastUseTime")));
        card.setLocalPicPath(cursor.getString(cursor.getColumnIndex("localPicPath")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("localPicPath")));
        card.setStoreStauts(cursor.getInt(cursor.getColumnIndex("storeStatus")));
        card.setMemoname(cursor.getString(cursor.getColumnIndex("memoname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("memoname")));
      }
      if (card != null) {
        Log.d(TAG, " card = " + card.toString());
      }
      cursor.close();
    }
    return card;
  }

  /**
   * 自定义sql语句查询Table_Cards信息
   * 
   * @param sql
   * @return
   */
  public List<CardDetailInfo> queryCard(String sql, String... args) {
    // The existence check covers only Table_Cards, whichever table the caller's sql names.
    if (bIsTableExsit("Table_Cards")) {
      List<CardDetailInfo> list = new ArrayList<CardDetailInfo>();
      Log.d(TAG, "sql = " + sql);
      // args are bound to the ? placeholders in sql. The query must return every column the mapper
      // below reads, since each value is fetched by name; SELECT * FROM Table_Cards with a WHERE
      // clause satisfies this.
      Cursor cursor = db.rawQuery(sql, args);
      while (cursor.moveToNext()) {
        CardDetailInfo card = new CardDetailInfo();
        card.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        card.setUid(cursor.getInt(cursor.getColumnIndex("UserId")));
        card.setCid(cursor.getInt(cursor.getColumnIndex("CardId")));
        card.setCname(cursor.getString(cursor.getColumnIndex("cname")));
        card.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile1")));
        card.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile2")));
        card.setMobile3(cursor.getString(cursor.getColumnIndex("mobile3")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile3")));
        card.setPost(cursor.getString(cursor.getColumnIndex("post")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("post")));
        card.setEmail(cursor.getString(cursor.getColumnIndex("email")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("email")));
        card.setTel(cursor.getString(cursor.getColumnIndex("tel")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("tel")));
        card.setFax(cursor.getString(cursor.getColumnIndex("fax")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("fax")));
        card.setCorpname(cursor.getString(cursor.getColumnIndex("corpname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpname")));
        card.setCorpaddress(cursor.getString(cursor.getColumnIndex("corpaddress")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpaddress")));
        card.setInducode(cursor.getInt(cursor.getColumnIndex("inducode")));
        card.setInduname(cursor.getString(cursor.getColumnIndex("induname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("induname")));
        card.setMainbusiness(cursor.getString(cursor.getColumnIndex("mainbusiness")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("mainbusiness")));
        card.setDistcode(cursor.getInt(cursor.getColumnIndex("distcode")));
        card.setCityname(cursor.getString(cursor.getColumnIndex("cityname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("cityname")));
        card.setPicid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setIconid(cursor.getInt(cursor.getColumnIndex("picid")));
        card.setPicpath(cursor.getString(cursor.getColumnIndex("picpath")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("picpath")));
        card.setSource(cursor.getInt(cursor.getColumnIndex("source")));
        card.setIsreg(cursor.getInt(cursor.getColumnIndex("regist")));
        card.setQq(cursor.getString(cursor.getColumnIndex("QQ")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("QQ")));
        card.setBelongGroup(cursor.getString(cursor.getColumnIndex("belongGroup")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("belongGroup")));
        card.setViewcount(cursor.getInt(cursor.getColumnIndex("useCount")));
        card.setLastUseTime(cursor.getString(cursor.getColumnIndex("lastUseTime")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("lastUseTime")));
        card.setLocalPicPath(cursor.getString(cursor.getColumnIndex("localPicPath")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("localPicPath")));
        card.setStoreStauts(cursor.getInt(cursor.getColumnIndex("storeStatus")));
        card.setMemoname(cursor.getString(cursor.getColumnIndex("memoname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("memoname")));
        list.add(card);
      }
      cursor.close();
      return list;
    }
    return null;
  }

  /**
   * 根据自定义sql语句查询对应的自动分组记录
   * 
   * @param sql
   */
  public List<GroupInfo> queryAutoGroup(String sql, int type) {
    // The sql is run without bound arguments and must yield a num column plus the columns the
    // chosen type reads. Type 1 expects gid and cityname, type 2 reads corpname and forces gid to
    // 0, and type 3 reads inducode and induname. Any other type still adds a GroupInfo on which no
    // setter has been called.
    if (bIsTableExsit("Table_Cards")) {
      List<GroupInfo> list = new ArrayList<GroupInfo>();
      Log.d(TAG, "sql = " + sql + "\ntype=" + type);
      Cursor cursor = db.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        GroupInfo group = new GroupInfo();
        switch (type) {
        case 1:
          // gid is not a Table_Cards column, so a type 1 query has to produce it under that alias.
          group.setGid(cursor.getInt(cursor.getColumnIndex("gid")));
          group.setGname(cursor.getString(cursor.getColumnIndex("cityname")) == null ? "" : cursor.getString(cursor
              .getColumnIndex("cityname")));
          // num is also not a stored column; the caller's query must compute it, for example as an
          // aliased count per group.
          group.setNum(cursor.getInt(cursor.getColumnIndex("num")));
          break;
        case 2:
          group.setGid(0);
          group.setGname(cursor.getString(cursor.getColumnIndex("corpname")) == null ? "" : cursor.getString(cursor
              .getColumnIndex("corpname")));
          group.setNum(cursor.getInt(cursor.getColumnIndex("num")));
          break;
        case 3:
          group.setGid(cursor.getInt(cursor.getColumnIndex("inducode")));
          group.setGname(cursor.getString(cursor.getColumnIndex("induname")) == null ? "" : cursor.getString(cursor
              .getColumnIndex("induname")));
          group.setNum(cursor.getInt(cursor.getColumnIndex("num")));
          break;
        }
        list.add(group);
      }
      cursor.close();
      Log.d(TAG, "list == " + list.toString());
      return list;
    }
    return null;
  }

  /**
   * 分组中的显示名片信息
   * 
   * @param sql
   * @return
   */
  public List<CardDetailInfo> queryCustomDefinGroupInfo(String sql) {
    // Returns null only when Table_GroupUserDefine is missing; the check does not look at the sql,
    // which must return every column read below.
    if (bIsTableExsit("Table_GroupUserDefine")) {
      List<CardDetailInfo> list = new ArrayList<CardDetailInfo>();
      Log.d(TAG, "sql = " + sql);
      Cursor cursor = db.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        CardDetailInfo card = new CardDetailInfo();
        // Only the card fields that also exist in the group table are copied, plus the group
        // fields. Email, address, industry and similar card-only fields stay unset.
        card.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        card.setUid(cursor.getInt(cursor.getColumnIndex("UserId")));
        card.setCid(cursor.getInt(cursor.getColumnIndex("CardId")));
        card.setCname(cursor.getString(cursor.getColumnIndex("cname")));
        card.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile1")));
        card.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile2")));
        card.setMobile3(cursor.getString(cursor.getColumnIndex("mobile3")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("mobile3")));
        card.setPost(cursor.getString(cursor.getColumnIndex("post")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("post")));
        card.setTel(cursor.getString(cursor.getColumnIndex("tel")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("tel")));
        card.setCorpname(cursor.getString(cursor.getColumnIndex("corpname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("corpname")));
        card.setIsreg(cursor.getInt(cursor.getColumnIndex("regist")));
        card.setLocalPicPath(cursor.getString(cursor.getColumnIndex("localPicPath")) == null ? "" : cursor
            .getString(cursor.getColumnIndex("localPicPath")));
        card.setGroupid(cursor.getInt(cursor.getColumnIndex("groupid")));
        card.setGroupFlage(cursor.getInt(cursor.getColumnIndex("groupFlage")));
        // groupname, like cname, is passed through without the empty-string default and may be
        // null.
        card.setGroupname(cursor.getString(cursor.getColumnIndex("groupname")));
        card.setStoreStauts(cursor.getInt(cursor.getColumnIndex("storeStatus")));
        list.add(card);
      }
      cursor.close();
      Log.d(TAG, "list == " + list.toString());
      return list;
    }
    return null;
  }

  /**
   * 返回自定义分组数组
   * 
   * @param sql
   * @return
   */
  public List<GroupInfo> queryCostomDefinedGroup(String sql) {
    // Table_GroupUserDefine stores groupid and groupname, not gid and gname, so the caller's sql
    // must alias them. It must also return num, loginUid and storeStatus columns.
    if (bIsTableExsit("Table_GroupUserDefine")) {
      List<GroupInfo> list = new ArrayList<GroupInfo>();
      Log.d(TAG, "sql = " + sql);
      Cursor cursor = db.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        GroupInfo group = new GroupInfo();
        group.setGid(cursor.getInt(cursor.getColumnIndex("gid")));
        group.setGname(cursor.getString(cursor.getColumnIndex("gname")));
        group.setNum(cursor.getInt(cursor.getColumnIndex("num")));
        group.setLogin_uid(cursor.getInt(cursor.getColumnIndex("loginUid")));
        group.setStoreStatus(cursor.getInt(cursor.getColumnIndex("storeStatus")));
        list.add(group);
      }
      cursor.close();
      Log.d(TAG, "list.size() = " + list.size() + "\nlist == " + list.toString());
      return list;
    }
    return null;
  }

  /**
   * 自定义分组
   * 
   * @param card
   * @return
   */
  public boolean addGroup(CardDetailInfo card) {
    boolean bSucess = false;
    // Creates the group table on first use and returns false only if the table is still missing
    // afterwards.
    if (!bIsTableExsit("Table_GroupUserDefine")) {
      createGroupCustomTable();
      if (bIsTableExsit("Table_GroupUserDefine")) {
        bSucess = true;
      } else {
        return bSucess;
      }
    }
    // The single insert runs in a transaction. If execSQL throws, endTransaction rolls it back in
    // the finally block and the exception leaves the method without a return value.
    db.beginTransaction();
    try {
      // Values are positional and must follow the column order of createGroupCustomTable; the
      // loginUid slot takes m_nUserId, not a value from the card.
      db.execSQL(
          "INSERT INTO Table_GroupUserDefine VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)",
          new Object[] { card.getUid(), card.getCid(), card.getCname(), card.getCorpname(), card.getIsreg(), card.getPost(),
              card.getMobile1(), card.getMobile2(), card.getMobile3(), card.getTel(), card.getGroupFlage(), card.getGroupid(),
              card.getGroupname(), card.getStoreStauts(), m_nUserId, card.getLocalPicPath() });
      db.setTransactionSuccessful();
      bSucess = true;
    } finally {
      db.endTransaction();
    }
    return bSucess;
  }

  /**
   * 自定义分组
   * 
   * @param cards
   * @return
   */
  public boolean addGroup(List<CardDetailInfo> cards) {
    boolean bSucess = false;
    // Same first-use table creation as the single-card addGroup.
    if (!bIsTableExsit("Table_GroupUserDefine")) {
      createGroupCustomTable();
      if (bIsTableExsit("Table_GroupUserDefine")) {
        bSucess = true;
      } else {
        return bSucess;
      }
    }
    // All cards share one transaction, so either every row is inserted or, when any insert throws,
    // none are. An empty list commits nothing and still returns true. A null list throws inside
    // the try when the loop starts, and the transaction is then ended without commit.
    db.beginTransaction();
    try {
      for (CardDetailInfo card : cards) {
        db.execSQL(
            "INSERT INTO Table_GroupUserDefine VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)",
            new Object[] { card.getUid(), card.getCid(), card.getCname(), card.getCorpname(), card.getIsreg(),
                card.getPost(), card.getMobile1(), card.getMobile2(), card.getMobile3(), card.getTel(),
                card.getGroupFlage(), card.getGroupid(), card.getGroupname(), card.getStoreStauts(), m_nUserId,
                card.getLocalPicPath() });
      }
      db.setTransactionSuccessful();
      bSucess = true;
    } finally {
      db.endTransaction();
    }
    return bSucess;
  }

  /**
   * 
   * 向名片表添加数据
   * 
   * @param cards
   * @return
   */
  public boolean addCard(List<CardDetailInfo> cards) {
    boolean bSucess = false;
    if (!bIsTableExsit("Table_Cards")) {
      // createCardTable is called only when the table is missing here, so a false return means the
      // CREATE itself failed and nothing is inserted.
      if (!createCardTable()) {
        return bSucess;
      }
      Log.d(TAG, "add table success!");
    }
    db.beginTransaction();
    try {
      for (CardDetailInfo card : cards) {
        // 29 bound values follow the null _id, in the column order of createCardTable: memoname
        // fills column 27, the login id column 28 and localPicPath column 29. useCount is written
        // from getViewcount.
        db.execSQL(
            "INSERT INTO Table_Cards VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?,?,?)",
            new Object[] { card.getUid(), card.getCid(), card.getCname(), card.getMobile1(), card.getMobile2(),
                card.getMobile3(), card.getPost(), card.getEmail(), card.getTel(), card.getFax(), card.getCorpname(),
                card.getCorpaddress(), card.getInducode(), card.getInduname(), card.getMainbusiness(), card.getDistcode(),
                card.getCityname(), card.getIconid(), card.getPicpath(), card.getSource(), card.getIsreg(), card.getQq(),
                card.getBelongGroup(), card.getViewcount(), card.getLastUseTime(), card.getStoreStauts(), card.getMemoname(),
                m_nUserId, card.getLocalPicPath() });
      }
      // Reached only if every insert succeeded; without this call, endTransaction discards the
      // whole batch.
      db.setTransactionSuccessful();
      bSucess = true;
    } finally {
      db.endTransaction();
    }
    return bSucess;
  }

  /**
   * 
   * 查询某个表格对应的数据数量
   * 
   * @param tableName
   * @return
   */
  public int queryDataCount(String tableName) {
    // Returns -1 when the table does not exist, 0 when it exists but is empty, and otherwise the
    // row count. For example, a table with 12 rows gives count 12 at index 0, and the same value
    // is then read again through the num alias.
    int nNum = -1;
    if (bIsTableExsit(tableName)) {
      nNum = 0;
      // The table name is concatenated into the SQL, so only known table names should be passed.
      String sql = "select count(*) as num from " + tableName + ";";
      Cursor cursor = db.rawQuery(sql, null);
      if (cursor.moveToNext()) {
        int count = cursor.getInt(0);
        if (count > 0) {
          nNum = cursor.getInt(cursor.getColumnIndex("num"));
        }
      }
      cursor.close();
    }
    return nNum;
  }

  public int addCard(CardDetailInfo card) {
    int strid = -1;
    // Short-circuit evaluation means createCardTable runs only when the table is missing, and -1
    // is returned only if that creation fails.
    if (!bIsTableExsit("Table_Cards") && !createCardTable()) {
      Log.d(TAG, " insert fault ");
      return strid;
    }
    db.beginTransaction();
    try {
      // Same positional 29-value layout as the batch addCard, with m_nUserId in the loginUid slot.
      db.execSQL(
          "INSERT INTO Table_Cards VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
              + "?, ?,?,?)",
          new Object[] { card.getUid(), card.getCid(), card.getCname(), card.getMobile1(), card.getMobile2(),
              card.getMobile3(), card.getPost(), card.getEmail(), card.getTel(), card.getFax(), card.getCorpname(),
              card.getCorpaddress(), card.getInducode(), card.getInduname(), card.getMainbusiness(), card.getDistcode(),
              card.getCityname(), card.getIconid(), card.getPicpath(), card.getSource(), card.getIsreg(), card.getQq(),
              card.getBelongGroup(), card.getViewcount(), card.getLastUseTime(), card.getStoreStauts(), card.getMemoname(),
              m_nUserId, card.getLocalPicPath() });
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    /** 当前最后一个数据的id */
    Cursor cursor = db.rawQuery("select last_insert_rowid() fromTable_Cards", null);
    if (cursor.moveToFirst()) {
      strid = cursor.getInt(0);
    }
    cursor.close();
    Log.d(TAG, " insert success and the id is :" + strid);
    return strid;
  }

  /**
   * 更新分组
   * 
   * @param sql
   * @return
   */
  public boolean updateGroup(String sql, Object... args) {
    boolean bSucess = false;
    // The method returns false only when the group table is missing, and in that case nothing
    // runs.
    if (!bIsTableExsit("Table_GroupUserDefine")) {
    } else {
      // Once the table exists the result is already true. The sql then runs with args bound to its
      // placeholders inside a transaction, and an exception from execSQL propagates after the
      // rollback.
      bSucess = true;
      Log.d(TAG, "sql = " + sql);
      db.beginTransaction();
      try {
        db.execSQL(sql, args);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
    return bSucess;
  }

  public boolean updateCard(CardDetailInfo card) {
    // Writes the listed columns for every row whose CardId matches, regardless of loginUid.
    // CardId, memoname, useCount, lastUseTime and loginUid are not in the ContentValues and keep
    // their stored values.
    ContentValues cv = new ContentValues();
    cv.put("UserId", card.getUid());
    cv.put("cname", card.getCname());
    cv.put("mobile1", card.getMobile1());
    cv.put("mobile2", card.getMobile2());
    cv.put("mobile3", card.getMobile3());
    cv.put("post", card.getPost());
    cv.put("email", card.getEmail());
    cv.put("tel", card.getTel());
    cv.put("fax", card.getFax());
    cv.put("corpname", card.getCorpname());
    cv.put("corpaddress", card.getCorpaddress());
    cv.put("inducode", card.getInducode());
    cv.put("induname", card.getInduname());
    cv.put("mainbusiness", card.getMainbusiness());
    cv.put("distcode", card.getDistcode());
    cv.put("cityname", card.getCityname());
    cv.put("picid", card.getIconid());
    cv.put("picpath", card.getPicpath());
    cv.put("source", card.getSource());
    cv.put("regist", card.getIsreg());
    cv.put("QQ", card.getQq());
    cv.put("belongGroup", card.getBelongGroup());
    cv.put("localPicPath", card.getLocalPicPath());
    cv.put("storeStatus", card.getStoreStauts());
    // The number of rows changed is not checked, so true is returned even when no row has this
    // CardId.
    db.update("Table_Cards", cv, "CardId = ?", new String[] { String.valueOf(card.getCid()) });
    return true;
  }

  public boolean updateCard(CardDetailInfo card, int type, int value) {
    ContentValues cv = new ContentValues();
    cv.put("UserId", card.getUid());
    cv.put("cname", card.getCname());
    cv.put("mobile1", card.getMobile1());
    cv.put("mobile2", card.getMobile2());
    cv.put("mobile3", card.getMobile3());
    cv.put("post", card.getPost());
    cv.put("email", card.getEmail());
    cv.put("tel", card.getTel());
    cv.put("fax", card.getFax());
    cv.put("corpname", card.getCorpname());
    cv.put("corpaddress", card.getCorpaddress());
    cv.put("inducode", card.getInducode());
    cv.put("induname", card.getInduname());
    cv.put("mainbusiness", card.getMainbusiness());
    cv.put("distcode", card.getDistcode());
    cv.put("cityname", card.getCityname());
    cv.put("picid", card.getIconid());
    cv.put("picpath", card.getPicpath());
    cv.put("source", card.getSource());
    cv.put("regist", card.getIsreg());
    cv.put("QQ", card.getQq());
    cv.put("belongGroup", card.getBelongGroup());
    cv.put("localPicPath", card.getLocalPicPath());
    cv.put("storeStatus", card.getStoreStauts());
    // Type 1 updates by CardId, as in the single-argument updateCard. Any other type targets only
    // the row whose _id equals value and also writes the card's CardId into it. For example, type
    // 2 with value 7 sets CardId on row _id 7 to card.getCid().
    if (type == 1) {
      db.update("Table_Cards", cv, "CardId = ?", new String[] { String.valueOf(card.getCid()) });
    } else {
      cv.put("CardId", card.getCid());
      db.update("Table_Cards", cv, "_id = ?", new String[] { String.valueOf(value) });
    }
    return true;
  }

  /**
   * 提供自定义的更新语句
   * 
   * @param sql
   * @return
   */
  public boolean updateCard(String sql) {
    // Runs the statement text as given, with no bound arguments. It returns true whenever execSQL
    // does not throw; on an exception the transaction is rolled back and the exception propagates.
    boolean bSucess = true;
    Log.d(TAG, "sql = " + sql);
    db.beginTransaction();
    try {
      db.execSQL(sql);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return bSucess;
  }

  /**
   * 根据user _id删除对应的card card应该为全体名片
   * 
   * @param _id
   * @return
   */
  public boolean deleteCard(int _id) {
    // Hard delete of the row with this _id, outside any transaction. Unlike the storeStatus 2
    // marking used for group rows, the row is gone. Returns true even when no row matched.
    db.delete("Table_Cards", "_id = ?", new String[] { String.valueOf(_id) });
    return true;
  }

  /**
   * 根据自定义的sql语句对删除名片
   * 
   * @param sql
   * @return
   */
  public boolean deleteCard(String sql) {
    // Same pattern as updateCard(String): any statement runs in its own transaction, and true is
    // returned unless execSQL throws.
    boolean bSucess = true;
    Log.d(TAG, "sql = " + sql);
    db.beginTransaction();
    try {
      db.execSQL(sql);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return bSucess;
  }

  /**
   * 删除分组中的名片信息
   * 
   * @param cid
   * @return
   */
  public boolean delCardFromGroup(int cid, int type) {
    // A cid of 0 or below does nothing.
    if (cid > 0) {
      // Otherwise every Table_GroupUserDefine row with that CardId, in every group, is marked
      // storeStatus 2 rather than deleted. The generic updateCard(String) runner executes it
      // inside a transaction.
      String sql = "update Table_GroupUserDefine set storeStatus =2 where CardId = " + cid + ";";
      updateCard(sql);
    }
    return true;
  }

  /**
   * 查询table_RegionInfo的对应信息
   * 
   * @param sql
   * @return
   */
  public List<AreaTableInfo> queryInfo(String sql) {
    List<AreaTableInfo> list;
    // Returns null when Table_RegionInfo is missing. The caller's sql must return all nine region
    // columns read below; SELECT * FROM Table_RegionInfo with a condition does.
    if (bIsTableExsit("Table_RegionInfo")) {
      list = new ArrayList<AreaTableInfo>();
      Cursor cursor = db.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        AreaTableInfo area = new AreaTableInfo();
        area.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        area.setCityname(cursor.getString(cursor.getColumnIndex("cityname")));
        area.setDistid(cursor.getInt(cursor.getColumnIndex("distid")));
        area.setDistname(cursor.getString(cursor.getColumnIndex("distname")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("distname")));
        area.setFirtletter(cursor.getString(cursor.getColumnIndex("firtletter")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("firtletter")));
        // addAreaInfo stores ishit as 1 or 0, so any value other than 1 reads back as false.
        area.setIshit(cursor.getInt(cursor.getColumnIndex("ishit")) == 1 ? true : false);
        area.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
        area.setProvince(cursor.getString(cursor.getColumnIndex("province")) == null ? "" : cursor.getString(cursor
            .getColumnIndex("province")));
        area.setDistcode(cursor.getInt(cursor.getColumnIndex("distcode")));
        list.add(area);
      }
      cursor.close();
    } else {
      Log.d(TAG, "Area==null");
      return null;
    }
    return list;
  }

  /*
   * 查询区域信息表版本号Area
   */
  public String qureyAreaVersion() {
    String version = "";
    // Returns an empty string when the table is missing or holds no rows.
    if (bIsTableExsit("Table_RegionInfo")) {
      String sql = "select Distinct version as ver from Table_RegionInfo;";
      Cursor cursor = db.rawQuery(sql, null);
      // Only the first distinct version row is read. Its value, taken through getInt, must be
      // above 0 for the text form to be returned, so a version that reads as 0 or less also yields
      // the empty string.
      if (cursor.moveToNext()) {
        int count = cursor.getInt(0);
        if (count > 0) {
          version = cursor.getString(cursor.getColumnIndex("ver"));
        }
      }
      cursor.close();
    }
    return version;
  }

  /**
   * 保存区域信息
   * 
   * @param list
   * @return
   */
  public boolean addAreaInfo(List<AreaTableInfo> list) {
    boolean bSuccess = false;
    // The table is created on first use; if creation fails, false is returned before any
    // transaction starts.
    if (!bIsTableExsit("Table_RegionInfo")) {
      if (!createRegionInfoTable()) {
        return bSuccess;
      }
    }
    // Rows are appended to whatever the table already holds; unlike addBusinessInfo, nothing is
    // cleared here, so clearAreaTable has to be called separately.
    db.beginTransaction();
    Log.d(TAG, "存表");
    try {
      for (AreaTableInfo area : list) {
        // ishit is turned into 1 or 0 because SQLite has no boolean type; the order of values
        // follows createRegionInfoTable.
        db.execSQL("INSERT INTO Table_RegionInfo VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
            area.getCityname(), area.getVersion(), area.getDistid(), area.getDistname(), area.getFirtletter(),
            area.isIshit() ? 1 : 0, area.getParentid(), area.getProvince(), area.getDistcode() });
      }
      db.setTransactionSuccessful();
      bSuccess = true;
    } finally {
      db.endTransaction();
    }
    return bSuccess;
  }

  /**
   * 
   * 
   * 清空区域信息表
   * 
   * @param area
   * @return
   */
  public boolean clearAreaTable(AreaTableInfo area) {
    // Both statements run without a transaction. If Table_RegionInfo does not exist, the DELETE
    // throws an SQLException.
    String sql = "DELETE FROM Table_RegionInfo;";
    db.execSQL(sql);
    // Resetting the sqlite_sequence entry to 0 makes the next AUTOINCREMENT _id start again at 1.
    // Without it, new rows would continue numbering after the highest id ever used in the table.
    sql = "update sqlite_sequence set seq = 0 where name='Table_RegionInfo'";
    db.execSQL(sql);
    return true;
  }

  /**
   * 查询行业信息表
   * 
   * @param sql
   * @return
   */
  public List<BusinessTableInfo> queryBusinessInfo(String sql) {
    List<BusinessTableInfo> list;
    // Returns null when Table_BusinessInfo is missing; the sql must return the version, inducode,
    // pcode and induname columns.
    if (bIsTableExsit("Table_BusinessInfo")) {
      list = new ArrayList<BusinessTableInfo>();
      Cursor cursor = db.rawQuery(sql, null);
      while (cursor.moveToNext()) {
        BusinessTableInfo business = new BusinessTableInfo();
        // version is read as a string even though the business table declares it INTEGER, so
        // callers get its text form.
        business.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        business.setInducode(cursor.getInt(cursor.getColumnIndex("inducode")));
        business.setPcode(cursor.getInt(cursor.getColumnIndex("pcode")));
        business.setInduname(cursor.getString(cursor.getColumnIndex("induname")));
        list.add(business);
      }
      cursor.close();
    } else {
      return null;
    }
    return list;
  }

  /*
   * 查询行业信息表版本号
   */
  public String qureyBusinessVersion() {
    String version = "";
    // Same logic as qureyAreaVersion: an empty string when the table is missing or empty, or when
    // the first version read through getInt is not above 0.
    if (bIsTableExsit("Table_BusinessInfo")) {
      String sql = "select Distinct version as ver from Table_BusinessInfo;";
      Cursor cursor = db.rawQuery(sql, null);
      if (cursor.moveToNext()) {
        int count = cursor.getInt(0);
        if (count > 0) {
          version = cursor.getString(cursor.getColumnIndex("ver"));
        }
      }
      cursor.close();
    }
    return version;
  }

  /**
   * 
   * 将资料同步到数据库行业信息表
   * 
   * @param list
   * @return
   */
  public boolean addBusinessInfo(List<BusinessTableInfo> list) {
    boolean bSuccess = false;
    // A missing table is created. An existing one is emptied and its id sequence reset first, so
    // the list replaces the whole table.
    if (!bIsTableExsit("Table_BusinessInfo")) {
      Log.d(TAG, "没表");
      if (!createBusinessInfoTable()) {
        return bSuccess;
      }
    } else {
      // The clear runs before and outside the transaction, so an insert that throws rolls back
      // only the new rows and leaves the table empty.
      clearBusinessTable();
    }
    Log.d(TAG, "BusinessTableInfo 表加入数据");
    db.beginTransaction();
    try {
      for (BusinessTableInfo business : list) {
        // Values follow the column order of createBusinessInfoTable: inducode, pcode, version,
        // induname.
        db.execSQL("INSERT INTO Table_BusinessInfo VALUES(null, ?, ?, ?, ?)", new Object[] { business.getInducode(),
            business.getPcode(), business.getVersion(), business.getInduname() });
      }
      db.setTransactionSuccessful();
      bSuccess = true;
    } finally {
      db.endTransaction();
    }
    return bSuccess;
  }

  /**
   * 清空行业信息数据库
   * 
   * @return
   */
  public boolean clearBusinessTable() {
    // Same two-step clear as clearAreaTable: delete every row, then reset the sequence so the next
    // _id is 1. There is no transaction, and it throws if the table is missing.
    String sql = "DELETE FROM Table_BusinessInfo;";
    db.execSQL(sql);
    sql = "update sqlite_sequence set seq = 0 where name='Table_BusinessInfo'";
    db.execSQL(sql);
    return true;
  }

}
