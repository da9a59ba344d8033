/*
 * Signs a user in through one of two paths and then loads their profile and registers the device.
 * In the password path, onClick checks the fields, ShowLoginURL gets a token, and ShowPersonURL
 * and BindDevice follow in turn. In the third-party path, QQ or WeChat authorization comes back
 * through the PlatformActionListener callbacks, and Weibo comes back through onActivityResult.
 * Both third-party routes call ShowQQRegist, then ShowQQLoginURL, then the same profile and device
 * steps. The steps share the token, isThirdLogin, otherid and lognmethod fields, and they save
 * their results to the "CardShareInfo" preferences through one shared editor.
 */
package com.qualaria.card.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parser.RequestTempAccountParser;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.share.SinaWeiboTools;
import com.qualaria.card.util.Code;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.NetUtil;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

/**
 * Listens for clicks, ShareSDK platform results and its own Handler messages, so all sign-in
 * events arrive at this one activity.
 */
public class HavedAccountLoginAct extends BaseAct implements Handler.Callback, View.OnClickListener,
		PlatformActionListener {
	/**
	 * Created with this activity as its Callback, so messages posted from the ShareSDK listeners
	 * are handled in handleMessage on the looper of the thread that ran loadViewLayout.
	 */
	private Handler handler;
	private MyHandler myHandler;
	private String TAG = HavedAccountLoginAct.class.getSimpleName();

	Button top_btn, back_btn;
	TextView top_name;
	Button login_loginbtn, login_qq_btn, login_weibo_btn, login_weixin_btn,
			login_refresh_btn;
	EditText login_num_lab, login_password_lab, code_edit;
	TextView login_forgetpw, login_register;

	ImageView vc_image;
	/**
	 * Static reference to the live activity; onDestroy clears it only when it still points to this
	 * instance, so destroying an older instance never wipes a newer one.
	 */
	public static HavedAccountLoginAct instance = null;

	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;

	/**
	 * Expected verification code, set by MakeCode together with the image shown to the user.
	 */
	String getCode = null;
	boolean isLogin = false;
	private String Uernum = "";
	private String Uerpassword = "";
	String v_code = "";
	/**
	 * Copied from the profile response in ShowPersonURL.
	 */
	boolean isIsreg = false;
	/**
	 * The parser object handed to both login requests; saveUserLoginInfo reads the token fields
	 * from this object rather than from the callback argument.
	 */
	UserLoginInfo loginInfo = new UserLoginInfo();
	/**
	 * Set for QQ, WeChat and Weibo sign-in and cleared for password sign-in or on cancel or error;
	 * ShowPersonURL uses it to decide whether to store the profile name, and BindDevice uses it to
	 * pick the next screen.
	 */
	boolean isThirdLogin = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_havedaccount_login);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		// Every preference this screen writes goes through this single editor, and each step
		// commits before the next request starts.
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPrefer.edit();
		handler = new Handler(this);
		// 初始化sdk
		ShareSDK.initSDK(this);
	}

	@Override
	protected void findViewById() {
		InitView();
		myHandler = new MyHandler();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		// Back here opens RegisterAct when DemoApplication.RegisterAct is 0 and HomeActivity
		// otherwise, the same choice onKeyDown makes for the hardware back key.
		switch (v.getId()) {
		case R.id.back_btn:
			if (DemoApplication.RegisterAct == 0) {
				ShowsAct(RegisterAct.class);
				finish();
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			} else {
				ShowsAct(HomeActivity.class);
				finish();
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			}
			finish();

			break;
		case R.id.top_btn:
			ShowsAct(SettingAct.class);
			break;
		case R.id.login_loginbtn:
			// Password sign-in, so ShowPersonURL will store the server's user name.
			isThirdLogin = false;
			if (TextUtils.isEmpty(login_num_lab.getText().toString())) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			} else if (10 < login_num_lab.getText().toString().length()
					&& login_num_lab.getText().toString().length() < 16) {

				// Kept in fields because the ShowLoginURL callback saves them to preferences after
				// a successful login.
				Uernum = login_num_lab.getText().toString();
				Uerpassword = login_password_lab.getText().toString();

				if (TextUtils.isEmpty(login_password_lab.getText().toString())) {
					Toast.makeText(HavedAccountLoginAct.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					ShowLoginURL();
				}
			} else {
				Toast.makeText(this, "账号或密码错误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_forgetpw:
			ShowsAct(ForgetPwdAct.class);
			break;
		case R.id.login_register:
			ShowsAct(RegisterAct.class);
			break;
		case R.id.login_qq_btn:
			if (NetUtil.hasNetwork(this)) {
				Platform plat = ShareSDK.getPlatform(this, QQ.NAME);
				authorize(plat);
				// The login-method codes passed to ShowQQRegist are "1" for QQ, "2" for WeChat and
				// "3" for Weibo.
				lognmethod = "1";
				isThirdLogin = true;
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.error_network), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.login_weixin_btn:
			// WeChat goes straight to authorization; the platform callbacks report any failure
			// through MSG_AUTH_ERROR.
			Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
			authorize(wechat);
			lognmethod = "2";
			isThirdLogin = true;
			break;
		case R.id.login_weibo_btn:
			if (NetUtil.hasNetwork(this)) {
				lognmethod = "3";
				isThirdLogin = true;
				// Weibo uses a separate activity instead of ShareSDK, and its result comes back in
				// onActivityResult under request code 6.
				sinaWeiboLogin();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.error_network), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 0 is passed as the "mode" extra; the request code 6 must match the check in
	 * onActivityResult.
	 */
	private void sinaWeiboLogin() {
		Intent i = new Intent();
		i.setClass(this, SinaWeiboTools.class);
		i.putExtra("mode", 0);
		startActivityForResult(i, 6);
	}

	/**
	 * Replaces the verification image and its expected code together, so the text in getCode
	 * always belongs to the picture shown; with no image view, only the code is refreshed.
	 */
	private void MakeCode() {
		if (vc_image != null) {
			vc_image.setImageBitmap(Code.getInstance().getBitmap());
		}
		getCode = Code.getInstance().getCode();
	}

	private void InitView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		top_btn = (Button) findViewById(R.id.top_btn);
		top_btn.setOnClickListener(this);
		login_loginbtn = (Button) findViewById(R.id.login_loginbtn);
		login_loginbtn.setOnClickListener(this);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("登录");
		login_forgetpw = (TextView) findViewById(R.id.login_forgetpw);
		login_forgetpw.setOnClickListener(this);
		login_register = (TextView) findViewById(R.id.login_register);
		login_register.setOnClickListener(this);
		// The register link is hidden, so its click case only runs if something makes it visible
		// again.
		login_register.setVisibility(View.GONE);
		login_num_lab = (EditText) findViewById(R.id.login_num_lab);
		login_password_lab = (EditText) findViewById(R.id.login_password_lab);
		login_qq_btn = (Button) findViewById(R.id.login_qq_btn);
		login_qq_btn.setOnClickListener(this);
		login_weibo_btn = (Button) findViewById(R.id.login_weibo_btn);
		login_weibo_btn.setOnClickListener(this);
		login_weixin_btn = (Button) findViewById(R.id.login_weixin_btn);
		login_weixin_btn.setOnClickListener(this);
		// Fills in the last account that signed in successfully, which ShowLoginURL saves under
		// "UserNumber".
		Uernum = sharedPrefer.getString("UserNumber", "");
		if (!TextUtils.isEmpty(Uernum)) {
			login_num_lab.setText(Uernum);
		}
	}

	/**
	 * Password grant request: the Basic header carries a fixed client pair Base64-encoded as HTTP
	 * Basic requires, and the body carries grant_type "password" with the typed account and
	 * password.
	 */
	private void ShowLoginURL() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_login;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = loginInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Basic "
				+ new String(Base64.encodeBase64(("CLIENT_ID:CLIENT_SECRET")
						.getBytes())));
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("grant_type", "password");
		mapData.put("username", Uernum);
		mapData.put("password", Uerpassword);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<UserLoginInfo>() {
			@Override
			public void processData(UserLoginInfo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					// Error code 0 is success; any other code is passed to StatusTools to report.
					if (paramObject.getError_code() == 0) {
						Log.d(TAG,"expires_in = "
								+paramObject.getExpires_in()
								+"\n token_type = "+paramObject.getToken_type());

						// Marks the account as a regular, non-temporary login and asks the home
						// screen to refresh, before the profile is fetched.
						editor.putBoolean("istemp_account", false);
						editor.putBoolean("IsLogin", true);
						editor.putBoolean(AppContance.IS_HOME_NEED_FRESH, true);
						editor.putString("UserNumber", Uernum);
						editor.putString("UserPassword", Uerpassword);
						editor.putBoolean("is_ordinary", true);
						editor.commit();

						// Must come before ShowPersonURL, because it sets the token field that the
						// profile request puts in its Bearer header.
						saveUserLoginInfo();

						// 登陆成功启动请求
						ShowPersonURL();
					} else {
						StatusTools statusTool = new StatusTools(
								HavedAccountLoginAct.this.context);
						statusTool.checkStatus(paramObject.getError_code());
					}
				} else {
					Toast.makeText(HavedAccountLoginAct.this, "登陆请求失败", Toast.LENGTH_SHORT).show();
					Log.d(TAG,"登陆请求失败");
					// Refreshes the verification code after a failed request so an old code is not
					// reused.
					MakeCode();
				}
			}
		});
	}

	/**
	 * Fetches the signed-in user's profile with the current token, then starts BindDevice once the
	 * profile call succeeds.
	 */
	private void ShowPersonURL() {
		UserAccountInfo userAccountInfo = new UserAccountInfo();
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_puser;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = userAccountInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);
		HashMap<String, String> mapData = new HashMap<String, String>();

		// The full address is the host string plus the path string, both resource strings, and it
		// is also sent as the "url" field of the request data.
		String url = new String(getString(ReqVo.requestHost).concat(
				getString(ReqVo.requestUrl)));
		Log.d("room", "url-->" + url);
		mapData.put("url", url);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo,
				new DataCallback<UserAccountInfo>() {
					@Override
					public void processData(UserAccountInfo paramObject, boolean paramBoolean) {
						if (paramObject != null) {
							if (paramObject.getError_code() == 0) {
								// 登陆成功启动请求
								BindDevice();

								editor.putBoolean("IsLogin", true);
								isIsreg = paramObject.isIsreg();
								editor.putInt("uid",
										paramObject.getUid());
								editor.putString("user_mobile", paramObject.getMobile());
								// For third-party sign-in, the "username" already saved from the
								// platform profile is kept and not replaced by the server name.
								if (!isThirdLogin) {
									editor.putString("username", paramObject.getUname());
								}
								editor.commit();

								DB_Card db = DB_Card
										.getInstance(HavedAccountLoginAct.this);
								// Records the user id in the local card database so later reads
								// are tied to this account.
								db.setUserid(paramObject.getUid());

							} else {
								StatusTools statusTool = new StatusTools(
										HavedAccountLoginAct.this.context);
								statusTool.checkStatus(paramObject
										.getError_code());
							}
						}
					}
				});
	}

	/**
	 * Registers this device with the server using the token and DemoApplication.strCid; latitude
	 * and longitude are sent as "0".
	 */
	private void BindDevice() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_device;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);
		Log.d(TAG, "DemoApplication.strCid -->" + DemoApplication.strCid);
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("devctype", "1");
		mapData.put("devcid", DemoApplication.strCid);
		mapData.put("ispush", "1");
		mapData.put("lat", "0");
		mapData.put("lng", "0");

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject, boolean paramBoolean) {
				// A null result takes the navigation branch: third-party sign-in goes to
				// ThirePersonAct after marking the login as non-ordinary and resetting
				// isThirdLogin, and password sign-in goes to PersonAct.
				if (paramObject == null) {
					Toast.makeText(HavedAccountLoginAct.this, "已登录",
							Toast.LENGTH_SHORT).show();
					if (isThirdLogin) {
						editor.putBoolean("is_ordinary", false);
						editor.putBoolean(AppContance.IS_HOME_NEED_FRESH, true);
						editor.commit();
						isThirdLogin = false;
						ShowsAct(ThirePersonAct.class);
						finish();
					} else {
						ShowsAct(PersonAct.class);
						finish();
					}

				} else {
					// A non-null result is treated as an error response, and its code goes to
					// StatusTools.
					Log.d(TAG, "paramObject==" + paramObject.getError_code());
					StatusTools statusTool = new StatusTools(
							HavedAccountLoginAct.this.context);
					statusTool.checkStatus(paramObject.getError_code());
				}
			}
		});
	}

	/**
	 * Sets this activity as the listener, then asks for the user profile; the outcome arrives in
	 * onComplete, onError or onCancel with action ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			// If the platform already holds an authorization, only its stored user id is logged;
			// authorization still goes ahead.
			String userId = plat.getDb().getUserId();
			Log.d(TAG, "userId = " + userId);
		}
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// objs[0] is the platform name placed there by onComplete and is used to look the platform
		// up again.
		case MSG_AUTH_COMPLETE: {
			// 解析当前授权用户信息
			Object[] objs = (Object[]) msg.obj;
			String platformstr = (String) objs[0];
			Platform pf = ShareSDK.getPlatform(platformstr);
			Log.d(TAG, "获取用户id" + pf.getDb().getUserId());
			Log.d(TAG, "获取用户名称" + pf.getDb().getUserName());
			// 获取用户图标
			Log.d(TAG, "获取用户头像" + pf.getDb().getUserIcon());

			Log.d(TAG, "mHandler-->1");
			// The platform user id becomes otherid, and the platform name is saved as "username",
			// which ShowPersonURL will not overwrite on this path.
			otherid = pf.getDb().getUserId();
			editor.putString("username", pf.getDb().getUserName());
			editor.commit();
			// 发送第三方账号注册请求
			ShowQQRegist(otherid, lognmethod);
			editor.putString("openId", otherid);
			editor.commit();
			// 注册取消授权信息
			if (pf.isValid()) {
				Log.d(TAG, "取消授权");
				pf.getDb().removeAccount();
				pf.removeAccount();
			}

		}
			break;
		case MSG_AUTH_CANCEL:
			isThirdLogin = false;
			Toast.makeText(this, "取消操作", Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_ERROR:
			isThirdLogin = false;
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which a plain Handler
		// leaves empty.
		return false;
	}

	/**
	 * Private message codes; they only need to be distinct from one another, because they are
	 * posted to the handler built in loadViewLayout.
	 */
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only profile-fetch results are handled; results for other platform actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { platform.getName(), res };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	String otherid = "";
	String lognmethod = "";

	/**
	 * Trades the platform id and method code for a server-issued username and password, saves them
	 * as "OtherNum" and "OtherPd", and then calls ShowQQLoginURL.
	 */
	private void ShowQQRegist(final String otherid, final String lognmethod) {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_qq_reg;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new RequestTempAccountParser();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Basic "
				+ new String(Base64.encodeBase64(("CLIENT_ID:CLIENT_SECRET")
						.getBytes())));
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("grant_type", "password");
		mapData.put("otherid", otherid);
		mapData.put("lognmethod", lognmethod);

		ReqVo.requestDataMap = mapData;
		ReqVo.headers = mapHeader;
		super.getDataFromServer(ReqVo, new DataCallback<RequestTempAccountParser>() {
			@Override
			public void processData(RequestTempAccountParser paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					Log.d(TAG, "QQ 的Error_code = " + paramObject.getError_code());
					if (paramObject.getError_code() == 0) {
						String password = paramObject.getPassword();
						String username = paramObject.getUsername();
						Log.d(TAG, "QQ 的username = " + username);
						editor.putString("OtherNum", username);
						editor.putString("OtherPd", password);
						// commit writes at once, so ShowQQLoginURL can read both values straight
						// back from preferences.
						editor.commit();
						ShowQQLoginURL();
					} else {
						Log.d(TAG, "QQ账号不成功");
						StatusTools statusTool = new StatusTools(
								HavedAccountLoginAct.this.context);
						statusTool.checkStatus(paramObject.getError_code());
					}
				}
			}
		});
	}

	/**
	 * Same password-grant login as ShowLoginURL, but it uses the account issued in ShowQQRegist,
	 * read back from preferences.
	 */
	private void ShowQQLoginURL() {
		String username = sharedPrefer.getString("OtherNum", "");
		String Uerpassword = sharedPrefer.getString("OtherPd", "");
		Log.d(TAG, "QQ账号登录 username-->" + username);

		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_login;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = loginInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Basic "
				+ new String(Base64.encodeBase64(("CLIENT_ID:CLIENT_SECRET")
						.getBytes())));
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("grant_type", "password");
		mapData.put("username", username);
		mapData.put("password", Uerpassword);

		ReqVo.requestDataMap = mapData;
		ReqVo.headers = mapHeader;
		super.getDataFromServer(ReqVo, new DataCallback<UserLoginInfo>() {
			@Override
			public void processData(UserLoginInfo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					if (paramObject.getError_code() == 0) {
						Log.d(TAG,"expires_in = "
								+paramObject.getExpires_in()
								+"\n token_type = "+paramObject.getToken_type());

						// saveUserLoginInfo sets token again, this time from loginInfo, the parser
						// object handed to this request.
						token = paramObject.getAccess_token();
						// Set again here because the Weibo path reaches this point too, and
						// ShowPersonURL and BindDevice depend on this flag.
						isThirdLogin = true;
						saveUserLoginInfo();
						editor.putBoolean("istemp_account", false);
						editor.putBoolean("is_ordinary", true);
						editor.commit();
						Log.d(TAG, "Log success");
						ShowPersonURL();
						Log.d(TAG, "QQ账号登陆了!");
					} else {
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					}
				}
			}
		});
	}

	/**
	 * Bearer token for the profile and device requests; it is set in saveUserLoginInfo and the
	 * third-party login callback, and those requests carry whatever value it holds when they are
	 * built.
	 */
	String token;

	/**
	 * Saves the token, its type and the refresh token, together with the current time in
	 * milliseconds as "getTokenTime" and the lifetime "expires_in", so the token's age can be
	 * checked against its lifetime later.
	 */
	private void saveUserLoginInfo() {
		editor.putString("access_token", loginInfo.getAccess_token());
		token = loginInfo.getAccess_token();
		editor.putString("token_type", loginInfo.getToken_type());
		editor.putString("refresh_token", loginInfo.getRefresh_token());
		editor.putLong("getTokenTime", Calendar.getInstance()
				.getTimeInMillis());
		editor.putInt("expires_in", loginInfo.getExpires_in());
		editor.commit();
	}

	/**
	 * Case 1 carries a user picture Bitmap in msg.obj: it saves the picture, then registers the
	 * third-party account from the current otherid and lognmethod.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.d(TAG, "mHandler-->1");
				Bitmap bitmap = (Bitmap) msg.obj;
				SavaImage(bitmap);
				ShowQQRegist(otherid, lognmethod);
				editor.putString("openId", otherid);
				editor.commit();
			}
		}
	}

	public void SavaImage(Bitmap bitmap) {
		// mkdir creates only the last folder level, so this relies on the parent folder of
		// CACHE_PATH already existing.
		File file = new File(AppContance.CACHE_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		try {
			// Each save uses a new name of the form current-milliseconds plus ".jpg", so earlier
			// pictures are never overwritten.
			String picName = System.currentTimeMillis() + ".jpg";
			String cachePath = AppContance.CACHE_PATH + "/" + picName;
			Log.d(TAG, "QQ cachePath-->" + cachePath);
			FileOutputStream fos = new FileOutputStream(cachePath);
			// The path is saved before compressing, so if writing fails, "user_img" still points
			// at the new file name.
			editor.putString("user_img", cachePath);
			editor.commit();
			// Quality 100 is the highest JPEG quality; any failure here or in opening the stream
			// is caught and only printed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent paramIntent) {
		super.onActivityResult(requestCode, resultCode, paramIntent);
		// Results from the Weibo activity started in sinaWeiboLogin: 1 means cancelled, 2 means
		// authorization failed, 3 means authorized, 4 means the profile fetch failed (with an
		// optional "error_string" extra), and 5 carries the profile.
		if (requestCode == 6) {
			if (resultCode == 1) {
				Toast.makeText(this, "取消操作", Toast.LENGTH_LONG).show();
				isThirdLogin = false;
			} else if (resultCode == 2) {
				Toast.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
				isThirdLogin = false;
			} else if (resultCode == 3) {
				// Result 3 only shows a toast; sign-in goes on only when result 5 arrives with the
				// profile.
				Toast.makeText(this, "授权成功", Toast.LENGTH_LONG).show();

			} else if (resultCode == 4) {
				Bundle extras = paramIntent.getExtras();
				if (extras != null)
					Toast.makeText(this, extras.getString("error_string"),
							Toast.LENGTH_LONG).show();
				else {
					Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_LONG).show();
				}

			} else if (resultCode == 5) {
				Bundle extras = paramIntent.getExtras();
				if (extras != null) {
					long id = extras.getLong("id");
					String name = extras.getString("name");
					// The numeric Weibo id becomes otherid as a decimal string, for example 12345
					// becomes "12345", and then follows the same registration path as QQ and
					// WeChat.
					otherid = id + "";
					editor.putString("username", name);
					editor.putString("openId", otherid);
					editor.commit();
					ShowQQRegist(otherid, lognmethod);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back action never runs and the
		// screen choice above applies instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (DemoApplication.RegisterAct == 0) {
				ShowsAct(RegisterAct.class);
				finish();
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			} else {
				ShowsAct(HomeActivity.class);
				finish();
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Reloads the saved account when the user comes back to this screen, since another screen
		// may have changed "UserNumber".
		Uernum = sharedPrefer.getString("UserNumber", "");
		if (!TextUtils.isEmpty(Uernum)) {
			login_num_lab.setText(Uernum);
		}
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
		ShareSDK.stopSDK(this);
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

}
