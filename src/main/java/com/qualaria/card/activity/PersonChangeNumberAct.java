/*
 * Lets a signed-in user move their account to a new phone number, using an SMS verification code
 * for each number. The "get code" button checks both numbers, then getCodeInfo requests a code for
 * the new number; only if that succeeds does getOldCodeInfo request one for the old number and
 * start a 180-second countdown on the button. The countdown lives in static fields (counter,
 * Timer, TimerTask, Handler) that every instance shares. A background Timer posts messages to the
 * Handler, and the Handler updates the button on the UI thread. Submit checks all four fields, and
 * ShowChangeNum posts them with the stored bearer token, saving the new number locally on success.
 */
package com.qualaria.card.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.CommonParserInfos;
import com.qualaria.card.parserinfo.CommonParserInfoss;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

public class PersonChangeNumberAct extends BaseAct  implements View.OnClickListener{

	/**
	 * Bearer token read from the "CardShareInfo" preferences in findViewById; if none is stored it
	 * stays empty and is sent as "Bearer " with nothing after it.
	 */
	private String access_token="";
	private EditText edtNewTel;
	private EditText edtNewCode;
	private EditText edtOldCode;
	private TextView edtOldTel;
	private Button btnGetCode;
	private Button btnChng;
	/**
	 * Seconds left on the resend countdown, where 180 means idle; onRestart relies on that value
	 * to tell whether a countdown was running. Being static, it keeps its value when this screen
	 * is left and reopened.
	 */
	private static int nTimeCount = 180;
	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;
	private Button IVBack;
	 int isMerchant;
	/**
	 * Static, and replaced each time a countdown starts, because a cancelled Timer cannot schedule
	 * new tasks.
	 */
	private static Timer timer = new Timer();
	private static Handler handler;
	private static TimerTask task;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_change_tel);
		// Must be opened before findViewById runs, since that method reads the stored mobile
		// number and token from these preferences.
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPrefer.edit();
	}

	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.top_name)).setText("修改手机");
		IVBack = (Button) findViewById(R.id.back_btn);
		IVBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		edtOldTel = ((TextView) findViewById(R.id.edt_old_tel));
		edtNewTel = ((EditText) findViewById(R.id.edt_new_tel));
		edtNewCode = ((EditText) findViewById(R.id.edt_new_code));
		edtOldCode = ((EditText) findViewById(R.id.edt_old_code));
		btnGetCode = ((Button) findViewById(R.id.btn_getcode));
		btnChng = ((Button)findViewById(R.id.top_btn));
		btnChng.setText("提交");
		btnGetCode.setOnClickListener(this);
		btnChng.setOnClickListener(this);
		edtOldTel.setText(sharedPrefer.getString("user_mobile", ""));
		access_token=sharedPrefer.getString("access_token", "");
		// Counts the resend button down once per second
		handler = new Handler() {  
			@Override  
			public void handleMessage(Message msg) {  
				// what == 1 is the tick each TimerTask posts; any other message goes straight to
				// the base handler.
				if (msg.what == 1) {  
					nTimeCount--;  
					// Example: a countdown starting at 180 shows 179 on the first tick, and the
					// 180th tick reaches 0, which restores 180, re-enables the button and stops
					// the timer.
					if (nTimeCount == 0) {  
						nTimeCount = 180;  
						btnGetCode.setText("重新获取密码（180S） ");
						
						btnGetCode.setEnabled(true);  
						btnGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.comm_bluebtn_sel));
						btnGetCode.setTextColor(getResources().getColor(R.color.C_white));
						btnGetCode.setPadding(10, 10, 10, 10);
						timer.cancel();  
					} else {  
						btnGetCode.setText("获取手机验证码\n（"+nTimeCount+"）");  
						btnGetCode.setEnabled(false);  
						btnGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_gray));
						btnGetCode.setTextColor(getResources().getColor(R.color.black));
						btnGetCode.setPadding(10, 10, 10, 10);
					}  
				}  
				super.handleMessage(msg);  
			}  
		}; 
		 
		// Built here but not scheduled; getOldCodeInfo and onRestart build a fresh task before
		// scheduling, because a TimerTask can be scheduled only once.
		task = new TimerTask() {  
			  
			@Override  
			public void run() {  
				Message message = new Message();  
				message.what = 1;  
				handler.sendMessage(message);  
			}  
		};  
		edtOldTel.setFocusable(false);
	}
	
	
	 public void onClick(View v) {
		 int nId = v.getId();
		switch(nId)
		{
		case R.id.top_btn:{
			// The checks run in order and stop at the first failure, so only one toast appears;
			// old and new numbers are compared after trimming.
			if (edtOldTel.getText().toString().trim().equals("")) {
				Toast.makeText(PersonChangeNumberAct.this, "旧手机号不能为空！", Toast.LENGTH_SHORT).show();
			}else if (edtNewTel.getText().toString().trim().equals("")) {
				Toast.makeText(PersonChangeNumberAct.this, "新手机号不能为空！", Toast.LENGTH_SHORT).show();
			}else if (edtOldCode.getText().toString().trim().equals("")) {
				Toast.makeText(PersonChangeNumberAct.this, "旧手机验证码不能为空！", Toast.LENGTH_SHORT).show();
			}else if (edtNewCode.getText().toString().trim().equals("")) {
				Toast.makeText(PersonChangeNumberAct.this, "新手机验证码不能为空！", Toast.LENGTH_SHORT).show();
			}else if (edtOldTel.getText().toString().trim().equals(edtNewTel.getText().toString().trim())) {
				Toast.makeText(PersonChangeNumberAct.this, "新旧手机号码不能相同！", Toast.LENGTH_SHORT).show();
			}else {
				ShowChangeNum();
			}
			break;
		}
		case R.id.btn_getcode:
			if (edtOldTel.getText().toString().trim().equals("")) {
				Toast.makeText(PersonChangeNumberAct.this, "旧手机号不能为空！", Toast.LENGTH_SHORT).show();
			}else if (edtNewTel.getText().toString().trim().equals("")) {
				Toast.makeText(PersonChangeNumberAct.this, "新手机号不能为空！", Toast.LENGTH_SHORT).show();
			}else if (10<edtOldTel.getText().toString().length()&&edtOldTel.getText().toString().length()<16) {
				if (10<edtNewTel.getText().toString().length()&&edtNewTel.getText().toString().length()<16) {
					getCodeInfo(); // 获取验证码 
				}else {
					Toast.makeText(PersonChangeNumberAct.this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(PersonChangeNumberAct.this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void ShowChangeNum() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_editMobile;
		ReqVo.context = context;
		ReqVo.requestMethod = 2;
		
		
		ReqVo.jsonParser = new CommonParserInfos();
		
		// header 添加token
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer "+access_token);
		//加入数据
		HashMap<String, String> mapData = new HashMap<String, String>();
		// Values are sent exactly as typed, without trimming.
		mapData.put("newmobile", edtNewTel.getText().toString());
		mapData.put("newcode", edtNewCode.getText().toString());
		mapData.put("oldmobile", edtOldTel.getText().toString());
		mapData.put("oldcode", edtOldCode.getText().toString());
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo,new DataCallback<CommonParserInfos>() {

			@Override
			public void processData(CommonParserInfos paramObject,boolean paramBoolean) {
				// A null parsed result counts as success: the new number is written under both
				// "user_mobile" and "UserNumber" and committed before the profile screen opens and
				// this one closes. A non-null result carries an error code that is handed to
				// StatusTools.
				if(paramObject==null)
				{
					Toast.makeText(PersonChangeNumberAct.this, "修改手机号码成功", Toast.LENGTH_SHORT).show();
					editor.putString("user_mobile", edtNewTel.getText().toString());
					editor.putString("UserNumber", edtNewTel.getText().toString());
					editor.commit();
					ShowsAct(PersonAct.class);
					finish();
					return;
				}else
				{
					Log.d("room", "paramObject=="+paramObject.getError_code());
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
					return;
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		
	}
	
	// Requests a verification code for the old number and starts the countdown
	private void getOldCodeInfo() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_userpassword;
		ReqVo.context = context;
		
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new CommonParserInfoss();
		// Basic auth with the client credentials
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization",
				"Basic "
						+ new String(Base64.encodeBase64("CLIENT_ID:CLIENT_SECRET".getBytes())));

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("mobile", edtOldTel.getText().toString());
		// The old number is sent with typecode "2", while getCodeInfo sends the new number with
		// "3".
		mapData.put("typecode", "2");
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfoss>() {

			@Override
			public void processData(CommonParserInfoss paramObject, boolean paramBoolean) {
				if(paramObject.getError_code()==0)
				{
					Toast.makeText(PersonChangeNumberAct.this, "正在发送短信验证码！", Toast.LENGTH_SHORT).show();
					// A new task is made for each countdown, because a TimerTask that has already
					// been scheduled cannot be scheduled again.
					if (task!= null) {
					task = new TimerTask() {  
						  
							@Override  
							public void run() {  
								Message message = new Message();  
								message.what = 1;  
								handler.sendMessage(message);  
							}  
						};
					}
					// Cancelling first stops any timer still ticking, so two timers never
					// decrement the shared count. A fresh Timer is then needed because a cancelled
					// one rejects new tasks, and the first tick comes one second later.
					timer.cancel();
					timer = new Timer();
					timer.schedule(task, 1000, 1000); 
				}
				else
				{
					Log.d("room", "paramObject=="+paramObject.getError_code());
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
					return;
				}
			}
		});
		
	}
	// Requests a verification code for the new number, then for the old one
	private void getCodeInfo() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_userpassword;
		ReqVo.context = context;
		
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new CommonParserInfo();
		// Basic auth with the client credentials
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization",
				"Basic "
						+ new String(Base64.encodeBase64("CLIENT_ID:CLIENT_SECRET".getBytes())));

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("mobile", edtNewTel.getText().toString());
		mapData.put("typecode", "3");
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			@Override
			public void processData(CommonParserInfo paramObject, boolean paramBoolean) {
				// The old-number request follows only a successful new-number request, so a
				// failure here sends no second code and starts no countdown.
				if(paramObject.getError_code()==0)
				{
					getOldCodeInfo();
				}
				else
				{
					Log.d("room", "paramObject=="+paramObject.getError_code());
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
				}
			}
		});
		
	}
@Override
protected void onStop() {
	// Stops ticking while the screen is hidden; nTimeCount keeps its value so onRestart can
	// continue from it.
	if (timer!= null) {
		timer.cancel();
	}
	super.onStop();
}
@Override
protected void onRestart() {
	super.onRestart();
	// Resumes a countdown that onStop interrupted.
	if (nTimeCount != 180) {
		// Both task and Timer are rebuilt because onStop cancelled the earlier ones.
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer = new Timer();
		timer.schedule(task, 1000, 1000);
	}
}
@Override
protected void onDestroy() {
	// Cancels the shared static timer so no more ticks reach the handler once the screen is gone.
	if (timer!= null) {
		timer.cancel();
	}
	super.onDestroy();
}
}
