/*
 * Routes a notification tap: copies five notification extras into a new Bundle and opens the login
 * screen when no access token is stored, or the notification detail screen otherwise, then
 * finishes so it leaves no screen of its own.
 */
package com.qualaria.card.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class JumpToNotifyDetailAct extends Activity{
	
	String TAG = "JumpToNotifyDetailAct";
	SharedPreferences sharedPrefer;
	String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sharedPrefer = getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		token  = sharedPrefer.getString("access_token", "");
		
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		
		Log.d("fff", "JumpToNotifyDetailAct");
		Bundle bundledata = new Bundle();
		// Bundle getInt returns 0 for a missing key, and getString returns null for a missing
		// notyContent.
		bundledata.putInt("notycid", data.getInt("notycid"));
		bundledata.putInt("notymsgid", data.getInt("notymsgid"));
		bundledata.putInt("notyType", data.getInt("notyType"));
		bundledata.putInt("notyState", data.getInt("notyState"));
		bundledata.putString("notyContent", 
				data.getString("notyContent"));
		
		// Logs only whether a token exists, never its value.
		Log.d(TAG, "token-->"+((token == null || token.equals("")) ? "absent" : "present"));
		if (token == null || token.equals("")) {
			Intent jumpintent = new Intent(this, HavedAccountLoginAct.class);
			jumpintent.putExtras(bundledata);
			startActivity(jumpintent);
			finish();
		}else{
			
			Intent jumpintent = new Intent(this, NotifyDetailAct.class);
			jumpintent.putExtras(bundledata);
			startActivity(jumpintent);
			finish();
		}
		
	}

}
