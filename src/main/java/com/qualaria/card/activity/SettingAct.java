/*
 * Shows the settings screen, keeps two toggles in the private "CardShareInfo" preferences, and
 * routes taps to cache clearing, the version check and informational screens. loadViewLayout opens
 * the preferences and the shared editor that findViewById and the click handlers use, so it has to
 * run before them. The update toggle is stored only on the device. The push toggle is sent to the
 * server by IsPutNew and saved only when that request's callback receives a null parse result.
 * GetSettingData copies the server's push flag into the same preference and checkbox. Leaving by
 * the back button or the back key finishes with RESULT_OK.
 */
package com.qualaria.card.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.SettingInfo;
import com.qualaria.card.update.DownloadService;
import com.qualaria.card.update.UpdateManager;
import com.qualaria.card.util.DataCleanManager;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.HashMap;

/**
 * 设置界面
 */
public class SettingAct extends BaseAct {

	/**
	 * Static handle to the most recently created instance, set in loadViewLayout and cleared
	 * in onDestroy while it still points at that instance.
	 */
	public static SettingAct instance  = null;
	Button back_btn;
	TextView top_name;

	LinearLayout setting_remove_info;
	LinearLayout setting_version_update;
	LinearLayout setting_responsibility;
	LinearLayout setting_about_us;
	LinearLayout setting_update;
	LinearLayout setting_getNew;
	private CheckBox updateCheck;
	private CheckBox notifiCheck;

