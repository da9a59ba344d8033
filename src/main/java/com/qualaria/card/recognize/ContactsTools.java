/*
 * Copies contacts between the Android contacts provider and CardDetailInfo business-card objects.
 * importFromContacts looks up each contact id for its name and phone flag, then calls one query
 * helper per field. Each helper opens its own cursor and returns a value from the first matching
 * row, or null, except getNotes, which keeps the last row. In the other direction,
 * exportToContacts passes each card to addContact. addContact builds one batch that inserts a raw
 * contact first and then data rows that point back to it, and applies the batch in a single
 * applyBatch call.
 */
package com.qualaria.card.recognize;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.recognize.imp.CardPhone;

import java.util.ArrayList;
import java.util.List;

public class ContactsTools {

	private static final String TAG = ContactsTools.class.getSimpleName();

	/**
	 * 复制手机联系人
	 * 
	 * @param context
	 * @param list
	 *            需要导入的联系人ID
	 * @return 导入的名片集合
	 */
	public static List<CardDetailInfo> importFromContacts(Context context, List<String> list) {
		// Results follow the order of the input ids. An id with no contact row is skipped, so the
		// result can be shorter than the list. A null list throws.
		List<CardDetailInfo> list2 = new ArrayList<CardDetailInfo>();
		Cursor contactsCur = null;
		for (String contactsID : list) {
			try {
				// Context must be non-null: getContacts returns null then, and moveToFirst would
				// throw a NullPointerException.
				contactsCur = getContacts(context, contactsID);
				if (contactsCur.moveToFirst()) {
					CardDetailInfo info = new CardDetailInfo();
					// Reads from the current row, which moveToFirst has just positioned.
					String displayName = getContactName(contactsCur);
					info.setCname(displayName);
					info.setEmail(getEmail(context, contactsID));
					info.setQq(getIm(context, contactsID));
					info.setCityname(getCity(context, contactsID));
					info.setCorpname(getCompany(context, contactsID));
					info.setCorpaddress(getAddress(context, contactsID));
					info.setPost(getTitle(context, contactsID));
					info.setMemoname(getNickName(context, contactsID));
					// This is the HAS_PHONE_NUMBER flag, 0 or 1, not a count. The phone rows are
					// only queried when it is 1.
					int phoneCount = ContactsTools.getPhoneCount(contactsCur);
					// Every imported card gets store status 1.
					info.setStoreStauts(1);
					if (phoneCount > 0) {
						int i = 0;
						List<CardPhone> list3 = ContactsTools.getPhones(context, contactsID);
						for (CardPhone cardPhone : list3) {
							// i counts the mobiles only: the first three fill mobile1 to mobile3
							// in order, later ones are dropped.
							// These are Phone.TYPE codes: 1 home and 3 work go to tel; 2 mobile
							// and 17 work mobile go to the mobile slots; 4 work fax, 5 home fax
							// and 13 other fax go to fax. A later tel or fax row overwrites an
							// earlier one.
							if (Integer.parseInt(cardPhone.getType()) == 3 || 
									Integer.parseInt(cardPhone.getType()) == 1) {
								info.setTel(cardPhone.getNumber());
							} else if (Integer.parseInt(cardPhone.getType()) == 2 || 
									Integer.parseInt(cardPhone.getType()) == 17) {
								i++;
								Log.d(TAG, Integer.toString(i));
								if (i == 1) {
									info.setMobile1(cardPhone.getNumber());
								} else if (i == 2) {
									info.setMobile2(cardPhone.getNumber());
								} else if (i == 3){
									info.setMobile3(cardPhone.getNumber());
								}
							} else if (Integer.parseInt(cardPhone.getType()) == 4 || 
									Integer.parseInt(cardPhone.getType()) == 5 ||
										Integer.parseInt(cardPhone.getType()) == 13) {
								info.setFax(cardPhone.getNumber());
							}
						}
					}
					Log.i(TAG, info.toString());
					list2.add(info);
				}
			} finally {
				// Closes this iteration's cursor even when a helper throws, and the exception
				// still propagates after that.
				if (contactsCur != null) {
					contactsCur.close();
				}
			}
		}
		return list2;
	}

	/**
	 * 获取手机上所有联系人
	 * 
	 * @param context
	 * @return Cursor
	 */
	public static Cursor getAllContacts(Context context) {
		// Returns null when context is null. Rows are sorted ascending by sort_key with localized
		// collation. The caller owns the cursor and must close it.
		Cursor cur = null;
		if (context != null) {
			// 取得联系人解析者
			ContentResolver resolver = context.getContentResolver();
			cur = resolver.query(Contacts.CONTENT_URI, null, null, null, "sort_key COLLATE LOCALIZED asc");
		}
		return cur;
	}

