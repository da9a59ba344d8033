/*
 * Entry activity for an incoming share link. On every resume it reads the saved access token and
 * sends users without one to HomeActivity. Otherwise it decodes the HtmlData extra into a card id
 * and opens CardDetailAct. On each of these paths it finishes itself; the other lifecycle
 * overrides only log.
 */
package com.qualaria.card.share;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.cardui.CardDetailAct;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class OuterShareAct extends BaseAct {
	
	private int id;
	private int type;
	private String strKey = ""; 
	private boolean bIsLogin = false;
	

	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_person_login);
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void onResume() {
		Log.d("Log", "onResume");
		
		// Runs on every resume, not only after creation, so each return to this activity repeats
		// the check.
		loadUrl();
		super.onResume();
	}
	
	private void loadUrl() {
		
		
		SharedPreferences pre = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		strKey = pre.getString("access_token", "");
		
		// An empty or missing token counts as not logged in.
		if (strKey.equals("") || strKey.length() == 0) {
			
			bIsLogin = false;
			Log.d("openShare", "bIsLogin = false");
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			
			bIsLogin = true;
			Log.d("openShare", "bIsLogin = true");
			String strDataCoded = getIntent().getStringExtra("HtmlData");
			Log.d("openShare", "strData:" + strDataCoded);
			try {
				// 对strData进行URL解码
				if (strDataCoded != null) {
					// The extra is URL-decoded here, then Base64-decoded below; the result must
					// read cid: followed by an integer, e.g. cid:42 yields card id 42.
					strDataCoded = URLDecoder.decode(strDataCoded, "utf-8");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				// A null extra, or any decode or parse failure, lands in the catch below and
				// closes the activity without navigating.
				byte[] byteData = Base64.decode(strDataCoded, Base64.DEFAULT); // Base64解码
				String strData = new String(byteData);
				Log.d("openShare", "strData:" + strData);
				// The first four characters are skipped by length alone; what follows must parse
				// as an int.
				Log.d("openShare", "cid = " + strData.substring("cid:".length()));
				int nCid = Integer.valueOf(strData.substring("cid:".length()));
				
				Bundle bundle = new Bundle();
				bundle.putInt("cid", nCid);
				bundle.putBoolean("isShare", true);
				// isLogin is always true on this branch.
				bundle.putBoolean("isLogin", bIsLogin);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, CardDetailAct.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				finish();
				e.printStackTrace();
			}
		}
		
	}

	
	
	@Override
	protected void onDestroy() {
		Log.d("Log", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d("Log", "onPause");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.d("Log", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.d("Log", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d("Log", "onStop");
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("Log", "onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		
	}

	
}
