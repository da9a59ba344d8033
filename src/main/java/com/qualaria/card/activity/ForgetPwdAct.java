/*
 * Lets a user reset a forgotten password in two steps: request an SMS code for the phone number,
 * then submit the number, the code and a new password. A successful code request starts a
 * one-second Timer whose TimerTask posts message 1 to a static Handler, which counts nTimeCount
 * down from 180 on the get-code button and restores the button at zero. The handler, timer, task
 * and counter are static, so the countdown state is shared beyond one instance; onStop cancels the
 * timer and onRestart resumes it when the count is mid-way. Both requests carry a Basic
 * Authorization header and pass non-zero error codes to StatusTools.
 */
package com.qualaria.card.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

/**
 * Description:忘记密码
 */
public class ForgetPwdAct extends BaseAct implements View.OnClickListener {
	/**
	 * Static, so ticks reach whichever handler was assigned last, and it updates the button of the
	 * instance that created it.
	 */
	private static Handler handler;
	/**
	 * Replaced after every cancel, because a cancelled java.util.Timer throws when asked to
	 * schedule again.
	 */
	private static Timer timer = new Timer();

	/** 按键上显示的秒数,当秒数为0的时候恢复为初始秒数 */
	private static int nTimeCount = 180;

	/** 定时器工作任务 */
	private static TimerTask task;
	/**头部标题*/		
	private TextView tvContent;
	/** 返回按键 */
	private Button btnBack,btnGetVCode,btnOK;
	private EditText edtTel,edtVCode,edtNewPwd,edtNewPwdAgain;
	private LinearLayout linearScreen;
	
