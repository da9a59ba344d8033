/*
 * Shows the cards saved in one user-defined group, sorted by the pinyin initial of each name. From
 * this screen the user can open a card, remove it from the group, text or dial one of its numbers,
 * or add cards to the group. The group name and id come from the launching intent. Each onResume
 * reloads the cards on a background thread: it queries DB_Card, assigns index letters and sorts,
 * then posts the list to MyHandler. On the main thread, MyHandler refills listData, adds memo
 * names and icon ids, and refreshes SortAdapter. The click listeners read rows from the same
 * listData by position.
 */
package com.qualaria.card.cardui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.adapter.SortAdapter;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.GroupInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.sortlistview.CharacterParser;
import com.qualaria.card.sortlistview.PinyinComparator;
import com.qualaria.card.sortlistview.SideBar;
import com.qualaria.card.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomDefineGroupCardList extends BaseAct {

	final String TAG = "CustomDefineGroupCardList";

	/**
	 * CARD_HNADLER is the Message.what value MyHandler reacts to; REQUEST_CODE is passed when
	 * starting AddCardToGroup.
	 */
	final int CARD_HNADLER = 26214, REQUEST_CODE = 6666, RESULT_CODE = 6667;

	final String delString = "移出分组";

	String strTitle = "";

	Button btnBack, btnTopRight;

	TextView tvTitle;

	UserLoginInfo loginInfo = new UserLoginInfo();

	UserAccountInfo userAccountInfo = new UserAccountInfo();

	GroupInfo groupInfo = new GroupInfo();

	SharedPreferences sharedpreferences;

	/**
	 * Backing list handed to SortAdapter at creation. MyHandler clears and refills this same
	 * instance, so it is never reassigned, and list positions always index into it.
	 */
	List<CardDetailInfo> listData = new ArrayList<CardDetailInfo>();

	String gname = "";

	int gid = 0;

	ListView lvCard;

	private SortAdapter cardInfoAdapter;
	private SideBar sideBar;
	private TextView dialog;

	private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;

	MyHandler myHandler = new MyHandler();

	DB_Card db;

	/**
	 * Kept in a field so that a new long press dismisses the previous popup before building
	 * another one.
	 */
	private PopupWindow pop = null;

	private Dialog showpopDialog;

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.back_btn:
			// Back reports RESULT_OK to the caller before closing.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.top_btn:
			String cardList = "";
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(CustomDefineGroupCardList.this, AddCardToGroup.class);

			// Joins the card ids with commas, then drops the trailing comma; for example, cids 5
			// and 9 give "5,9," and then "5,9". An empty list skips this step, because
			// substring(0, -1) would throw, so an empty string is sent instead.
			if (listData.size() != 0) {
				for (int i = 0; i < listData.size(); i++) {
					cardList += listData.get(i).getCid() + ",";
				}

				Log.d(TAG, "cardList = " + cardList.substring(0, cardList.length() - 1));

				bundle.putString("groupList", cardList.substring(0, cardList.length() - 1));

			} else {
				bundle.putString("groupList", cardList);
			}

			bundle.putString("gname", gname);
			bundle.putInt("gid", gid);

			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.custom_defgroup_cardlist);
	}

	@Override
	protected void findViewById() {

		// Must run before the list is loaded, since getCardListDabase and MyHandler read the uid
		// from the sharedpreferences field set here.
		getUserLoginInfo();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// The activity must be started with extras holding "gname", which is used as the title and
		// in the query, and "gid", which is forwarded to AddCardToGroup.
		gname = bundle.getString("gname");
		gid = bundle.getInt("gid");

		initView();
	}

	private void initView() {

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		db = DB_Card.getInstance(CustomDefineGroupCardList.this);

		btnBack = (Button) findViewById(R.id.back_btn);
		btnTopRight = (Button) findViewById(R.id.top_btn);
		btnTopRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.addcardto_group));
		btnTopRight.setText("");

		tvTitle = (TextView) findViewById(R.id.top_name);

		tvTitle.setText(gname);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		lvCard = (ListView) findViewById(R.id.group_card_list);
		cardInfoAdapter = new SortAdapter(this, listData);

		lvCard.setAdapter(cardInfoAdapter);

		lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				int cardId = listData.get(position).getCid();
				int _id = listData.get(position).get_id();
				int isReg = listData.get(position).getIsreg();

				// Only rows with a positive cid open the detail screen; the local _id is not
				// forwarded, and AppContance.NULL_UID is sent in its place.
				if (cardId > 0) {
					Log.d(TAG, " _id = " + _id);
					Intent intent = new Intent();
					intent.setClass(CustomDefineGroupCardList.this, CardDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isShare", false);
					bundle.putInt("_id", AppContance.NULL_UID);
					bundle.putInt("cardId", cardId);
					bundle.putInt("isReg", isReg);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		lvCard.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, final int arg2, long arg3) {
				final int position = arg2;

				View popView = View.inflate(CustomDefineGroupCardList.this, R.layout.pop_modify_group, null);
				if (pop != null) {
					pop.dismiss();
				}
				// A fresh popup is built for each long press. Only the remove button is shown,
				// because the rename button from the shared layout is hidden below.
				pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				Button btnDel = (Button) popView.findViewById(R.id.btnDel);
				btnDel.setText(delString);

				Button btnModifyGroupName = (Button) popView.findViewById(R.id.btnModifyGroupName);
				btnModifyGroupName.setVisibility(View.GONE);

				btnDel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						pop.dismiss();

						String cardName = listData.get(position).getCname();
						int cid = listData.get(position).getCid();
						int _id = listData.get(position).get_id();

						// Removal is a soft delete: setting storeStatus to 2 on the row's _id
						// hides it from the reload query, which keeps only rows with storeStatus
						// <> 2. The reload then rebuilds listData anyway.
						if (listData.get(position).getCid() > 0) {
							String sql = "update Table_GroupUserDefine set storeStatus =2 where _id = " + _id + ";";
							db.updateCard(sql);
							listData.remove(position);
						}

						getCardListDabase(gname);
					}
				});

				pop.setFocusable(true);
				pop.setOutsideTouchable(true);
				pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_alert_chose_bg));
				// With NO_GRAVITY, the x offset of half the row width and the y offset of the
				// row's bottom edge place the popup just under the pressed row.
				pop.showAtLocation(v, Gravity.NO_GRAVITY, v.getWidth() / 2, v.getBottom());

				return true;
			}
		});

		cardInfoAdapter.setOnCardItemClickListener(new SortAdapter.OnCardItemClickListener() {
			@Override
			public void OnCardItemClick(View v, int type, int position) {
				List<String> listPhone = null;
				String[] data = null;
				switch (type) {
				// Type 1 is the message action. It collects mobile1 to mobile3, skipping any that
				// are null, empty or "0", and passes type 0 so popListWindow opens the SMS
				// composer.
				case 1:
					listPhone = new ArrayList<String>();

					if (listData.get(position).getMobile1() != null && !listData.get(position).getMobile1().equals("") && !listData.get(position).getMobile1().equals("0")) {
						listPhone.add(listData.get(position).getMobile1());
					}

					if (listData.get(position).getMobile2() != null && !listData.get(position).getMobile2().equals("") && !listData.get(position).getMobile2().equals("0")) {
						listPhone.add(listData.get(position).getMobile2());
					}

					if (listData.get(position).getMobile3() != null && !listData.get(position).getMobile3().equals("") && !listData.get(position).getMobile3().equals("0")) {
						listPhone.add(listData.get(position).getMobile3());
					}

					// Copied into an array because popListWindow's ArrayAdapter takes a String[];
					// an empty result shows a toast instead of the dialog.
					data = new String[listPhone.size()];

					for (int i = 0; i < listPhone.size(); i++) {
						data[i] = listPhone.get(i).toString();
					}

					if (data.length == 0)
						Toast.makeText(context, "此名片没有电话号码！", Toast.LENGTH_SHORT).show();
					else
						popListWindow(data, 0);
					break;
				// Type 2 is the call action. It uses the same mobile filter, also adds the
				// landline tel, and passes type 2 so popListWindow opens the dialer.
				case 2:

					listPhone = new ArrayList<String>();

					if (listData.get(position).getMobile1() != null && !listData.get(position).getMobile1().equals("") && !listData.get(position).getMobile1().equals("0")) {
						listPhone.add(listData.get(position).getMobile1());
					}

					if (listData.get(position).getMobile2() != null && !listData.get(position).getMobile2().equals("") && !listData.get(position).getMobile2().equals("0")) {
						listPhone.add(listData.get(position).getMobile2());
					}

					if (listData.get(position).getMobile3() != null && !listData.get(position).getMobile3().equals("") && !listData.get(position).getMobile3().equals("0")) {
						listPhone.add(listData.get(position).getMobile3());
					}

					if (listData.get(position).getTel() != null && !listData.get(position).getTel().equals("") && !listData.get(position).getTel().equals("0")) {
						listPhone.add(listData.get(position).getTel());
					}

					data = new String[listPhone.size()];

					for (int i = 0; i < listPhone.size(); i++) {
						data[i] = listPhone.get(i).toString();
					}

					if (data.length == 0)
						Toast.makeText(context, "此名片没有电话号码！", Toast.LENGTH_SHORT).show();
					else
						popListWindow(data, 2);
					break;
				}
			}
		});

		btnBack.setOnClickListener(this);
		btnTopRight.setOnClickListener(this);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {

				// The touched letter's first char is mapped to the first row in that section; -1
				// means no card starts with that letter, so the list does not scroll.
				int position = cardInfoAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvCard.setSelection(position);
				}
			}
		});

	}

	@Override
	protected void processLogic() {

	}

	private void getUserLoginInfo() {

		// Token and account fields come from the private "CardShareInfo" store; missing keys
		// default to "" and 0.
		sharedpreferences = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo.setAccess_token(sharedpreferences.getString("access_token", ""));
		userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
		userAccountInfo.setUname(sharedpreferences.getString("username", ""));
	}

	private void getCardListDabase(final String gname) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The subquery limits rows to the current login uid and excludes soft-deleted
				// ones; the outer query then keeps this group's rows with groupFlage 0.
				String subSql = "(select * from Table_GroupUserDefine where storeStatus <> 2 and loginUid = " + sharedpreferences.getInt("uid", 0) + ")";

				// single quotes in the group name are doubled so they stay inside the SQL literal
				String safeName = gname == null ? null : gname.replace("'", "''");
				String sql = "SELECT * FROM " + subSql + " where groupname='" + safeName + "' and groupFlage = 0;";
				List<CardDetailInfo> listTemp = new ArrayList<CardDetailInfo>();

				listTemp.addAll(db.queryCustomDefinGroupInfo(sql));
				Log.d(TAG, "listTemp.size() = " + listTemp.size() + "\nlistTemp = " + listTemp.toString());

				// Sorting runs only on a non-empty list. An empty list is still posted, so the
				// handler clears any stale rows on screen.
				if (listTemp == null || listTemp.size() == 0) {
					if (listTemp == null)
						listTemp = new ArrayList<CardDetailInfo>();
				} else {
					getSortLetterFromName(listTemp);
					Collections.sort(listTemp, pinyinComparator);
				}

				// The result is handed to the main thread, because listData and the adapter are
				// only changed there.
				Message msg = new Message();
				msg.what = CARD_HNADLER;
				msg.obj = listTemp;
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CARD_HNADLER:
				// Cleared and refilled rather than replaced, so SortAdapter keeps pointing at the
				// same list.
				if (listData.size() != 0) {
					listData.clear();
				}

				if (msg.obj != null)
					listData.addAll((List<CardDetailInfo>) msg.obj);

				// For registered cards (isreg 1), the memo name comes from the user's own stored
				// copy of the card, looked up by uid and cid.
				for (CardDetailInfo info : listData) {
					if (info.getIsreg() == 1) {
						info.setMemoname(db.queryCard(sharedpreferences.getInt("uid", 0), info.getCid()).getMemoname());
					}
				}

				getRegistedCardPhoto();
				cardInfoAdapter.updateListView(listData);
				break;
			}
		}
	}

	/**
	 * Copies the stored icon id onto each registered card with a positive cid, using the uid
	 * loaded from preferences, so the adapter can show its photo.
	 */
	private void getRegistedCardPhoto() {

		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).getCid() > 0 && listData.get(i).getIsreg() == 1) {
				CardDetailInfo info = DB_Card.getInstance(context).queryCard(userAccountInfo.getUid(), listData.get(i).getCid());
				listData.get(i).setIconid(info.getIconid());
				Log.d(TAG, "iconid = " + info.getIconid());
			}
		}
	}

	// sets each card's index letter from the first pinyin letter of its name, "#" otherwise
	private void getSortLetterFromName(List<CardDetailInfo> mSortList) {

		for (int i = 0; i < mSortList.size(); i++) {

			CardDetailInfo sortModel = mSortList.get(i);

			// Takes the first letter of the name's pinyin and upper-cases it: a name whose pinyin
			// starts with "zhang" gets "Z", while a leading digit or symbol falls through to "#".
			// PinyinComparator then sorts on these letters.
			String pinyin = Util.converterToSpell(sortModel.getCname());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]"))
				sortModel.setSortLetters(sortString.toUpperCase());
			else
				sortModel.setSortLetters("#");

			Log.d(TAG, "getSortLetterFromName -->" + i + " : " + sortModel.toString());
		}
	}

	/**
	 * Only logs. Cards added in AddCardToGroup appear because onResume reloads the list when this
	 * screen returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
	}

	/**
	 * Shows the numbers in a titleless dialog that closes on an outside touch. Picking a number
	 * dismisses the dialog, then type 0 opens an SMS draft with an empty body and type 2 opens the
	 * dialer without placing the call; other types only dismiss.
	 */
	private void popListWindow(final String[] data, final int type) {

		showpopDialog = new Dialog(CustomDefineGroupCardList.this, R.style.customdialog);
		showpopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showpopDialog.setContentView(R.layout.poplistdialog);
		showpopDialog.setCanceledOnTouchOutside(true);

		ListView listPeopleNum = (ListView) showpopDialog.findViewById(R.id.popList);
		ArrayAdapter<String> peopleNumAdapter = new ArrayAdapter<String>(CustomDefineGroupCardList.this, R.layout.pop_item_text, data);
		listPeopleNum.setAdapter(peopleNumAdapter);

		TextView tvPolDialogTitle = (TextView) showpopDialog.findViewById(R.id.dialog_title);

		tvPolDialogTitle.setText("请选择号码：");

		listPeopleNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d(TAG, "arg2 = " + arg2 + "    arg3 = " + arg3);

				showpopDialog.dismiss();

				if (type == 0) {
					Uri uri = Uri.parse("smsto:" + data[arg2]);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					startActivity(it);
				} else if (type == 2) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data[arg2]));
					startActivity(intent);
				}
			}
		});

		showpopDialog.show();
	}


	@Override
	protected void onResume() {

		super.onResume();

		// Reloading on each resume picks up changes made in CardDetailAct or AddCardToGroup.
		getCardListDabase(gname);
	}
}
