/*
 * Creates and opens the SQLite file holding one row per scanned card: picture path, recognition
 * status, user id and the contact fields filled in after a successful recognition. Callers go
 * through getInstance, which builds one helper on first use and hands back that same object
 * afterwards, so the DAO methods all share one database.
 */
package com.qualaria.card.recognize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RecognizeInfoHelper extends SQLiteOpenHelper {
	private static final String TAG = RecognizeInfoHelper.class.getSimpleName();
	/**
	 * Set on the first getInstance call and kept for the life of the process.
	 */
	private static RecognizeInfoHelper helper = null;
	public static final String DB_NAME = "recognizeinfo.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves the existing table as it is.
	 */
	public static final int DB_VERSION = 1;

	// 识别信息表
	public static final String TABLE_NAME = "recognizeinfo";
	/**
	 * These names must match the column names the DAO puts into its SQL strings and ContentValues.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_UERSID = "uersid";

	// 名片识别结果字段

	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_FIRST_NAME = "firstname";
	public static final String COLUMN_LAST_NAME = "lastname";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_WORKTEL = "worktel";
	public static final String COLUMN_HOMETEL = "hometel";
	public static final String COLUMN_FAX = "fax";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_WEB = "web";
	public static final String COLUMN_COMPANY = "company";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_POSTCODE = "postcode";
	public static final String COLUMN_DEPARTMENT = "department";
	public static final String COLUMN_JOBTITLE = "jobtitle";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_IM = "im";
	public static final String COLUMN_SNS = "sns";
	public static final String COLUMN_EVENT = "event";
	public static final String COLUMN_REGPATH = "regpath";

	/**
	 * The context given on the first call is the one the helper keeps; contexts passed later are
	 * ignored.
	 */
	public static RecognizeInfoHelper getInstance(Context context) {
		if (helper == null)
			helper = new RecognizeInfoHelper(context);
		return helper;
	}

	public RecognizeInfoHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs once, when the database file is first created; path and status are not null, so every
	 * insert must supply them, and AUTOINCREMENT keeps ids of deleted rows from being reused.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append(TABLE_NAME);
		builder.append("(");
		builder.append(COLUMN_ID + " integer primary key autoincrement, ");
		builder.append(COLUMN_PATH + " text not null, ");
		builder.append(COLUMN_STATUS + " integer not null, ");
		builder.append(COLUMN_UERSID + " integer, ");
		builder.append(COLUMN_NAME + " text, ");
		builder.append(COLUMN_FIRST_NAME + " text, ");
		builder.append(COLUMN_LAST_NAME + " text, ");
		builder.append(COLUMN_NICKNAME + " text, ");
		builder.append(COLUMN_MOBILE + " text, ");
		builder.append(COLUMN_WORKTEL + " text, ");
		builder.append(COLUMN_HOMETEL + " text, ");
		builder.append(COLUMN_FAX + " text, ");
		builder.append(COLUMN_EMAIL + " text, ");
		builder.append(COLUMN_WEB + " text, ");
		builder.append(COLUMN_COMPANY + " text, ");
		builder.append(COLUMN_ADDRESS + " text, ");
		builder.append(COLUMN_POSTCODE + " text, ");
		builder.append(COLUMN_DEPARTMENT + " text, ");
		builder.append(COLUMN_JOBTITLE + " text, ");
		builder.append(COLUMN_NOTE + " text, ");
		builder.append(COLUMN_IM + " text, ");
		builder.append(COLUMN_SNS + " text, ");
		builder.append(COLUMN_EVENT + " text, ");
		builder.append(COLUMN_REGPATH + " text ");
		builder.append(");");
		String sql = builder.toString();
		Log.e(TAG, sql);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
