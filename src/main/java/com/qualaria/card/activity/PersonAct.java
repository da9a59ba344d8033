/*
 * Personal centre: it shows the stored user name, mobile number and avatar, and sends each menu
 * entry to its screen or to logout. Subclasses change only the layout through getLayoutId, so
 * click wiring skips any id the chosen layout lacks, and tv_person_tel is null-checked for the
 * same reason. Only one instance is kept, because a new one finishes the previous one. The display
 * fields are read again from preferences in every onResume, so changes saved by other screens show
 * on return.
 */
package com.qualaria.card.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.util.ExitManager;

import java.io.File;

/**
 * 个人中心（手机号账号）
 */
public class PersonAct extends BaseAct {
	String TAG = "PersonAct";
	public static PersonAct instance = null;
	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;
	TextView top_name, tv_person_name, tv_person_tel;
	ImageView iv_person_img;

	/**
	 * Overridden by ThirePersonAct; loadViewLayout calls it before anything else.
	 */
	protected int getLayoutId() {
		return R.layout.act_person;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(getLayoutId());
		ExitManager.getInstance().addActivity(this);
		// 返回个人中心的界面都会新开一个，旧的关掉
		if (instance != null && instance != this) {
			instance.finish();
		}
		instance = this;
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPrefer.edit();
	}

	@Override
	protected void findViewById() {
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("个人中心");
		tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		tv_person_tel = (TextView) findViewById(R.id.tv_person_tel);
		iv_person_img = (ImageView) findViewById(R.id.iv_person_img);
		// findViewById returns null for ids absent from the current layout, and those ids get no
		// listener.
		int[] ids = { R.id.back_btn, R.id.btn_login_set, R.id.ll_person_card, R.id.ll_person_new,
				R.id.ll_person_change_pwd, R.id.ll_person_change_tel, R.id.ll_person_share,
				R.id.ll_person_sharecardtofriend, R.id.ll_person_exit, R.id.btn_person_exit };
		for (int id : ids) {
			View v = findViewById(id);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv_person_name.setText(sharedPrefer.getString("username", ""));
		// Null when the layout has no mobile field.
		if (tv_person_tel != null) {
			tv_person_tel.setText(sharedPrefer.getString("user_mobile", ""));
		}
		String img = sharedPrefer.getString("user_img", "");
		int iconid = sharedPrefer.getInt("iconid", 0);
		String uri;
		// The avatar source is chosen in order: a local image file that still exists, then the
		// server icon id, then the default icon. For example, if user_img is set but the file is
		// gone and iconid is 7, the download URL with Id=7 is used.
		if (!TextUtils.isEmpty(img) && new File(img).exists()) {
			uri = "file://" + img;
		} else if (iconid != 0) {
			uri = getString(R.string.test_image_host) + "/DownloadPicture.ashx?Type=8&Id=" + iconid + "&W=200&H=200";
		} else {
			uri = "drawable://" + R.drawable.common_user_icon;
		}
		DemoApplication.getImageLoader().displayImage(uri, iv_person_img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_login_set:
			ShowsAct(SettingAct.class);
			break;
		case R.id.ll_person_card:
			// AboutMyCardAct 向服务器查名片，没有名片时转到 NoMyCardAct
			ShowsAct(AboutMyCardAct.class);
			break;
		case R.id.ll_person_new:
			ShowsAct(AboutMyNewAct.class);
			break;
		case R.id.ll_person_change_pwd:
			ShowsAct(ChangePwdAct.class);
			break;
		case R.id.ll_person_change_tel:
			ShowsAct(PersonChangeNumberAct.class);
			break;
		case R.id.ll_person_share:
			ShowsAct(ShareAppToFriendAct.class);
			break;
		case R.id.ll_person_sharecardtofriend:
			ShowsAct(PersonShareCardAct.class);
			break;
		// The menu row and the button both log out.
		case R.id.ll_person_exit:
		case R.id.btn_person_exit:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录：主页在 onRestart 中看到未登录且 HomeActivity==0 时弹出登录/临时账号/退出的选择框
	 */
	private void logout() {
		// The login flag and both tokens are cleared and committed before HomeActivity is reached,
		// so it already sees the logged-out state.
		editor.putBoolean("IsLogin", false);
		editor.putString("access_token", "");
		editor.putString("refresh_token", "");
		editor.commit();
		DemoApplication.HomeActivity = 0;
		Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and finishes the
		// screens above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer PersonAct that has already replaced this one keeps the static slot.
		if (instance == this) {
			instance = null;
		}
	}
}
