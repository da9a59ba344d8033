/*
 * Lists the user's messages from the server in a pull-to-refresh list, with system messages first,
 * and lets the user open a conversation or delete one. loadViewLayout opens the CardShareInfo
 * preferences. findViewById then builds the views, reads the access token and requests the first
 * page. The response callback reorders the rows and schedules the handler to turn pull refresh
 * back on. A tap stores the chosen sender in preferences and opens MessageAllAct. A long press on
 * a later row offers a delete popup, and its request removes the row when the parsed result is
 * null. Back, by button or key, returns to PersonAct or ThirePersonAct depending on the stored
 * is_ordinary flag.
 */
package com.qualaria.card.activity;

import android.content.SharedPreferences;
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
import com.qualaria.card.adapter.MessageAdapter;
import com.qualaria.card.listview.XListView;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.NessageMangeInfo;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutMyNewAct extends BaseAct implements XListView.IXListViewListener{
     String TAG = "AboutMyNewAct";
     /**
      * Points at the live instance so other code can reach it; onDestroy clears it only if it
      * still points here.
      */
     public static AboutMyNewAct instance = null;
     XListView  message_list;
    /**
     * ListMessage holds the server order of the last page; ListMessages is the reordered copy that
     * the adapter shows and that click positions index into.
     */
    List<NessageMangeInfo> ListMessage;
    List<NessageMangeInfo> ListMessages;
    /**
     * index is the page number and pagesize the row count sent with each list request; only
     * onRefresh changes index, resetting it to 1.
     */
    int index = 1;
    int pagesize = 30;
    MessageAdapter madpter;
    SharedPreferences sharedPrefer;
    SharedPreferences.Editor editor;
    String token;
    Button back_btn;//返回键
    TextView top_name;
    private MyHandler myHandler;
    private PopupWindow pop = null;
    /**
     * Read from the is_ordinary preference; true sends Back to PersonAct, false to ThirePersonAct.
     */
    boolean ISORDINARY = false;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_aboutmynew);
		ExitManager.getInstance().addActivity(this);
		instance = this;
        sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
        editor = sharedPrefer.edit();
	}

	@Override
	protected void findViewById() {
		 // InitView must run first, because it reads the access token that ShowGetNewURl puts in
		 // the Authorization header.
		 InitView();
		 ShowGetNewURl();
		 myHandler = new MyHandler();
        ISORDINARY = sharedPrefer.getBoolean("is_ordinary", false);
        Log.d(TAG, "ISORDINARY = " + ISORDINARY);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
            if(ISORDINARY){
                ShowsAct(PersonAct.class);
                finish();
                overridePendingTransition(R.anim.zoomleftoright, R.anim.zoomrighttoright);
            }else {
                ShowsAct(ThirePersonAct.class);
                finish();
                overridePendingTransition(R.anim.zoomleftoright, R.anim.zoomrighttoright);
            }
			break;

		default:
			break;
		}
	}

	private void InitView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("我的消息");
		ListMessage = new ArrayList<NessageMangeInfo>();
		ListMessages = new ArrayList<NessageMangeInfo>();
		message_list = (XListView) findViewById(R.id.message_list);
		madpter = new MessageAdapter(AboutMyNewAct.this, ListMessages);
		message_list.setAdapter(madpter);
		// Only pull-to-refresh is enabled; load-more stays off, in line with the empty onLoadMore.
		message_list.setPullLoadEnable(false);
		message_list.setXListViewListener(this);
		message_list.setPullRefreshEnable(true);
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				Log.d("ss", "ListMessagexx = " + ListMessages.toString() + "ListMessage.size-->" + ListMessages.size());
				String SendCname;
				// The header row takes position 0, so the data row is postion-1; a tap on position
				// 3 reads ListMessages.get(2).
				int sendcid  = ListMessages.get(postion-1).getCid();
				// A cid of 0 marks a system message, which gets a fixed name and IsSystem true;
				// any other row uses its own cname and IsSystem false.
				if (sendcid == 0) {
					SendCname = "系统消息";
					editor.putBoolean("IsSystem", true);
					editor.commit();
				}else {
					SendCname = ListMessages.get(postion-1).getCname();
					editor.putBoolean("IsSystem", false);
					editor.commit();
				}
				// The sender's uid, cid and display name are committed before MessageAllAct
				// starts, and this screen then finishes instead of staying on the back stack.
				editor.putInt("senduid", ListMessages.get(postion-1).getUid());
				editor.putInt("sendcid", ListMessages.get(postion-1).getCid());
				editor.putString("sendcname", SendCname);
				editor.commit();
				ShowsAct(MessageAllAct.class);
				finish();
			}
		});
		
		 message_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int pos, long id) {
                final int position = pos;
				Log.d(TAG, "position-->" + position);
                // Position 0, the header row, and position 1, the first data row, get no delete popup.
                if(position > 1){
                    View popview = View.inflate(AboutMyNewAct.this, R.layout.pop_modify_group, null);
                    // Any earlier popup is closed first, so only one delete popup is shown at a
                    // time.
                    if (pop != null) {
                        pop.dismiss();
                    }
                    pop = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    Button btnDel = (Button) popview.findViewById(R.id.btnDel);
                    Button btnModify = (Button) popview.findViewById(R.id.btnModifyGroupName);
                    btnModify.setVisibility(View.GONE);
                    btnDel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pop.dismiss();
                            // The position is shifted by one for the header, so a long press on
                            // position 2 deletes ListMessages.get(1) and sends its cid.
                            DeleteNewURL(position - 1, ListMessages.get(position - 1).getCid());
                        }
                    });
                    pop.setFocusable(true);
                    pop.setOutsideTouchable(true);
                    pop.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.common_alert_chose_bg));// 设置背景图片
                    pop.showAtLocation(v, Gravity.NO_GRAVITY, v.getWidth()/2, v.getBottom());
                }
				return true;
			}
		});
		 
		 token = sharedPrefer.getString("access_token", "");
		 
	}
	private void ShowGetNewURl() {
    	NessageMangeInfo NessageInfo = new NessageMangeInfo();
    	RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_msglist;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = NessageInfo;
		
		HashMap<String,String> mapHeader = new HashMap<String, String> ();
		mapHeader.put("Authorization", "Bearer "+token);
		
		HashMap<String,String> mapData = new HashMap<String, String> ();
		// With index 1 and pagesize 30 this builds "?index=1&pagesize=30", appended after the host
		// and message-list path strings.
		String data ="?index="+index+"&"+"pagesize="+pagesize;
		String url = new String(getString(ReqVo.requestHost).concat(getString(ReqVo.requestUrl).concat(data)));
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<NessageMangeInfo>() {

			@Override
			public void processData(NessageMangeInfo paramObject, boolean paramBoolean) {
				// Both lists are cleared on every response, including a null one, so the old rows
				// leave the lists even when parsing yields nothing.
				ListMessage.clear();
				ListMessages.clear();
				if (paramObject != null) {
					Log.d(TAG, "ListMessage = "+paramObject.getLstAreaData());
					ListMessage.addAll(paramObject.getLstAreaData());
					// 系统消息排在最前面
					for (int i = 0; i < ListMessage.size(); i++) {
						if (ListMessage.get(i).getCid() == 0) {
							ListMessages.add(0, ListMessage.get(i));
						}else {
							ListMessages.add(ListMessage.get(i));
						}
					}
					Log.d(TAG, "ListMessagexx = "+ListMessages.toString()+"ListMessage.size-->"+ListMessages.size());
					madpter.updteDatas(ListMessages);
					
					  // Pull refresh is switched back on 3000 ms after a non-null response.
					  // onRefresh switches it off, and a null response switches it back on at once.
					  Message msg = myHandler.obtainMessage();
			             msg.what = 0;
			             myHandler.sendMessageDelayed(msg, 3000);
				
				}else {
					Toast.makeText(AboutMyNewAct.this, "没有搜索到该数据", Toast.LENGTH_SHORT).show();
					message_list.setPullRefreshEnable(true);
				}
				
				
			}
		});
    	
        
    }
	private void onLoad() {
   		
   		// Ends the pull-to-refresh animation; onRefresh calls it right after sending the request.
   		message_list.stopRefresh();
   	}

	@Override
	public void onRefresh() {
		// A refresh restarts from the first page and empties the adapter before the new page
		// arrives.
		index = 1;
		ListMessage.clear();
		madpter.clearData();
		ShowGetNewURl();
		onLoad();
		message_list.setPullRefreshEnable(false);
		// A failed request never reaches processData, so refresh is also switched back on 3000 ms
		// after it starts.
		myHandler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onLoadMore() {
		
	}
	/*
	 * 删除消息
	 */
	private void DeleteNewURL(final int postions,int fcid) {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.delete_New;
		ReqVo.context = context;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new CommonParserInfo();
		
		HashMap<String,String> mapHeader = new HashMap<String, String> ();
		mapHeader.put("Authorization", "Bearer "+token);
        Log.d(TAG, "fcid xx-->" + fcid);
		HashMap<String,String> mapData = new HashMap<String, String> ();
		// The body carries the sender's cid as fcid and an empty JSON array as msgidlist.
		mapData.put("msgidlist", "[]");
		mapData.put("fcid", String.valueOf(fcid));
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			@Override
			public void processData(CommonParserInfo paramObject, boolean paramBoolean) {
				Log.d(TAG, "paramObject-->" + paramObject);
				// A null parsed result is taken as success and removes the row at the position
				// captured when the popup opened; a non-null result carries an error code that
				// StatusTools handles.
				if (paramObject == null) {
                    Log.d(TAG, "postions-->sss" + postions);
					ListMessages.remove(ListMessages.get(postions));
                    Log.d(TAG, "ListMessages-->sss" + ListMessages.toString());
					madpter.updteDatas(ListMessages);
				}else {
					Log.d(TAG, "paramObject=="+paramObject.getError_code());
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
				}
				
			}
		 
	        
	 });
  }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The hardware Back key repeats the back button's routing and is consumed; other keys
	        // go to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {//是返回键
                if(ISORDINARY){
                    ShowsAct(PersonAct.class);
                    finish();
                    overridePendingTransition(R.anim.zoomleftoright, R.anim.zoomrighttoright);
                }else {
                    ShowsAct(ThirePersonAct.class);
                    finish();
                    overridePendingTransition(R.anim.zoomleftoright, R.anim.zoomrighttoright);
                }
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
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
	    protected void onStop() {
	        super.onStop();
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Only the instance that still owns the static field clears it, so destroying an older
	        // instance does not wipe out a newer one.
	        if (instance == this) {
	        	instance = null;
	        }
	    }
	    /**
	     * Handles the delayed what 0 message posted by onRefresh and by a non-null list response,
	     * turning pull refresh back on in the thread that created the handler.
	     */
	    class MyHandler extends Handler{
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	            case 0:
	                Log.d(TAG, "case 0");
	                message_list.setPullRefreshEnable(true);
	                break;

	            default:
	                break;
	            }
	        }
	       
	    }

}
