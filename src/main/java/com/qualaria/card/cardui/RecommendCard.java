/*
 * An Android screen that shows two checkable lists of business cards: recommended cards fetched
 * from the server, and cards the server matches against the numbers in the phone's contacts. Setup
 * wires the views and adapters, reads the login token from shared preferences, then requests the
 * recommended list. Tapping the contacts area opens or closes the contacts list, and each opening
 * sends every phone number to the server. The checked items of either list become uid/cid pairs, a
 * popup asks for a message of at most 20 characters, and confirming posts a friend request. Every
 * request sends a Bearer header built from the stored token, and replies arrive through the base
 * activity's DataCallback.
 */
package com.qualaria.card.cardui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.adapter.SelectCardAdapter1;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parser.RecommendParser;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.ComParserInfo;
import com.qualaria.card.parserinfo.SelectCardInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.sortlistview.CharacterParser;
import com.qualaria.card.sortlistview.PinyinComparator;
import com.qualaria.card.util.Util;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecommendCard extends BaseAct {

	final String TAG = RecommendCard.class.getSimpleName();
	final int HANDLER_MSG = 0x6666;
	Button btnBack, btnTopRight,btnAdd1,btnAdd2,btnSelectAll,btnChange;
	TextView tvTitle;
	View viewContanct;
	ImageView imgView;
	String strTitle = "系统推荐";
	ListView lvCard1,lvCard2;
	PopupWindow pop = null;
	EditText edtText;
	DB_Card db;
	
	SharedPreferences sharedpreferences;				// 定义存储类
	UserLoginInfo loginInfo = new UserLoginInfo();
	UserAccountInfo userAccountInfo = new UserAccountInfo();
	
	 private CharacterParser characterParser;			//名字混拼
	 private PinyinComparator pinyinComparator;		//名字比较
	
	private SelectCardAdapter1 cardInfoAdapter1;
	private SelectCardAdapter1 cardInfoAdapter2;
	List<SelectCardInfo> listData1 = new ArrayList<SelectCardInfo>();
	List<SelectCardInfo> listData2 = new ArrayList<SelectCardInfo>();
	/**
	 * True while the contacts list is open, so that taps on viewContanct alternate between
	 * fetching and showing it, and hiding it.
	 */
	boolean isContactsCardView = false;
	/**
	 * Mirrors the select-all button's drawable and applies to listData1 only; it is kept in step
	 * by both the button and single-item taps.
	 */
	boolean isSelectAll = false;
	/**
	 * Filled from the popup's text field just before requestAddFriend reads it as the request's
	 * message content.
	 */
	String msgContent = null;
	// 当前待发送好友请求的名片列表
	List<ReqDataInfo> pendingReqList;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_recommend_card);
	}

	/**
	 * The order matters: initView must create the adapters before any server callback fills them,
	 * and getUserLoginInfo must load the token before getCardFromServer builds its Authorization
	 * header.
	 */
	@Override
	protected void findViewById() {
		initView();
		getUserLoginInfo();
		getCardFromServer();
		tvTitle.setText(strTitle);
	}

	private void initView() {
		db = DB_Card.getInstance(context);
		btnBack 		= (Button) 		findViewById(R.id.back_btn);
		btnTopRight 	= (Button) 		findViewById(R.id.top_btn);
		btnTopRight.setVisibility(View.GONE);
		tvTitle 		= (TextView) 	findViewById(R.id.top_name);
		tvTitle.setText(strTitle);
		btnAdd1 		= (Button) 		findViewById(R.id.btn_recommend_add);		
		btnAdd2 		= (Button) 		findViewById(R.id.btn_recommend_add02);		
		btnSelectAll 	= (Button) 		findViewById(R.id.btn_recommend_selectall);		
		btnChange 		= (Button) 		findViewById(R.id.btn_recommend_change);		
		imgView 		= (ImageView) 	findViewById(R.id.img_recommend_sign);
		viewContanct 	= 				findViewById(R.id.viewContant);
		lvCard1 		= (ListView) 	findViewById(R.id.list_Contacts);
		lvCard2 		= (ListView) 	findViewById(R.id.list_recommend);
		
		// The adapters are built on the same list instances held in listData1 and listData2, so
		// the callbacks below edit those lists in place and then ask the adapter to redraw.
		cardInfoAdapter1 = new SelectCardAdapter1(this, listData1);
		lvCard1.setAdapter(cardInfoAdapter1);
		lvCard1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		cardInfoAdapter1.setOnCardItemClickListener(new SelectCardAdapter1.OnCardItemClickListener() {
			@Override
			public void OnCardItemClick(View v, int type, int position) {
				if(type == 0 ){
					// The guard ignores taps whose position is no longer in the list, for example
					// after a refresh has shrunk it.
					if(listData1.size() != 0 && position < listData1.size()){
						listData1.get(position).setbIsChecked(!listData1.get(position).isbIsChecked());
						cardInfoAdapter1.refreshList();
						// Scans for any unchecked item so the select-all state follows single
						// taps. With 3 items of which 2 are checked, checking the third finds none
						// unchecked, so isSelectAll becomes true and the pressed drawable is
						// shown.
						boolean bFlage = true;
						for (int i = 0; i < listData1.size(); i++) {
						    if(!listData1.get(i).isbIsChecked()){
						    	bFlage = false;
								break;
						    }
						}
						if(bFlage){
							isSelectAll = true;
							btnSelectAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_chose_press));
						}else{
							isSelectAll = false;
							btnSelectAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_chose_nor));
						}					
					}
				}

			}
		});
		
		cardInfoAdapter2 = new SelectCardAdapter1(this, listData2);
		lvCard2.setAdapter(cardInfoAdapter2);
		lvCard2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		cardInfoAdapter2.setOnCardItemClickListener(new SelectCardAdapter1.OnCardItemClickListener() {
			@Override
			public void OnCardItemClick(View v, int type, int position) {
				// The recommended list has no select-all button, so a tap here only toggles the
				// item.
				if(type == 0 ){
					if(listData2.size() != 0 && position < listData2.size()){
						listData2.get(position).setbIsChecked(!listData2.get(position).isbIsChecked());
						cardInfoAdapter2.refreshList();
					}
				}

			}
		});
		btnBack.setOnClickListener(this);
		viewContanct.setOnClickListener(this);
		btnAdd1.setOnClickListener(this);		
		btnAdd2.setOnClickListener(this);		
		btnChange.setOnClickListener(this);		
		btnSelectAll.setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_recommend_selectall:
			// Sets every contacts card to the opposite of the current select-all state and flips
			// the flag with it.
			if(isSelectAll){
				btnSelectAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_chose_nor));
				isSelectAll = false;
				for (int i = 0; i < listData1.size(); i++) {
				    listData1.get(i).setbIsChecked(false);
				}
			}else{
				btnSelectAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_chose_press));
				isSelectAll = true;
				for (int i = 0; i < listData1.size(); i++) {
				    listData1.get(i).setbIsChecked(true);
				}
			}
			cardInfoAdapter1.refreshList();
			break;
		// Each opening re-reads the phone book and fetches again. Closing hides the add and
		// select-all buttons, which only the contacts callback shows again.
		case R.id.viewContant:
			if(!isContactsCardView){			
				lvCard1.setVisibility(View.VISIBLE);
				imgView.setVisibility(View.GONE);
				getContactCardFromServer();
				isContactsCardView = true;
			}else{
				isContactsCardView = false;
				imgView.setVisibility(View.VISIBLE);
				btnAdd1.setVisibility(View.GONE);
				btnSelectAll.setVisibility(View.GONE);
				lvCard1.setVisibility(View.GONE);
			}
			break;
		// Collects a uid/cid pair for each checked recommended card. If none are checked, a toast
		// is shown and no popup opens.
		case R.id.btn_recommend_add02:
		 	List<ReqDataInfo> reqData = new ArrayList<ReqDataInfo>();
			for (int i = 0; i < listData2.size(); i++) {
				if(listData2.get(i).isbIsChecked()){
					ReqDataInfo reqDataInfo = new ReqDataInfo();
					reqDataInfo.setCid(listData2.get(i).getCid());
					reqDataInfo.setUid(listData2.get(i).getUid());
					reqData.add(reqDataInfo);
				}
			}
			if(reqData.size() == 0){
				Toast.makeText(context, "至少应该勾选一项！", Toast.LENGTH_SHORT).show();
			}else{
				sendAddCardReq(reqData);
			}	
			break;
		case R.id.btn_recommend_change:
			// Fetches a new recommended list, which replaces the current one only when the server
			// returns a positive Count.
			getCardFromServer();
			break;
		case R.id.btn_recommend_add:
		 	List<ReqDataInfo> reqData1 = new ArrayList<ReqDataInfo>();
			for (int i = 0; i < listData1.size(); i++) {
				if(listData1.get(i).isbIsChecked()){
					ReqDataInfo reqDataInfo = new ReqDataInfo();
					reqDataInfo.setCid(listData1.get(i).getCid());
					reqDataInfo.setUid(listData1.get(i).getUid());
					reqData1.add(reqDataInfo);
				}
			}
			if(reqData1.size() == 0){
				Toast.makeText(context, "至少应该勾选一项！", Toast.LENGTH_SHORT).show();
			}else{
				sendAddCardReq(reqData1);
			}	
			break;
		default:
			break;
		}
			
	}

	@Override
	protected void processLogic() {
			
	}
		
 	/**
 	 * Keys missing from "CardShareInfo" fall back to empty strings and a uid of 0. Only the access
 	 * token is used by the requests here.
 	 */
 	private void getUserLoginInfo(){		
		sharedpreferences = getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);		
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo.setAccess_token(sharedpreferences.getString("access_token", ""));
		userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
		userAccountInfo.setUname(sharedpreferences.getString("username", ""));
	}
 	
	/**
	 * Asks for the recommended cards with requestMethod 0, while the contacts and exchange
	 * requests use 1. The full address is the host string joined to the path string, and it
	 * travels in the data map under "url".
	 */
	private void getCardFromServer() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_recommond;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new RecommendParser();
		HashMap<String, String> mapHeader = new HashMap<String, String>();		
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());		
		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(this.getString(ReqVo.requestHost).concat(this.getString(ReqVo.requestUrl)));
		mapData.put("url", url);		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo , new DataCallback<Map<String, Object>>() {
			@Override
			public void processData(Map<String, Object> paramObject, boolean paramBoolean) {			
				if (paramObject != null) {
					// RecommendParser is expected to put an Integer under "Count" and a list of
					// CardDetailInfo under "Data".
					final int count = ((Integer)paramObject.get("Count")).intValue();
					// 将获取到得名片资料显示到界面上
					if(count > 0)
					{
						// The list is cleared only when new data has arrived, so a Count of 0
						// keeps the previous cards on screen.
						listData2.clear();
						updateList2((List<CardDetailInfo>) paramObject.get("Data"));
					}
					else
					{
						Toast.makeText(context, "没有名片数据", Toast.LENGTH_SHORT).show();
					}					
					Log.d(TAG, "CardList = " + listData2.toString());
					// This toast appears whenever the reply is non-null, even right after the "no
					// card data" toast.
					Toast.makeText(context, "获取名片列表信息成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "获取名片列表信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Turns each CardDetailInfo into a checkable SelectCardInfo, unchecked by default, and appends
	 * it. The caller clears the list first. Unlike updateList1, this also copies the icon id.
	 */
	private void updateList2(List<CardDetailInfo> list) {				
		for (int i = 0; i < list.size(); i++) {
			SelectCardInfo item = new SelectCardInfo();			
			item.setCompany(list.get(i).getCorpname());
			item.setName(list.get(i).getCname());
			item.setPosition(list.get(i).getPost());
			item.setPicPath(list.get(i).getPicpath());
			item.setUid(list.get(i).getUid());
			item.setCid(list.get(i).getCid());
			item.setIconId(list.get(i).getIconid());
			listData2.add(item);
		}
		cardInfoAdapter2.updateListView(listData2);
		
	}
	
	private void getContactCardFromServer() {

		// The phone numbers are read synchronously on the UI thread before the request is built.
		List<String> listContact = getPhoneContacts();
		Log.d(TAG, "listContact = " + listContact);
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_contactsCard;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new RecommendParser();
		HashMap<String, String> mapHeader = new HashMap<String, String>();		
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());		
		HashMap<String, String> mapData = new HashMap<String, String>();
		HashMap<String, String> mobiles = new HashMap<String, String>();		
		// List.toString joins the numbers in brackets, and the result is stored as one string
		// value. For numbers 123 and 456, "contacts" carries {"mobiles":"[123, 456]"}.
		mobiles.put("mobiles", listContact.toString());
		mapData.put("contacts", new JSONObject(mobiles).toString());
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo , new DataCallback<Map<String, Object>>() {
			@Override
			public void processData(Map<String, Object> paramObject, boolean paramBoolean) {			
				if (paramObject != null) {
					final int count = ((Integer)paramObject.get("Count")).intValue();
					// 将获取到得名片资料显示到界面上
					if(count > 0)
					{
						listData1.clear();
						updateList1((List<CardDetailInfo>) paramObject.get("Data"));
					}
					else
					{
						Toast.makeText(context, "没有名片数据", Toast.LENGTH_SHORT).show();
					}					
					//判断是否有名片显示
					if(listData1.size() == 0)
					{
						btnAdd1.setVisibility(View.VISIBLE);
						btnSelectAll.setVisibility(View.VISIBLE);
						btnAdd1.setEnabled(false);
						btnSelectAll.setEnabled(false);
					}
					else
					{
						btnAdd1.setVisibility(View.VISIBLE);
						btnSelectAll.setVisibility(View.VISIBLE);
						btnAdd1.setEnabled(true);
						btnSelectAll.setEnabled(true);
					}
					Log.d(TAG, "CardList = " + listData1.toString());
					Toast.makeText(context, "获取名片列表信息成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "未获取到列表信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	private void updateList1(List<CardDetailInfo> list) {				
		for (int i = 0; i < list.size(); i++) {
			SelectCardInfo item1 = new SelectCardInfo();			
			item1.setCompany(list.get(i).getCorpname());
			item1.setName(list.get(i).getCname());
			item1.setPosition(list.get(i).getPost());
			item1.setPicPath(list.get(i).getPicpath());
			item1.setUid(list.get(i).getUid());
			item1.setCid(list.get(i).getCid());
			listData1.add(item1);
		}
		cardInfoAdapter1.updateListView(listData1);
		
	}
	
	/**
	 * Reads only the number column of every phone row. Empty numbers are skipped, while duplicate
	 * numbers and several numbers per contact are all kept. A null cursor, which is logged as no
	 * contacts access, gives an empty list.
	 */
	private List<String> getPhoneContacts() {   
        ContentResolver resolver = context.getContentResolver();   
        // 获取手机联系人   
        String[] PHONES_PROJECTION = new String[] {   
        	ContactsContract.CommonDataKinds.Phone.NUMBER
        	};   
        
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);   
        List<String> list = new ArrayList<String>();
        if(phoneCursor != null){   
            while(phoneCursor.moveToNext()){   
                //得到手机号码   
                String phoneNumber = phoneCursor.getString(0);   
                //当手机号码为空的或者为空字段 跳过当前循环   
                if(TextUtils.isEmpty(phoneNumber))   
                    continue;   
                list.add(phoneNumber);   
            }   
            // The cursor is closed only after the whole result has been copied into the list.
            phoneCursor.close();   
        }
        else{
        	Log.d(TAG, "no contacts access!!");
        }
        return list;   
  
    }

	/**
	 * The popup and its listeners are built on the first call only. Because the OK listener reads
	 * pendingReqList rather than reqList, later calls must update that field before showing the
	 * popup. A later call clears the old message and dismisses any showing popup before showing it
	 * again.
	 */
	private void sendAddCardReq(final List<ReqDataInfo> reqList) {
		pendingReqList = reqList;
		if(pop == null){
			View popView = View.inflate(context, R.layout.edit_dialog, null);
			pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			pop.setFocusable(true);
			pop.setTouchable(true);
			Button btnOk 	= (Button) popView.findViewById(R.id.ok);
			Button btnCancel= (Button) popView.findViewById(R.id.cancel);
			
			edtText = (EditText)popView.findViewById(R.id.dialog_message);
			// Caps the message at 20 characters, which matches the hint text.
			edtText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			edtText.setHint("请输入留言（不超过20个字）");
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgContent = edtText.getText().toString();
					if(msgContent.equals("")){
					}
					// The popup is dismissed before the request starts. Cancel only dismisses it,
					// so nothing is sent.
					pop.dismiss();
					requestAddFriend(pendingReqList);
			}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
			}
			});
			
		}else{
			edtText.setText("");
			pop.dismiss();
		}
		pop.showAtLocation(lvCard2, Gravity.CENTER, 0, 0);
	}

	/**
	 * Posts the friend request with message type "4". Each pair is serialized by Gson and the
	 * list's toString wraps the objects in brackets, so uid 5 and cid 9 produce a "uids" value
	 * like [{"uid":5,"cid":9}].
	 */
	private void requestAddFriend(List<ReqDataInfo> reqList) {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_exchange;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new ComParserInfo();
		HashMap<String, String> mapHeader = new HashMap<String, String>();		
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());		
		HashMap<String, String> mapData = new HashMap<String, String>();
		
		List<String> reqListData = new ArrayList<String>();
		for(int i= 0; i < reqList.size(); i++){
	        Gson gson = new Gson(); 
	        String str =gson.toJson(reqList.get(i));
			reqListData.add(str);
		}
		mapData.put("uids", reqListData.toString());		
		mapData.put("msgtype", "4");
		// msgContent holds whatever the OK button read, and it may be empty.
		mapData.put("msgcontent", msgContent);	
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		
		super.getDataFromServer(ReqVo , new DataCallback<ComParserInfo>() {
			@Override
			public void processData(ComParserInfo paramObject, boolean paramBoolean) {			
				if (paramObject != null) {
					if(paramObject.getError_code() == 0)
					{
						Toast.makeText(context, "发送好友请求成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(context, "发送好友请求失败" + " errocode = "+paramObject.getError_code(), Toast.LENGTH_SHORT).show();
					}					
					Log.d(TAG, "CardList = " + listData1.toString());
					// Reusing the back button's handler sets RESULT_OK and closes the screen after
					// any non-null reply, whether or not error_code is 0.
					btnBack.performClick();
				} else {
					Toast.makeText(context, "获取名片列表信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

/*---------------------------*
 *  名片混拼排序
 *---------------------------*/
	
    //根据名字拼音设置首字母   
    private void getSortLetterFromName(List<CardDetailInfo> mSortList) {
        	
	    // Gives each card a sort letter taken from the first character of its spelled name,
	    // upper-cased. A spelling that starts with "z" gives "Z", and one that starts with a digit
	    // gives "#".
	    for(int i=0; i < mSortList.size(); i++) { 
			CardDetailInfo sortModle = mSortList.get(i);							    
	        //汉字转换成拼音  
	        String pinyin = Util.converterToSpell(sortModle.getCname());         
	        String sortString = pinyin.substring(0, 1).toUpperCase();  
		  
	        // 正则表达式，判断首字母是否是英文字母  
	        if(sortString.matches("[A-Z]")){  
	        	sortModle.setSortLetters(sortString.toUpperCase());  
	        }
	        else{  
	        	sortModle.setSortLetters("#");  
	        }        	    

		    Log.d(TAG, "getSortLetterFromName -->" + i + " : " +sortModle.toString());
		} 
    }  
 	
// 好友请求的名片数据
    public class ReqDataInfo{	    	
	    int uid;	    
		int cid;
		public int getUid() {
			return uid;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public int getCid() {
			return cid;
		}
		public void setCid(int cid) {
			this.cid = cid;
		}			
    }
    
    private class MyHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    	}
    }

}
