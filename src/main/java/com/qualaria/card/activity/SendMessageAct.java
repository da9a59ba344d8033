/*
 * Composes and sends a private message to one user. The recipient's uid and name, the sender's own
 * uid and the bearer token come from the "CardShareInfo" preferences, and the send button is
 * hidden when recipient and sender match. A text watcher caps the message at 200 characters and
 * shows a live count. The back button, the back key and a successful send all leave the same way:
 * the DemoApplication.ismain flag decides whether the screen returns RESULT_OK or opens
 * MessageAllAct.
 */
package com.qualaria.card.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.HashMap;

public class SendMessageAct extends BaseAct {
	private String TAG = "SendMessageAct";
	String token;
	public static SendMessageAct instance = null;
	Button back_btn;
	Button top_btn;
	TextView top_name;
	TextView sendname;
	EditText sendcontent;
	TextView wordnum;
	int recvuid = 0;
	int myuid = 0;
	String SendToCname;
	private MyHandler myHandler;
	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;
	/**
	 * Latest character count; the watcher shows it directly and MyHandler redraws it on message 0.
	 */
	int mcount;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.sendmsg_act);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		// Opened here because GetIntentData, called from findViewById, reads every value it needs
		// from these preferences.
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPrefer.edit();
	}

	@Override
	protected void findViewById() {
		InitView();
		GetIntentData();
		myHandler = new MyHandler();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// When DemoApplication.ismain is set, the screen returns to its caller and clears the
			// flag after finishing; otherwise it opens MessageAllAct first. Both paths use the
			// same exit animation.
			if (DemoApplication.ismain) {
				setResult(RESULT_OK);
				finish();
				DemoApplication.ismain = false;
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			} else {
				ShowsAct(MessageAllAct.class);
				finish();
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			}
			break;
		case R.id.top_btn:
			ShowSendMessage();
			break;
		default:
			break;
		}
	}

	private void InitView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		top_btn = (Button) findViewById(R.id.top_btn);
		top_btn.setOnClickListener(this);
		top_btn.setText("发送");
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("发私信");

		sendname = (TextView) findViewById(R.id.sendname);
		sendcontent = (EditText) findViewById(R.id.sendcontent);
		wordnum = (TextView) findViewById(R.id.wordnum);

		// Limits the message to 200 characters and shows the current count
		sendcontent.addTextChangedListener(new TextWatcher() {

			private int editStart;
			private int editEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = sendcontent.getSelectionStart();
				editEnd = sendcontent.getSelectionEnd();
				// Example: typing a 201st character at the end leaves the cursor at 201, so
				// delete(200, 201) removes it. The text is then set back and the cursor restored
				// to the saved position.
				if (temp.length() > 200) {
					Toast.makeText(SendMessageAct.this, "你输入的字数已经超过了限制！",
							Toast.LENGTH_SHORT).show();
					s.delete(editStart - 1, editEnd);
					// The delete notifies this watcher again, which already sets editStart to the
					// cursor after the deletion.
					int tempSelection = editStart;
					sendcontent.setText(s);
					sendcontent.setSelection(tempSelection);
				}
				// The counter is refreshed after every edit, not only when the limit is hit.
				mcount = temp.length();
				wordnum.setText(String.valueOf(mcount));
			}
		});
	}

	private void GetIntentData() {
		// recvuid and myuid both default to 0 when their keys are absent, so with neither stored
		// they match and the send button is hidden.
		recvuid = sharedPrefer.getInt("senduid", 0);
		SendToCname = sharedPrefer.getString("sendcname", "");

		Log.d(TAG, "recvuid-->" + recvuid + " SendToCname--> " + SendToCname);
		sendname.setText(SendToCname);
		token = sharedPrefer.getString("access_token", "");
		myuid = sharedPrefer.getInt("uid", 0);

		// Prevents sending a message to oneself; the recipient name is still shown.
		if (recvuid == myuid) {
			top_btn.setVisibility(View.GONE);
		}

	}

	private void ShowSendMessage() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_privacy;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// If no token is stored, the header is a bare "Bearer ".
		mapHeader.put("Authorization", "Bearer " + token);
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("msgcontent", sendcontent.getText().toString());
		// The recipient uid is sent as a decimal string alongside the message text as typed.
		mapData.put("recvuid", String.valueOf(recvuid));

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {
				// On error code 0 it shows a toast and leaves by the same ismain choice as the
				// back button, but without the transition animation. Any other code goes to
				// StatusTools, and the screen stays open with the text kept.
				if (paramObject.getError_code() == 0) {
					Toast.makeText(SendMessageAct.this, "发送成功",
							Toast.LENGTH_SHORT).show();
					if (DemoApplication.ismain) {
						setResult(RESULT_OK);
						finish();
						DemoApplication.ismain = false;
					} else {
						ShowsAct(MessageAllAct.class);
						finish();
					}
				} else {
					Log.d(TAG, "paramObject==" + paramObject.getError_code());
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button's exit and always consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (DemoApplication.ismain) {
				setResult(RESULT_OK);
				finish();
				DemoApplication.ismain = false;
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			} else {
				ShowsAct(MessageAllAct.class);
				finish();
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent==" + getTaskId());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears instance before super.onDestroy, and only while it still refers to this object.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Redraws the counter from mcount when it gets message 0; every other message code is ignored.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				wordnum.setText(String.valueOf(mcount));
				break;

			}
		}

	}

}
