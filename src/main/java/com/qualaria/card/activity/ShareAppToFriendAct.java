/*
 * Shows a screen of five share targets. SMS and e-mail go through system intents, while QQ and the
 * two WeChat targets go through ShareSDK with this activity as the PlatformActionListener. Each
 * share first shows the progress dialog held in pd. ShareSDK callbacks post a Message through
 * UIHandler to handleMessage, which shows a toast on error and closes the dialog. onResume closes
 * the dialog after the user returns from a screen started by an intent. ShareSDK is initialised in
 * loadViewLayout and stopped in onDestroy. getShareStr and getShareStr1 build card-share links by
 * encrypting a JSON of type, id and ftime with CryptoTools and appending it, URL-encoded, to the
 * shareurl string.
 */
package com.qualaria.card.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.qualaria.card.R;
import com.qualaria.card.encrypt.CryptoTools;
import com.qualaria.card.util.ExitManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAppToFriendAct extends BaseAct implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {
	/**
	 * Directory and file name for the copy of the asset image made by copyBigDataToSD. onDestroy
	 * sets both to null.
	 */
	private static String path = Environment.getExternalStorageDirectory()
			+ "/card/";
	private static String picName = "card_img.jpg";
	Button back_btn;
	/**
	 * Holds the latest progress dialog. handleMessage and onResume close it through dismiss().
	 */
	private ProgressDialog pd = null;
	TextView top_name;
	LinearLayout ll_share_message;// 短信
	LinearLayout ll_share_email;// 邮箱
	LinearLayout ll_share_qq;// qq
	LinearLayout ll_share_weixin;// 微信
	LinearLayout ll_share_weixincircle;// 微信朋友圈

	TextView share_message;// 短信
	TextView share_email;// 邮箱
	TextView share_qq;// qq
	TextView share_weixin;// 微信
	TextView share_weixincircle;// 微信朋友圈
	public static ShareAppToFriendAct instance = null;
	String Title = "标题";
	String Content = "内容";
	Uri ShareImageUri;

	/**
	 * Selector values for weChat. Any value other than WECHAT goes to the moments platform.
	 */
	public static final int WECHAT = 0;
	public static final int WECHAT_MEMONT = 1;

	public static final int APP_ICON = 32;
	/**
	 * Stays empty until setShareTime runs. It goes into the encrypted share JSON as "ftime".
	 */
	String ftime = "";

	int mId = 123456;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.shareappact);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		ShareSDK.initSDK(context);
	}

	@Override
	protected void findViewById() {
		InitView();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {

		// The text label and its surrounding layout share one case, so a tap on either starts the
		// same share.
		switch (v.getId()) {
		case R.id.back_btn:
			setResult(RESULT_OK);
			this.finish();
			break;
		case R.id.share_message:
		case R.id.ll_share_message:
			share_message();
			break;
		case R.id.share_email:
		case R.id.ll_share_email:
			share_email();
			break;
		case R.id.share_qq:
		case R.id.ll_share_qq:
			QQ();
			break;
		case R.id.share_weixin:
		case R.id.ll_share_weixin:
			weChat(WECHAT);
			break;
		case R.id.share_weixincircle:
		case R.id.ll_share_weixincircle:
			weChat(WECHAT_MEMONT);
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
		top_name.setText("推荐给好友");
		ll_share_message = (LinearLayout) findViewById(R.id.ll_share_message);
		ll_share_message.setOnClickListener(this);
		share_message = (TextView) findViewById(R.id.share_message);
		share_message.setOnClickListener(this);

		ll_share_email = (LinearLayout) findViewById(R.id.ll_share_email);
		ll_share_email.setOnClickListener(this);
		share_email = (TextView) findViewById(R.id.share_email);
		share_email.setOnClickListener(this);

		ll_share_qq = (LinearLayout) findViewById(R.id.ll_share_qq);
		ll_share_qq.setOnClickListener(this);
		share_qq = (TextView) findViewById(R.id.share_qq);
		share_qq.setOnClickListener(this);

		ll_share_weixin = (LinearLayout) findViewById(R.id.ll_share_weixin);
		ll_share_weixin.setOnClickListener(this);
		share_weixin = (TextView) findViewById(R.id.share_weixin);
		share_weixin.setOnClickListener(this);

		ll_share_weixincircle = (LinearLayout) findViewById(R.id.ll_share_weixincircle);
		ll_share_weixincircle.setOnClickListener(this);
		share_weixincircle = (TextView) findViewById(R.id.share_weixincircle);
		share_weixincircle.setOnClickListener(this);

	}

	/**
	 * 这是短信
	 **/
	private void share_message() {

		// Indeterminate and cancelable, so the user can close it by hand. Otherwise onResume
		// closes it when this screen comes back.
		pd = ProgressDialog.show(ShareAppToFriendAct.this, null/* title */,
				"页面加载中...", true/* indeterminate */, true/* cancelable */);

		String title = "" + this.getResources().getString(R.string.app_name)
				+ "分享";

		String url = "http://card-share.example/share/app";
		String appName = this.getResources().getString(R.string.app_name);
		String imgUrl = this.getResources().getString(R.string.url_share_img);

		// "smsto:" carries no number, so the SMS app leaves the recipient to the user.
		Uri uri = Uri.parse("smsto:");

		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		// The body is the app name followed directly by the link, with no separator between them.
		it.putExtra("sms_body",
				new StringBuilder(appName).append(url).toString());

		startActivity(it);

	}

	/**
	 * QQ分享
	 **/

	private void QQ() {
		pd = ProgressDialog.show(ShareAppToFriendAct.this, null/* title */,
				"页面加载中...", true/* indeterminate */, true/* cancelable */);

		// Uses the share-app URL for the title link, the text and the site. The image comes from
		// url_share_img.
		Platform.ShareParams sp = new Platform.ShareParams();

		String title = "" + this.getResources().getString(R.string.app_name)
				+ "分享";
		String url = this.getResources().getString(R.string.url_share_app);
		String Description_qq = this.getResources().getString(
				R.string.app_name);
		String imgUrl = this.getResources().getString(R.string.url_share_img);

		sp.setTitle(title);
		sp.setTitleUrl(url); // 标题的超链接
		sp.setText(url);
		sp.setImageUrl(imgUrl);
		sp.setSite(url);

		Platform QQ = ShareSDK.getPlatform(context, "QQ");
		// The listener is attached before share, so the result callbacks reach this activity and
		// then handleMessage.
		QQ.setPlatformActionListener(this);
		QQ.share(sp);
	}

	/**
	 * 微信朋友/朋友圈分享
	 **/
	private void weChat(int type) {
		pd = ProgressDialog.show(ShareAppToFriendAct.this, null/* title */,
				"页面加载中...", true/* indeterminate */, true/* cancelable */);

		Platform.ShareParams sp = new Platform.ShareParams();

		String title = "" + this.getResources().getString(R.string.app_name)
				+ "分享";
		String url = this.getResources().getString(R.string.url_share_app);
		String Description_weixin = this.getResources().getString(
				R.string.app_name);
		String imgUrl = this.getResources().getString(R.string.url_share_img);

		sp.setTitle(title);
		sp.setText(url);
		sp.setShareType(1);

		sp.setShareType(4); // 图文分享
		sp.setUrl(url);
		sp.setImageUrl(imgUrl);

		Platform WechatFriend;
		// WECHAT picks the "Wechat" platform. Every other value picks "WechatMoments".
		if (type == WECHAT) {
			WechatFriend = ShareSDK.getPlatform("Wechat");
		} else {
			WechatFriend = ShareSDK.getPlatform("WechatMoments");
		}

		WechatFriend.setPlatformActionListener(this);
		WechatFriend.share(sp);

	}

	/**
	 * 邮箱分享
	 **/
	private void share_email() {

		String title = "" + this.getResources().getString(R.string.app_name)
				+ "分享";
		String shareStr = this.getResources().getString(R.string.url_share_app);
		String appName = this.getResources().getString(R.string.app_name);
		String imgUrl = this.getResources().getString(R.string.url_share_img);

		pd = ProgressDialog.show(ShareAppToFriendAct.this, null/* title */,
				"页面加载中...", true/* indeterminate */, true/* cancelable */);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("application/octet-stream");
		sendIntent.putExtra(Intent.EXTRA_TEXT, appName + shareStr);
		// Intent.setType replaces the earlier octet-stream type, so the chooser is offered a
		// text/plain intent.
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "请选择邮件发送软件"));

	}

	/**
	 * Creates the directory if needed, then copies the asset in 1024-byte chunks until read
	 * returns a value of zero or less.
	 */
	private void copyBigDataToSD() throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		OutputStream myOutput = new FileOutputStream(path + picName);
		InputStream myInput = this.getAssets().open("card_img.jpg");
		byte[] buffer = new byte[1024];
		int length = myInput.read(buffer);
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}
		myOutput.flush();
		myInput.close();
		myOutput.close();

	}

	private void getShareImageUri() {
		File file = new File(path + picName);
		// Sets ShareImageUri only when the file already exists. Otherwise this call only tries to
		// create the file.
		if (file.exists()) {
			File mImageFile = new File(path, picName);
			ShareImageUri = Uri.fromFile(mImageFile);
		} else {
			try {
				copyBigDataToSD();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns "Title", "Description" and "webpageUrl". Description is three placeholder lines
	 * joined by newlines. If encryption throws, webpageUrl is the bare shareurl string.
	 */
	protected Map<String, String> getShareStr1(int type, int mId) {

		String strTitle = "分享名片 ";
		String strName = "分享名片 ";
		String strAddress = "分享名片 ";
		String strPhone = "分享名片 ";
		String strDescription = strName + "\n" + strAddress + "\n" + strPhone;

		String strShare = getResources().getString(R.string.shareurl);
		Log.d("openShare", "getShareStr1" + type + ";" + mId);

		Log.d("shareMessage", type + ";" + mId + ";" + ftime + ";");

		// 构造json数据
		JSONObject json = new JSONObject();
		// The token holds only type, id and ftime. If setShareTime has not run, ftime is an empty
		// string.
		try {
			json.put("type", type);
			json.put("id", mId);
			json.put("ftime", ftime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = json.toString();
		// 加密后传给URL

		try {
			CryptoTools des = new CryptoTools();

			// Encodes the encrypted text and then turns each '%' into '/'. For example, "a+b="
			// encodes to "a%2Bb%3D" and becomes "a/2Bb/3D".
			String urlcode = URLEncoder.encode(des.encode(data), "utf-8");
			Log.d("Log", "urlcode" + " " + urlcode);

			// 把 URL 编码中的 '%' 换成 '/'
			char re = 0x25;
			char re2 = 0x2f;

			urlcode = urlcode.replace(re, re2);
			strShare += urlcode;

			Log.d("Log", "加密：" + urlcode);

			// Logs a decode of a fresh encode, as a round-trip check of CryptoTools.
			Log.d("Log", "解密后的字符：" + des.decode(des.encode(data)));

		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("Title", strTitle);
		map.put("Description", strDescription);
		map.put("webpageUrl", strShare);
		return map;
	}

	/**
	 * 外部分享调用(获取分享文字)
	 */
	protected String getShareStr(int type, int mId) {
		String strName = "分享名片 ";
		String strAddress = "分享名片 ";
		String strPhone = "分享名片 ";
		String strShare = strName + "\n" + strAddress + "\n" + strPhone + "\n";

		strShare += getResources().getString(R.string.shareurl);

		// 构造json数据
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("id", mId);
			json.put("ftime", ftime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = json.toString();

		// 加密后传给URL
		try {
			CryptoTools des = new CryptoTools();

			String urlcode = URLEncoder.encode(des.encode(data), "utf-8");

			// 把 URL 编码中的 '%' 换成 '/'
			char re = 0x25;
			char re2 = 0x2f;
			urlcode = urlcode.replace(re, re2);

			strShare += urlcode + " 【名片】";
			Log.d("Log", "加密：" + urlcode);

			Log.d("Log", "解密后的字符：" + des.decode(des.encode(data)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strShare;

	}

	// 获取分享时间
	private void setShareTime() {
		// 获取日期格式
		Calendar mCal = Calendar.getInstance();
		// The date pattern ends with a space, and the time is padded by hand. For example, hour 9,
		// minute 5 and second 7 give "09:05:07" after that space.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd ");

		int hour = mCal.get(Calendar.HOUR_OF_DAY);
		String strHour;
		if (hour < 10) {
			strHour = "0" + hour;
		} else {
			strHour = "" + hour;
		}

		int minute = mCal.get(Calendar.MINUTE);
		String strMinute;
		if (minute < 10) {
			strMinute = "0" + minute;
		} else {
			strMinute = "" + minute;
		}

		int second = mCal.get(Calendar.SECOND);
		String strSecond;
		if (second < 10) {
			strSecond = "0" + second;
		} else {
			strSecond = "" + second;
		}

		ftime = sdf1.format(mCal.getTime()) + strHour + ":" + strMinute + ":"
				+ strSecond;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_OK and consumes the key. Other keys go to the superclass.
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
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the static paths, lets the superclass tear down, and then stops ShareSDK to pair
		// with initSDK in loadViewLayout.
		path = null;
		picName = null;
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}

		ShareSDK.stopSDK(this);
	}

	/**
	 * Only what == 1, which onError sends, shows the failure toast. Cancel and complete messages
	 * only close the dialog.
	 */
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {

			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}

		dismiss();
		return false;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = 0;
		Log.d("Logg", "onCancel");
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		// what is not set here, so it keeps its default of 0 and handleMessage treats a completed
		// share the same as a cancel.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		Log.d("Logg", "onComplete");
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable arg2) {
		Message msg = new Message();
		msg.what = 1;
		Log.d("Logg", "onError");
		UIHandler.sendMessage(msg, this);
	}

	@Override
	protected void onResume() {

		 super.onResume();
		// Returning from the SMS or mail screen ends up here, which closes the dialog those shares
		// opened.
		if(pd != null) {
			
		 dismiss();
		 }
	}

	public void dismiss() {
		if (pd != null)
			pd.dismiss();
	}
}