	/**
	 * Set to the newest instance in loadViewLayout and cleared in onDestroy only while it still
	 * points at that instance.
	 */
	public static ForgetPwdAct instance = null;
	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;
	/**
	 * Mobile number stored under user_mobile, used only to pre-fill the phone field.
	 */
	String UerNum;
	HashMap<String, String> reqPar = new HashMap<String, String>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_forget_pwd);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		
		// initViews reads user_mobile through sharedPrefer, so the preferences must be opened here
		// before initViews runs.
		sharedPrefer = getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		editor =sharedPrefer.edit();
	}

	@Override
	protected void findViewById() {
		// initViews also assigns handler and task; because it runs first, the versions below
		// replace them, so ticks reach this handler, which also restores the blue background and
		// white text when the count ends.
		initViews();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					nTimeCount--;
					// Example: the first tick turns 180 into 179 and shows it; the 180th tick
					// reaches 0, resets the counter to 180 for the next request, re-enables the
					// button and cancels the timer so no more ticks arrive.
					if (nTimeCount == 0) {
						nTimeCount = 180;
						btnGetVCode.setText("获取验证码");
						btnGetVCode.setEnabled(true);
						btnGetVCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.comm_bluebtn_sel));
						btnGetVCode.setTextColor(getResources().getColor(R.color.C_white));
						timer.cancel();
					} else {
						btnGetVCode.setText("获取验证码\n（" + nTimeCount + "）");
						btnGetVCode.setEnabled(false);
						btnGetVCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_gray));
						btnGetVCode.setTextColor(getResources().getColor(R.color.black));
					}
				}

				super.handleMessage(msg);
			}
		};

		// Starting task only; getCodeInfo makes a fresh one before scheduling, since a TimerTask
		// that was scheduled once cannot be scheduled again.
		task = new TimerTask() {
			@Override
			public void run() {
				// Message what 1 is the only kind handleMessage acts on.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	private void initViews() {
		linearScreen = (LinearLayout) findViewById(R.id.linear_screen);
		// Tapping the screen background hides the soft keyboard.
		linearScreen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
			}
		});
		UerNum = sharedPrefer.getString("user_mobile", "");
		btnBack = (Button) findViewById(R.id.back_btn);
		tvContent = (TextView) findViewById(R.id.top_name);
		tvContent.setText("忘记密码");
		btnGetVCode = (Button) findViewById(R.id.personal_logreg_forgetpwd_btn_getcode);
		btnOK = (Button) findViewById(R.id.top_btn);
		btnOK.setText("提交");
		edtTel = (EditText) findViewById(R.id.personal_logreg_forgetpwd_tel);
		// Pre-fills only when a number is stored; otherwise the field stays as the layout set it.
		if(!TextUtils.isEmpty(UerNum))
			edtTel.setText(UerNum);
		edtVCode = (EditText) findViewById(R.id.personal_logreg_forgetpwd_code);
		edtNewPwd = (EditText) findViewById(R.id.personal_logreg_forgetpwd_newpwd);
		edtNewPwdAgain = (EditText) findViewById(R.id.personal_logreg_forgetpwd_newpwdagain);
		
		View.OnClickListener btnOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_btn:
					// Returns RESULT_OK to the caller, the same as the hardware back key in
					// onKeyDown.
					setResult(RESULT_OK);
					finish();
					break;
				case R.id.top_btn:
					// The checks run in order and show only the first failing message. The
					// empty checks look at trimmed text, but ShowNetURL sends the untrimmed text.
					if (edtTel.getText().toString().trim() == null
							|| edtTel.getText().toString().trim().equals("")) {
						Toast.makeText(ForgetPwdAct.this, "手机号不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if (edtVCode.getText().toString().trim() == null
							|| edtVCode.getText().toString().trim().equals("")) {
						Toast.makeText(ForgetPwdAct.this, "验证码不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if (edtNewPwd.getText().toString().trim() == null
							|| edtNewPwd.getText().toString().trim().equals("")) {
						Toast.makeText(ForgetPwdAct.this, "新密码不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if(!edtNewPwd.getText().toString().equals(edtNewPwdAgain.getText().toString())){
						Toast.makeText(ForgetPwdAct.this, "两次输入的密码不一致，请重新输入！",
								Toast.LENGTH_SHORT).show();
					} else{
						ShowNetURL();
					}
					break;
				case R.id.personal_logreg_forgetpwd_btn_getcode:
					if (edtTel.getText().toString().trim() == null
							|| edtTel.getText().toString().trim().equals("")) {
						Toast.makeText(ForgetPwdAct.this, "手机号不能为空！",
								Toast.LENGTH_SHORT).show();
					} else if(edtTel.getText().toString().length()<11||15<edtTel.getText().toString().length()){
						Toast.makeText(ForgetPwdAct.this, "手机号码长度不对", Toast.LENGTH_SHORT).show();
					}else{
						getCodeInfo();
					}
					break;
				}
			}
		};
		btnBack.setOnClickListener(btnOnClickListener);
		btnGetVCode.setOnClickListener(btnOnClickListener);
		btnOK.setOnClickListener(btnOnClickListener);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					nTimeCount--;
					if (nTimeCount == 0) {
						nTimeCount = 180;
						btnGetVCode.setText("重新获取密码（180S）");
						btnGetVCode.setEnabled(true);
						timer.cancel();
					} else {
						btnGetVCode.setText("获取验证码\n（" + nTimeCount + "）");
						btnGetVCode.setEnabled(false);
					}
				}

				super.handleMessage(msg);
			}
		};

		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	@Override
	protected void processLogic() {
		}

	/**
	 * Asks the server to send a verification code to the entered number; on error code 0 it starts
	 * the countdown, a null result does nothing, and other codes go to StatusTools.checkStatus.
	 */
	private void getCodeInfo() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_userpassword;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization",
				"Basic " + new String(Base64.encodeBase64("CLIENT_ID_PLACEHOLDER:CLIENT_SECRET_PLACEHOLDER".getBytes())));
		HashMap<String, String> mapData = new HashMap<String, String>();
		// The number goes out untrimmed, as typed.
		mapData.put("mobile", edtTel.getText().toString());
		mapData.put("typecode", "2");

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {
				if (paramObject != null) {
					if (paramObject.getError_code()==0) {
						Log.d("room","paramObject = null");
						Toast.makeText(ForgetPwdAct.this, "正在发送短信验证码！",
								Toast.LENGTH_SHORT).show();
						// Once findViewById has run, task is non-null, so a fresh TimerTask is
						// made here; the previous one may already be scheduled or cancelled.
						if(task!=null){
							task = new TimerTask() {
								
								@Override
								public void run() {
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							};
						}
						// Stops the phone field from taking focus, so the number cannot be edited
						// after a code was sent for it.
						edtTel.setFocusable(false);
						// A cancelled Timer rejects schedule calls, so a new one is made;
						// cancelling first keeps the previous timer from ticking alongside it.
						timer.cancel();
						timer = new Timer();
						// First tick after one second, then one every second.
						timer.schedule(task, 1000, 1000);
					} else {
						Log.d("BaseAct","paramObject.getError_code()-->"+paramObject.getError_code());
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					}
				}
			}
		});
	}
	
	/**
	 * Submits number, code and new password; a null result takes the success path like error code
	 * 0, code 702 shows an expired-code message, and any other code goes to
	 * StatusTools.checkStatus.
	 */
	private void ShowNetURL() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_rePwd;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization",
				"Basic " + new String(Base64.encodeBase64("CLIENT_ID_PLACEHOLDER:CLIENT_SECRET_PLACEHOLDER".getBytes())));
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("mobile", edtTel.getText().toString());
		mapData.put("code", edtVCode.getText().toString());
		mapData.put("newpwd", edtNewPwd.getText().toString());

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {
				if ( paramObject==null || paramObject.getError_code()==0 ) {
					Toast.makeText(ForgetPwdAct.this, "修改密码成功", Toast.LENGTH_SHORT).show();
					// Saves the number under UserNumber, a different key from the user_mobile key
					// read in initViews.
					editor.putString("UserNumber", edtTel.getText().toString());
					editor.commit();
					ShowsAct(HavedAccountLoginAct.class);
				} else {
					Log.d("BaseAct","paramObject=="+paramObject.getError_code());
					if (paramObject.getError_code()==702) {
						Toast.makeText(ForgetPwdAct.this, "验证码已过期，请重新获取", Toast.LENGTH_SHORT).show();
					}else{
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					}
				}
			}
		});
	}
	
	/**
	 * Returns the MD5 digest of the UTF-8 bytes as 32 uppercase hex characters; each byte is
	 * masked with 0xFF to read it as unsigned and padded to two digits, so byte 0x0A gives 10,
	 * below 0x10, hence "0" then "a", upper-cased to "0A".
	 */
	public String md5(String string) {
	    byte[] hash;
	    try {
	        // Both checked exceptions are wrapped in RuntimeException, so callers need no try
	        // block.
	        hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
	    } catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException("Huh, MD5 should be supported?", e);
	    } catch (UnsupportedEncodingException e) {
	        throw new RuntimeException("Huh, UTF-8 should be supported?", e);
	    }
	 
	    StringBuilder hex = new StringBuilder(hash.length * 2);
	    for (byte b : hash) {
	        if ((b & 0xFF) < 0x10)
	            hex.append("0");
	        hex.append(Integer.toHexString(b & 0xFF));
	    }
	    return hex.toString().toUpperCase();
	}

	/**
	 * Does nothing; the three buttons use the listener set in initViews instead.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	/*
	 * 监听系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key finishes with RESULT_OK and consumes the event; other keys get the default
		// handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			flag = super.onKeyDown(keyCode, event);
		} else {
			setResult(RESULT_OK);
			finish();
			flag = true;
		}
		return flag;
	}


	@Override
	protected void onStop() {
		// Stops ticks while the screen is hidden. The cancelled Timer is replaced by the next
		// successful code request, or in onRestart if a countdown was under way.
		if(timer!=null){
			timer.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Any value other than 180 means onStop interrupted a countdown; onStop cancelled the old
		// Timer, so a new task and Timer are needed, and the count resumes where it stopped rather
		// than from the time that passed.
		if(nTimeCount!=180){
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
		// Cancels the static timer so no further ticks reach the handler once this screen is gone.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
		// Clears the static reference only if no newer instance has replaced it.
		if (instance == this) {
			instance = null;
		}
	}

}
