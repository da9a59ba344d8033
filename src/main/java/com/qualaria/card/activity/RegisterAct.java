/*
 * Drives a sign-up screen with two routes into the same account flow. The phone route asks the
 * server to text a password to the number and locks the resend button for a 180-second countdown.
 * It then registers, logs in with the number and password, loads the profile and reports the
 * device before opening PersonAct. The QQ, WeChat and Weibo routes get a platform user id, create
 * a server account for it and log in with the returned credentials, then take the same profile and
 * device steps before opening ThirePersonAct. Each step starts the next from its server callback,
 * and all results are stored through one shared SharedPreferences editor.
 */
package com.qualaria.card.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.NetUtil;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.util.Util;
import com.qualaria.card.vo.RequestHttpsVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

/**
 * 注册界面
 * 业务逻辑：接口中没有用户名，就把手机当成用户名
 */
public class RegisterAct extends BaseAct implements Handler.Callback, View.OnClickListener,PlatformActionListener{
	/**
	 * Set on each layout load, so it points to the most recently created screen.
	 */
	public static RegisterAct instance = null;
	/**
	 * Seconds the resend button stays locked after a password is sent.
	 */
	private static final int WAIT_TIME = 180;
	/**
	 * Seconds left in the countdown; static, so the value survives a new instance of this screen
	 * in the same process.
	 */
	private static long nTimeCount = WAIT_TIME;
	/**
	 * SystemClock.uptimeMillis() when the last password request succeeded, or 0 when no countdown
	 * is pending; continueCountDown measures elapsed time from it.
	 */
	private static long startCountTime = 0;
	Context mContext;

	/**
	 * What codes for the ShareSDK callbacks relayed through handler; their numbers overlap
	 * MyHandler's codes, but they go to a different Handler.
	 */
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	private static String APP_ID = null;
	private String TAG = "RegisterAct";
	public static String mAppid;
	
	/**
	 * Task and timer that post code 2 to myHandler every second while a countdown is live; a
	 * cancelled Timer cannot be scheduled again, so a fresh pair is made for each new countdown.
	 */
	private static TimerTask task;  
	private static Timer timer;  
	/**
	 * True while the Timer drives the countdown; onStop clears it so continueCountDown can resume
	 * the count with a thread instead.
	 */
	private static boolean timerRunning = false;
	
	SharedPreferences sharedPrefer;
	
	/**
	 * Request code for SinaWeiboTools; onActivityResult only handles results that carry it.
	 */
	public static final int REQUEST_CODE = 6;
	
	Button  top_btn,
			login_getcode_btn, login_register_btn, //获取密码，注册
			login_qq_btn, login_weibo_btn, login_weixin_btn, back_btn;//分别是qq，微信，微博登录
	TextView top_name, login_haved_account, login_forgetpassword_btn; //忘记密码
	
	RelativeLayout  login_pw_r;	//密码布局
	EditText  login_number_lab,		//手机号
			  login_password_lab;	//密码输入
	
	/**
	 * One editor shared by every callback; puts made without a commit are written by whichever
	 * commit comes next, from any step.
	 */
	SharedPreferences.Editor editor;
	
	/**
	 * Handed to both login requests as their parser, and saveUserLoginInfo reads the tokens from
	 * this object rather than from the callback argument.
	 */
	UserLoginInfo loginInfo = new UserLoginInfo();

	/**
	 * Bearer token for the register, profile and device requests; starts as the stored
	 * access_token and is replaced by saveUserLoginInfo.
	 */
	String token;
	private Handler handler;//第三方登录时，接收ShareSDK回调
	private MyHandler myHandler;

	@Override
	protected void loadViewLayout() {
		// sharedPrefer, editor and handler created here are used by findViewById and every later
		// step, so this hook has to run before them.
		setContentView(R.layout.act_register);
		ExitManager.getInstance().addActivity(this);
		instance = this ;
		APP_ID = getResources().getString(R.string.APP_ID);
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPrefer.edit();
		handler = new Handler(this);
		mContext = this ;
	}
	@Override
	protected void findViewById() {

		// myHandler must exist before InitView builds the TimerTask that posts to it.
		myHandler = new MyHandler() ;
		InitView();
		
		// Read once here; ShowRegister sends this value unless a login has replaced it since.
		token = sharedPrefer.getString("access_token", "");
		
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
	}
	
