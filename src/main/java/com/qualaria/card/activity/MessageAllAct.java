/*
 * Shows the paged message list for one conversation, picked by the sendcid value stored in
 * CardShareInfo, and lets the user open, delete or clear messages. The layout hooks set up
 * preferences, then views, then call ShowGetNewURl, whose callback fills the adapter and decides
 * whether the load-more footer shows. Pages pile up in AllListMessage, which item clicks, long
 * clicks and single deletes index into; refresh and a RESULT_OK return reset it to page one. A
 * fcid of 0 turns the top button into clearing the whole conversation, and MyHandler re-enables
 * pull-to-refresh three seconds after a refresh starts.
 */
package com.qualaria.card.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.adapter.MessageDetailAdapter;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.listview.XListView;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.MessageDetail;
import com.qualaria.card.parserinfo.MessageDetailInfo;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 
 * 消息列表界面
 *
 */
public class MessageAllAct extends BaseAct implements XListView.IXListViewListener{

	private String TAG = "MessageAllAct";
	Button back_btn,top_btn;
	TextView top_name;
	XListView message_list;
	MessageDetailAdapter madpter;
	/**
	 * Holds the raw items of the latest page only; it is cleared at the start of every response
	 * and is also the list the adapter was built with.
	 */
	List<MessageDetailInfo> ListMessage;
	/**
	 * The latest page after IsSystem filtering has dropped messages sent by the logged-in uid;
	 * rebuilt on each response.
	 */
	List<MessageDetailInfo> ListMessages;
	/**
	 * Every item loaded since the last reset, in page order; list positions minus one index into
	 * it, so it must stay in step with what the adapter shows.
	 */
	List<MessageDetailInfo> AllListMessage;
	private PopupWindow pop = null;
	public static MessageAllAct instance = null;
	SharedPreferences.Editor editor;
	String token;
	SharedPreferences sharedPrefer;
	/**
	 * index is the 1-based page to request, and pagesize the fixed page length sent to the server.
	 */
	int index=1,pagesize=30;
    /**
     * Total message count reported by the last successful response; onLoadMore compares it against
     * nun.
     */
    private int count;

    /**
     * Number of items covered by the pages up to index, set to pagesize*index after each
     * successful response; e.g. index 2 gives 60.
     */
    private int nun=0;
    /**
     * fcid comes from the sendcid preference; 0 turns top_btn into a clear-all button.
     */
    int fcid,sendId=0;
    String SendCname;
    private MyHandler myHandler;

	boolean IsSystem=false;
	int myuid=0;
	int senduid=0;

	@Override
	protected void loadViewLayout() {
		// sharedPrefer and editor are set here, so this must run before findViewById, which reads
		// them.
		setContentView(R.layout.person_message_list);
		ExitManager.getInstance().addActivity(this);
		instance=this;
		sharedPrefer = getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
		editor = sharedPrefer.edit();
	}

