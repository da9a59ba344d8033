/*
 * Builds a RecognizeResult from the row the cursor is currently on, copying each named text column
 * into the matching setter. The caller must place the cursor on a row first; this method neither
 * moves nor closes it.
 */
package com.qualaria.card.recognize;

import android.database.Cursor;

public class RecognizeResultDAO {
	/**
	 * Columns are looked up by name, so their order in the query does not matter, but the query's
	 * projection has to include every name read below. Each value comes through getString, so a
	 * NULL column gives a null field.
	 */
	public static RecognizeResult get(Cursor cursor) {
		RecognizeResult recognizeResult = new RecognizeResult();
		
		recognizeResult.setName(cursor.getString(cursor.getColumnIndex("name")));
		recognizeResult.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
		recognizeResult.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
		recognizeResult.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
		recognizeResult.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
		recognizeResult.setWorktel(cursor.getString(cursor.getColumnIndex("worktel")));
		recognizeResult.setHometel(cursor.getString(cursor.getColumnIndex("hometel")));
		recognizeResult.setFax(cursor.getString(cursor.getColumnIndex("fax")));
		recognizeResult.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		recognizeResult.setWeb(cursor.getString(cursor.getColumnIndex("web")));
		recognizeResult.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		recognizeResult.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		recognizeResult.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
		recognizeResult.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
		recognizeResult.setJobtitle(cursor.getString(cursor.getColumnIndex("jobtitle")));
		recognizeResult.setNote(cursor.getString(cursor.getColumnIndex("note")));
		recognizeResult.setIm(cursor.getString(cursor.getColumnIndex("im")));
		recognizeResult.setSns(cursor.getString(cursor.getColumnIndex("sns")));
		recognizeResult.setEvent(cursor.getString(cursor.getColumnIndex("event")));
		recognizeResult.setRegPath(cursor.getString(cursor.getColumnIndex("regpath")));
		
		return recognizeResult;
	}
}