	@Override
	protected void processLogic() {
	}
	
	/**
	 * 点击监听器
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			ShowsAct(HomeActivity.class);
			finish();
			break;
		case R.id.top_btn:
			ShowsAct(SettingAct.class);
			break;
		case R.id.login_qq_btn:
	    	if(NetUtil.hasNetwork(mContext)){
	    		Platform qq = ShareSDK.getPlatform(this,QQ.NAME);
				authorize(qq);	
				// lognmethod tags the platform (1 QQ, 2 WeChat, 3 Weibo) and is sent later by
				// ShowQQRegist; isThirdLogin steers ShowPersonURL and BindDevice to the
				// third-party branch.
				lognmethod = "1";
				isThirdLogin = true;
				
			} else{
				Toast.makeText(this.context,getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_weixin_btn:
			Platform  wechat=ShareSDK.getPlatform(this,Wechat.NAME);
			authorize(wechat);
			lognmethod = "2";
			isThirdLogin = true;
			break;
		case R.id.login_weibo_btn:
			if (NetUtil.hasNetwork(mContext)) {
				sinaWeiboLogin();
				lognmethod = "3";
				isThirdLogin = true;
			}else {
				Toast.makeText(this.context,getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
			}
			break;
		/**
		 * 获取验证码，得先输入手机号，由后台返会验证码文字描写信息
		 * 之后，才显示重新获取密码和注册两个按钮
		 */
		case R.id.login_getcode_btn:
			// The number must be 11 to 15 characters long: 11 passes, 10 or 16 is refused.
			if (TextUtils.isEmpty(login_number_lab.getText().toString())) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else if (login_number_lab.getText().toString().length() > 10
					&& login_number_lab.getText().toString().length() < 16) {
				ShowGetCode();
			} else {
				Toast.makeText(this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
				
			}
			break;
		case R.id.login_register_btn://注册
			// Cleared so this phone registration takes the PersonAct branch in BindDevice even
			// after an earlier third-party click.
			isThirdLogin = false;
			if (TextUtils.isEmpty(login_password_lab.getText().toString())) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (login_number_lab.getText().toString().length() > 10
					&& login_number_lab.getText().toString().length() < 16) {
				// Kept in fields because ShowLoginURL sends them again as username and password
				// after registration succeeds.
				Uernum = login_number_lab.getText().toString();
				Uerpassword = login_password_lab.getText().toString();
				ShowRegister();

			} else {
				Toast.makeText(this, "手机号码长度不对", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_haved_account:
			ShowsAct(HavedAccountLoginAct.class);
			DemoApplication.RegisterAct = 0;
			finish();
			break;
		case R.id.login_forgetpassword_btn:
			ShowsActForResult(ForgetPwdAct.class, DemoApplication.RegisterAct);
			break;
		default:
			break;
		}
	}
	
	//新浪微博登录
	private void sinaWeiboLogin()
	{
		Intent sinaIntent = new Intent();
		sinaIntent.setClass(this, SinaWeiboTools.class);
		sinaIntent.putExtra("mode", 0);
		// The outcome returns to onActivityResult under REQUEST_CODE.
		startActivityForResult(sinaIntent, REQUEST_CODE);
	}
	
	private void ShowGetCode() {
		getCodeInfo();
	}

	private void InitView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		top_btn = (Button) findViewById(R.id.top_btn);
		top_btn.setOnClickListener(this);

		login_haved_account = (TextView) findViewById(R.id.login_haved_account);//已有帐号
		login_haved_account.setOnClickListener(this);

		login_getcode_btn = (Button) findViewById(R.id.login_getcode_btn);//获取密码
		login_getcode_btn.setOnClickListener(this);

		login_register_btn = (Button) findViewById(R.id.login_register_btn);//注册
		login_register_btn.setOnClickListener(this);

		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("注册");

		login_forgetpassword_btn = (TextView) findViewById(R.id.login_forgetpassword_btn);//忘记密码
		login_forgetpassword_btn.setOnClickListener(this);
		
		login_pw_r = (RelativeLayout) findViewById(R.id.login_pw_r);
		
		login_number_lab = (EditText) findViewById(R.id.login_number_lab);
		login_password_lab = (EditText) findViewById(R.id.login_password_lab);

		login_qq_btn = (Button) findViewById(R.id.login_qq_btn);
		login_qq_btn.setOnClickListener(this);
		
		login_weibo_btn = (Button) findViewById(R.id.login_weibo_btn);
		login_weibo_btn.setOnClickListener(this);
		
		login_weixin_btn = (Button) findViewById(R.id.login_weixin_btn);
		login_weixin_btn.setOnClickListener(this);
		
		  // getCodeInfo cancels this timer and swaps in a fresh task before scheduling, since a
		  // TimerTask can be scheduled only once; each run posts code 2 to myHandler.
		  timer = new Timer();  
		  task = new TimerTask() {  
		       @Override  
		       public void run() {  
					Message msg = myHandler.obtainMessage();
					msg.what = 2;
					myHandler.sendMessage(msg);
		       }  
		   }; 
	}