	@Override
	protected void findViewById() {
		// InitView must come before GetIntentData because the latter writes the title into
		// top_name.
		InitView();
		GetIntentData();
		// The token is read before the first request because ShowGetNewURl puts it in the
		// Authorization header.
		token=sharedPrefer.getString("access_token", "");
		IsSystem=sharedPrefer.getBoolean("IsSystem",false);
		myuid=sharedPrefer.getInt("uid",0);
		
		ShowGetNewURl();
		// This is created after the first request is sent; only onRefresh uses it.
		myHandler=new MyHandler();
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button and the hardware back key both return to AboutMyNewAct with the same
		// transition.
		case R.id.back_btn:
			ShowsAct(AboutMyNewAct.class);
			this.finish();
			this.overridePendingTransition(R.anim.zoomleftoright, R.anim.zoomrighttoright);
			break;
		case R.id.top_btn:
			//如果详情为系统消息 则为清空操作
			if(fcid==0){
				DeleteNewURL() ;
			}else{
				ShowsAct(SendMessageAct.class);
				finish();
			}
			break;

		}
	}

	/**
	 *布局入口类
	 */
	private void InitView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		top_btn = (Button) findViewById(R.id.top_btn);
		top_btn.setText("发私信");
		top_btn.setOnClickListener(this);
		top_name = (TextView) findViewById(R.id.top_name);

		//存储从ｍｓｇｓ那里获得的数据
		ListMessage = new ArrayList<MessageDetailInfo>();
		ListMessages = new ArrayList<MessageDetailInfo>();

		AllListMessage= new ArrayList<MessageDetailInfo>();
		AllListMessage.clear();

		message_list= (XListView) findViewById(R.id.peraon_message_list);
		madpter=new MessageDetailAdapter(MessageAllAct.this, ListMessage);
		message_list.setAdapter(madpter);
		//设置可上拉加载
		message_list.setPullLoadEnable(true);
		//设置监听器
		message_list.setXListViewListener(this);
		//设置可下拉刷新
		message_list.setPullRefreshEnable(true);
		//添加一个点击事件
		message_list
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int postion, long id) {
				Bundle bundle = new Bundle();
				// Item positions are offset by one against AllListMessage, so position 1 maps to
				// index 0; the list must already hold that item or get throws.
				int id2 = AllListMessage.get(postion - 1).getId();
				Log.d(TAG , "id-->"+id2);
				int msgtype = AllListMessage.get(postion - 1).getMsgtype();

				// The sender's cid and uid are saved to preferences before the detail screen
				// opens, while id, type, status and cid travel in the bundle.
				editor.putInt("usendcid", AllListMessage.get(postion - 1).getSendcid());
				editor.putInt("msenduid", AllListMessage.get(postion - 1).getSenduid());
				Log.d(TAG,"senduid-->"+AllListMessage.get(postion - 1).getSenduid());
				editor.commit();
				int mstatus = AllListMessage.get(postion - 1).getStatus();
				int cid = AllListMessage.get(postion - 1).getCid();
				bundle.putInt("notymsgid", id2);
				bundle.putInt("notyType", msgtype);
				bundle.putInt("notyState", mstatus);
				bundle.putInt("notycid", cid);
				ShowsAct_Bundle(NotifyDetailAct.class, bundle);
				
			}
		});
		//添加一个长按事件
		message_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int pos, long id) {
				final int position = pos;
				View popView = View.inflate(MessageAllAct.this,
						R.layout.pop_modify_group, null);
				// Dismissing the previous popup first keeps only one delete popup on screen.
				if (pop != null) {
					pop.dismiss();
				}
				pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				Button btnDel = (Button) popView.findViewById(R.id.btnDel);
				Button btnModify = (Button) popView.findViewById(R.id.btnModifyGroupName);
				// Only delete is offered here; the modify button of the shared popup layout is
				// hidden.
				btnModify.setVisibility(View.GONE);
				btnDel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						// Same position-minus-one mapping as item clicks; the index is passed
						// along so the callback can drop that entry after the server replies.
						DeleteNewURL(position-1,AllListMessage.get(position-1).getId()) ;
					}
				});
				pop.setFocusable(true);
				pop.setOutsideTouchable(true);
				pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_alert_chose_bg));
				pop.showAtLocation(v, Gravity.NO_GRAVITY, v.getWidth()/2,v.getBottom());

				return true;
			}
		});

	}

	private void GetIntentData() {
		// Both the conversation id and the title come from preferences, not from the intent, so
		// they must be stored before this activity starts.
		fcid=sharedPrefer.getInt("sendcid", 0);
		Log.d("tutu","fcid-->"+fcid);
		SendCname=sharedPrefer.getString("sendcname", "");
		editor.putString("sendcname",SendCname);
		editor.commit();
		Log.d(TAG,"fcid-->"+fcid);
		top_name.setText(SendCname);
	}

	//得到当前用户的所有消息
	private void ShowGetNewURl() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost=R.string.test_app_host;
		ReqVo.requestUrl=R.string.test_msgs;
		ReqVo.context=context;
		ReqVo.requestMethod=0;
		
		ReqVo.jsonParser = new MessageDetail();
		// 组装请求头参数
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// 添加登录后获得的token,用于验证
		mapHeader.put("Authorization", "Bearer " + token);
		HashMap<String, String>mapData= new HashMap<String, String>();
		// The query is appended to host plus path; e.g. fcid 7 on page 2 gives
		// ?fcid=7&index=2&pagesize=30.
		String data = "?fcid=" + fcid + "&index=" + index	+ "&pagesize=" + pagesize;
		String url = new String(getString(ReqVo.requestHost).concat(
				getString(ReqVo.requestUrl).concat(data)));
		mapData.put("url", url);
		
		// 请求头参数
		ReqVo.headers = mapHeader;
		// 请求参数
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo,new DataCallback<MessageDetail>() {
			
			@Override
			public void processData(MessageDetail paramObject, boolean paramBoolean) {
				if (paramObject != null) {

					// The per-page lists are reset for every response, while AllListMessage keeps
					// growing until a refresh or RESULT_OK clears it.
					ListMessage.clear();

					ListMessages.clear();
					if(paramObject.getError_code()==0){

						//保存的消息数
						count = Integer.valueOf(paramObject.getCount());
						if (count > 0) {
							Log.d(TAG, "ListMessage = "+paramObject.getMesDetailInfo());

							ListMessage.addAll(paramObject.getMesDetailInfo());
							// With IsSystem set, messages whose senduid equals the user's own uid
							// are kept out of the list, and the footer is hidden when one is met.
							if(IsSystem){
								for(MessageDetailInfo messageDetailInfo :ListMessage){
									if(myuid == messageDetailInfo.getSenduid()){
										message_list.setFooterView(View.GONE);
									}else{
										ListMessages.add(messageDetailInfo);
									}
								}
								AllListMessage.addAll(ListMessages);

								Log.d(TAG, "AllListMessage = "+AllListMessage.toString());
								madpter.updteDatas(ListMessages, fcid,SendCname);
							}else{

								top_btn.setVisibility(View.VISIBLE);
								AllListMessage.addAll(ListMessage);
								Log.d(TAG, "ListMessagexx = "+ListMessage.toString());
								madpter.updteDatas(ListMessage, fcid,SendCname);
							}
							// The clear label is applied after either branch, replacing the send
							// text set in InitView.
							if(fcid==0){
								top_btn.setVisibility(View.VISIBLE);
								top_btn.setText("清空");
							}
						}

						// With count 45, page 1 gives nun 30 < 45 so the footer shows; page 2
						// gives 60 > 45 so it hides. When nun equals count, e.g. 30 and 30,
						// neither branch runs and the footer keeps its state.
						nun= pagesize*index;
						if (nun<count) {
							message_list.setFooterView(0);
						}else if (count==0 || nun>count) {
							message_list.setFooterView(View.GONE);
						}
					}else{
						Log.d(TAG,"paramObject=="+paramObject.getError_code());
						StatusTools statusTool= new StatusTools(context);
						// A non-zero error code goes to StatusTools and the list is left
						// untouched.
						statusTool.checkStatus(paramObject.getError_code());
					}
				}else{
					// A null parse result hides the footer and, in clear-all mode, the clear
					// button too.
					if(fcid==0){
						top_btn.setVisibility(View.INVISIBLE);
					}
					message_list.setFooterView(View.GONE);
				}
			}
			
		});
	}

	/*
	 * 进行数据返回到的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode== DemoApplication.MessageAllAct) {

			Toast.makeText(this, "DemoApplication.MessageAllAct", Toast.LENGTH_SHORT).show();

		}else if (resultCode==RESULT_OK) {
			// A RESULT_OK return reloads from page one, emptying the accumulated items first so
			// they are not duplicated.
			index =1;
			AllListMessage.clear();
			madpter.clearData();

			ShowGetNewURl();
		}

	}

	boolean isonRefresh=false;

	//设置停止顶部刷新
	private void onLoad() {
		message_list.stopRefresh();
		message_list.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		index =1;
		AllListMessage.clear();
		madpter.clearData();
		ShowGetNewURl();
		// onLoad runs right after the request is sent, so the refresh indicator stops before the
		// response arrives.
		onLoad();
		isonRefresh=true;
		message_list.setPullRefreshEnable(false);
		// Pull-to-refresh stays disabled until MyHandler gets what 0, three seconds after the
		// refresh starts, whatever its response (a failed request never reaches processData).
		//设置当用户在刷新的过程中不能进行刷新操作
		Message msg=myHandler.obtainMessage();
		msg.what=0;
		myHandler.sendMessageDelayed(msg, 3000);
	}

	@Override
	public void onLoadMore() {

		if (nun<count ) {			
			// The next page is derived from what has loaded: nun 30 gives index 2, nun 60 gives
			// index 3.
			index = nun / pagesize + 1;
			ShowGetNewURl();
			onLoad();
		}else{
			// When nun has reached count, no request is sent and the user is told this is the last
			// page.
			Toast.makeText(context, "最后一页", Toast.LENGTH_SHORT).show();
			message_list.setFooterView(View.GONE);
			onLoad();
		}
	}
	/**
	 * Clears the whole conversation: msgidlist is an empty JSON array and fcid names the
	 * conversation.
	 */
	private void DeleteNewURL() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost=R.string.test_app_host;
		ReqVo.requestUrl=R.string.delete_New;
		ReqVo.context=context;
		ReqVo.requestMethod=2;
		
		ReqVo.jsonParser = new CommonParserInfo();
		// 组装请求头参数
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// 添加登录后获得的token,用于验证
		mapHeader.put("Authorization", "Bearer " + token);
		Log.d(TAG,"fcid xx-->"+fcid);
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("msgidlist", "[]");
		mapData.put("fcid", String.valueOf(fcid));
		// 请求头参数
		ReqVo.headers = mapHeader;
		// 请求参数
		ReqVo.requestDataMap = mapData;
		
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			
			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {
				Log.d("room","paramObject-->"+paramObject);
				// Only a null parse result leads back to AboutMyNewAct; a parsed reply goes to
				// StatusTools with its error code.
				if (paramObject == null) {
					ShowsAct(AboutMyNewAct.class);
					finish();
					MessageAllAct.this.overridePendingTransition(R.anim.zoomleftoright, R.anim.zoomrighttoright);
				}else{
					Log.d(TAG,"paramObject=="+paramObject.getError_code());
					StatusTools statusTool= new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
				}
			}
		});
	}
	/**
	 * Deletes one message: msgidlist is a one-element JSON array holding msgid and fcid is sent
	 * empty; postions is the AllListMessage index to drop afterwards.
	 */
	private void DeleteNewURL(final int postions,int msgid) {

		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost=R.string.test_app_host;
		ReqVo.requestUrl=R.string.delete_New;
		ReqVo.context=context;
		ReqVo.requestMethod=2;
		
		ReqVo.jsonParser = new CommonParserInfo();
		// 组装请求头参数
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// 添加登录后获得的token,用于验证
		mapHeader.put("Authorization", "Bearer " + token);
		JSONArray jsonArray=new JSONArray();
		//把消息id填入
		jsonArray.put(msgid);
		Log.d(TAG,"jsonArray.toString() xx-->"+jsonArray.toString());
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("msgidlist", jsonArray.toString());
		mapData.put("fcid", "");
		// 请求头参数
		ReqVo.headers = mapHeader;
		// 请求参数
		ReqVo.requestDataMap = mapData;
		
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			
			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {
				Log.d(TAG,"paramObject-->"+paramObject);
				
				if (paramObject == null) {
					Log.d(TAG,"postions-->sss"+postions);
					
					// On a null parse result the entry at postions is removed, then the adapter is
					// cleared and refilled from AllListMessage.
					AllListMessage.remove(AllListMessage.get(postions));
					Log.d(TAG,"ListMessages-->sss"+AllListMessage.toString());
					madpter.clearData();
					madpter.updteDatas(AllListMessage, fcid, SendCname);
					
				}else{
					Log.d(TAG,"paramObject=="+paramObject.getError_code());
					StatusTools statusTool= new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ShowsAct(AboutMyNewAct.class);
			this.finish();
			this.overridePendingTransition(R.anim.zoomleftoright, R.anim.zoomrighttoright);
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);			
		Log.d(TAG, "onNewIntent=="+getTaskId());           
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only while it still points here, so a newer instance
		// stays reachable.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; message 0
	 * re-enables pull-to-refresh and clears isonRefresh.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//刷新结束后重新允许下拉刷新
			switch (msg.what) {
			case 0:
				Log.d(TAG,"case 0");
				message_list.setPullRefreshEnable(true);
				isonRefresh=false;
				break;

			}


		}
	}
}
