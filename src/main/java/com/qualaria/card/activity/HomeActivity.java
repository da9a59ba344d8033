/*
 * Home screen of a business-card app: it lists the cards stored in the local database, sorted by
 * the pinyin initial of each name, filters them as text is typed, and opens the grouping, capture,
 * import/export, account and card-detail screens. findViewById relies on the preferences, editor
 * and database that loadViewLayout sets up. Using saved preferences, it then either logs in,
 * requests a temporary account or shows the account dialog, and it starts a server sync thread and
 * a thread that loads region and industry tables. Worker threads only read data and post it to
 * myHandler under four message codes, so list, group and status views change only in
 * handleMessage. The "CardShareInfo" preferences carry state between the login steps, the
 * lifecycle callbacks and other screens.
 */
package com.qualaria.card.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.adapter.HomeGroupListAdapter;
import com.qualaria.card.adapter.SortAdapter;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.cardui.AddCardByManual;
import com.qualaria.card.cardui.AutoGroupManage;
import com.qualaria.card.cardui.CardDetailAct;
import com.qualaria.card.cardui.CustomDefineGroupCardList;
import com.qualaria.card.cardui.CustomDefinedGroupManage;
import com.qualaria.card.cardui.GetDataFromServer;
import com.qualaria.card.cardui.ShowCardList;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parser.CardListParser;
import com.qualaria.card.parser.ISHavedNewParser;
import com.qualaria.card.parser.RequestTempAccountParser;
import com.qualaria.card.parserinfo.AreaTableInfo;
import com.qualaria.card.parserinfo.BusinessTableInfo;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.GroupInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.pop.ListAdapter;
import com.qualaria.card.pop.LisviewPop;
import com.qualaria.card.recognize.HttpUtils;
import com.qualaria.card.recognize.PictureShowActivity;
import com.qualaria.card.recognize.RecognizeInfo;
import com.qualaria.card.recognize.RecognizeInfoDAO;
import com.qualaria.card.recognize.RecognizeResultActivity;
import com.qualaria.card.recognize.exp.ExportCardActivity;
import com.qualaria.card.recognize.imp.ImportCardActivity;
import com.qualaria.card.share.httpservice.WebService;
import com.qualaria.card.sortlistview.CharacterParser;
import com.qualaria.card.sortlistview.ClearEditText;
import com.qualaria.card.sortlistview.PinyinComparator;
import com.qualaria.card.sortlistview.SideBar;
import com.qualaria.card.update.DownloadService;
import com.qualaria.card.update.UpdateManager;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.NetUtil;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.util.Util;
import com.qualaria.card.vo.RequestHttpsVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

// 相机 列表 手动创建 导入 导出 查重 附近名片
public class HomeActivity extends BaseAct {
	public static final int REQUEST_TAKE_PICTURE = 100;
	static final String TAG = "HomeActivity";
	
	Button btnRightMenu, btnLeftMenu,btnSearch;// 详情右上角按钮
	Button card_btn, phote_btn, change_btn, person_btn;

	/**
	 * Popup from a long press on a card. A new long press dismisses the popup still showing before
	 * it replaces this reference.
	 */
	private PopupWindow pop = null;
	/**
	 * Database singleton used by every query and update in this class. It is closed in onDestroy.
	 */
	DB_Card dbCard = null;

	/**
	 * Set in loadViewLayout to the latest created instance and cleared in onDestroy while it still
	 * points at that instance.
	 */
	public static HomeActivity instance = null;
	/**
	 * showEditeDialog is the account-choice dialog built by ShowDailog, and a successful
	 * temporary-account request dismisses it. showpopDialog is the phone-number chooser built by
	 * popListWindow.
	 */
	Dialog showEditeDialog,showpopDialog;

	/**
	 * userId is filled from the account-info response and passed to dbCard.setUserid, so later
	 * database queries are scoped to that account.
	 */
	int vernno = 0,userId = 0;
	/**
	 * loginInfo is the JSON parser of the login request, and saveUserLoginInfo and getAccountInfo
	 * read its token fields. userAccountInfo plays the same part for the account request and
	 * saveUserAccountInfo.
	 */
	UserLoginInfo loginInfo = new UserLoginInfo();
	UserAccountInfo userAccountInfo = new UserAccountInfo();

	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;
	private ProgressDialog pd;
	private File filePath;
	String refresh_token;
	
    private Context mContext;
    
    
	private PinyinComparator pinyinComparator;
	private SortAdapter cardInfoAdapter;
	/**
	 * Full card list behind the adapter. The handler refills this same object in place, and
	 * filterData searches it. Click handlers turn adapter rows into indexes in this list with
	 * indexOf, because the adapter may be showing a filtered copy.
	 */
	private List<CardDetailInfo> sourceDateList;

	/**
	 * The "more" dropdown. The field has the same name as its type, so in this class LisviewPop
	 * refers to the field, and its list is also handled by DrawerItemClickListenerLeft.
	 */
	private LisviewPop LisviewPop;
	private ListView list;
	/**
	 * Time of the last back press, in milliseconds. onKeyDown uses it to require a second press
	 * within 2 s before exiting.
	 */
	private long mkeyTime;

	GetDataFromServer syncThread;
	
	LinearLayout layoutLeftMenu,layoutRecognizeResult;;
	private DrawerLayout mDrawer_layout;
	//分组列表
	ListView lvCustomDefineGroup;
	//全部名片列表
	private ListView lvCardInfo;
	//搜索名片
	private ClearEditText mClearEditText;
	
	//http token 标识
	String token;

	ImageView main_tip,imgTipBg;
	
	//自定义分组展示
	GroupInfo groupInfo = new GroupInfo();
	private HomeGroupListAdapter groupAdapter;

	//都市区和行业分组标识
	private CharacterParser characterParser;
	private TextView dialog;
	private SideBar sideBar;
	/**
	 * Province[i] pairs with city[i], which holds the city names for that province.
	 * GetProvinceAndCity and then GetProvinceAndCityNoAll rebuild these fields on the loader
	 * thread, so after loading they hold the second method's tables.
	 */
	public String[]Province,city[],Parent, child[]; 
	public HashMap<String, Integer>ProvinceToId,CityToId,ChildToId;
	public SparseArray<String>IdToCity,IdToProvince;
	public HashMap<String, String>CityToProvince,ChildToParent;
	
	/**
	 * 更多 弹出框中listview的选择
	 */
	public String[] more_list;
	
	/**
	 * Message code for a new card list. msg.obj is the sorted List<CardDetailInfo>, which replaces
	 * the contents of sourceDateList.
	 */
	final int UPDATALISET = 0x6666;
	
	public List<AreaTableInfo> proviceList, distcodeList, citynameList;
    public List<BusinessTableInfo> PbusinessList,CbusinessList;
    
    TextView regResultTextView;
	