	/**
	 * Called from onResume to restore the countdown after onStop has cancelled the Timer.
	 */
	private void continueCountDown() {
		// The Timer is still ticking, and a second source of ticks would double the count rate.
		if (timerRunning) {
			return;
		}

		// Whole seconds since the password was sent, on the same uptime clock as startCountTime;
		// for example, sent at 100000 ms and resumed at 160500 ms gives 60.
		long ntime = (SystemClock.uptimeMillis() - startCountTime) / 1000;

		Log.d(TAG, "SystemClock.uptimeMillis()="
				+ SystemClock.uptimeMillis());
		Log.d(TAG,"sharedPrefer.getLong(AppContance.SATRT_COUNT_TIME, 0)="
				+ sharedPrefer.getLong("start_count_time", 0));
		Log.d(TAG, "ntime = " + ntime);

		// With 60 s elapsed, the count resumes at 180 - 60 = 120; once 180 s or more have passed,
		// the else branch ends the countdown.
		if (ntime > 0 && ntime < WAIT_TIME && startCountTime > 0) {
			countFlag = true;
			// Bumping countGen makes any thread left from an earlier resume fail its loop test and
			// exit, so only one thread ticks.
			final int gen = ++countGen;
			nTimeCount = WAIT_TIME - ntime;
			login_getcode_btn.setText("重新获取密码（" + nTimeCount + "）");
			login_getcode_btn.setEnabled(false);
			login_getcode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_gray));
			login_getcode_btn.setTextColor(getResources().getColor(R.color.black));
			login_getcode_btn.setPadding(10, 10, 10, 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Posts code 3 before sleeping, so the first tick lands at once: 120 shows as
					// 119 straight away. onPause clears countFlag to stop the loop.
					while (countFlag && gen == countGen) {
						try {
							Message msg = myHandler.obtainMessage();
							msg.what = 3;
							myHandler.sendMessage(msg);
							Thread.sleep(1000);
						} catch (Exception e) {

						}
					}

				}
			}).start();
		
		} else if (startCountTime != 0) {
			// The wait expired while the screen was away: forcing nTimeCount to 1 makes code 3
			// decrement it to 0, which takes the reset branch and unlocks the button.
			Message msg = myHandler.obtainMessage();
			msg.what = 3;
			nTimeCount = 1;
			myHandler.sendMessage(msg);
			// Cleared so a later resume does not repeat the reset.
			startCountTime = 0;
		}
	}
	/**
	 * countFlag keeps the resume thread alive, and countGen tells each thread whether it is still
	 * the current one; both are volatile because a background thread reads them.
	 */
	volatile boolean countFlag = false;
	private volatile int countGen = 0;

	/**
	 * Does the countdown and avatar work on the thread that created it: code 2 comes from the
	 * Timer, code 3 from the resume thread, and code 1 carries a Bitmap.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Saves the avatar, then starts the third-party account request for otherid and
			// lognmethod.
			case 1:
				Log.d(TAG, "mHandler-->1");
				Bitmap bitmap = (Bitmap) msg.obj;
				SavaImage(bitmap);
				ShowQQRegist(otherid,lognmethod);
				editor.putString("openId", otherid);
				editor.commit();

				break;
			case 2:
				Log.d(TAG, "2----nTimeCount = " + nTimeCount);
				// Starting at 180, the first tick after one second shows 179; when the value
				// reaches 1, the button is reset instead of showing it.
				nTimeCount--;
				if (nTimeCount == 1) {

					// Restores the full wait for the next request; the Timer is cancelled further
					// down.
					nTimeCount = WAIT_TIME;
					countFlag = false;

					startCountTime = 0;
					editor.commit();

					login_getcode_btn.setText("重新获取密码 ");
					login_getcode_btn.setEnabled(true);	
					
					login_number_lab.setFocusable(true);
					
					login_getcode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.comm_bluebtn_sel));
					login_getcode_btn.setTextColor(getResources().getColor(R.color.C_white));
					int padding = Util.dip2px(mContext, 10);
					login_getcode_btn.setPadding(padding, padding, padding, padding);
					
					timer.cancel();
					timerRunning = false;

				} else {
					login_getcode_btn.setText("重新获取密码（" + nTimeCount+ "）");
					login_getcode_btn.setEnabled(false);
					login_getcode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_gray));
					login_getcode_btn.setTextColor(getResources().getColor(R.color.black));
					int padding = Util.dip2px(mContext, 10);
					login_getcode_btn.setPadding(padding, padding, padding, padding);
				}

				break;
			case 3:
				Log.d(TAG, "3----nTimeCount=" + nTimeCount);
				nTimeCount--;
				// 0 is accepted as well as 1 because the expired path in continueCountDown sets 1
				// before sending, and this decrement turns it into 0.
				if (nTimeCount == 1 || nTimeCount == 0) {

					nTimeCount = WAIT_TIME;
					countFlag = false;
					startCountTime = 0;
					editor.commit();

					login_getcode_btn.setText("重新获取密码 ");
					login_getcode_btn.setEnabled(true);
					
					login_number_lab.setFocusable(true);
					
					login_getcode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.comm_bluebtn_sel));
					login_getcode_btn.setTextColor(getResources().getColor(R.color.C_white));
					int padding = Util.dip2px(mContext, 10);
					login_getcode_btn.setPadding(padding, padding, padding, padding);

				} else {
					login_getcode_btn.setText("重新获取密码（" + nTimeCount + "s）");
					login_getcode_btn.setEnabled(false);
					login_getcode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_gray));
					login_getcode_btn.setTextColor(getResources().getColor(R.color.black));
					int padding = Util.dip2px(mContext, 10);
					login_getcode_btn.setPadding(padding, padding, padding, padding);
				}

				break;
			}
		}

	}
	
	/**
	 * 获取验证码
	 */
	private void getCodeInfo() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		// Host and path are string resource ids, as the getString calls in ShowPersonURL show.
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_userpassword;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new CommonParserInfo();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// Client credentials go Base64-encoded in a Basic header, as in the login and third-party
		// account requests.
		mapHeader.put("Authorization", "Basic "+ new String(Base64.encodeBase64("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes())));
		
		HashMap<String , String> mapData = new HashMap<String, String>();
		mapData.put("mobile",login_number_lab.getText().toString());
		mapData.put("typecode", "1");
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo,new DataCallback<CommonParserInfo>() {
					@Override
					@SuppressWarnings("static-access")
					public void processData(CommonParserInfo paramObject,boolean paramBoolean) {
						// A null result leaves the screen unchanged; error code 0 means the server
						// sent the password.
						if (paramObject != null) {
							if (paramObject.getError_code() == 0) {
								// Reveals the password field only after a successful send.
								login_pw_r.setVisibility(login_pw_r.VISIBLE);
								Toast.makeText(RegisterAct.this, "密码已发送到注册手机号！",Toast.LENGTH_SHORT).show();
								// A scheduled TimerTask cannot be scheduled again, so a new one
								// replaces it before the new Timer runs it.
								if (task != null) {
									task = new TimerTask() {
										@Override
										public void run() {
											Message msg = myHandler.obtainMessage();
											msg.what = 2;
											myHandler.sendMessage(msg);
										}
									};
								}
								// Recorded so continueCountDown can work out the remaining seconds
								// if the screen is left and resumed.
								startCountTime = SystemClock.uptimeMillis();
								// The number stays locked during the countdown and is unlocked
								// when it ends.
								login_number_lab.setFocusable(false);
								timer.cancel();
								timer=new Timer();
								timerRunning = true;
								// First tick after one second, then one per second, each posting
								// code 2.
								timer.schedule(task,1000,1000); 
								
							} else {
								Log.d(TAG, "paramObject.getError_code()-->"
										+ paramObject.getError_code());
								// Non-zero error codes are handed to StatusTools.
								StatusTools statusTool = new StatusTools(context);
								statusTool.checkStatus(paramObject
										.getError_code());
							}
						}
					}
				});
	}
	private String Uernum = "";
	private String Uerpassword = "";
	/**
	 * otherid is the third-party user id and lognmethod its platform tag; both feed ShowQQRegist.
	 */
	String otherid = "";
	String lognmethod = "";
	
	/**
	 * True for a QQ, WeChat or Weibo sign-in; chooses the destination screen in BindDevice and
	 * stops ShowPersonURL from overwriting the platform user name.
	 */
	boolean isThirdLogin = false;
	/**
	 * 注册
	 */
	private void ShowRegister() {
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_accountupdata; //注册
		ReqVo.context = context;
		// Sends the phone number and password with the bearer token, using requestMethod 2.
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new CommonParserInfo();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer "+token);
		
		HashMap<String ,String > mapData = new HashMap<String, String>();
		
		mapData.put("mobile", Uernum);
		mapData.put("password", Uerpassword);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Log.d(TAG, "ShowRegister...");
		
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject,boolean paramBoolean) {
				
				// Here a null result is the success branch and a non-null one goes to StatusTools;
				// without a network, the user is asked to log in instead of being logged in
				// automatically.
				if (paramObject == null) {
					Log.d(TAG, "注册成功");
					if (isHaveWeb()) {
						ShowLoginURL();
					}else {
						Toast.makeText(RegisterAct.this, "注册成功,请登录",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.d(TAG, "注册不成功");
					StatusTools statustool = new StatusTools(context);
					statustool.checkStatus(paramObject.getError_code());

				}

			}
		});
		

	}

	/**
	 * 注册于TC业务网站账号
	 * @param otherid
	 * @param lognmethod
	 */
	private void ShowQQRegist(String otherid,String lognmethod) {
		// Asks the server for an account tied to the platform id; on code 0, the returned user
		// name and password are saved as OtherNum and OtherPd, and ShowQQLoginURL logs in with
		// them.
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_qq_reg;//第三方用户注册TC平台账号
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new RequestTempAccountParser();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Basic "+ new String(Base64.encodeBase64("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes())));

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("grant_type","password");
		mapData.put("otherid", otherid);
		mapData.put("lognmethod", lognmethod);

		ReqVo.requestDataMap = mapData;
		ReqVo.headers = mapHeader;

		super.getDataFromServer(ReqVo,
				new DataCallback<RequestTempAccountParser>() {
					@Override
					public void processData(RequestTempAccountParser paramObject, boolean paramBoolean) {
						if (paramObject != null) {
							Log.d(TAG,"QQ 的Error_code = "+ paramObject.getError_code());
							if (paramObject.getError_code() == 0) {
								String password = paramObject.getPassword();
								String username = paramObject.getUsername();
								Log.d(TAG, "QQ 的username = " + username);
								
								
								// Committed before ShowQQLoginURL, which reads these values back
								// from sharedPrefer.
								editor.putString("OtherNum", username);
								editor.putString("OtherPd", password);
								editor.commit();
								ShowQQLoginURL();
								
							} else {
								Log.d(TAG, "QQ账号不成功");
								StatusTools statustool = new StatusTools(context);
								statustool.checkStatus(paramObject.getError_code());

							}
						}
					}
				});
	}
	
	/**
	 * 用已TC平台的账号登录
	 */
	private void ShowQQLoginURL() {
		
		// Reads back the credentials ShowQQRegist has just committed.
		String username = sharedPrefer.getString("OtherNum", "");
		String password = sharedPrefer.getString("OtherPd", "");

		Log.d(TAG, "QQ账号登录 username-->" + username);

		RequestHttpsVo ReqVo = new RequestHttpsVo();//用已注册的TC帐户登录
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_login;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		// Using loginInfo as the parser lets saveUserLoginInfo read the new tokens from it.
		ReqVo.jsonParser = loginInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Basic "+ new String(Base64.encodeBase64("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes())));

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("grant_type", "password");
		mapData.put("username", username);
		mapData.put("password", password);

		ReqVo.requestDataMap = mapData;
		ReqVo.headers = mapHeader;

		super.getDataFromServer(ReqVo, new DataCallback<UserLoginInfo>() {

			@Override
			public void processData(UserLoginInfo paramObject, boolean paramBoolean) {

				if (paramObject != null) {
					if (paramObject.getError_code() == 0) {
						Log.d(TAG, "expires_in = "+ paramObject.getExpires_in()
								+ "\n token_type = "+ paramObject.getToken_type());
						// Marks the session as third-party, so ShowPersonURL keeps the platform
						// name and BindDevice opens ThirePersonAct.
						isThirdLogin = true; //qq 绑定登录
						// Must run before ShowPersonURL so its Bearer header carries the new
						// token.
						saveUserLoginInfo(); // 保存用户基本信息
						// Put after saveUserLoginInfo has committed, so it is written by the
						// commit in ShowPersonURL's callback.
						editor.putBoolean("istemp_account", false); //表明已开通TC账户
						/**
						 * 获取到token后，接着 获取用户信息
						 */
						ShowPersonURL();
						Log.d(TAG, "QQ账号登陆了!");
					} else {
						StatusTools statustool = new StatusTools(context);
						statustool.checkStatus(paramObject.getError_code());

					}

				}

			}
		});
	}
	
	/**
	 * 保存用户基本信息
	 */
	private void saveUserLoginInfo() {
		// Stores the tokens held by loginInfo, updates the token field, and records the fetch time
		// in epoch milliseconds next to expires_in.
		editor.putString("access_token",
				loginInfo.getAccess_token());
		token = loginInfo.getAccess_token();
		editor.putString("token_type", loginInfo.getToken_type());
		editor.putString("refresh_token",
				loginInfo.getRefresh_token());
		editor.putLong("getTokenTime", Calendar.getInstance()
				.getTimeInMillis());
		editor.putInt("expires_in", loginInfo.getExpires_in());
		editor.commit();
	}

	/**
	 * 	用帐号，密码登录
	 */
	private void ShowLoginURL() {
		// Logs in with the number and password just registered, using the password grant.
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_login; //登录
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = loginInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Basic " + new String(Base64.encodeBase64("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes())));

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("grant_type", "password");
		mapData.put("username",Uernum);
		mapData.put("password",Uerpassword);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Log.d(TAG, "ShowLoginURL");

		super.getDataFromServer(ReqVo, new DataCallback<UserLoginInfo>() {
			@Override
			public void processData(UserLoginInfo paramObject,boolean paramBoolean) {
				if (paramObject != null) {

					if (paramObject.getError_code() == 0) {
						Log.d(TAG, "expires_in = "
								+ paramObject.getExpires_in()
								+ "\n token_type = "
								+ paramObject.getToken_type());

						// These puts are written by the commit inside saveUserLoginInfo.
						editor.putBoolean("istemp_account", false);
						editor.putString("UserNumber", Uernum);
						editor.putString("UserPassword", Uerpassword);
						editor.putBoolean("is_ordinary", true);
						saveUserLoginInfo(); //保存

						// Without a network, the chain stops here and the user is asked to log in.
						if (isHaveWeb()) { //是否有网络
							/**
							 * 登录又获取用户信息接口
							 */
							ShowPersonURL();
						}else {
							Toast.makeText(RegisterAct.this, "注册成功,请登录",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Log.d(TAG, "paramObject.getError_code()-->"
								+ paramObject.getError_code());
						StatusTools statustool = new StatusTools(context);
						statustool.checkStatus(paramObject.getError_code());

					}

				} else {
					// A null result shows a generic login failure.
					Toast.makeText(RegisterAct.this, "登陆请求失败",
							Toast.LENGTH_SHORT).show();
					Log.d(TAG, "登陆请求失败");
				}
			}
		});
	}
	
	/**
	 * 获取用户信息
	 */
	private void ShowPersonURL() {
		// Fetches the profile with the bearer token; the full URL, joined from the host and path
		// resources, goes in the data map, and requestMethod is 0.
		UserAccountInfo userAccountInfo = new UserAccountInfo();
		
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_puser;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = userAccountInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);

		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(this.getString(ReqVo.requestHost).concat(this.getString(ReqVo.requestUrl)));
		Log.d("room", "url-->" + url);
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		Log.d(TAG, "ShowPersonURL");

		super.getDataFromServer(ReqVo, new DataCallback<UserAccountInfo>() {
			@Override
			public void processData(UserAccountInfo paramObject,boolean paramBoolean) {

				if (paramObject != null) {
					if (paramObject.getError_code() == 0) {
						// Device reporting starts only with a network; the profile fields below
						// are stored either way.
						if (isHaveWeb()) {
							BindDevice();
						}else {
							Toast.makeText(RegisterAct.this, "注册成功,请登录",
									Toast.LENGTH_SHORT).show();
						}
						boolean isregisterTC = paramObject.isIsreg();
						Log.d(TAG, "isIsreg-->" + isregisterTC);
						editor.putBoolean("IsLogin", true);
						editor.putInt("uid", paramObject.getUid());
						editor.putString("user_mobile", paramObject.getMobile());
						// Third-party sign-ins keep the name stored from the platform instead of
						// the server's uname.
						if (!isThirdLogin) {
							editor.putString("username", paramObject.getUname());
						}
						editor.commit();

						// Passes the new uid to the local card database.
						DB_Card db = DB_Card.getInstance(RegisterAct.this);
						db.setUserid(paramObject.getUid());
					} else {
						StatusTools statustool = new StatusTools(context);
						statustool.checkStatus(paramObject.getError_code());

					}
				}
			}
		});
	}
	
	// 上报设备信息
	private void BindDevice() {
		// Reports this device with the id held in DemoApplication.strCid, push set to 1 and both
		// coordinates 0, then opens the account screen.
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_device;
		ReqVo.context = context;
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
		Log.d(TAG, "BindDevice");
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject,boolean paramBoolean) {
				// As in ShowRegister, a null result is the success branch here.
				if (paramObject == null) {
					Toast.makeText(RegisterAct.this, "已登录",Toast.LENGTH_SHORT).show();
					
					// Third-party sessions store is_ordinary false, clear isThirdLogin and open
					// ThirePersonAct; phone sessions open PersonAct. Both close this screen.
					if (isThirdLogin) {
						editor.putBoolean("is_ordinary", false);
						editor.commit();
						isThirdLogin = false;
						
						ShowsAct(ThirePersonAct.class);
						finish();
					}else {
						ShowsAct(PersonAct.class);
						finish();
					}
				} else {
					Log.d(TAG, "paramObject==" + paramObject.getError_code());
					StatusTools statustool = new StatusTools(context);
					statustool.checkStatus(paramObject.getError_code());

				}

			}
		});
	}
	
	/**
	 * Writes the Bitmap as a quality-100 JPEG named by System.currentTimeMillis() under
	 * AppContance.CACHE_PATH, and stores its path as user_img.
	 */
	public void SavaImage(Bitmap bitmap) {
		File cachePath = new File(AppContance.CACHE_PATH);
		if (!cachePath.exists()) {
			// mkdir creates only the last directory level, so the parent of CACHE_PATH must
			// already exist.
			cachePath.mkdir();
		}
		// Any exception is printed and the method returns normally.
		try {

			String picname = System.currentTimeMillis() + ".jpg";
			String imagePath = AppContance.CACHE_PATH + "/" + picname;
			Log.d(TAG, "QQ cachePath-->" + imagePath);

			FileOutputStream stream = new FileOutputStream(imagePath);
			editor.putString("user_img", imagePath);
			editor.commit();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	/**
	 * True only when an active network exists and reports itself available; any exception counts
	 * as no network.
	 */
	boolean isHaveWeb() {
		boolean isOK = false;
		try {
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					isOK = true;
					return isOK;
				}
			}
		} catch (Exception ex) {
		}
		return isOK;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Result codes from SinaWeiboTools: 1 cancelled, 2 authorization failed, 3 authorized, 4
		// failure with an optional error_string, 5 user data.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == 1) {
				Toast.makeText(this, "取消操作", Toast.LENGTH_LONG).show();
			} else if (resultCode == 2) {
				Toast.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
			} else if (resultCode == 3) {
				Toast.makeText(this, "授权成功", Toast.LENGTH_LONG).show();
			} else if (resultCode == 4) {
				Bundle bunde = data.getExtras();
				if (bunde != null) {
					Toast.makeText(this, bunde.getString("error_string"),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_LONG)
							.show();
				}
			} else if (resultCode == 5) {
				// Code 5 carries the Weibo user id and name; the id becomes otherid and starts the
				// same account request used for QQ and WeChat.
				Bundle bunde = data.getExtras();
				if (bunde != null) {
					long id = bunde.getLong("id");
					String name = bunde.getString("name");
					otherid = String.valueOf(id);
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
		boolean flag = false;
		// Back behaves like back_btn: it opens HomeActivity, closes this screen and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowsAct(HomeActivity.class);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the countdown from startCountTime when the Timer is not running.
		continueCountDown();
	}

	@Override
	protected void onPause() {
		// Stops the resume thread; the Timer keeps running until onStop.
		countFlag = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Cancelling the Timer and clearing timerRunning lets the next onResume take over with the
		// thread.
		if (timer != null) {
			timer.cancel();
		}
		timerRunning = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		if (timer != null) {
			timer.cancel();
		}
		// Releases what ShareSDK.initSDK set up in findViewById.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/** 执行授权,获取用户信息 */
	private void authorize(Platform plat) {

		// Only logs the user id of an existing authorization.
		if (plat.isValid()) {
			String ID = plat.getDb().getUserId();
			Log.d(TAG, "userId = " + ID);
		}

		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// Asks for the authorized user's info; the result reaches onComplete, onError or onCancel
		// through this listener.
		plat.showUser(null);
	}

	// 腾讯qq和微信的ShareSDK用户信息回调
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_COMPLETE: {
			// obj holds the platform name and the user info map from onComplete; the platform is
			// looked up again by name.
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			Platform pf = ShareSDK.getPlatform(platform);
			Log.d(TAG, "获取用户id" + pf.getDb().getUserId());
			Log.d(TAG, "获取用户名称" + pf.getDb().getUserName());
			Log.d(TAG, "获取用户头像" + pf.getDb().getUserIcon());
			Log.d(TAG, "mHandler-->1");

			// The platform user id and name are stored, and the account request starts with the
			// lognmethod set at the button click.
			otherid = pf.getDb().getUserId();
			editor.putString("username", pf.getDb().getUserName());
			editor.commit();
			ShowQQRegist(otherid, lognmethod);
			editor.putString("openId", otherid);
			editor.commit();

			// Clears the platform's stored authorization once its data has been taken.
			if (pf.isValid()) {
				Log.d(TAG, "取消授权");
				pf.getDb().removeAccount();
				pf.removeAccount();
			}
		}
			break;
		case MSG_AUTH_CANCEL:
			// Cancel and error both clear isThirdLogin.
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
		return false;
	}

	@Override
	public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
		// Only user-info actions are forwarded; the message moves the work onto handler's thread.
		if (action == plat.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { plat.getName(), res };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		if (action == plat.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The error is printed for any action but forwarded only for user info.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform  plat, int action) {
		if (action == plat.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}
}
