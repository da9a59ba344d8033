/*
 * Shows the user's stored cards grouped automatically by city, company or industry, picked by the
 * integer "type" extra (1, 2 or 3). Two panels share one screen: a group list filled by a
 * background GROUP BY query, and a card list filled by a second query for the chosen group. Both
 * queries run on new threads and hand their results to MyHandler, which updates the adapters on
 * the main thread. groupInfo and listData are the lists behind the two adapters, and each load
 * replaces them. Back steps from the cards to the groups and then closes the screen; card rows
 * open a detail page, call or SMS pickers and a delete popup.
 */
package com.qualaria.card.cardui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.adapter.GroupListAdapter;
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
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 按城市、单位或行业自动分组显示名片
 */
public class AutoGroupManage extends BaseAct {
	
	final String TAG = "GroupDivideByCity";

	TextView tvGroupName;
	TextView tvGroupNum;
	Button btnBack, btnTopRight;
	TextView tvTitle;
	View groupListView, groupCardListView;
	ListView lvCity, lvCard;
	GroupListAdapter groupListAdapter;
	private SortAdapter cardInfoAdapter;
	/**
	 * Read once from the intent in findViewById and used by every SQL switch below; a value
	 * outside 1-3 matches no case and leaves the query string null.
	 */
	int type;// 1表示按城市，2表示按单位，3表示按行业
	/** 第一个页面的listview */
	final int CARDLISTVIEW = 0;
	/** 第二个页面的listview */
	final int SUBGROUPLISTVIEW = 1;
	
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	DB_Card db;
	SharedPreferences sharedpreferences;
	/**
	 * MyHandler codes: the card code carries the sorted list in msg.obj, while the group code
	 * carries nothing and the handler reads groupInfo directly.
	 */
	final int CARD_HNADLER = 0x6666;
	final int SUBGROUP_HANDLER = 0x6667;
	final String strCity = "按城市";
	final String strCompany = "按单位";
	final String strBusiness = "按行业";
	/**
	 * Also matched in getCardListDabase to choose the blank-group query, so it must equal the name
	 * MyHandler gives blank or zero-code groups.
	 */
	final String strOtherString = "其他";
	String strTitle = "";
	/**
	 * Group last opened from the group list, kept so that onActivityResult can reload the same
	 * card list after the detail page returns.
	 */
	private int subListGid;
	private String subListGname;
	private int subListGNum;
	
	private Dialog showpopDialog;

	UserLoginInfo loginInfo = new UserLoginInfo();
	UserAccountInfo userAccountInfo = new UserAccountInfo();
	GroupInfo groupInfo = new GroupInfo();
	/**
	 * Backing list of cardInfoAdapter; MyHandler and switchView change it on the main thread, and
	 * the row listeners read it by position.
	 */
	List<CardDetailInfo> listData = new ArrayList<CardDetailInfo>();
	/**
	 * Field initializers run on the thread that creates the activity, so this no-argument Handler
	 * is bound to the main looper and handles the worker threads' messages there.
	 */
	MyHandler myHandler = new MyHandler();
	/**
	 * Only one long-press popup exists at a time; a new long press dismisses the old one before
	 * building another.
	 */
	private PopupWindow pop = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:

			// From the group list, back finishes with RESULT_OK. From the card list, switchView
			// requeries the groups, and MyHandler swaps the panels back once the result arrives.
			if (groupListView.getVisibility() == View.VISIBLE) {
				setResult(RESULT_OK);
				finish();
			} else if (groupCardListView.getVisibility() == View.VISIBLE) {
				switchView(SUBGROUPLISTVIEW);
			}
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.auto_groups_act);
	}

	@Override
	protected void findViewById() {
		initView();
		getUserLoginInfo();
		// Callers must pass extras holding "type"; with no extras at all getExtras returns null
		// and this line throws.
		Intent intent = getIntent();
		type = intent.getExtras().getInt("type");
		// Must follow initView and getUserLoginInfo: switchView uses the views, and the query
		// thread reads sharedpreferences, which is set there.
		switchView(SUBGROUPLISTVIEW);// 默认显示第二界面
	}

	private void initView() {
		/** 汉字转换成拼音的类 */
		characterParser = CharacterParser.getInstance();
		// 根据拼音来排列ListView里面的数据类
		pinyinComparator = new PinyinComparator();
		db = DB_Card.getInstance(this);

		btnBack = (Button) findViewById(R.id.back_btn);
		btnTopRight = (Button) findViewById(R.id.top_btn);
		btnTopRight.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.top_name);
		tvTitle.setText(strTitle);

		/** 右侧的字母索引控件 */
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		/** 中间弹出的显示首字母以及根据首字母滚动列表的view */
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		groupListView = findViewById(R.id.layout_group_sbugroup_list);
		groupCardListView = findViewById(R.id.layout_group_card_list);
		lvCity = (ListView) findViewById(R.id.group_city_list);
		lvCard = (ListView) findViewById(R.id.group_card_list);
		// Starts with whatever list groupInfo holds now; later loads push new data through
		// updateData.
		groupListAdapter = new GroupListAdapter(this, groupInfo.getListData());
		lvCity.setAdapter(groupListAdapter);
		cardInfoAdapter = new SortAdapter(this, listData);
		lvCard.setAdapter(cardInfoAdapter);

		lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The clicked card is read from the adapter; request code 6666 is the one
				// onActivityResult checks before reloading.
				int cardId = ((CardDetailInfo) cardInfoAdapter.getItem(pos)).getCid();
				int _id =  ((CardDetailInfo) cardInfoAdapter.getItem(pos)).get_id();
				int isReg = ((CardDetailInfo) cardInfoAdapter.getItem(pos)).getIsreg();
				Intent intent = new Intent();
				intent.setAction(AutoGroupManage.class.getSimpleName());
				intent.setClass(AutoGroupManage.this, CardDetailAct.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isShare", false);
				bundle.putInt("_id", _id);
				bundle.putInt("cardId", cardId);
				bundle.putInt("isReg", isReg);
				intent.putExtras(bundle);
				startActivityForResult(intent, 6666);
			}
		});
		
		

		/** 设置List的item的点击事件，获取电话、短信的号码 */
		cardInfoAdapter.setOnCardItemClickListener(new SortAdapter.OnCardItemClickListener() {
			@Override
			public void OnCardItemClick(View view, int which, int position) {

				// 1 means SMS and offers only the three mobile fields; 2 means call and also
				// offers tel. Null, empty and "0" values are skipped, so a card with mobile1 set,
				// mobile2 "0" and tel set gives one SMS choice and two call choices.
				switch (which) {
				case 1:
					List<String> lsitPhoneSms = new ArrayList<String>();
					if (listData.get(position).getMobile1() != null
							&& !listData.get(position).getMobile1().equals("")
							&& !listData.get(position).getMobile1().equals("0")) {
						lsitPhoneSms.add(listData.get(position).getMobile1());
					}
					if (listData.get(position).getMobile2() != null
							&& !listData.get(position).getMobile2().equals("")
							&& !listData.get(position).getMobile2().equals("0")) {
						lsitPhoneSms.add(listData.get(position).getMobile2());
					}
					if (listData.get(position).getMobile3() != null
							&& !listData.get(position).getMobile3().equals("")
							&& !listData.get(position).getMobile3().equals("0")) {
						lsitPhoneSms.add(listData.get(position).getMobile3());
					}
					String[] peopleNumsSms = new String[lsitPhoneSms.size()];
					for (int i = 0; i < lsitPhoneSms.size(); i++) {
						peopleNumsSms[i] = lsitPhoneSms.get(i).toString();
					}
					if(peopleNumsSms.length == 0) {
						Toast.makeText(context, "此名片没有电话号码！", Toast.LENGTH_SHORT).show();
					}else {
						popListWindow(peopleNumsSms, 0);
					}
					break;
				case 2:
					List<String> lsitCallPhone = new ArrayList<String>();
					if (listData.get(position).getMobile1() != null
							&& !listData.get(position).getMobile1().equals("")
							&& !listData.get(position).getMobile1().equals("0")) {
						lsitCallPhone.add(listData.get(position).getMobile1());
					}
					if (listData.get(position).getMobile2() != null
							&& !listData.get(position).getMobile2().equals("")
							&& !listData.get(position).getMobile2().equals("0")) {
						lsitCallPhone.add(listData.get(position).getMobile2());
					}
					if (listData.get(position).getMobile3() != null
							&& !listData.get(position).getMobile3().equals("")
							&& !listData.get(position).getMobile3().equals("0")) {
						lsitCallPhone.add(listData.get(position).getMobile3());
					}
					if (listData.get(position).getTel() != null
							&& !listData.get(position).getTel().equals("")
							&& !listData.get(position).getTel().equals("0")) {
						lsitCallPhone.add(listData.get(position).getTel());
					}
					String[] peopleNumsCall = new String[lsitCallPhone.size()];
					for (int i = 0; i < lsitCallPhone.size(); i++) {
						peopleNumsCall[i] = lsitCallPhone.get(i).toString();
					}
					if(peopleNumsCall.length == 0) {
						Toast.makeText(context, "此名片没有电话号码！", Toast.LENGTH_SHORT).show();
					}else {
						popListWindow(peopleNumsCall, 2);
					}
					break;
				}
			}
		});
		
		
		lvCard.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int pos, long arg3) {
				// Copied to a final local so the inner delete listener can still read the row
				// after this method returns.
				final int position = pos;
				View popView = View.inflate(context, R.layout.pop_modify_group,
						null);
				if (pop != null) {
					pop.dismiss();
				}
				pop = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				Button btnDel = (Button) popView.findViewById(R.id.btnDel);
			    Button btnMod = (Button) popView.findViewById(R.id.btnModifyGroupName);
				// Only the delete action is offered in this popup.
				btnMod.setVisibility(View.GONE);
				btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						listData.get(position).getCname();
						listData.get(position).getCid();
                        int _id = listData.get(position).get_id();
                        String sql = null;
						// A card with a positive cid is only marked storeStatus 2, which every
						// query here filters out, and delCardFromGroup is called with its cid and
						// 0; any other card is deleted outright by _id.
						if(listData.get(position).getCid()>0){
							sql = "update Table_Cards" + " set storeStatus = "+2
	                        		+ " where _id = "+_id+";";
							db.updateCard(sql);
							db.delCardFromGroup(listData.get(position).getCid(), 0);
						}else {
							db.deleteCard(_id);
						}
						// Reloads the group this card came from, using the card's own code or
						// company name. A card in the "其他" group has distcode 0, or its missing
						// or empty company name is sent as "其他", which gives the "其他" branch.
						switch (type) {
						case 1:
	                        getCardListDabase(listData.get(position).getDistcode(), "", 0);
							break;
	                    case 2:
	                    	 getCardListDabase(0, (listData.get(position).getCorpname() == null || listData.get(position).getCorpname().equals("")) ? strOtherString : listData.get(position).getCorpname(), 0);
							break;
	                    case 3:
	                    	 getCardListDabase(listData.get(position).getInducode(), "", 0);
							break;
						}
	                        
					}
				});
				pop.setFocusable(true);
				pop.setOutsideTouchable(true);
				
				pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_alert_chose_bg));
				// Placed half the row's width across and 20 below the top of the row's bottom
				// edge; focusable and outside-touchable let a tap elsewhere close it.
				pop.showAtLocation(v, Gravity.NO_GRAVITY, v.getWidth()/2, v.getBottom()-20);
				return true;
			}
		});

		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// strTitle is set before switchView so the title shows the group name, and
				// switchView clears the previous cards before the new query starts.
				GroupInfo info = (GroupInfo) groupInfo.getListData().get(position);
				strTitle = info.getGname();
				switchView(CARDLISTVIEW);
				subListGid = info.getGid();// 二级界面列表id
				subListGname = info.getGname();
				subListGNum = info.getNum();
				getCardListDabase(subListGid, subListGname, subListGNum);

			}

		});

		btnBack.setOnClickListener(this);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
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
		// The access token is used only by getGroupInfo; the query threads read uid again from
		// these same preferences.
		sharedpreferences = getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo.setAccess_token(sharedpreferences
				.getString("access_token", ""));

		userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
		userAccountInfo.setUname(sharedpreferences.getString("username", ""));
	}

	private void switchView(int which) {
		if (which == CARDLISTVIEW) {// 跳转到第一界面
			groupCardListView.setVisibility(View.VISIBLE);
			groupListView.setVisibility(View.GONE);
			// Clears the old group's cards so they don't stay visible while the new query runs.
			if (listData.size() != 0) {
				listData.clear();
				cardInfoAdapter.updateListView(null);
			}
		} else if (which == SUBGROUPLISTVIEW) {// 跳转到第二界面

			// Asynchronous: only the title changes now, and MyHandler switches the panels when the
			// groups arrive.
			getSubGroupFromDabase(0, null, 0);
			switch (type) {
			case 1:
				strTitle = strCity;
				break;
			case 2:
				strTitle = strCompany;
				break;
			case 3:
				strTitle = strBusiness;
				break;
			}
		}
		tvTitle.setText(strTitle);
	}

	private void getCardListDabase(final int distCode, final String CorpName,
			final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sql = null;
				// Limits rows to the logged-in user's cards (uid, 0 if absent) that are not marked
				// storeStatus 2; the outer queries repeat the status filter.
				String subSql = "(select * from Table_Cards where storeStatus <> 2 " +
				"and loginUid = "+sharedpreferences.getInt("uid", 0)+")";
				switch (type) {
				case 1:
					// "其他" is only a display name, set by the handler for blank or zero-code
					// groups. Clicking it has to map back to distcode=0 or a blank cityname here,
					// or to a null or empty corpname in case 2.
					if (CorpName.equals(strOtherString)) {
						sql = "SELECT * FROM " + subSql + " where (distcode=0 or cityname='') and storeStatus != 2;";
					} else {
						sql = "SELECT * FROM " + subSql + " where distcode=" + distCode 
								+ " and storeStatus != 2;";
					}
					break;
				case 2:
					if (CorpName.equals(strOtherString)) {
						sql = "SELECT * FROM " + subSql + " where "
								+ " (corpname is null or corpname='') and storeStatus != 2;";
					} else {
						// 转义单引号，避免单位名中的引号破坏SQL
						sql = "SELECT * FROM " + subSql + " where "
								+ " corpname='" + CorpName.replace("'", "''") + "' and storeStatus != 2;";
					}
					break;
				case 3:
					// For industries the numeric code arrives in distCode and CorpName is not
					// used.
					sql = "SELECT * FROM " + subSql +" where inducode=" + distCode 
							+ " and storeStatus != 2;";
					break;
				}
				List<CardDetailInfo> listTemp = new ArrayList<CardDetailInfo>();
				listTemp.addAll(db.queryCard(sql));

				Log.d(TAG, "listTemp.size() = " + listTemp.size() + "\nlistTemp = "
						+ listTemp.toString());
				// Sort letters are assigned first, then the list is sorted with pinyinComparator
				// before it is posted to the handler.
				if (listTemp != null) {
					getSortLetterFromName(listTemp);
					Collections.sort(listTemp, pinyinComparator);
					Message msg = new Message();
					msg.what = CARD_HNADLER;
					msg.obj = listTemp;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void getSubGroupFromDabase(final int ntype,final String strCompanyName,
			final int nCode){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sql = null;
				String subSql = "(select * from Table_Cards where storeStatus <> 2 " +
				"and loginUid = "+sharedpreferences.getInt("uid", 0)+")";
				switch(type){
				case 1:
					// Cities group by distcode, exposed as gid; companies select no id column, so
					// a company group is known by its name; industries group by inducode. Each
					// list is ordered by name, descending.
					sql = "select cityname,distcode as gid,count(*) as num from " +
					      subSql + " group by distcode  ORDER BY cityname DESC ;";
					break;
				case 2:
					sql = "select corpname,count(*) as num from " +
						  subSql + " group by corpname  ORDER BY corpname DESC ;";
					break;
				case 3:
					sql = "select induname,inducode,count(*) as num from " +
					      subSql +	" group by inducode ORDER BY induname DESC;";
					break;
				}
				// The old group list is emptied and dropped before the new query result is stored.
				if(groupInfo.getListData()!=null){
					groupInfo.getListData().clear();
					groupInfo.setListData(null);
				}
				groupInfo.setListData(db.queryAutoGroup(sql, type));
				// Only cities need merging, since both a zero distcode and a blank cityname mean
				// an unknown city.
				if(type == 1){
					specialProcessDiscode();
				}
				if (groupInfo.getListData() != null) {
					Message msg = new Message();
					msg.what = SUBGROUP_HANDLER;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/** 将NULL与0值加起来作为一个分组 */
	private void specialProcessDiscode(){
		// Rows with gid 0 are summed, as are rows with a non-null empty name and a nonzero gid;
		// the rest are kept. For example, (gid 0, 3 cards), ("" with gid 5, 2 cards) and (a named
		// city, 4 cards) become the named city with 4 and one "" group with 5.
		int twoSize = 0;
		int oneSize = 0;
		List<GroupInfo> listInfo = new ArrayList<GroupInfo>();
		for(int i = 0; i < groupInfo.getListData().size(); i++){
			if(((GroupInfo) groupInfo.getListData().get(i)).getGid() == 0){// 当区县码为0时,将在为null的数量该加在里面！
				twoSize += ((GroupInfo) groupInfo.getListData().get(i)).getNum();
			}else if(((GroupInfo) groupInfo.getListData().get(i)).getGname() != null
					&& ((GroupInfo) groupInfo.getListData().get(i)).getGname().equals("")){
				oneSize += ((GroupInfo) groupInfo.getListData().get(i)).getNum();
			}else{
				listInfo.add((GroupInfo) groupInfo.getListData().get(i));
			}
		}
		// The merged group is added last, with an empty name and no gid set here, and only when it
		// would hold at least one card.
		if(twoSize + oneSize> 0){
			GroupInfo info = new GroupInfo();
			info.setGname("");
			info.setNum(twoSize + oneSize);
			listInfo.add(info);
		}
		groupInfo.getListData().clear();
		groupInfo.setListData(listInfo);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CARD_HNADLER) {
				if (listData.size() != 0) {
					listData.clear();
				}

				if (msg.obj != null) {
					listData.addAll((List<CardDetailInfo>) msg.obj);
				}
				cardInfoAdapter.updateListView(listData);
			}else if(msg.what == SUBGROUP_HANDLER){
				// Companies and industries rename null or blank names to "其他"; cities rename only
				// groups with gid 0, so a company row with corpname "  " is shown as "其他".
				for(int i = 0; i < groupInfo.getListData().size(); i++){
					if(type != 1){
						if(((GroupInfo) groupInfo.getListData().get(i)).getGname() == null || 
								((GroupInfo) groupInfo.getListData().get(i)).getGname().trim().equals("")){
							((GroupInfo) groupInfo.getListData().get(i)).setGname("其他");
						}
					}else{
						if(((GroupInfo) groupInfo.getListData().get(i)).getGid() == 0){
							((GroupInfo) groupInfo.getListData().get(i)).setGname("其他");
						}
					}
				}
				// An empty result still shows the group panel, with a toast saying the group has
				// no data.
				if (groupInfo.getListData().size() == 0) {
					Toast.makeText(AutoGroupManage.this, "该分组下无数据", Toast.LENGTH_SHORT)
							.show();
				}
				groupListAdapter.updateData(groupInfo.getListData());
				groupCardListView.setVisibility(View.GONE);
				groupListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 获取首字母
	 */
 	private void getSortLetterFromName(List<CardDetailInfo> mSortList) {
		for (int i = 0; i < mSortList.size(); i++) {
			CardDetailInfo sortModel = mSortList.get(i);
			// Takes the first letter of the name's spelled form, upper-cased; a result in A-Z
			// becomes the sort letter, and anything else, such as a digit, becomes "#".
			String sortString = Util.converterToSpell(sortModel.getCname()).substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			Log.d(TAG, "getSortLetterFromName -->" + i + " : "+ sortModel.toString());
		}
	}
	
	private void getGroupInfo() {

		// Builds a server request for the group list: the URL is the host string plus the path
		// string plus "type=" and the current type, with a Bearer header from the stored token.
		// The parsed reply fills groupInfo, which the callback pushes to the group adapter.
		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_groupinfo;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = groupInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());

		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(getString(ReqVo.requestHost)
				.concat(getString(ReqVo.requestUrl)).concat("type=" + this.type));

		mapData.put("url", url);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<GroupInfo>() {

			@Override
			public void processData(GroupInfo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					Log.d(TAG, "get gropinfo success!");
					Log.d(TAG, " data: " + paramObject.getListData().toString());
					groupListAdapter.updateData(groupInfo.getListData());
				} else {
					Log.d(TAG, "get gropinfo success!");
				}
			}
		});
	}
	
	/**
	 * The type parameter hides the field of the same name: 0 opens an SMS compose screen and 2
	 * opens the dialer for the picked number.
	 */
	private void popListWindow(final String[] data, final int type){
		showpopDialog = new Dialog(this, R.style.customdialog);
		showpopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showpopDialog.setContentView(R.layout.poplistdialog);
		showpopDialog.setCanceledOnTouchOutside(true);
		ListView listPeopleNum = (ListView) showpopDialog.findViewById(R.id.popList);
		ArrayAdapter<String> peopleNumAdapter = new ArrayAdapter<String>(this,
				R.layout.pop_item_text, data);
		listPeopleNum.setAdapter(peopleNumAdapter);
		TextView tv = (TextView) showpopDialog.findViewById(R.id.dialog_title);
		tv.setText("请选择号码：");
		listPeopleNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.d(TAG, "arg2 = " + arg2 + "    arg3 = " + arg3);
				showpopDialog.dismiss();
				if(type == 0){
					// An smsto URI opens a compose screen addressed to the number with an empty
					// body; ACTION_DIAL below only fills in the dialer and does not place the
					// call.
					Uri uri = Uri.parse("smsto:" + data[arg2]);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					startActivity(it);
				}else if(type == 2){
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + data[arg2]));
					// 开启系统拨号器
					startActivity(intent);
				}
			}
		});
		showpopDialog.show();
	}
	
	/** 名片详情页返回后刷新当前名片列表 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the current group's cards only when the detail page started with 6666 returns
		// result code 6667.
		if(requestCode == 6666 && resultCode == 6667){
			getCardListDabase(subListGid, subListGname, subListGNum);
		}
	}
	

}
