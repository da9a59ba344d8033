/*
 * Shows business cards near the user's current position, lets the user tick some of them and sends
 * those card owners a request carrying a short message. Setup builds the views, reads the login
 * token from SharedPreferences and starts a background thread that polls DemoApplication for
 * coordinates. Once both coordinates are nonzero, the thread posts MSG_OBTAIN_GPS to the handler,
 * which loads nearby cards on the main thread into listData. The adapter draws that same listData
 * list. Pressing the top button gathers the checked rows, opens a message popup, and its OK button
 * posts the request.
 */
package com.qualaria.card.cardui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.adapter.SelectCardAdapter1;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parser.RecommendParser;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.ComParserInfo;
import com.qualaria.card.parserinfo.SelectCardInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.sortlistview.CharacterParser;
import com.qualaria.card.sortlistview.PinyinComparator;
import com.qualaria.card.sortlistview.SideBar;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearCard extends BaseAct{

	final String TAG = "NearCard";
	
	Button btnBack , btnSelectAll , btnTopRight ;
	ListView lvCard;
	TextView tvTitle;
	DB_Card db;
	/**
	 * The polling thread sends this message code to handler, and handleMessage reacts only to this
	 * value.
	 */
	final int MSG_OBTAIN_GPS = 0x6666;

	String strTitle = "附近的名片";
	
	//侧滑
	private SideBar sideBar;
	private TextView dialog;
	private SelectCardAdapter1 cardInfoAdapter;
	
	private CharacterParser characterParser;
	
	private PinyinComparator pinyinComparator;
	
	UserLoginInfo loginInfo = new UserLoginInfo();                      //判断用户登陆信息
	UserAccountInfo userAccountInfo = new UserAccountInfo();
	String msgContent = null;
	PopupWindow pop = null;
	EditText edtText;
	/**
	 * The popup's OK listener is created once, so it reads this field to send the latest selection
	 * rather than the one present when the popup was built.
	 */
	List<ReqDataInfo> reqPending;                                       //待发送的勾选项
	
	SharedPreferences sharedpreferences;
	
	/**
	 * The adapter receives this same list object, so clear and add here change what the list view
	 * shows after a refresh.
	 */
	List<SelectCardInfo> listData = new ArrayList<SelectCardInfo>();   //展示列表信息存储
	
	/**
	 * A value of 0.0 is treated as "not known yet" by the polling loop in getLagAndLong.
	 */
	double latitude = 0.0 , longitude = 0.0;             //经纬度
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.top_btn:
			
			sendPreProcess();
			
			break;
		// Toggles every row at once and keeps the button icon and isSelectAll in step; with an
		// empty list only the icon and flag change.
		case R.id.btn_recommend_selectall:
			if(isSelectAll){
				btnSelectAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_chose_nor));
				isSelectAll = false;
				
				for(int i = 0 ; i < listData.size() ; i++){
					listData.get(i).setbIsChecked(false);
				}
				
			}else{
				btnSelectAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_chose_press));
				isSelectAll = true;
				for(int i = 0 ; i < listData.size() ; i++){
					listData.get(i).setbIsChecked(true);
				}
			}
			
			// The rows' checked flags changed underneath the adapter, so it must redraw.
			cardInfoAdapter.refreshList();
			break;
		}
	}

	/**
	 * Collects the cid and uid of each checked row; for example, three rows with the second and
	 * third checked give two entries, while no checked rows only shows a toast and opens no popup.
	 */
	private void sendPreProcess(){
		
		List<ReqDataInfo> reqData = new ArrayList<ReqDataInfo>();
		
		for(int i = 0 ; i < listData.size() ; i++){
			if(listData.get(i).isbIsChecked()){
				ReqDataInfo item = new ReqDataInfo();
				item.setCid(listData.get(i).getCid());
				item.setUid(listData.get(i).getUid());
				reqData.add(item);
			}
		}
		
		if(reqData.size() == 0){
			Toast.makeText(context, "至少应该勾选一项！", Toast.LENGTH_SHORT).show();
		}else{
			sendAddCardReq(reqData);
		}
	}
	
	/**
	 * Gson serializes this pair in requestAddFriend, so the field names become JSON keys, for
	 * example {"cid":5,"uid":12}.
	 */
	public class ReqDataInfo{
		int cid;
		int uid;
		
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
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_near_card);
		
	}

	@Override
	protected void findViewById() {
	
		
		// Must run first, because the later steps use tvTitle, btnBack and the adapter that it
		// assigns.
		initView();
		
		getUserLoginInfo();        //获取登录用户信息
		
		// Returns at once; the card list arrives later through the handler, after the token has
		// already been read above.
		getLagAndLong();           //获取经纬度
		
		tvTitle.setText(strTitle);
	}

	private void initView(){
		db = DB_Card.getInstance(context);
		
		btnBack = (Button)findViewById(R.id.back_btn);
		btnTopRight = (Button)findViewById(R.id.top_btn);

		btnTopRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_group_selector));
		btnTopRight.setEnabled(true);
		btnTopRight.setVisibility(View.VISIBLE);
		btnTopRight.setText(" 添 加 ");
		btnTopRight.setTextColor(getResources().getColor(R.color.white));
		
		tvTitle = (TextView)findViewById(R.id.top_name);
		tvTitle.setText(strTitle);
		
		btnSelectAll = (Button)findViewById(R.id.btn_recommend_selectall);
		lvCard = (ListView)findViewById(R.id.lvNearCard);
		
		// The adapter shares listData by reference instead of a copy made here.
		cardInfoAdapter = new SelectCardAdapter1(NearCard.this , listData ); 
		
		lvCard.setAdapter(cardInfoAdapter);
		
		// Flips the tapped row, then scans all rows so the select-all button matches: with three
		// rows all checked it shows the pressed icon, and unchecking any one restores the normal
		// icon.
		cardInfoAdapter.setOnCardItemClickListener(new SelectCardAdapter1.OnCardItemClickListener() {
			
			@Override
			public void OnCardItemClick(View v, int type, int position) {
				
				listData.get(position).setbIsChecked(!listData.get(position).isbIsChecked());
				
				cardInfoAdapter.refreshList();
				
				boolean bFlage = true;
				
				for(int i = 0 ; i < listData.size() ; i++){
					if(!listData.get(i).isbIsChecked()){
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
		});
		
		lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		
		btnBack.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnTopRight.setOnClickListener(this);
	}
	
	@Override
	protected void processLogic() {
	}
	
	/**
	 * Missing keys give an empty token and name and a uid of 0; the token is later sent as "Bearer
	 * " plus its value.
	 */
	private void getUserLoginInfo() { // 从SharedPreferences中获取用户信息
		sharedpreferences = getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo
				.setAccess_token(sharedpreferences.getString("access_token", ""));
		userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
		userAccountInfo.setUname(sharedpreferences.getString("username", ""));
	}
	
	//获取定位信息
	private void getLocalPosition(){
	    
		String contextService = Context.LOCATION_SERVICE;  
	    LocationManager locationManager = ((LocationManager) getSystemService(contextService));

	    boolean gpsStatus = locationManager
	            .isProviderEnabled(LocationManager.GPS_PROVIDER);
	    
	    // With GPS enabled, takes its last known fix. Otherwise it registers a network listener
	    // (1000 ms minimum interval, 0 m distance) that only logs, and reads the last known
	    // network fix. If no fix exists, the fields keep their values.
	    if (gpsStatus) {
	        Location location = locationManager
	                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        if (location != null) {    
	            latitude = location.getLatitude();
	            longitude = location.getLongitude();
	        }
	    }
	    else 
	    {
		      LocationListener locationListener = new LocationListener()
	          {

	              public void onLocationChanged(Location location)
	              {
	                  // Called when a new location is found by the network location provider.
	                  if (location != null)
	                  {
	                      Log.e("Map", "Location changed : Lat: "
	                              + location.getLatitude() + " Lng: "
	                              + location.getLongitude());
	                  }
	              }

	              public void onStatusChanged(String provider, int status, Bundle extras)
	              {
	              }

	              public void onProviderEnabled(String provider)
	              {
	              }

	              public void onProviderDisabled(String provider)
	              {
	              }
	          };

	          // Register the listener with the Location Manager to receive location updates
	          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
	          Location location = locationManager
	                  .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	          if (location != null) {
		            latitude = location.getLatitude();
		            longitude = location.getLongitude();
		        }
	    }
	    
	    Log.d(TAG , "lat = " + latitude + "    long = " + longitude);
	}
	
	/**
	 * Issues a GET to host plus path with longitude appended before latitude; for example,
	 * longitude 116.3 and latitude 39.9 give "...&lng=116.3&lat=39.9".
	 */
	private void getNearCardFromServer(){
		
		// When either coordinate equals Double.MIN_VALUE, shows a toast and leaves through the
		// back button's click handler.
		if(latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE){
			Toast.makeText(this, getResources().getString(R.string.access_location_title), Toast.LENGTH_LONG).show();
		    btnBack.performClick();
			return;
		}
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_nearby;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;  //get
		ReqVo.jsonParser = new RecommendParser();
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		
		String url = new String(getString(ReqVo.requestHost)
				.concat(getString(ReqVo.requestUrl))
				.concat("&lng="+longitude)
				.concat("&lat="+latitude));
		
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo,
				new DataCallback<Map<String, Object>>() {

					@Override
					public void processData(Map<String, Object> data, boolean isSuccess) {
						
						// A null response means the request failed; otherwise the list is cleared
						// before refilling so repeated loads do not duplicate rows.
						if (data != null) {
							listData.clear();
							List<CardDetailInfo> list = (List<CardDetailInfo>) data.get("Data");
							updateList(list);
							Log.d(TAG , "CardList = "+ listData.toString());
							if(listData.size() == 0){
								Toast.makeText(context,"附近暂无名片", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context,"获取名片列表信息失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	//获取经纬度
	private void getLagAndLong(){
		//因为需要成功获取经纬度后才能执行，所以采用以下方法
		final ProgressDialog pd = ProgressDialog.show(this, null, "获取坐标中...", false);
		// The dialog stays up while this thread checks DemoApplication once per second until both
		// coordinates are nonzero. A coordinate of exactly 0.0 keeps it polling.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				while(true){
					
					latitude = DemoApplication.getLatitude();
					longitude = DemoApplication.getLongitude();
					
					if(latitude != 0.0 && longitude != 0.0){
						
						pd.dismiss();
						
						Message msg = new Message();
						msg.what = MSG_OBTAIN_GPS;
						// The handler was created during activity construction and is bound to the
						// main looper, so getNearCardFromServer runs on the UI thread rather than
						// this one.
						handler.sendMessage(msg);
						break;
					}else{
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
				}
				
			}
		}).start();
	}
	
	
	/**
	 * Expects a non-null list. Copies each server card into a selectable row, which starts
	 * unchecked as far as this code sets nothing, and appends it to listData before telling the
	 * adapter.
	 */
	private void updateList(List<CardDetailInfo> list){
		
		CardDetailInfo cardDetail;
		SelectCardInfo item;
		
		for(int i = 0 ; i < list.size() ; i++){
			item = new SelectCardInfo();
			cardDetail = list.get(i);
			item.setCompany(cardDetail.getCorpname());
			item.setName(cardDetail.getCname());
			item.setPosition(cardDetail.getPost());
			item.setPicPath(cardDetail.getPicpath());
			item.setUid(cardDetail.getUid());
			item.setCid(cardDetail.getCid());
			item.setDistance(cardDetail.getDistance());
			
			item.setIconId(list.get(i).getIconid());
			
			listData.add(item);
		}
		cardInfoAdapter.updateListView(listData);
	}

	/**
	 * The popup is built lazily on the first call. Later calls clear the old text, dismiss any
	 * showing popup and show it again, while reqPending is replaced each time.
	 */
	private void sendAddCardReq(final List<ReqDataInfo> reqList){
		
		reqPending = reqList;
		
		if(pop == null){
			 View popView = View.inflate(context, R.layout.edit_dialog, null);
	            pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	            pop.setFocusable(true);
	            pop.setTouchable(true);

	            Button btnOk = (Button) popView.findViewById(R.id.ok);
	            Button btnCancel = (Button) popView.findViewById(R.id.cancel);
	            edtText = (EditText) popView.findViewById(R.id.dialog_message);
	            
	            // Caps the message at 20 characters, matching the hint text.
	            edtText.setFilters(new InputFilter[] {
	    			    new InputFilter.LengthFilter(20)
	    			});

	            edtText.setHint("请输入留言（不超过20个字）");
	            
	            btnOk.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    
	                    // The message is read when OK is pressed, so requestAddFriend sees the
	                    // final text.
	                    msgContent = edtText.getText().toString();

	                   requestAddFriend(reqPending);
	                }
	            });

	            // 取消弹出
	            btnCancel.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                   
	                		// Only hides the popup; reqPending and the checked rows stay as they
	                		// were.
	                		pop.dismiss();
	                	
	                }
	            });
		}else{
			edtText.setText("");
			pop.dismiss();
		}

        pop.showAtLocation(lvCard, Gravity.CENTER, 0, 0);

	}

	
	/**
	 * Posts the selected cid/uid pairs. Each pair becomes a JSON object, and the list's toString
	 * joins them as "[{"cid":5,"uid":12}, {"cid":7,"uid":3}]". msgtype is fixed at "4", and a null
	 * message is sent as an empty string.
	 */
	private void requestAddFriend(List<ReqDataInfo> reqList){
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_exchange;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;  //post
		ReqVo.jsonParser = new ComParserInfo();
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();

		List<String> reqListData = new ArrayList<String>();

		Gson gson;
		for(int i = 0 ; i < reqList.size() ; i++){
			gson = new Gson();
			String req = gson.toJson(reqList.get(i));
			reqListData.add(req);
		}
		mapData.put("uids", reqListData.toString());
		mapData.put("msgtype", "4");
		mapData.put("msgcontent", msgContent==null?"":msgContent);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData; 
		super.getDataFromServer(ReqVo,
				new DataCallback<ComParserInfo>() {

					@Override
					public void processData(ComParserInfo data, boolean isSuccess) {
						// Any non-null response leaves the screen through the back button, but the
						// success toast appears only when error_code is 0.
						if (data != null) {
							if(data.getError_code()==0){
								Toast.makeText(context,"发送好友请求成功",Toast.LENGTH_SHORT).show();
							}
							btnBack.performClick();
						} else {
							Toast.makeText(context,"发送好友请求失败", Toast.LENGTH_SHORT).show();		
						}
					}
				});
	}

    @Override
    protected void onResume() {
        // The location client is started and a fix requested each time the screen becomes visible,
        // and onStop stops it, so DemoApplication's coordinates update only while this screen is
        // in front.
        super.onResume();
        DemoApplication.startLocationClient();
        DemoApplication.requestLocation();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        DemoApplication.stopLocationClient();
    }
	
	/**
	 * Reacts only to MSG_OBTAIN_GPS and ignores every other message code.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_OBTAIN_GPS) {
				getNearCardFromServer();
			}
		}

	}
	
	Context mContext = this;
	
	MyHandler handler = new MyHandler();
	
	/**
	 * Tracks whether every row is checked; onClick and the row listener both keep it matched to
	 * the select-all icon.
	 */
	boolean isSelectAll = false;
	
}