	/**
	 * 获取单个ID的联系人集合
	 * 
	 * @param context
	 * @param contactId
	 * @return
	 */
	public static Cursor getContacts(Context context, String contactId) {
		Cursor contactsCur = null;
		if (context != null) {
			ContentResolver resolver = context.getContentResolver();
			// The id is passed as a bound argument for the ? placeholder rather than concatenated.
			// The caller must close the cursor, as importFromContacts does.
			contactsCur = resolver.query(Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=?", 
					new String[] { String.valueOf(contactId) }, null);
		}
		return contactsCur;
	}
	
	/**
	 * 获取联系人ID
	 * 
	 * @param cursor
	 * @return
	 */
	public static String getContactId(Cursor cursor) {
		String contactsId = null;
		if (cursor != null) {
			// Reads the current row, so the cursor must already be positioned with moveToFirst or
			// moveToNext.
			contactsId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		}
		return contactsId;
	}

	/**
	 * 获取联系人姓名
	 * 
	 * @param cursor
	 * @return
	 */
	public static String getContactName(Cursor cursor) {
		String displayName = null;
		if (cursor != null) {
			displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		}
		return displayName;
	}

	/**
	 * 获取电话数量
	 * 
	 * @param cursor
	 * @return
	 */
	public static int getPhoneCount(Cursor cursor) {
		int has_number = 0;
		if (cursor != null) {
			// Returns 0 for a null cursor, the same as a contact with no phone.
			has_number = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
		}
		return has_number;
	}

