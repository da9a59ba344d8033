/*
 * Serves as the screen for a user without a card: it stores IsHavedCard as false, then offers
 * going back, making a card or photographing a paper card. Going back, by button or by key, leads
 * to PersonAct when is_ordinary is set and to ThirePersonAct otherwise. Both ways of creating a
 * card first check the network through the static instance and show an error toast when there is
 * none.
 */
package com.qualaria.card.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.recognize.PictureShowActivity;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.NetUtil;

/**
 * 
 * 此界面有3个按钮控制
 * 1,返回
 * 2,制作
 * 3,拍一张纸质名片
 *
 */
public class NoMyCardAct extends BaseAct {

	Button back_btn,make_card,photo_card;
	TextView top_name;

	public static NoMyCardAct instance = null;
	SharedPreferences.Editor editor;
	SharedPreferences sharedPrefer;
	/**
	 * Read from is_ordinary in findViewById; it picks which screen going back returns to.
	 */
	boolean ISORDINARY=false;//是否普通用户登录
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_nomycard);
		ExitManager.getInstance().addActivity(this);
		instance=this;
		sharedPrefer=getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
		editor = sharedPrefer.edit();
	}

	@Override
	protected void findViewById() {
		InitView();
		// Opening this screen stores IsHavedCard as false and commits it at once.
		editor.putBoolean("IsHavedCard", false);
		editor.commit();
		ISORDINARY = sharedPrefer.getBoolean("is_ordinary", false);
		Log.d("BaseAct", "ISORDINARY = "+ISORDINARY);

		
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			if (ISORDINARY) {
				ShowsAct(PersonAct.class);
				NoMyCardAct.this.finish();
			}else{

				ShowsAct(ThirePersonAct.class);
				NoMyCardAct.this.finish();
			}
			
			break;
		case R.id.make_card:
			// NetUtil is given the static instance, which loadViewLayout set to this activity.
			if(NetUtil.hasNetwork(NoMyCardAct.instance)){
				ShowsAct(MakeMyCardAct.class);
				NoMyCardAct.this.finish();
			}else{
				Toast.makeText(NoMyCardAct.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.photo_card:
			Log.d("BaseAct", "拍一张纸质名片:");
			if(NetUtil.hasNetwork(NoMyCardAct.instance)){
				//需要跳转到拍照类中
				Intent newCardIntent = new Intent(NoMyCardAct.this, PictureShowActivity.class);
				// mode 1 is passed to PictureShowActivity, and this screen finishes once that
				// screen is started.
				newCardIntent.putExtra("mode", 1);
				startActivity(newCardIntent);

				NoMyCardAct.this.finish();
			}else{
				Toast.makeText(NoMyCardAct.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
		
	}

	/**
	 * 界面初始化
	 */
	private void InitView() {
		back_btn= (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		top_name= (TextView) findViewById(R.id.top_name);
		top_name.setText("我的名片");
		make_card= (Button) findViewById(R.id.make_card);
		make_card.setOnClickListener(this);
		photo_card=(Button) findViewById(R.id.photo_card);
		photo_card.setOnClickListener(this);
	}
	//返回上一界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as back_btn; other keys fall through to the default handling.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (ISORDINARY) {
				ShowsAct(PersonAct.class);
				NoMyCardAct.this.finish();
			}else{

				ShowsAct(ThirePersonAct.class);
				NoMyCardAct.this.finish();
			}
			break;

		default:
			flag = super.onKeyDown(keyCode, event);

			break;
		}
		return flag;
	}
	private void exit() {
		Intent intent = new Intent(NoMyCardAct.this, PersonAct.class);
		//FLAG_ACTIVITY_CLEAR_TOP  如果要创建的Activity在当前栈中存在，则把此Activity之上的所有Activity出栈，此Activity成为栈顶对象，并调用其 onNew Intent()方法。 
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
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
		// Cleared only while it still points here, so a newer instance keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}
}
