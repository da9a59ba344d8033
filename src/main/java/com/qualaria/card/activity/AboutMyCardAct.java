/*
 * Shows the signed-in user's own card by requesting it from the server with the saved bearer
 * token, then filling the labels from the parsed reply. loadViewLayout sets the layout and opens
 * the shared preferences, and findViewById binds every view before it starts the request, because
 * the callback writes into those views and uses the editor. The callback either saves the card id
 * and draws the card, or replaces this screen with NoMyCardAct. The back button and the back key
 * both leave through goBack, which picks one of the two personal-centre screens from a stored
 * account flag.
 */
package com.qualaria.card.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.parserinfo.MyCardInfo;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.HashMap;

/**
 * 我的名片：从服务器读取自己的名片并显示，没有名片时转到 NoMyCardAct
 */
public class AboutMyCardAct extends BaseAct {
	String TAG = "AboutMyCardAct";
	/**
	 * Public static reference to the latest instance; onDestroy clears it only while it still
	 * points at that instance.
	 */
	public static AboutMyCardAct instance = null;
	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;
	TextView top_name;
	ImageView card_uer_image;
	TextView card_uer_name, card_uer_job, card_uer_company;
	TextView card_tel_lab, card_tel_lab1, card_tel_lab2, card_phone_lab, card_qq_lab, card_email_lab,
			card_fax_lab, card_conpany_lab, card_conpany_address_lab, card_induname_lab, card_mainbusiness_lab;
	View card_l3, card_l4;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_aboutmycard);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		// The same preference file that PersonAct reads for the user name, the avatar and the
		// login tokens.
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPrefer.edit();
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("我的名片");
		card_uer_image = (ImageView) findViewById(R.id.card_uer_image);
		card_uer_name = (TextView) findViewById(R.id.card_uer_name);
		card_uer_job = (TextView) findViewById(R.id.card_uer_job);
		card_uer_company = (TextView) findViewById(R.id.card_uer_company);
		card_tel_lab = (TextView) findViewById(R.id.card_tel_lab);
		card_tel_lab1 = (TextView) findViewById(R.id.card_tel_lab1);
		card_tel_lab2 = (TextView) findViewById(R.id.card_tel_lab2);
		card_phone_lab = (TextView) findViewById(R.id.card_phone_lab);
		card_qq_lab = (TextView) findViewById(R.id.card_qq_lab);
		card_email_lab = (TextView) findViewById(R.id.card_email_lab);
		card_fax_lab = (TextView) findViewById(R.id.card_fax_lab);
		card_conpany_lab = (TextView) findViewById(R.id.card_conpany_lab);
		card_conpany_address_lab = (TextView) findViewById(R.id.card_conpany_address_lab);
		card_induname_lab = (TextView) findViewById(R.id.card_induname_lab);
		card_mainbusiness_lab = (TextView) findViewById(R.id.card_mainbusiness_lab);
		card_l3 = findViewById(R.id.card_l3);
		card_l4 = findViewById(R.id.card_l4);
		// Runs last so that every label exists before the reply arrives.
		getMyCard();
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// is_ordinary defaults to true, so with no stored value PersonAct opens; false opens
		// ThirePersonAct. finish follows so this screen is not left under the new one.
		ShowsAct(sharedPrefer.getBoolean("is_ordinary", true) ? PersonAct.class : ThirePersonAct.class);
		finish();
	}

	private void getMyCard() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_getpcard;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new MyCardInfo();
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// The token saved under access_token is sent as a bearer Authorization header.
		mapHeader.put("Authorization", "Bearer " + sharedPrefer.getString("access_token", ""));
		HashMap<String, String> mapData = new HashMap<String, String>();
		// The full address, host string followed by path string, is also put in the data map under
		// "url".
		mapData.put("url", getString(ReqVo.requestHost).concat(getString(ReqVo.requestUrl)));
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<MyCardInfo>() {
			@Override
			public void processData(MyCardInfo info, boolean paramBoolean) {
				// A null result leaves the screen as laid out, with no redirect.
				if (info == null) {
					return;
				}
				// Any non-zero error code is handled the same way as having no card.
				if (info.getError_code() != 0) {
					// 还没有个人名片
					ShowsAct(NoMyCardAct.class);
					finish();
					return;
				}
				// commit writes the card flag and cid to storage before the card is drawn.
				editor.putBoolean("IsHavedCard", true);
				editor.putInt("cid", info.getCid());
				editor.commit();
				showCard(info);
			}
		});
	}

	private void showCard(MyCardInfo info) {
		card_uer_name.setText(info.getCname());
		card_uer_job.setText(info.getPost());
		card_uer_company.setText(info.getCorpname());
		card_tel_lab.setText(info.getMobile1());
		card_tel_lab1.setText(info.getMobile2());
		// The second and third mobile rows (card_l3, card_l4) collapse when the number is blank
		// after trimming, so a value of "  " hides its row. The first mobile is always shown.
		card_l3.setVisibility(TextUtils.isEmpty(info.getMobile2().trim()) ? View.GONE : View.VISIBLE);
		card_tel_lab2.setText(info.getMobile3());
		card_l4.setVisibility(TextUtils.isEmpty(info.getMobile3().trim()) ? View.GONE : View.VISIBLE);
		card_phone_lab.setText(info.getTel());
		card_qq_lab.setText(info.getQq());
		card_email_lab.setText(info.getEmail());
		card_fax_lab.setText(info.getFax());
		card_conpany_lab.setText(info.getCorpname());
		// City name and street address are joined with no separator.
		card_conpany_address_lab.setText(info.getCityname() + info.getCorpaddress());
		// Industry code 0 shows the fixed text for all industries instead of an industry name.
		card_induname_lab.setText(info.getInducode() == 0 ? "全部" : info.getInduname());
		card_mainbusiness_lab.setText(info.getMainbusiness());
		String uri = info.getIconid() == 0 ? "drawable://" + R.drawable.common_user_icon
				: getString(R.string.test_image_host) + "/DownloadPicture.ashx?Type=8&Id=" + info.getIconid() + "&W=200&H=200";
		DemoApplication.getImageLoader().displayImage(uri, card_uer_image);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer screen that has already taken the static slot keeps it.
		if (instance == this) {
			instance = null;
		}
	}
}
