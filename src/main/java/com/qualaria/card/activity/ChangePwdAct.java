/*
 * Presents a change-password screen that validates three password fields and sends the change as
 * an authenticated PUT through BaseAct's HTTPS request path. The bearer token is read from the
 * CardShareInfo preferences during view lookup. On success the new password is written back to the
 * same preferences, then PersonAct is opened and this screen finishes. A static instance field
 * points at the live screen until it is destroyed.
 */
package com.qualaria.card.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ChangePwdAct extends BaseAct implements View.OnClickListener {
	String TAG = "ChangePwdAct";
	private Button btnBack, btnOK;
	TextView top_name;
	private EditText edtOldPwd, edtNewPwd, edtNewPwdAgain;
	HashMap<String, String> reqPar = new HashMap<String, String>();
	private String strKey;
	/**
	 * Set in loadViewLayout and cleared in onDestroy only if it still refers to this screen, so
	 * tearing down an older screen does not clear a newer one.
	 */
	public static ChangePwdAct instance = null;
	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;
	String token;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_change_pwd);
		ExitManager.getInstance().addActivity(this);
		instance = this;
	}

	@Override
	protected void findViewById() {
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("修改密码");
		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPrefer.edit();
		edtOldPwd = (EditText) findViewById(R.id.personal_person_set_chngpwd_oldpwd);
		edtNewPwd = (EditText) findViewById(R.id.personal_person_set_chngpwd_newpwd);
		edtNewPwdAgain = (EditText) findViewById(R.id.personal_person_set_chngpwd_pwdsure);
		btnOK = (Button) findViewById(R.id.top_btn);
		btnOK.setText("提交");
		btnOK.setOnClickListener(this);
		// The header built in ShowChangePwdUrl uses this value as read here; it is empty if no
		// token was stored.
		token = sharedPrefer.getString("access_token", "");

	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Reports RESULT_OK to a caller that started this screen for a result, even though
			// nothing was submitted.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.top_btn:
			// 判断边框是否为空
			if (!TextUtils.isEmpty(edtOldPwd.getText().toString().trim())) {
				if (!TextUtils.isEmpty(edtNewPwd.getText().toString().trim())) {
					if (edtNewPwd.getText().toString().trim().equals(edtNewPwdAgain.getText().toString().trim())) {
						if (!edtNewPwd.getText().toString().trim().equals(edtOldPwd.getText().toString().trim())) {
							ShowChangePwdUrl();
						} else {
							Toast.makeText(ChangePwdAct.this, "原密码和新密码相同！", Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(ChangePwdAct.this, "密码错误！", Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(ChangePwdAct.this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ChangePwdAct.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void ShowChangePwdUrl() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();
		// 修改host
		ReqVo.requestHost = R.string.test_app_host;
		// 修改uri
		ReqVo.requestUrl = R.string.test_editPwd;
		ReqVo.context = context;
		// 选择请求的方式（2 = PUT）
		ReqVo.requestMethod = 2;
		CommonParserInfo paramObject = new CommonParserInfo();
		ReqVo.jsonParser = paramObject;
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// Sends the stored access token as a bearer credential.
		mapHeader.put("Authorization", "Bearer " + token);
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("oldpwd", edtOldPwd.getText().toString().trim());
		mapData.put("newpwd", edtNewPwd.getText().toString().trim());
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject, boolean paramBoolean) {
				// A non-null parsed object is treated as an error whose error_code goes to
				// StatusTools; null data is treated as success.
				if (paramObject != null) {
					Log.d(TAG, "paramObject==" + paramObject.getError_code());
					StatusTools statusTools = new StatusTools(context);
					statusTools.checkStatus(paramObject.getError_code());
				} else {
					Toast.makeText(ChangePwdAct.this, "修改密码成功", Toast.LENGTH_SHORT).show();
					// Stores the trimmed new password under UserPassword, so the saved value
					// matches what was sent.
					editor.putString("UserPassword", edtNewPwd.getText().toString().trim());
					editor.commit();
					ShowsAct(PersonAct.class);
					finish();
					Log.d("room", "修改密码成功");
				}

			}
		});
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
