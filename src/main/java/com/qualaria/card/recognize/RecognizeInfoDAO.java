/*
 * Reads and writes rows of the recognizeinfo table through the shared RecognizeInfoHelper. A
 * record starts with add, which stores path, status and user id. updateStatus moves it between 1
 * in progress, 2 failed and 3 succeeded, and updateResult fills in the recognized contact fields.
 * getAll and get rebuild RecognizeInfo objects and leave the result fields to RecognizeResultDAO
 * on the same cursor row. Most methods close the database before returning, and the helper reopens
 * it on the next call.
 */
package com.qualaria.card.recognize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RecognizeInfoDAO {
	private final static String TAG = RecognizeInfoDAO.class.getSimpleName();

	/**
	 * 向数据库中添加名片路径信息
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            名片信息
	 * @return 新记录的id，失败返回-1
	 */
	public static int add(Context context, RecognizeInfo info) {
		// Only path, status and user id are written here; the result columns stay null until
		// updateResult.
		SQLiteDatabase db = RecognizeInfoHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RecognizeInfoHelper.COLUMN_PATH, info.getPath());
		values.put(RecognizeInfoHelper.COLUMN_STATUS, info.getStatus());
		values.put(RecognizeInfoHelper.COLUMN_UERSID, info.getUserid());
		db.insert(RecognizeInfoHelper.TABLE_NAME, null, values);
		// last_insert_rowid() gives the id of this connection's latest insert; selecting it from
		// the table repeats that value once per row, so only the first row is read, and -1 stays
		// when the cursor is empty.
		String sql = "select last_insert_rowid() from "
				+ RecognizeInfoHelper.TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		int id = -1;
		if (cursor.moveToFirst())
			id = cursor.getInt(0);

		cursor.close();
		// Closes the helper's shared database; the next getWritableDatabase call opens it again.
		db.close();
		Log.e("RecognizeInfoDAO", Integer.toString(id));
		return id;
	}

	/**
	 * 添加多个名片信息
	 * 
	 * @param context
	 *            上下文
	 */
	public static void addAll(Context context, List<RecognizeInfo> info) {

		// Each record is a separate insert with its own open and close, and the new ids are
		// dropped.
		for (RecognizeInfo i : info) {
			add(context, i);
		}

	}

	/**
	 * 删除指定名片扫描记录
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            要删除的图片id
	 */
	public static void delete(Context context, int id) {
		SQLiteDatabase db = RecognizeInfoHelper.getInstance(context)
				.getWritableDatabase();
		// The id is a bound argument; files and the on-screen list are handled by the adapter's
		// deletePicture, not here.
		db.execSQL("delete from " + RecognizeInfoHelper.TABLE_NAME
				+ " where id = ?", new Object[] { id });
		db.close();
	}

	/**
	 * 更新名片扫描状态
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            名片扫描id
	 * @param status
	 *            状态值 成功为3 识别中为1，识别失败为2
	 */
	public static void updateStatus(Context context, Integer id, int status) {
		SQLiteDatabase db = RecognizeInfoHelper.getInstance(context)
				.getWritableDatabase();
		Log.e("",
				"------------------正在更新数据-----------------\nid = " + id
						+ "    status = " + status);
		// Both values are joined into the SQL as numbers, e.g. id 7 and status 3 give "update
		// recognizeinfo set status = 3 where id = 7".
		String sql = "update " + RecognizeInfoHelper.TABLE_NAME
				+ " set status = " + status + " where id = " + id;
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 名片识别鉴定成功后，更新数据库内对应识别结果。
	 * 
	 * @param context
	 * @param result
	 * @param id
	 */
	public static void updateResult(Context context, RecognizeResult result,
			int id) {
		// A null result leaves the row as it is and does not open the database.
		if (result != null) {
			SQLiteDatabase db = RecognizeInfoHelper.getInstance(context)
					.getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put(RecognizeInfoHelper.COLUMN_NAME, result.getName());
			value.put(RecognizeInfoHelper.COLUMN_FIRST_NAME, result
					.getFirstName());
			value.put(RecognizeInfoHelper.COLUMN_LAST_NAME, result
					.getLastName());
			value.put(RecognizeInfoHelper.COLUMN_NICKNAME, result
					.getNickName());
			value.put(RecognizeInfoHelper.COLUMN_MOBILE, result.getMobile());
			value.put(RecognizeInfoHelper.COLUMN_WORKTEL, result.getWorktel());
			value.put(RecognizeInfoHelper.COLUMN_HOMETEL, result.getHometel());
			value.put(RecognizeInfoHelper.COLUMN_FAX, result.getFax());
			value.put(RecognizeInfoHelper.COLUMN_EMAIL, result.getEmail());
			value.put(RecognizeInfoHelper.COLUMN_WEB, result.getWeb());
			value.put(RecognizeInfoHelper.COLUMN_COMPANY, result.getCompany());
			value.put(RecognizeInfoHelper.COLUMN_ADDRESS, result.getAddress());
			value.put(RecognizeInfoHelper.COLUMN_POSTCODE, result.getPostcode());
			value.put(RecognizeInfoHelper.COLUMN_DEPARTMENT, result
					.getDepartment());
			value.put(RecognizeInfoHelper.COLUMN_JOBTITLE, result.getJobtitle());
			value.put(RecognizeInfoHelper.COLUMN_NOTE, result.getNote());
			value.put(RecognizeInfoHelper.COLUMN_IM, result.getIm());
			value.put(RecognizeInfoHelper.COLUMN_SNS, result.getSns());
			value.put(RecognizeInfoHelper.COLUMN_EVENT, result.getEvent());
			// regpath is stored alongside the contact fields; the adapter shows it in place of the
			// original path when it is non-empty.
			value.put(RecognizeInfoHelper.COLUMN_REGPATH, result.getRegPath());

			String whereClause = "id = ?";
			String[] whereArgs = { Integer.toString(id) };
			db.update(RecognizeInfoHelper.TABLE_NAME, value, whereClause,
					whereArgs);

			db.close();
		}

	}

	/**
	 * 获取識別狀態
	 * 
	 * @return 狀態值
	 */
	public static Integer getStatus(Context context, Integer id) {
		SQLiteDatabase db = RecognizeInfoHelper.getInstance(context)
				.getWritableDatabase();
		Cursor cursor = db.query(RecognizeInfoHelper.TABLE_NAME, null,
				"id = ?", new String[] { id.toString() }, null, null, null);
		// Requires that a row with this id exists, since the status column is read right after
		// moveToFirst.
		cursor.moveToFirst();
		Integer status = cursor.getInt(cursor
				.getColumnIndex(RecognizeInfoHelper.COLUMN_STATUS));
		cursor.close();
		db.close();
		return status;

	}
	
	/**
	 * 獲得圖片路徑
	 */
	public static String getPath(Context context, Integer id) {
		SQLiteDatabase db = RecognizeInfoHelper.getInstance(context)
				.getWritableDatabase();
		Cursor cursor = db.query(RecognizeInfoHelper.TABLE_NAME, null,
				"id = ?", new String[] { id.toString() }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor
				.getColumnIndex(RecognizeInfoHelper.COLUMN_PATH));
		cursor.close();
		db.close();
		return path;
	}

	/**
	 * 得到所有可用的识别信息
	 * 
	 * @param context
	 *            上下文
	 * @return 识别信息列表
	 */
	public static List<RecognizeInfo> getAll(Context context) {
		// Status 0 rows are left out; with no ORDER BY, rows come back in whatever order SQLite
		// returns.
		String sql = "select * from " + RecognizeInfoHelper.TABLE_NAME
				+ " where " + RecognizeInfoHelper.COLUMN_STATUS + " != 0";
		SQLiteDatabase db = RecognizeInfoHelper.getInstance(context)
				.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		List<RecognizeInfo> infos = new ArrayList<RecognizeInfo>();

		while (cursor.moveToNext()) {
			RecognizeInfo info = new RecognizeInfo();
			info.setId(cursor.getInt(cursor
					.getColumnIndex(RecognizeInfoHelper.COLUMN_ID)));
			info.setPath(cursor.getString(cursor
					.getColumnIndex(RecognizeInfoHelper.COLUMN_PATH)));
			info.setStatus(cursor.getInt(cursor
					.getColumnIndex(RecognizeInfoHelper.COLUMN_STATUS)));
			info.setUserid(cursor.getInt(cursor
					.getColumnIndex(RecognizeInfoHelper.COLUMN_UERSID)));
			// RecognizeResultDAO.get receives the cursor while it is positioned on the current
			// row.
			info.setResult(RecognizeResultDAO.get(cursor));
			infos.add(info);
		}

		cursor.close();
		return infos;
	}

	/**
	 * Uses a readable handle; when no row matches, a blank RecognizeInfo is returned instead of
	 * null.
	 */
	public static RecognizeInfo get(Context context, int id) {
		SQLiteDatabase db = RecognizeInfoHelper.getInstance(context)
				.getReadableDatabase();
		RecognizeInfo info = new RecognizeInfo();
		Cursor cursor = db.rawQuery("select * from "
				+ RecognizeInfoHelper.TABLE_NAME + " where "
				+ RecognizeInfoHelper.COLUMN_ID + " = ?", new String[] { Integer.toString(id) });

		if (cursor.moveToFirst()) {
			info.setId(cursor.getInt(cursor
					.getColumnIndex(RecognizeInfoHelper.COLUMN_ID)));
			info.setPath(cursor.getString(cursor
					.getColumnIndex(RecognizeInfoHelper.COLUMN_PATH)));
			info.setStatus(cursor.getInt(cursor
					.getColumnIndex(RecognizeInfoHelper.COLUMN_STATUS)));
			info.setUserid(cursor.getInt(cursor
					.getColumnIndex(RecognizeInfoHelper.COLUMN_UERSID)));
			info.setResult(RecognizeResultDAO.get(cursor));
		}
		cursor.close();
		return info;
	}
}