	/**
	 * Working copies of the stored "isUpdate" and "isNotifi" preferences, loaded in InitView with
	 * true as the default when a key is unset.
	 */
	boolean isUpdate;
	boolean isNotifi;
	private final String UPDATE_TEXT = "版本更新";
	UpdateManager updateMan;
	SharedPreferences sharedPrefer;
	String token;
	TextView text_version_updae;
	/**
	 * One editor is shared by every write in this class, and each group of puts is followed by a
	 * commit.
	 */
	SharedPreferences.Editor editor;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_settings);
		ExitManager.getInstance().addActivity(this);
		
		instance = this;
		// Must run before findViewById, because InitView and the token lookup read from this
		// preferences object.
		sharedPrefer = getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
		editor = sharedPrefer.edit();

	}

	@Override
	protected void findViewById() {
		InitView();
		// Read once per screen. It becomes the Bearer credential in the Authorization header of
		// both settings requests.
		token = sharedPrefer.getString("access_token", "");
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {

		// A row and the checkbox inside it share one case, so a tap on either one runs the same
		// action.
		switch (v.getId()) {
		case R.id.back_btn:
			setResult(RESULT_OK);
			this.finish();
			break;
		case R.id.setting_responsibility:
			ShowsAct(ResponsionAct.class);
			break;

		case R.id.setting_update:
		// Flips the flag, then writes it under both "isUpdate" and "APKUpdata" with the same value
		// before a single commit.
		case R.id.setting_update_togglebutton:
			// 切换更新开关
			isUpdate = !isUpdate;
			editor.putBoolean("isUpdate", isUpdate);
			updateCheck.setChecked(isUpdate);
			if (isUpdate) {

				editor.putBoolean("APKUpdata", true);
			} else {
				editor.putBoolean("APKUpdata", false);
			}
			// commit writes synchronously, so the new value is on disk before the log line runs.
			editor.commit();

			Log.d("isUpdate", "isUpdate" + isUpdate);
			break;
		case R.id.setting_update_showpic:
		case R.id.setting_update_getNew:
			// The field flips at once, but the preference and the checkbox follow only if
			// IsPutNew's callback accepts the server reply.
			isNotifi = !isNotifi;
			IsPutNew();
			break;
		case R.id.setting_remove_info:

			// Clears internal cache, external cache and the app's custom cache directory, in that
			// order, before the toast appears.
			DataCleanManager.cleanInternalCache(SettingAct.this);
			DataCleanManager.cleanExternalCache(SettingAct.this);
			DataCleanManager.cleanCustomCache(AppContance.CACHE_PATH);
			Toast.makeText(SettingAct.this, "缓存清理完毕！", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.setting_about_us:
			ShowsAct(AboutSoftwareAct.class);
			break;
		case R.id.setting_version_update:
			UpdataAPK();
			break;

		default:
			break;
		}

	}

	private void InitView() {

		// 标签按钮
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("设置");
		setting_remove_info = (LinearLayout) findViewById(R.id.setting_remove_info);
		setting_remove_info.setOnClickListener(this);

		setting_version_update = (LinearLayout) findViewById(R.id.setting_version_update);
		text_version_updae = ((TextView) findViewById(R.id.setting_version_update_text));
		// Falls back to the test_app_version string when the package lookup throws
		// NameNotFoundException.
		String strVersion = null;
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo("com.qualaria.card", 0);
			strVersion= pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			strVersion = this.getResources().getString(R.string.test_app_version);
		}
		text_version_updae.setText("版本更新");
		setting_version_update.setOnClickListener(this);

		setting_responsibility = (LinearLayout) findViewById(R.id.setting_responsibility);
		setting_responsibility.setOnClickListener(this);

		setting_about_us = (LinearLayout) findViewById(R.id.setting_about_us);
		setting_about_us.setOnClickListener(this);
		setting_update = (LinearLayout) findViewById(R.id.setting_update);
		setting_update.setOnClickListener(this);
		// This row is bound to the setting_update_showpic id, which onClick handles in the same
		// case as the notification checkbox.
		setting_getNew = (LinearLayout) findViewById(R.id.setting_update_showpic);
		setting_getNew.setOnClickListener(this);

		updateCheck = (CheckBox) findViewById(R.id.setting_update_togglebutton);
		notifiCheck = (CheckBox) findViewById(R.id.setting_update_getNew);

		// Both toggles default to on for a first run where nothing has been stored yet.
		isUpdate = sharedPrefer.getBoolean("isUpdate", true);
		isNotifi = sharedPrefer.getBoolean("isNotifi", true);

		updateCheck.setChecked(isUpdate);
		notifiCheck.setChecked(isNotifi);
		updateCheck.setOnClickListener(this);
		notifiCheck.setOnClickListener(this);
	}
	
	protected void processLogicSetNotifi(boolean isNotifi) {
		

		
	}
	

	/**
	 * 获取设置信息
	 */
	private void GetSettingData() {
	
		// Targets test_app_host plus test_settings with requestMethod 0, and parses the reply into
		// a SettingInfo.
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_settings;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser =  new SettingInfo();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);
	
		HashMap<String, String> mapData = new HashMap<String, String>();
		// The joined host and path are also passed in the data map under "url".
		String url = new String(
		this.getString(ReqVo.requestHost).concat(this.getString(ReqVo.requestUrl)));
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<SettingInfo>() {
			@Override
			public void processData(SettingInfo paramObject,
					boolean paramBoolean) {
				
				// Applies the server's push flag only on a parsed reply with error code 0. Any
				// other reply leaves the local state as it was.
				if(paramObject != null && paramObject.getError_code() == 0) {
				
					isNotifi = paramObject.isIspush();
					Log.d("room", "isNotifi-->" + isNotifi);
					editor.putBoolean("isNotifi", isNotifi);
					editor.commit();
					notifiCheck.setChecked(isNotifi);
				}
			}
		});
		
	}
	
	/**
	 * 是否推送新的名片
	 * IsPutNew
	 */
	private void IsPutNew() {
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_settings;
		ReqVo.context = context;
		// Uses the same endpoint as GetSettingData but with requestMethod 2, and sends the flag as
		// form data.
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser =  new CommonParserInfo();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer "+ token);
		int ispush;
		Log.d("room", "isNotifi-->" + isNotifi);
		// Maps the flag to the wire value, so true is sent as "1" and false as "0".
		if(isNotifi) {

			ispush = 1;
			
		}else {
			
			ispush = 0;
		}
	
		
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("ispush", String.valueOf(ispush));
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject, boolean paramBoolean) {
			
				// Only the empty (204) reply, parsed as null, counts as success. Any other reply
				// leaves the stored preference and the checkbox unchanged, while the field keeps
				// its flipped value.
				if(paramObject == null) {
				
					Log.d("room", "isNotifi put-->" + isNotifi);
					editor.putBoolean("isNotifi", isNotifi);
					editor.commit();
					notifiCheck.setChecked(isNotifi);
				}
			}
		});
		
	}

	/**
	 * 启动版本检查
	 */
	void UpdataAPK() {
		
		
		UpdateManager updateMan = new UpdateManager(this);
		try {
			// DownloadService is started before the check. An exception from either step is caught
			// and shown as a failure toast.
			Intent intent = new Intent(this, DownloadService.class);
			startService(intent);
			updateMan.checkUpdate(true);
		} catch (Exception e) {
			Toast.makeText(context, "更新失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here. Every other key goes to the superclass and uses its
		// result.
		boolean bRes = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			this.finish();
			break;
		default:
			bRes = super.onKeyDown(keyCode, event);
			break;
		}
		return bRes;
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
		if (instance == this) {
			instance = null;
		}
	}
}
