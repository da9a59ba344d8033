/*
 * Shows the app name and the installed version, and closes with RESULT_OK on either the back
 * button or the Back key. The version comes from the package manager for the fixed package name
 * com.qualaria.card, with a string resource as fallback when that package is not found.
 */
package com.qualaria.card.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.util.ExitManager;

/**
 * 关于软件的界面
 * 
 */
public class AboutSoftwareAct extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this instance.
	 */
	public static AboutSoftwareAct instance = null;

	private TextView tvApkName, tvApkVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_software);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		tvApkName = (TextView) findViewById(R.id.tv_apkname);
		tvApkVersionName = (TextView) findViewById(R.id.tv_apkversion);

		tvApkName.setText(getResources().getString(R.string.test_app_name));
		String versionname;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo("com.qualaria.card", 0);
			versionname = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionname = getResources().getString(R.string.test_app_version);
		}
		tvApkVersionName.setText(versionname);

		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so leaving by key gives the same RESULT_OK as the on-screen
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 是返回键
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