    /**
     * MSG_GET_GROUP carries the group query result, MSG_REG_RESULT carries recognition counts in a
     * Bundle, and MSG_STOP_WAIT closes the progress dialog shown in onResume and reloads the
     * cards.
     */
    final int MSG_GET_GROUP = 0x6667;
    final int MSG_REG_RESULT = 0x6668;
    final int MSG_STOP_WAIT = 0x6669;
	
	
	boolean isLogin;
	TextView tvGroupByCity, tvGroupByCompany, tvGroupByBusiness,
			tvEditGroup,tvLastUse;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.homeactivity);
		// Registered so that ExitManager.exit(), called from the back-press and exit-dialog paths,
		// also covers this activity.
		ExitManager.getInstance().addActivity(this);
		instance = this;
		sharedpreferences = this.getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		// 初始化数据库
		dbCard = DB_Card.getInstance(this);
		// Scopes the database to the saved account id, or to AppContance.NULL_UID when none is
		// saved. getAccountInfo replaces it once a login completes.
		DB_Card.getInstance(context).setUserid(sharedpreferences.getInt("uid", AppContance.NULL_UID));
		mContext = this;
		
		/* 更新apk */
		UpdataAPK();
	}

	/**
	 * Binds every view and listener. It must finish before findViewById's later steps and before
	 * any handler message, because handleMessage uses sourceDateList, cardInfoAdapter,
	 * groupAdapter and the tip views created here.
	 */
	private void InitView() {
		main_tip = (ImageView) findViewById(R.id.main_tip);
		
		pd = new ProgressDialog(this);
		regResultTextView = (TextView) findViewById(R.id.textView_reg_result_tip);
		layoutRecognizeResult = (LinearLayout) findViewById(R.id.linearlayout_recognize_result);
		mDrawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
		// Any touch on the drawer resets the left-menu button icon. Returning false lets the
		// DrawerLayout still handle the touch, so dragging the drawer works.
		mDrawer_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
            	btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
                return false;
            }
        });
		lvCustomDefineGroup = (ListView)findViewById(R.id.left_drawer);
		layoutLeftMenu = (LinearLayout)findViewById(R.id.menu_layout);
		
		card_btn = (Button) findViewById(R.id.card_btn);
		card_btn.setOnClickListener(this);
		phote_btn = (Button) findViewById(R.id.phote_btn);
		phote_btn.setOnClickListener(this);
		change_btn = (Button) findViewById(R.id.change_btn);
		change_btn.setOnClickListener(this);

		person_btn = (Button) findViewById(R.id.person_btn);
		person_btn.setOnClickListener(this);
		
		btnRightMenu = (Button) findViewById(R.id.more_btn);
		btnRightMenu.setOnClickListener(this);
		
		btnLeftMenu = (Button) findViewById(R.id.Drawer_btn);
		btnLeftMenu.setOnClickListener(this);
		
		btnSearch = (Button) findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(this);
		
		tvGroupByCity = (TextView) findViewById(R.id.tvGroupCity);
		tvGroupByCompany = (TextView) findViewById(R.id.tvGroupCompany);
		tvGroupByBusiness = (TextView) findViewById(R.id.tvGroupBusiness);
		tvEditGroup = (TextView) findViewById(R.id.tvGroupManage);
		tvLastUse = (TextView) findViewById(R.id.tvLastUse);
		tvGroupByBusiness.setOnClickListener(this);
		tvGroupByCity.setOnClickListener(this);
		tvGroupByCompany.setOnClickListener(this);
		tvEditGroup.setOnClickListener(this);
		tvLastUse.setOnClickListener(this);
		layoutRecognizeResult.setOnClickListener(this);
		
		// The group adapter starts with an empty list. MSG_GET_GROUP later replaces what it shows
		// through updateData.
		groupInfo.setListData(new ArrayList<GroupInfo>());
		groupAdapter = new HomeGroupListAdapter(mContext, groupInfo.getListData());
		lvCustomDefineGroup.setAdapter(groupAdapter);
		
		imgTipBg = (ImageView) findViewById(R.id.imgTipBg);
		imgTipBg.setVisibility(View.VISIBLE);
		//抽屉左侧列表的点击监听
		DrawerItemClickListenerLeft myListListener = new DrawerItemClickListenerLeft();
		lvCustomDefineGroup.setOnItemClickListener(myListListener);
		
		/** 弹出框中listView */
		LisviewPop = new LisviewPop(this, R.layout.listview_pop);
		list = LisviewPop.getListView();
		more_list = getResources().getStringArray(R.array.more_list);
		// Restores the "more" button icon however the popup closes, because onClick sets the
		// pressed icon before it shows the popup.
		LisviewPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				Log.d("room","onTouchEventxx");
				btnRightMenu.setBackgroundResource(R.drawable.home_icon_more_nor);
				LisviewPop.dismiss();
			}
		});
		ListAdapter ad = new ListAdapter(this,
				getResources().getStringArray(R.array.more_list));
		list.setAdapter(ad);
		list.setOnItemClickListener(myListListener);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar)findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = cardInfoAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					lvCardInfo.setSelection(position);
				}
			}
		});
		lvCardInfo = (ListView)findViewById(R.id.country_lvcountry);
		lvCardInfo.setOnItemClickListener(myListListener);
		//长点击名片列表进行的处理  删除
		lvCardInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					final int index, long arg3) {
				// The row item is looked up in sourceDateList, because the delete handler below
				// reads the card through that list rather than through the adapter.
				final int position = sourceDateList.indexOf(cardInfoAdapter.getItem(index));
				View popView = View.inflate(mContext,R.layout.pop_modify_group, null);
				if (pop != null) {
					pop.dismiss();
				}
				pop = new PopupWindow(popView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				Button btnDel = (Button) popView.findViewById(R.id.btnDel);
				Button btnModifyGroupName = (Button) popView
						.findViewById(R.id.btnModifyGroupName);
				btnModifyGroupName.setVisibility(View.GONE);
				btnDel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						String cName = sourceDateList.get(position).getCname();
						int gid = sourceDateList.get(position).getCid();
						int _id = sourceDateList.get(position).get_id();
						// A card with a positive cid is marked storeStatus 2, the value the group
						// query in getCardInfoFromDatabase leaves out, and is removed from group
						// 0. A card whose cid is 0 or less is deleted by its local _id.
						if(sourceDateList.get(position).getCid() > 0){
							String sql = "update Table_Cards set storeStatus =2 where _id = "+_id+";";
							dbCard.updateCard(sql);
							dbCard.delCardFromGroup(sourceDateList.get(position)
									.getCid(), 0);
						}else {
							dbCard.deleteCard(_id);
						}
						// Reloading refreshes both the card list and the group counts in the
						// drawer.
						getCardInfoFromDatabase();
					}
				});

				pop.setFocusable(true);
				pop.setOutsideTouchable(true);
				pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_alert_chose_bg));
				pop.showAtLocation(v, Gravity.NO_GRAVITY, v.getWidth() / 2,
						v.getBottom());
				return true;
			}
		});

		sourceDateList = new ArrayList<CardDetailInfo>();
		cardInfoAdapter = new SortAdapter(this, sourceDateList);
		lvCardInfo.setAdapter(cardInfoAdapter);
		
		//点击名片列表项进行的处理  拨打或者是发送短信
		cardInfoAdapter.setOnCardItemClickListener(new SortAdapter.OnCardItemClickListener() {
			@Override
			public void OnCardItemClick(View v, int index, int position) {
				// The position is turned into an index in sourceDateList, since the adapter may be
				// showing a filtered list.
				position = sourceDateList.indexOf(cardInfoAdapter.getItem(position));
				switch (index) {
				// Collects up to three mobile numbers and skips any that are null, empty or "0".
				// For example, mobile1 set, mobile2 "0" and mobile3 null give one entry. Type 0
				// makes popListWindow open an SMS.
				case 1:
					// 短信
					List<String> listPhone = new ArrayList<String>(); 
					if (sourceDateList.get(position).getMobile1() != null
							&& !sourceDateList.get(position).getMobile1().equals("")
							&& !sourceDateList.get(position).getMobile1().equals("0")) {
						listPhone.add(sourceDateList.get(position).getMobile1());
					}
					if (sourceDateList.get(position).getMobile2() != null
							&& !sourceDateList.get(position).getMobile2().equals("")
							&& !sourceDateList.get(position).getMobile2().equals("0")) {
						listPhone.add(sourceDateList.get(position).getMobile2());
					}
					if (sourceDateList.get(position).getMobile3() != null
							&& !sourceDateList.get(position).getMobile3().equals("")
							&& !sourceDateList.get(position).getMobile3().equals("0")) {
						listPhone.add(sourceDateList.get(position).getMobile3());
					}
					String[] data = new String[listPhone.size()];
					for(int i = 0;i < listPhone.size() ; i++){
						data[i] = listPhone.get(i).toString();
					}
					if (data.length == 0) {
						Toast.makeText(context, "此名片没有电话号码！",
								Toast.LENGTH_SHORT).show();
					} else {
						popListWindow(data, 0);//电话号码弹出框
					}
					
					break;
				// Same as the SMS case, but the landline is added last, so up to four numbers can
				// appear. Type 2 makes popListWindow open the dialer.
				case 2:
					// 电话号码信息
					List<String> listPhone1 = new ArrayList<String>();
					if (sourceDateList.get(position).getMobile1() != null
							&& !sourceDateList.get(position).getMobile1().equals("")
							&& !sourceDateList.get(position).getMobile1().equals("0")) {
						listPhone1.add(sourceDateList.get(position).getMobile1());
					}
					if (sourceDateList.get(position).getMobile2() != null
							&& !sourceDateList.get(position).getMobile2().equals("")
							&& !sourceDateList.get(position).getMobile2().equals("0")) {
						listPhone1.add(sourceDateList.get(position).getMobile2());
					}
					if (sourceDateList.get(position).getMobile3() != null
							&& !sourceDateList.get(position).getMobile3().equals("")
							&& !sourceDateList.get(position).getMobile3().equals("0")) {
						listPhone1.add(sourceDateList.get(position).getMobile3());
					}
					if (sourceDateList.get(position).getTel() != null
							&& !sourceDateList.get(position).getTel().equals("")
							&& !sourceDateList.get(position).getTel().equals("0")) {
						listPhone1.add(sourceDateList.get(position).getTel());
					}
					String[] data1 = new String[listPhone1.size()];
					for(int i = 0;i < listPhone1.size() ; i++){
						data1[i] = listPhone1.get(i).toString();
					}
					if (data1.length == 0) {
						Toast.makeText(context, "此名片没有电话号码！",
								Toast.LENGTH_SHORT).show();
					} else {
						popListWindow(data1, 2);
					}
					break;
				default:
					break;
				}
			}
		});
		
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// Filtering runs on every keystroke. Clearing the text, which onPause does, passes an
		// empty string and restores the full list.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
	/**
	 * Starts WebService. setClass makes the intent explicit, so the action string does not decide
	 * which service runs. A failure to start is only printed.
	 */
	private void StartShare() {
		try {
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(this, WebService.class);
			startService(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据名称设置排序首字母
	 * 
	 */
	private void getSortLetterFromName(List<CardDetailInfo> mSortList) {
		for (int i = 0; i < mSortList.size(); i++) {
			CardDetailInfo sortModel = mSortList.get(i);
			// 汉字转换成拼音
			String pinyin = Util.converterToSpell(sortModel.getCname());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<CardDetailInfo> filterDateList = new ArrayList<CardDetailInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sourceDateList;
		} else {
			filterDateList.clear();
			for (CardDetailInfo sortModel : sourceDateList) {
				String name = sortModel.getCname();
				String memonename = sortModel.getMemoname();
				if (name.indexOf(filterStr.toString()) != -1
						|| Util.converterToSpell(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				} else if (memonename.indexOf(filterStr.toString()) != -1
						|| Util.converterToSpell(memonename).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		cardInfoAdapter.updateListView(filterDateList);
	}


	/**
	 * 地理位置功能不可用时 的提示
	 */
	private void tipToast() {
		Toast.makeText(this, getResources().getString(R.string.access_location_title), Toast.LENGTH_LONG).show();
	}

	
	/**
	 * 获取本地保存的用户登录信息
	 */
	private void getUserLoginInfo() {
		// 获取本地保存的用户登录信息令牌
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo.setAccess_token(sharedpreferences
				.getString("access_token", ""));
		userAccountInfo
				.setUid(sharedpreferences.getInt("uid", AppContance.NULL_UID));
		userAccountInfo
				.setUname(sharedpreferences.getString("username", ""));
		
	        //查询是否有新名片
			ShowHavedNewURL();
	}

	
	/**
	 * 表示申请的临时账户的请求的执行次数
	 */
	int requestCount = 1;
	//申请临时用户帐号
	static final int TEMP_ACCOUNT = 1;
	/** 用户注册账号 */
	static final int REGIST_ACCOUNT = 2;
	
	/**
	 * 请求临时用户的帐号  如果失败 请求3次
	 */
	private void requestTempAccount() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_temp_user;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new RequestTempAccountParser();
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Basic "
				+ new String(Base64.encodeBase64("android:CLIENT_SECRET_PLACEHOLDER"
						.getBytes())));
		ReqVo.headers = mapHeader;
		super.getDataFromServer(ReqVo, new DataCallback<RequestTempAccountParser>() {

			@Override
			public void processData(RequestTempAccountParser paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					// On success the credentials are saved and the account is marked temporary
					// before ShowLoginURL runs, because ShowLoginURL reads UserNumber and
					// UserPassword from preferences.
					if(paramObject.getError_code() == 0){
						String password = paramObject.getPassword();
						String username = paramObject.getUsername();
						Log.d(TAG, "临时账号 的username = " + username);
						//保存临时账号到本地
						editor.putBoolean("istemp_account", true);
						editor.putString("UserNumber", username);
						editor.putString("UserPassword", password);
						editor.commit();
						requestCount = 1;
						ShowLoginURL();  //注册成功 之后登陆
						if (showEditeDialog != null && showEditeDialog.isShowing()) {
							showEditeDialog.dismiss();
						}
					}else if (requestCount < 4) {  //注册失败 再次注册
						requestTempAccount();
						requestCount++;
						Log.d(TAG, "requestCount = " + requestCount);
					}else {  //连续注册3次 都失败
						getTempAccountFail();
					}
					
				}else if (requestCount < 4) {
					requestTempAccount();
					requestCount++;
					Log.d(TAG, "requestCount = " + requestCount);
				}else {
					getTempAccountFail();
				}
			}
		});
	}
	/**
	 *  申请临时账号 失败的处理
	 */
	private void getTempAccountFail(){
		if (requestCount == 4) {
			editor.putBoolean("get_temp_account_fail", true);
			editor.commit();
		}
	}
		

	/**
	 * 用户登录
	 */
	private void ShowLoginURL() {
		final String Uernum = sharedpreferences.getString("UserNumber", "");
		final String Uerpassword = sharedpreferences.getString("UserPassword", "");

		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_login;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = loginInfo;
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Basic "
				+ new String(Base64.encodeBase64("android:CLIENT_SECRET_PLACEHOLDER"
						.getBytes())));
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("grant_type", "password");
		mapData.put("username", Uernum);
		mapData.put("password", Uerpassword);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<UserLoginInfo>() {

			@Override
			public void processData(UserLoginInfo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					if (paramObject.getError_code() == 0) {
						Log.d(TAG, "expires_in = "
								+ paramObject.getExpires_in()
								+ "\n token_type = "
								+ paramObject.getToken_type());
						// The token is kept in the token field for the change_btn and
						// duplicate-check calls. saveUserLoginInfo must run before getAccountInfo
						// reads the access token from loginInfo.
						token = paramObject.getAccess_token();
						saveUserLoginInfo();
						getAccountInfo();  //获取用户account相关信息
						Log.d(TAG, "临时账号登陆了!");
						
					}else {
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					}
				}
			}
		});
	}

	/**
	 * Waits on a worker thread, checking every 15 s, until the database reports non-empty area and
	 * industry version strings, then builds the lookup tables in order. Exceptions inside the loop
	 * are ignored and the loop goes on. GetProvinceAndCity publishes its maps before
	 * GetProvinceAndCityNoAll replaces the same fields, so the two DemoApplication table sets stay
	 * separate.
	 */
	private void GetSQLData() {
		new Thread(new Runnable() {
			public void run() {
				//数据库读取比较耗时，放在单独的线程来处理
				while(true){
					try {
						if (!dbCard.qureyAreaVersion().equals("")
								&& !dbCard.qureyBusinessVersion().equals("")) {
							break;
						}
						Thread.sleep(15000);
					} catch (Exception e) {
					}
				}
				GetProvinceAndCity();
				GetProvinceAndCityNoAll();
				GetBusiness();	
				return;
			}
		}).start();
	}

	// 获取行业分类信息
	void GetBusiness() {
		PbusinessList = new ArrayList<BusinessTableInfo>();
		CbusinessList = new ArrayList<BusinessTableInfo>();
		ChildToId = new HashMap<String, Integer>();
		ChildToParent = new HashMap<String, String>();

		String sql = "select  distinct * from Table_BusinessInfo where pcode= 0";
		PbusinessList.clear();
		PbusinessList = dbCard.queryBusinessInfo(sql);
		// 添加 全部的 列表
		BusinessTableInfo buinfo = new BusinessTableInfo(0, 0, "全部");
		PbusinessList.add(0, buinfo);

		Parent = new String[PbusinessList.size()];
		for (int i = 0; i < PbusinessList.size(); i++) {
			Log.d(TAG,
					"PbusinessList==" + PbusinessList.get(i)
							.getInduname());
			Parent[i] = PbusinessList.get(i).getInduname();
		}
		Log.d(TAG, "PbusinessList.size() = " + PbusinessList.size());
		child = new String[PbusinessList.size()][];
		// 父类对应的子类信息
		for (int i = 0; i < PbusinessList.size(); i++) {
			Log.d(TAG,
					"Business = Inducode=="
							+ PbusinessList.get(i).getInducode() + "Pcode== "
							+ PbusinessList.get(i).getPcode() + " Induname=="
							+ PbusinessList.get(i).getInduname());
			// 添加 全部 的数据  
			if (PbusinessList.get(i).getInduname().endsWith("全部")) {
				CbusinessList.clear();
				CbusinessList.add(buinfo);
			} else {
				String sqlstr = "select  distinct * from Table_BusinessInfo where pcode= "
						+ PbusinessList.get(i).getInducode() + ";";
				CbusinessList.clear();
				CbusinessList = dbCard.queryBusinessInfo(sqlstr);
			}
			child[i] = new String[CbusinessList.size()];
			Log.d(TAG, "CbusinessList.size() = " + CbusinessList.size());
			for (int j = 0; j < CbusinessList.size(); j++) {
				child[i][j] = CbusinessList.get(j).getInduname();
				Log.d(TAG,
						" CbusinessList = " + "Inducode=="
								+ CbusinessList.get(j).getInducode()
								+ " Induname== "
								+ CbusinessList.get(j).getInduname()
								+ "Pcode== " + CbusinessList.get(j).getPcode());
				// 存储子分类信息
				ChildToId.put(
						CbusinessList.get(j).getInduname(),
						CbusinessList.get(j).getInducode());
				// 存储子分类信息与父分类信息
				ChildToParent.put(CbusinessList.get(j).getInduname(),
						PbusinessList.get(i).getInduname());
			}
		}
		// 存储行业信息大类
		DemoApplication.Parent = Parent;
		// 存储行业信息子类
		DemoApplication.child = child;
		// 存储行业信息编码
		DemoApplication.ChildToId = ChildToId;
		DemoApplication.ChildToParent = ChildToParent;
		Log.d(TAG,
				"DemoApplication.ChildToId.size() = "
						+ DemoApplication.ChildToId.size());
	}

	// 获取省市信息 包含 全部的 列表
	public void GetProvinceAndCity() {
		CityToId = new HashMap<String, Integer>();
		IdToCity = new SparseArray<String>();
		ProvinceToId = new HashMap<String, Integer>();
		IdToProvince = new SparseArray<String>();
		CityToProvince = new HashMap<String, String>();
		// This local map shadows the ProvinceToId field. The field stays the empty map made above,
		// and only this local map is published to DemoApplication.
		HashMap<String, Integer> ProvinceToId = new HashMap<String, Integer>();
		
		proviceList = new ArrayList<AreaTableInfo>();
		citynameList = new ArrayList<AreaTableInfo>();
		distcodeList = new ArrayList<AreaTableInfo>();

		String sql = "select  distinct * from Table_RegionInfo where parentid= 0";
		proviceList.clear();
		proviceList = dbCard.queryInfo(sql);
		// 创建全部列表
		AreaTableInfo info1 = new AreaTableInfo("全国", 0, "全国", 0, "全国", 0);
		proviceList.add(0, info1);
		
		Province = new String[proviceList.size()];// 声明省份信息容量

		Log.d(TAG, "proviceList.size() = " + proviceList.size());
		// 添加省份
		for (int i = 0; i < proviceList.size(); i++) {
			Log.d(TAG,
					"getProvince==" + proviceList.get(i)
							.getProvince());
			Province[i] = proviceList.get(i).getProvince();
			ProvinceToId.put(proviceList.get(i).getProvince(), proviceList
					.get(i).getDistcode());
			IdToProvince.put(proviceList.get(i).getDistcode(), proviceList
					.get(i).getProvince());

		}

		city = new String[proviceList.size()][];

		for (int i = 0; i < proviceList.size(); i++) {
			Log.d(TAG, " infogg = " + proviceList.get(i).getProvince());
			String str = proviceList.get(i).getProvince();
			if (str.endsWith("国")) {
				citynameList.clear();
				citynameList.add(info1);  //存储全部 用于存储
				Log.d(TAG, " citynameList = " + citynameList.toString());
			} else if (str.endsWith("市") || str.endsWith("行政区")) {
				AreaTableInfo info = new AreaTableInfo(proviceList.get(i)
						.getCityname(), proviceList.get(i).getDistid(),
						proviceList.get(i).getDistname(), proviceList.get(i)
								.getParentid(),
						proviceList.get(i).getProvince(), proviceList.get(i)
								.getDistcode());
				Log.d(TAG, " info 补的数据 = " + proviceList.get(i).getProvince() + " "
						+ proviceList.get(i).getDistcode());
				citynameList.clear();
				citynameList.add(info);
			} else {
				// 创建全部列表
				String sqlstr = "select  distinct * from Table_RegionInfo where parentid= "
						+ proviceList.get(i).getDistid();
				citynameList.clear();
				citynameList = dbCard.queryInfo(sqlstr);
				// 添加全部
				AreaTableInfo info2 = new AreaTableInfo("全部", proviceList.get(i)
						.getDistid(), proviceList.get(i).getDistname(),
						proviceList.get(i).getParentid(), proviceList.get(i)
								.getProvince(), proviceList.get(i).getDistcode());
				Log.d(TAG, " infoss 省 补的数据 = " + proviceList.get(i).getProvince()
						+ " " + proviceList.get(i).getDistcode());
				citynameList.add(0, info2);
			}
			city[i] = new String[citynameList.size()];
			// 取出城市列表并保存id
			for (int j = 0; j < citynameList.size(); j++) {
				city[i][j] = citynameList.get(j).getCityname();
				Log.d(TAG,
						" infoggxx = " + citynameList.get(j).getCityname()
								+ " Distcode== "
								+ citynameList.get(j).getDistcode()
								+ "Province :" + proviceList.get(i).getProvince());
				// "全部" rows only update the province's id. Every other row, including the "全国"
				// entry (mapped to 0), goes into the city maps.
				if (citynameList.get(j).getCityname().endsWith("全部")) {
					ProvinceToId.put(proviceList.get(i).getProvince(),
							citynameList.get(j).getDistcode());
				} else {
					CityToId.put(citynameList.get(j).getCityname(), citynameList
							.get(j).getDistcode());
					IdToCity.put(citynameList.get(j).getDistcode(),
							citynameList.get(j).getCityname());
					CityToProvince.put(citynameList.get(j).getCityname(),
							proviceList.get(i).getProvince());
				}
			}
		}
		// 存储省份信息
		DemoApplication.Province = Province;
		// 存储城市信息
		DemoApplication.city = city;
		// 城市对应ID
		DemoApplication.CityToId = CityToId;
		// 城市对应的省
		DemoApplication.CityToProvince = CityToProvince;
		// 省份对应ID
		DemoApplication.ProvinceToId = ProvinceToId;
		// id对应的城市
		DemoApplication.IdToCity = IdToCity;
		// id对应省
		DemoApplication.IdToProvince = IdToProvince;
		Log.d(TAG,
				"DemoApplication.CityToId.size() = "
						+ DemoApplication.CityToId.size());
	}

	// 获取省市信息  不带全部
		public void GetProvinceAndCityNoAll() {
			CityToId = new HashMap<String, Integer>();
			IdToCity = new SparseArray<String>();
			ProvinceToId= new HashMap<String, Integer>();
			IdToProvince = new SparseArray<String>();
			CityToProvince = new HashMap<String, String>();
			HashMap<String, Integer> ProvinceToId = new HashMap<String, Integer>();
			
			proviceList = new ArrayList<AreaTableInfo>();
			citynameList = new ArrayList<AreaTableInfo>();
			distcodeList = new ArrayList<AreaTableInfo>();

			String sql = "select  distinct * from Table_RegionInfo where parentid= 0";
			proviceList.clear();
			proviceList = dbCard.queryInfo(sql);  //省份不加入全部
			
			
			Province = new String[proviceList.size()];// 声明省份信息容量

			Log.d(TAG, "proviceList.size() = " + proviceList.size());
			// 添加省份
			for (int i = 0; i < proviceList.size(); i++) {
				Log.d(TAG,
						"getProvince==" + proviceList.get(i)
								.getProvince());
				Province[i] = proviceList.get(i).getProvince();
				ProvinceToId.put(proviceList.get(i).getProvince(), proviceList
						.get(i).getDistcode());
				IdToProvince.put(proviceList.get(i).getDistcode(), proviceList
						.get(i).getProvince());

			}

			city = new String[proviceList.size()][];

			for (int i = 0; i < proviceList.size(); i++) {
				Log.d(TAG, " infogg = " + proviceList.get(i).getProvince());
				String str = proviceList.get(i).getProvince();
				if (str.endsWith("国")) {
					
				} else if (str.endsWith("市") || str.endsWith("行政区")) {
					AreaTableInfo info = new AreaTableInfo(proviceList.get(i)
							.getCityname(), proviceList.get(i).getDistid(),
							proviceList.get(i).getDistname(), proviceList.get(i)
									.getParentid(),
							proviceList.get(i).getProvince(), proviceList.get(i)
									.getDistcode());
					Log.d(TAG, " info 补的数据 = " + proviceList.get(i).getProvince() + " "
							+ proviceList.get(i).getDistcode());
					citynameList.clear();
					citynameList.add(info);
				} else {
					String sqlstr = "select  distinct * from Table_RegionInfo where parentid= "
							+ proviceList.get(i).getDistid();
					citynameList.clear();
					citynameList = dbCard.queryInfo(sqlstr);
					AreaTableInfo info2 = new AreaTableInfo("全部", proviceList.get(i)
							.getDistid(), proviceList.get(i).getDistname(),
							proviceList.get(i).getParentid(), proviceList.get(i)
									.getProvince(), proviceList.get(i).getDistcode());
					Log.d(TAG, " infoss 省 补的数据 = " + proviceList.get(i).getProvince()
							+ " " + proviceList.get(i).getDistcode());
				}
				city[i] = new String[citynameList.size()];
				// 取出城市列表并保存id
				for (int j = 0; j < citynameList.size(); j++) {
					city[i][j] = citynameList.get(j).getCityname();
					Log.d(TAG,
							" infoggxx = " + citynameList.get(j).getCityname()
									+ " Distcode== "
									+ citynameList.get(j).getDistcode()
									+ "Province :" + proviceList.get(i).getProvince());
					if (citynameList.get(j).getCityname().endsWith("全部")) {
						ProvinceToId.put(proviceList.get(i).getProvince(),
								citynameList.get(j).getDistcode());
					} else {
						CityToId.put(citynameList.get(j).getCityname(), citynameList
								.get(j).getDistcode());
						IdToCity.put(citynameList.get(j).getDistcode(),
								citynameList.get(j).getCityname());
						CityToProvince.put(citynameList.get(j).getCityname(),
								proviceList.get(i).getProvince());
					}
				}
			}
			// 存储省份信息
			DemoApplication.Province1 = Province;
			// 存储城市信息
			DemoApplication.city1 = city;
			// 城市对应ID
			DemoApplication.CityToId1 = CityToId;
			// 城市对应的省
			DemoApplication.CityToProvince1 = CityToProvince;
			// 省份对应ID
			DemoApplication.ProvinceToId1 = ProvinceToId;
			// id对应的城市
			DemoApplication.IdToCity1 = IdToCity;
			// id对应省
			DemoApplication.IdToProvince1 = IdToProvince;
			
			Log.d(TAG,
					"DemoApplication.CityToId.size() = "
							+ DemoApplication.CityToId.size());
		}

	/**
	 * 保存用户登录的信息到本地，以便下次登录
	 */
	private void saveUserLoginInfo() {
		editor.putString("access_token", loginInfo.getAccess_token());
		editor.putString("token_type", loginInfo.getToken_type());
		editor.putString("refresh_token", loginInfo.getRefresh_token());
		editor.putInt("expires_in", loginInfo.getExpires_in());
		editor.putLong("getTokenTime", Calendar.getInstance()
				.getTimeInMillis());
		editor.commit();
	}

	/**
	 * Saves the account id and name. "uid" is what getCardInfoFromDatabase and the group handler
	 * use to scope group data.
	 */
	private void saveUserAccountInfo() {
		editor.putInt("uid", userAccountInfo.getUid());
		editor.putString("username", userAccountInfo.getUname());
		editor.commit();
	}

	/**
	 * 获取用户账户信息
	 */
	private void getAccountInfo() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_userinfo;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = userAccountInfo;
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		// 拼接请求URL
		String url = new String(getString(ReqVo.requestHost))
				.concat(getString(ReqVo.requestUrl));
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<UserAccountInfo>() {

			@Override
			public void processData(UserAccountInfo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					Log.d(TAG, "userAccountInfo = " + paramObject.toString());
					userId = paramObject.getUid();
					saveUserAccountInfo();
					dbCard.setUserid(userId);
				}
			}
		});

	}

	/**
	 * Requests the card list with fixed query values (lid, gid, ordertype and total all 0,
	 * corpname empty). With a positive Count, the returned list replaces the sourceDateList
	 * reference, gets sort letters, and is sorted before the adapter update. The success toast
	 * appears even when Count is 0.
	 */
	private void getCardListFromService() {

		int lid = 0;
		int gid = 0;
		String corpname = "";
		int ordertype = 0;
		int total = 0;
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_cardlist;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new CardListParser();
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		// 拼接请求URL
		String url = new String(getString(ReqVo.requestHost))
				.concat(getString(ReqVo.requestUrl)).concat("lid=" + lid)
				.concat("&gid=" + gid).concat("&corpname=" + corpname)
				.concat("&ordertype=" + ordertype).concat("&total=" + total);
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<Map<String, Object>>() {

			@Override
			public void processData(Map<String, Object> paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					int count = (Integer) paramObject.get("Count");
				
					if (count > 0) {
						sourceDateList.clear();
						sourceDateList = (List<CardDetailInfo>) paramObject.get("Data");
						getSortLetterFromName(sourceDateList);
						// 根据a-z进行排序源数据
						Collections.sort(sourceDateList, pinyinComparator);
						cardInfoAdapter.updateListView(sourceDateList);
					} else {
						Toast.makeText(HomeActivity.this, "没有名片数据", Toast.LENGTH_SHORT)
								.show();
					}
					
					Log.d(TAG, "CardList = " + paramObject.toString());
					Toast.makeText(HomeActivity.this, "获取名片列表信息成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HomeActivity.this, "获取名片列表信息失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 从数据库中加载名片列表信息
	 */
	private void getCardInfoFromDatabase() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<CardDetailInfo> listTemp = new ArrayList<CardDetailInfo>();
				listTemp.addAll(dbCard.queryCard());
				getSortLetterFromName(listTemp);
				// 根据a-z进行排序源数据
				Collections.sort(listTemp, pinyinComparator);
				Log.d(TAG, " listTemp == " + listTemp.size());
				if (listTemp.size() != 0) {
					android.os.Message msg = new android.os.Message();
					msg.what = UPDATALISET;
					msg.obj = listTemp;
					myHandler.sendMessage(msg);
				}else if (sourceDateList.size() !=0) {
					android.os.Message msg = new android.os.Message();
					msg.what = UPDATALISET;
					msg.obj = listTemp;
					myHandler.sendMessage(msg);
				}
				String subSql = "(select * from Table_GroupUserDefine where storeStatus <> 2 and loginUid = "
						+ sharedpreferences.getInt("uid", 0) + ")";
				// Counts non-deleted rows per group name for the current uid. The handler
				// subtracts one from each count to drop the default row, so a group with num 4 is
				// shown as 3.
				String sql = "select groupid as gid,groupname as gname,count(*) as num, loginUid,storeStatus from "
						+ subSql + " group by groupname;";
				List<GroupInfo> listTmep = dbCard
						.queryCostomDefinedGroup(sql);
				android.os.Message msg = new android.os.Message();
				msg.what = MSG_GET_GROUP;
				msg.obj = listTmep;
				myHandler.sendMessage(msg);
			}
		}).start();
	}


	/**
	 * Only logs the result. Lists are refreshed in onResume instead, which runs on return from the
	 * screens started with request code 6666.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode = " + requestCode + "   resultCode = " + resultCode);
	}

	/**
	 * Shows the given numbers in a list dialog. Type 0 opens an SMS to the chosen number with an
	 * empty body. Type 2 opens the dialer prefilled with it, which does not place the call. Any
	 * other type only closes the dialog.
	 */
	private void popListWindow(final String[] data, final int type) {
		showpopDialog = new Dialog(this , R.style.customdialog);
		showpopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showpopDialog.setContentView(R.layout.poplistdialog);// 引用界面
		ListView listPeopleNum = (ListView) showpopDialog.findViewById(R.id.popList);
		ArrayAdapter<String> peopleNumAdapter = new ArrayAdapter<String>(this,
				R.layout.pop_item_text, data);
		listPeopleNum.setAdapter(peopleNumAdapter);
		TextView title = (TextView) showpopDialog.findViewById(R.id.dialog_title);
		title.setText("请选择号码：");
		listPeopleNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long id) {
				Log.d(TAG, "arg2 = " + index + "    arg3 = " + id);
				showpopDialog.dismiss();
				if (type == 0) {
					 Uri uri = Uri.parse("smsto:" + data[index]);  
					    Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
					    it.putExtra("sms_body", "");  
					    startActivity(it);  
				}else if (type == 2) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + data[index]));
					startActivity(intent);
				}
			}
		});
		showpopDialog.show();  
	}

	/**
	 * Account-choice dialog that cannot be cancelled. cancel requests a temporary account and sets
	 * DemoApplication.HomeActivity to 1. ok opens the login screen with HomeActivity set to 0,
	 * which makes onRestart show this dialog again while not logged in. exit_app saves
	 * out_login_and_exit and exits, which makes the next findViewById show this dialog again.
	 */
	private void ShowDailog() {
		showEditeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		showEditeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showEditeDialog.setContentView(R.layout.exitdailog);// 引用界面
		
		final Button cancel_btn = (Button) showEditeDialog
				.findViewById(R.id.cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestTempAccount();  //申请临时用户账号
				DemoApplication.HomeActivity = 1;
				showEditeDialog.dismiss();
			}
		});
		
		final Button ok_btn = (Button) showEditeDialog
				.findViewById(R.id.ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditeDialog.dismiss();
				ShowsAct(HavedAccountLoginAct.class);
				DemoApplication.HomeActivity = 0;
				DemoApplication.RegisterAct = 1;
			}
		});
		
		final Button exit_btn = (Button) showEditeDialog.findViewById(R.id.exit_app);
		exit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("islogin", "主页退出APP-》" + sharedpreferences.getBoolean("IsLogin", false));
				editor.putBoolean("out_login_and_exit", true);
				editor.commit();
				Log.d("islogin", "主页退出APP-》22" + sharedpreferences.getBoolean("IsLogin", false));
				showEditeDialog.dismiss();
				ExitManager.getInstance().exit();
			}
		});
		showEditeDialog.show();
		showEditeDialog.setCancelable(false);
	}

	/**
	 * Created as a field when the activity is constructed, so it posts to that thread's looper.
	 * All view updates from worker threads pass through handleMessage.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		// 子类必须重写此方法,接受数据
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
		
			// Refills the existing list object instead of replacing it, so filterData and the
			// click handlers keep using the same reference. Either the empty-state image or the
			// list is shown.
			if (msg.what == UPDATALISET) {
				if (sourceDateList.size()!= 0)
					sourceDateList.clear();
				sourceDateList.addAll((List<CardDetailInfo>) msg.obj);
				if (sourceDateList.size() == 0) {
					imgTipBg.setVisibility(View.VISIBLE);
					lvCardInfo.setVisibility(View.GONE);
				}else {
					imgTipBg.setVisibility(View.GONE);
					lvCardInfo.setVisibility(View.VISIBLE);
				}
				cardInfoAdapter.updateListView(sourceDateList);
			}else if (msg.what == MSG_GET_GROUP) {
				if (groupInfo.getListData() != null
						&& groupInfo.getListData().size() != 0) {
					groupInfo.getListData().clear();
				}
				groupInfo.setListData((List<GroupInfo>) msg.obj);
				List<GroupInfo> listTemp = new ArrayList<GroupInfo>();
				for (GroupInfo info : groupInfo.getListData()) {
					// 显示当前用户的自定义列表
					if (info.getLogin_uid() == sharedpreferences.getInt("uid",
							AppContance.NULL_UID)) {
						// 去除默认分组
						info.setNum(info.getNum() - 1);
						listTemp.add(info);						
					}
				}
				
				groupAdapter.updateData(listTemp);
			}else if (msg.what == MSG_REG_RESULT) {
				Bundle bundle = msg.getData();
				int s = bundle.getInt("succeedCount");
				int f = bundle.getInt("failedCount");
				int u  = bundle.getInt("uploadingCount");
				
				Log.d("MyHandler", "识别成功:" + s + "识别失败:" + f + "正在识别:" + u);
				StringBuilder tips = new StringBuilder("");
				// With all counts zero the banner is hidden. Otherwise only the non-zero parts are
				// shown; for example s=2, f=0, u=1 shows the success count followed by the
				// in-progress count.
				if (s == 0 && f == 0 && u == 0) {
					layoutRecognizeResult.setVisibility(View.GONE);
				}else {
					layoutRecognizeResult.setVisibility(View.VISIBLE);
					
					if (s != 0) {
						tips.append(s + "个识别成功     ");
					}
					if (f != 0) {
						tips.append(f + "个识别失败     ");
					}
					if (u != 0) {
						tips.append(u + "个正在识别中 ...");
					}
					regResultTextView.setText(tips.toString());
				}
			}else if(msg.what == MSG_STOP_WAIT){
				pd.dismiss();
				getCardInfoFromDatabase();
			}
		}
	}

	/**
	 * Startup decision. Any launch with a network connection while isFirstIn is still set only
	 * clears that flag. Later launches show the account dialog if out_login_and_exit is set, and
	 * otherwise log in, request a temporary account or reuse saved credentials. Without a network,
	 * isFirstIn is cleared and a toast is shown. The sync and table-loading threads start in every
	 * case.
	 */
	@Override
	protected void findViewById() {
		InitView();
		card_btn.setBackgroundResource(R.drawable.common_btn_card_press);
		phote_btn.setBackgroundResource(R.drawable.common_btn_picture_nor);
		change_btn.setBackgroundResource(R.drawable.common_btn_change_nor);
		person_btn.setBackgroundResource(R.drawable.common_btn_user_nor);
		StartShare();
		boolean isFirstIn = sharedpreferences.getBoolean("isFirstIn", true);
		Log.d(TAG, "this is isFirstIn  " + isFirstIn);
		if (NetUtil.hasNetwork(context)) {
			// 第一次使用
			if (isFirstIn) {
				editor.putBoolean("isFirstIn", false);
				editor.commit();
			}else {
				if (sharedpreferences.getBoolean("out_login_and_exit", false)) {
					// Not committed here. The commit after FRESH_FLAGE below writes this reset.
					editor.putBoolean("out_login_and_exit", false);
					ShowDailog();  //用户主动退出
				}else {
					boolean islogin = sharedpreferences.getBoolean("IsLogin", false);
					if (islogin) {
						getUserLoginInfo();
					}else if (sharedpreferences.getString("UserNumber", "").equals("")) {
						requestTempAccount();  //申请临时用户账号
					}else {
						ShowLoginURL();  //注册成功 之后直接登陆
					}
				}
			}
			editor.putBoolean(AppContance.FRESH_FLAGE, true);
			editor.commit();
		} else {
			editor.putBoolean("isFirstIn", false);
			editor.commit();
			
			Toast.makeText(context, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
		}
		
		syncThread = new GetDataFromServer(context, loginInfo);
		syncThread.start();

		GetSQLData(); // 获取相应的信息
	}


	@Override
	protected void processLogic() {

	}
	/**
	 * One handler for all buttons and drawer entries, dispatched by view id. The Intent is filled
	 * only by the drawer entries that open a screen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.Drawer_btn:
			final boolean leftisshow = mDrawer_layout.isDrawerOpen(layoutLeftMenu);
			Log.d("room","mDrawer_layout-->"+leftisshow);
			// Reloading on every toggle keeps the drawer's group counts current when it opens.
			getCardInfoFromDatabase();
			if (leftisshow) {
				btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
				mDrawer_layout.closeDrawer(layoutLeftMenu);
			} else {
				mDrawer_layout.openDrawer(layoutLeftMenu);
				btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_press);
			}
			break;

		case R.id.search_btn:
			ShowsAct(FindPersonAct.class);
			break;
		// The pressed icon set here is reset by the popup's dismiss listener.
		case R.id.more_btn:
			btnRightMenu.setBackgroundResource(R.drawable.home_icon_more_press);
			if (LisviewPop != null) {
				if (LisviewPop.isShowing()) {
					LisviewPop.dismiss();
				} else {
					LisviewPop.showAsDropDown(v);
				}
			}
			break;

		case R.id.linearlayout_recognize_result:
			Intent regIntent = new Intent(this, RecognizeResultActivity.class);
			startActivity(regIntent);
			break;
		case R.id.card_btn:
			//调用将数据库中获取到的数据进行展示
			getCardInfoFromDatabase();
			break;
		case R.id.phote_btn:
			//获取相机权限，根据结果来跳转，否则提示
			if (NetUtil.hasNetwork(mContext)) {
				if (Util.isCameraCanUse(mContext,v)) {
					Log.d("camare", "ok");
					Intent image = new Intent(HomeActivity.this, PictureShowActivity.class);
					image.putExtra("mode", 0);
					startActivity(image);
				}else {
					Log.d("camare", "null");
				}
			}else
				Toast.makeText(mContext,getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			break;

		// Only for accounts accepted by checkAccountType. Otherwise a registration tip is shown.
		// runCount goes up once every 120 s while the chain runs.
		case R.id.change_btn:
			if (HttpUtils.checkAccountType(mContext)) {
				//上传旧名片信息
				HttpUtils.checkCardInfo(mContext, token, v, 0);
				// Each click replaces the runnable that reposts itself every 120 s and raises
				// runCount. It is removed from the handler in onDestroy.
				Runnable runb = new Runnable() {
					@Override
					public void run() {
						Object paramString = null;
						checkResponse(paramString);
					   myHandler.postDelayed(this,120000);
					   runCount++;
					   }

					private Object checkResponse(Object paramString) {
						return null;
					}
				};
				myHandler.removeCallbacks(changeRunnable);
				changeRunnable = runb;
				myHandler.postDelayed(runb,120*1000);
			}else {
				HttpUtils.showRegisTip(mContext,v);
			}
			break;
			
		// A temporary account goes to registration. A logged-in account goes to PersonAct, passing
		// DemoApplication.HomeActivity as the request code, or to ThirePersonAct when is_ordinary
		// is false. Otherwise registration opens and the flag is set to 1.
		case R.id.person_btn:
			boolean istemp_account = sharedpreferences.getBoolean("istemp_account", false);
			if (istemp_account) {//临时账号直接注册
				Log.d(TAG, "HavedAccountLoginAct");
				ShowsAct(RegisterAct.class);
			}else {//登陆
				boolean isLogin = sharedpreferences.getBoolean("IsLogin", false);
				Log.d(TAG, "isLogin-->" + isLogin);
				if (isLogin) {
					boolean is_ordinary = sharedpreferences.getBoolean("is_ordinary", true);
					Log.d(TAG, "is_ordinary-->" + is_ordinary);
					if (is_ordinary) {
						ShowsActForResult(PersonAct.class, DemoApplication.HomeActivity);
					}else {
						ShowsAct(ThirePersonAct.class);
					}
				} else {
					ShowsAct(RegisterAct.class);
					DemoApplication.HomeActivity = 1;
				}
			}
			break;

		case R.id.tvGroupManage:
			btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
			mDrawer_layout.closeDrawer(layoutLeftMenu);
			intent.setClass(HomeActivity.this, CustomDefinedGroupManage.class);
			startActivity(intent);
			break;
		// AutoGroupManage receives type 1 from the city entry, 2 from the company entry and 3 from
		// the business entry.
		case R.id.tvGroupCity:
			mDrawer_layout.closeDrawer(layoutLeftMenu);
			btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
			intent.setClass(HomeActivity.this, AutoGroupManage.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.tvGroupCompany:
			mDrawer_layout.closeDrawer(layoutLeftMenu);
			intent.setClass(HomeActivity.this, AutoGroupManage.class);
			btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type", 2);
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		case R.id.tvGroupBusiness:
			mDrawer_layout.closeDrawer(layoutLeftMenu);
			btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
			intent.setClass(HomeActivity.this, AutoGroupManage.class);
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type", 3);
			intent.putExtras(bundle2);
			startActivity(intent);
			break;
		// type 0 with a fixed title tells ShowCardList which screen opened it.
		case R.id.tvLastUse:
			btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
			mDrawer_layout.closeDrawer(layoutLeftMenu);
			Bundle bun = new Bundle();
			intent.setClass(HomeActivity.this, ShowCardList.class);
			bun.putInt("type", 0);
			bun.putString("title", "最近使用");
			intent.putExtras(bun);
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Dispatches item clicks by source list. A group opens its card list, a card opens its detail,
	 * and a "more" row opens the matching tool. The left-menu icon is reset after every click.
	 */
	public class DrawerItemClickListenerLeft implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Integer.valueOf(Build.VERSION.SDK).intValue();
				if(parent == lvCustomDefineGroup){
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, CustomDefineGroupCardList.class);
					Bundle bundle = new Bundle();
					// The name and id are read from groupInfo's list at the clicked position.
					bundle.putString("gname", groupInfo.getListData().get(position).getGname());
					bundle.putInt("gid", groupInfo.getListData().get(position).getGid());
					intent.putExtras(bundle);
					startActivityForResult(intent, 6666);
					btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
					mDrawer_layout.closeDrawer(layoutLeftMenu);
				}else if(parent == lvCardInfo){
					// The detail screen receives the server cid, the local _id and the isreg flag.
					// isShare is false because the card comes from the local list.
					int cardId = ((CardDetailInfo) cardInfoAdapter.getItem(position)).getCid();
					int _id = ((CardDetailInfo) cardInfoAdapter.getItem(position)).get_id();
					int isReg = ((CardDetailInfo) cardInfoAdapter.getItem(position)).getIsreg();
					Intent intent = new Intent();
			        intent.setClass(HomeActivity.this, CardDetailAct.class);
			        Bundle bundle = new Bundle();
			        bundle.putBoolean("isShare",false);
			        bundle.putInt("_id", _id);
			        bundle.putInt("cardId", cardId);
			        bundle.putInt("isReg", isReg);
			        intent.putExtras(bundle);
					startActivityForResult(intent, 6666);
				}else if(parent == list){
					// Positions follow the order of the more_list array. 0 opens ShowCardList with
					// type 1, 1 opens manual entry, 2 opens import and 3 opens export. 4 and 5
					// call checkCardInfo with modes 3 and 1 for accounts that pass
					// checkAccountType. 6 opens the map only when location is available.
					switch (position) {
					case 0:
						Intent intent = new Intent();
						Bundle bun = new Bundle();
						intent.setClass(HomeActivity.this, ShowCardList.class);
						//传递参数，区分是那个界面跳过去的显示
						bun.putInt("type", 1);
						bun.putString("title", more_list[position]);
						intent.putExtras(bun);
						startActivity(intent);
						break;
					case 1:		//手动创建  跳转到 填写界面
						Intent intent1 = new Intent();
						intent1.setClass(HomeActivity.this,
								AddCardByManual.class);
						startActivityForResult(intent1, 6666);
						break;
					case 2:		//导入名片
						Intent importIntent = new Intent(HomeActivity.this,
								ImportCardActivity.class);
						startActivity(importIntent);
						break;
					case 3:		//导出名片
						Intent exportIntent = new Intent(HomeActivity.this,
								ExportCardActivity.class);
						startActivity(exportIntent);
						break;
					case 4:		//名片查重
						if (HttpUtils.checkAccountType(mContext)) {
							HttpUtils.checkCardInfo(mContext, token, lvCardInfo, 3);
						}else {
							HttpUtils.showRegisTip(mContext, lvCardInfo);
						}
						break;
					case 5:		//推荐名片
						if (HttpUtils.checkAccountType(mContext)) {
							HttpUtils.checkCardInfo(mContext, token, lvCardInfo, 1);
						}else {
							HttpUtils.showRegisTip(mContext, lvCardInfo);
						}
						break;
					case 6:		//附近的人  获取经度或者纬度失败时，弹出提示
						if (Util.isLocationCanUse(mContext,lvCardInfo)) {
							ShowsAct(MapPoiAct.class);
						}
						break;
					}
					if (LisviewPop.isShowing()) {
						LisviewPop.dismiss();
					}
				}
				btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
		}
	}

	
	/**
	 * isShow gates the base progress dialog. ShowHavedNewURL sets it to false and nothing sets it
	 * back, so from the first new-card check on, the base dialog no longer appears for this
	 * activity.
	 */
	@Override
	protected void showProgressDialog() {
		if (isShow) {
			super.showProgressDialog();
		}
	}

	@Override
	protected void closeProgressDialog() {
		if (isShow) {
			super.closeProgressDialog();
		}
	}
	/**
	 * @description:主页查询是否有新名片
	 */
	boolean isShow = true;
	/**
	 * Refreshes the token field from preferences and asks the server how many new cards there are.
	 * A positive count shows the main_tip marker and zero hides it. A null response leaves the
	 * marker unchanged.
	 */
	private void ShowHavedNewURL() {
		token = sharedpreferences.getString("access_token","");
	    RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_static;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new ISHavedNewParser();
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);
		HashMap<String, String> mapData = new HashMap<String, String>();
		// 拼接请求URL
		String url = new String(getString(ReqVo.requestHost))
				.concat(getString(ReqVo.requestUrl));
		Log.d(TAG, "url-->" + url);
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		isShow = false;
		super.getDataFromServer(ReqVo, new DataCallback<ISHavedNewParser>() {

			@Override
			public void processData(ISHavedNewParser paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					if (paramObject.getError_code() == 0) {
						int count = paramObject.getCount();
						if (count > 0) {
							main_tip.setVisibility(View.VISIBLE);
						}else {
							main_tip.setVisibility(View.GONE);
						}
					}else {
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());	
					}
				}
			}
		});

	}

	/**
	 * When the "APKUpdata" preference is on, which is the default, starts DownloadService and runs
	 * checkUpdate(false). Any exception only shows a toast.
	 */
	private void UpdataAPK(){
		boolean IsAutoUpdate = sharedpreferences.getBoolean("APKUpdata", true);
		if (IsAutoUpdate) {
			UpdateManager updateMan = new UpdateManager(HomeActivity.this);
			try {
				//启动更新服务
				Intent intent = new Intent(this,DownloadService.class);
				startService(intent);
				updateMan.checkUpdate(false);
			} catch (Exception e) {
				Toast.makeText(context, "更新失败",Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}
	/**
	 * Back needs two presses within 2000 ms. mkeyTime starts at 0, so the first press always shows
	 * the toast. For example, presses at 0 ms and 1500 ms exit, while a second press at 2500 ms
	 * only shows the toast again. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mkeyTime = System.currentTimeMillis();
			} else {
				// 退出应用程序
				ExitManager.getInstance().exit();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Resets the tab icons. When logged in, rechecks for new cards. Otherwise, if
	 * DemoApplication.HomeActivity is 0, hides the marker and shows the account dialog.
	 */
	@Override
	protected void onRestart() {
		card_btn.setBackgroundResource(R.drawable.common_btn_card_press);
		phote_btn.setBackgroundResource(R.drawable.common_btn_picture_nor);
		change_btn.setBackgroundResource(R.drawable.common_btn_change_nor);
		person_btn.setBackgroundResource(R.drawable.common_btn_user_nor);
		Log.d(TAG, "onRestart");
		boolean isLogin = sharedpreferences.getBoolean("IsLogin", false);
		Log.d(TAG, "isLogin-->" + isLogin);
		if (isLogin) {
			ShowHavedNewURL();
		}else {
			if (DemoApplication.HomeActivity == 0) {
				main_tip.setVisibility(View.GONE);
				ShowDailog();
			}
		}
		super.onRestart();
	}
	
	/**
	 * When logged in and IS_HOME_NEED_FRESH is set, shows a progress dialog. A thread then checks
	 * the flag every second until it is cleared, for instance by onPause, and posts MSG_STOP_WAIT.
	 * Cards and recognition counts reload on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		btnLeftMenu.setBackgroundResource(R.drawable.home_icon_group_nor);
		boolean isLogin = sharedpreferences.getBoolean("IsLogin", false);
		if (isLogin) {
			boolean needFresh = sharedpreferences.getBoolean(AppContance.IS_HOME_NEED_FRESH, false);
			if (needFresh) {
				if (!sharedpreferences.getBoolean(AppContance.FRESH_FLAGE, false)) {
					editor.putBoolean(AppContance.FRESH_FLAGE, true);
					editor.commit();
				}
				pd.setMessage("加载数据中...");
				pd.show();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						while(true){
							try {
								if (!sharedpreferences.getBoolean(AppContance.IS_HOME_NEED_FRESH, false)) {
									break;
								}
									Thread.sleep(1000);
							} catch (Exception e) {
							}
						}
						// 刷新结束后关闭等待框
						Message msg = new Message();
						msg.what = MSG_STOP_WAIT;
						myHandler.sendMessage(msg);
						return;
					}
				}).start();
			}
		}
		getCardInfoFromDatabase();
		countRecognizeResult();
	}
	/**
	 * Clearing the search text runs filterData with an empty string and restores the full list.
	 * Clearing IS_HOME_NEED_FRESH ends any wait loop started in onResume.
	 */
	@Override
	protected void onPause() {
		mClearEditText.setText("");
		editor.putBoolean(AppContance.IS_HOME_NEED_FRESH, false);
		editor.commit();
		
		super.onPause();
	}
	@Override
	protected void onStop() {
		
		super.onStop();
	}

	/**
	 * Releases what this activity holds: the database, the account dialog, the repeating
	 * change_btn runnable and the static instance reference.
	 */
	@Override
	protected void onDestroy() {
		//关闭数据库
		dbCard.closeDB();
		//关闭提示展示框
		if(showEditeDialog != null)
			showEditeDialog.dismiss();
		myHandler.removeCallbacks(changeRunnable);
		if (instance == this) {
			instance = null;
		}
		
		super.onDestroy();

	}
	
	/**
	 * Number of times the repeating change_btn runnable has run. changeRunnable holds the runnable
	 * currently scheduled, so it can be removed.
	 */
	int runCount = 0;
	private Runnable changeRunnable;
	MyHandler myHandler=new MyHandler();
	
	/**
	 * Counts saved recognition records on a worker thread: status 1 is in progress, 2 is failed
	 * and 3 is succeeded, and any other status is skipped. The counters start from zero because
	 * each call creates a new Runnable. The totals reach the banner through MSG_REG_RESULT.
	 */
	private void countRecognizeResult() {

		new Thread(new Runnable() {
			private int uploadingCount = 0;//识别中的个数
			private int failedCount = 0;//识别失败的个数
			private int succeedCount = 0;//识别成功的个数
			@Override
			public void run() {
				List<RecognizeInfo> infos =  RecognizeInfoDAO.getAll(mContext);
				for (RecognizeInfo info : infos) {
					if (info.getStatus() == 1) {
						uploadingCount++;
					}else if (info.getStatus() == 2) {
						failedCount++;
					}else if (info.getStatus() == 3) {
						succeedCount++;
					}
				}
				Log.d(TAG, "识别成功:" + succeedCount + "识别失败:" + failedCount + "正在识别:" + uploadingCount);
				android.os.Message message = new android.os.Message();
				message.what = MSG_REG_RESULT;
				Bundle bundle = new Bundle();
				bundle.putInt("succeedCount", succeedCount);
				bundle.putInt("failedCount", failedCount);
				bundle.putInt("uploadingCount", uploadingCount);
				message.setData(bundle);
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
}