	/**
	 * 获取电话号码集合
	 * 
	 * @param context
	 * @param contactsID
	 * @return
	 */
	public static List<CardPhone> getPhones(Context context, String contactsID) {
		List<CardPhone> phones = new ArrayList<CardPhone>();
		// One CardPhone per phone row, in provider order. The type is the TYPE integer read as a
		// string, which importFromContacts parses back with Integer.parseInt. A contact with no
		// phones gives an empty list.
		Cursor phonesCur = context.getContentResolver().query(Phone.CONTENT_URI, 
				null, Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactsID) }, null);
		while (phonesCur.moveToNext()) {
			String type = phonesCur.getString(phonesCur.getColumnIndex(Phone.TYPE));
			String phone = phonesCur.getString(phonesCur.getColumnIndex(Phone.NUMBER));
			phones.add(new CardPhone(type, phone));
		}
		phonesCur.close();
		return phones;
	}

	/**
	 * 获取指定ID联系人的电子邮件
	 * 
	 * @param context
	 * @param contactsID
	 * @return
	 */
	public static String getEmail(Context context, String contactsID) {
		String email = null;
		Cursor emailCur = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactsID) }, null);
		// Only the first email row is used and later addresses are ignored. Email.DATA holds the
		// address itself.
		if (emailCur.moveToFirst()) {
			email = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
			Log.i(TAG, "电子邮件为 : " + email);
		}
		emailCur.close();
		return email;
	}
	
	public static String getIm(Context context, String contactsID) {
		String impp = null;
		// Filters the generic Data table by contact id and IM mime type, and projects only the
		// data column, which getColumnIndex then finds.
		Cursor cursor = context.getContentResolver().query(
				android.provider.ContactsContract.Data.CONTENT_URI,
				new String[] { CommonDataKinds.Im.DATA },
				ContactsContract.Data.CONTACT_ID + "=? AND " + CommonDataKinds.Im.MIMETYPE + "=?", 
				new String[] { contactsID, CommonDataKinds.Im.CONTENT_ITEM_TYPE }, null);
		if (cursor.moveToFirst()) {
			String im = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Im.DATA));
			impp = im;
			Log.i(TAG, "QQ号码  :" + im);
		}
		cursor.close();
		return impp;
	}
	
	public static String getCity(Context context, String contactsID) {
		String city = null;
		// The StructuredPostal URI already limits rows to postal addresses, so only the contact id
		// is filtered. The city of the first address is returned.
		Cursor cursor = context.getContentResolver().query(
				CommonDataKinds.StructuredPostal.CONTENT_URI, null,
				CommonDataKinds.StructuredPostal.CONTACT_ID + "=?", new String[] { String.valueOf(contactsID) }, null);
		if (cursor.moveToFirst()) {
			String ppc = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
			city = ppc;
			Log.i(TAG, "城市  ： " + ppc);
		}
		cursor.close();
		return city;
	}
	
	public static String getPostCode(Context context, String contactsID) {
		String postcode = null;
		// Same query as getCity, but reads the postcode of the first postal row.
		Cursor cursor = context.getContentResolver().query(
				CommonDataKinds.StructuredPostal.CONTENT_URI, null,
				CommonDataKinds.StructuredPostal.CONTACT_ID + "=?", new String[] { String.valueOf(contactsID) }, null);
		if (cursor.moveToFirst()) {
			String ppc = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE));
			postcode = ppc;
			Log.i(TAG, "邮编  ： " + ppc);
		}
		cursor.close();
		return postcode;
	}

	public static String getCompany(Context context, String contactsID) {
		String company = null;
		Cursor cursor = context
				.getContentResolver()
				.query(android.provider.ContactsContract.Data.CONTENT_URI,
						new String[] { CommonDataKinds.Organization.DATA },
						ContactsContract.Data.CONTACT_ID + "=? AND " + CommonDataKinds.Organization.MIMETYPE + "=?",
						new String[] { contactsID, CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
						null);
		if (cursor.moveToFirst()) {
			// Organization.DATA is the same column as Organization.COMPANY, so this is the company
			// name of the first organization row.
			String oo = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.DATA));
			company = oo;
			Log.i(TAG, "公司  : " + oo);
		}
		cursor.close();
		return company;
	}

	public static String getAddress(Context context, String contactsID) {
		String address = null;
		Cursor cursor = context
				.getContentResolver()
				.query(android.provider.ContactsContract.Data.CONTENT_URI,
						new String[] { CommonDataKinds.StructuredPostal.DATA },
						ContactsContract.Data.CONTACT_ID + "=? AND "
								+ CommonDataKinds.StructuredPostal.MIMETYPE + "=?",
						new String[] { contactsID, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE }, 
						null);
		if (cursor.moveToFirst()) {
			// StructuredPostal.DATA is the formatted address column, so this is the whole first
			// address as one string.
			String oo = cursor.getString(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.DATA));
			address = oo;
			Log.i(TAG, "公司  : " + oo);
		}
		cursor.close();
		return address;
	}
	public static String getTitle(Context context, String contactsID) {
		String title = null;
		Cursor cursor = context
				.getContentResolver()
				.query(android.provider.ContactsContract.Data.CONTENT_URI,
						new String[] { CommonDataKinds.Organization.TITLE },
						ContactsContract.Data.CONTACT_ID + "=? AND " + CommonDataKinds.Organization.MIMETYPE + "=?",
						new String[] { contactsID, CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
						null);
		if (cursor.moveToFirst()) {
			// Job title from the first organization row, the same rows getCompany reads.
			title = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.TITLE));
			Log.i(TAG, "职位  : " + title);
		}
		cursor.close();
		return title;
	}
	
	public static String getDepartment(Context context, String contactsID) {
		String department = null;
		// Three columns are projected, but only DEPARTMENT is read from the first row.
		Cursor cursor = context
				.getContentResolver()
				.query(android.provider.ContactsContract.Data.CONTENT_URI,
						new String[] { CommonDataKinds.Organization.COMPANY, 
								CommonDataKinds.Organization.TITLE,
								CommonDataKinds.Organization.DEPARTMENT },
						ContactsContract.Data.CONTACT_ID + "=? AND " + CommonDataKinds.Organization.MIMETYPE + "=?",
						new String[] { contactsID, CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
						null);
		if (cursor.moveToFirst()) {
			department = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Organization.DEPARTMENT));
			Log.i(TAG, "部门  : " + department);
		}
		cursor.close();
		return department;
	}
	
	public static String getNotes(Context context, String contactsID) {
		String notes = null;
		Cursor cursor = context
				.getContentResolver()
				.query(android.provider.ContactsContract.Data.CONTENT_URI,
						new String[] { CommonDataKinds.Note.NOTE },
						ContactsContract.Data.CONTACT_ID + "=? AND " + CommonDataKinds.Note.MIMETYPE + "=?",
						new String[] { contactsID, CommonDataKinds.Note.CONTENT_ITEM_TYPE },
						null);
		// Unlike the other helpers this walks every note row, and each one overwrites notes, so
		// the last note wins.
		while (cursor.moveToNext()) {
			String oo = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Note.NOTE));
			notes = oo;
			Log.i(TAG, "备注 : " + oo);
		}
		cursor.close();
		return notes;
	}

	public static String getNickName(Context context, String contactId) {
		String nickName = null;
		// Nickname rows are picked by Data.MIMETYPE. The result is the first nickname, or null.
		Cursor firstCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { CommonDataKinds.Nickname.DATA },
				ContactsContract.Data.CONTACT_ID + "=?" + " AND "
						+ ContactsContract.Data.MIMETYPE + "=?", new String[] {
						contactId,
						ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE }, null);
		if (firstCursor.moveToFirst()) {
			String nn = firstCursor.getString(firstCursor.getColumnIndex(CommonDataKinds.Nickname.DATA));
			nickName = nn;
		}
		firstCursor.close();
		return nickName;
	}
	
	/**
	 * 将名片信息存入联系人
	 * @param context
	 * @param list 名片集合
	 */
	public static void exportToContacts(Context context, List<CardDetailInfo> list) {
		// A null context or list does nothing. Null entries are skipped. Each card is applied in
		// its own batch, so a batch failure for one card is logged and the rest are still
		// exported.
		if (context == null || list == null) {
			return;
		}
		Log.i(TAG, list.toString());
		for (CardDetailInfo cardDetailInfo : list) {
			if (cardDetailInfo != null) {
				addContact(context, cardDetailInfo);
			}
		}
	}
	
	public static void addContact(Context context, CardDetailInfo info) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// This is always 0, the index of the raw contact insert. Every later operation
		// back-references it so the provider fills RAW_CONTACT_ID with the new raw contact's id,
		// which is why that insert must stay first in the list.
		int rawContactInsertIndex = operations.size();
		// Null account type and name create a contact that is not tied to any sync account.
		operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
					// Name row: the card's cname is stored as the structured name's display name.
					operations.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Contacts.Data.MIMETYPE,
									CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, info.getCname()).build());
					// 添加手机号码
					if (info.getMobile1() != null && info.getMobile1().length() > 0) {
						// Each mobile row is queued only when its number is non-empty. mobile1 is
						// stored as TYPE_MOBILE, mobile2 as TYPE_WORK_MOBILE and mobile3 as
						// TYPE_CUSTOM with no label set.
						operations.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
								.withValue(Contacts.Data.MIMETYPE,
										CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(CommonDataKinds.Phone.NUMBER, info.getMobile1())
								.withValue(CommonDataKinds.Phone.TYPE,
										CommonDataKinds.Phone.TYPE_MOBILE).build());
					}
					// 添加手机号码
					if (info.getMobile2() != null && info.getMobile2().length() > 0) {
						operations.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
								.withValue(Contacts.Data.MIMETYPE,
										CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(CommonDataKinds.Phone.NUMBER, info.getMobile2())
								.withValue(CommonDataKinds.Phone.TYPE,
										CommonDataKinds.Phone.TYPE_WORK_MOBILE).build());
					}
					// 添加手机号码
					if (info.getMobile3() != null && info.getMobile3().length() > 0) {
						operations.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
								.withValue(Contacts.Data.MIMETYPE,
										CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(CommonDataKinds.Phone.NUMBER, info.getMobile3())
								.withValue(CommonDataKinds.Phone.TYPE,
										CommonDataKinds.Phone.TYPE_CUSTOM).build());
					}
					// 添加电话号码
					operations.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Contacts.Data.MIMETYPE,
									CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.Phone.NUMBER, info.getTel())
							.withValue(CommonDataKinds.Phone.TYPE,
									CommonDataKinds.Phone.TYPE_WORK).build());
					// 添加传真-工作
					operations.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Contacts.Data.MIMETYPE,
									CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.Phone.NUMBER, info.getFax())
							.withValue(CommonDataKinds.Phone.TYPE,
									CommonDataKinds.Phone.TYPE_FAX_WORK).build());
					// 添加电子邮件
					operations.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Contacts.Data.MIMETYPE,
									CommonDataKinds.Email.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.Email.DATA, info.getEmail())
							.withValue(CommonDataKinds.Email.TYPE,
									CommonDataKinds.Email.TYPE_WORK).build());
					// QQ
					operations.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Contacts.Data.MIMETYPE,
									CommonDataKinds.Im.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.Im.DATA, info.getQq())
							.withValue(CommonDataKinds.Im.TYPE,
									CommonDataKinds.Im.TYPE_WORK).build());
					
					// 插入公司
					operations.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Contacts.Data.MIMETYPE,
									CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.Organization.COMPANY, info.getCorpname())
							.withValue(CommonDataKinds.Organization.TITLE, info.getPost())
							.withValue(CommonDataKinds.Organization.TYPE,
									CommonDataKinds.Organization.TYPE_WORK).build());
					
					// 公司地址
					operations.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Contacts.Data.MIMETYPE,
									CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.StructuredPostal.DATA, info.getCorpaddress())
							.withValue(CommonDataKinds.StructuredPostal.TYPE,
									CommonDataKinds.StructuredPostal.TYPE_WORK).build());
					
					//称呼
					operations.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(Contacts.Data.MIMETYPE, 
									CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
							.withValue(CommonDataKinds.Nickname.DATA, info.getMemoname()).build());

		// Unlike the mobiles, the work phone, work fax, email, IM, organization, postal and
		// nickname rows are queued whatever their values are.
		try {
			// All operations run as one batch. Example: a card with two mobiles queues 11
			// operations (raw contact, name, two mobiles, tel, fax, email, IM, organization,
			// address, nickname), so results has 11 entries.
			ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
			for (ContentProviderResult result : results) {
				// Logs the URI of each row that was inserted.
				Log.i(TAG, result.uri.toString());
			}
		} catch (RemoteException e) {
			// Failures are only printed and not rethrown, so callers, including exportToContacts,
			// cannot tell that a card was not saved.
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

}
