/*
 * Splash screen that decides where the app goes next. The overridden hooks set the layout, read
 * the isFirstIn flag and initialise the push SDK. On a first run, onResume runs three network
 * calls on a worker thread (temporary account, temporary login, user info) and posts the outcome
 * to handler; otherwise it schedules the jump directly. setIntent uses a Timer to open
 * GuidePageAct after 5 ms on a first run and HomeActivity after one second otherwise. If any
 * network step fails, handler calls isHaveWeb, whose dialog button kills the process.
 */
package com.qualaria.card;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.HttpsHelpers;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseAct {
	private static final String TAG = StartActivity.class.getSimpleName();
	
	private ConnectivityManager connectivityManager;
	
	private Timer timer;
	private TimerTask task;

	ImageView logo_img;
	TextView logo_txt;

	private final int SUCCESS = 0;
	private final int FAILED = 1;
	private String message = "当前网络不可以，是否设置网络？";

	SharedPreferences sharedPrefer;
	private boolean bWaitFlag = false;
	private boolean isFirstIn = true;

	private boolean mNetStatus = true;//是否连接网络 

	private String appkey = "";
	private String appsecret = "";
	private String appid = "";

	private NetworkInfo info;

	int requestCount = 1;

	private boolean tIsRunning = true;
	private Context mContext = null;
	private SimpleDateFormat formatter = null;
	boolean initSuccess = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_start);
		mContext = this;
	}

	@Override
	protected void findViewById() {
		InitView();
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		// The default of true means a fresh install with no stored flag counts as a first run.
		isFirstIn = sharedPrefer.getBoolean("isFirstIn", true);
		initGetui();
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {

	}

	
	private void InitView() {
		logo_img = (ImageView) findViewById(R.id.logo_img);
		logo_txt = (TextView) findViewById(R.id.logo_txt);
	}

	/**
	 * 检查网路是否有效
	 * 
	 * @return 是否连接网络
	 */
	boolean isHaveWeb() {
		try {
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				info = connectivityManager.getActiveNetworkInfo();
				// Any one of these is enough to show the dialog: no active network, a network that
				// is not available, or initSuccess still false.
				if (info == null || !info.isAvailable()
						|| initSuccess == false) {
					AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
							"没有可用的网络").setMessage("没有可用的网络，请开启网络后，重新进入应用");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// Ends the whole process rather than just finishing the activity,
								// so the user must relaunch the app.
								android.os.Process.killProcess(android.os.Process.myPid());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).show();
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// Also reached when the catch above swallows an exception, so false can mean an error as
		// well as no network.
		return false;
	}


	private void initGetui() {
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
	
	private void clearImageViewMemory(ImageView imgView) {
		if (imgView != null) {
			Drawable drawable = imgView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				try {
					bmp.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The view is cleared after recycling so it never draws a recycled bitmap, and the
			// drawable's callback is dropped so it no longer refers back to the view.
			imgView.setImageBitmap(null);
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
	}
	
	private void setIntent() {
		SharedPreferences settings = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		// Re-reads the flag so the timer's choice uses the value stored now rather than the one
		// cached in findViewById.
		isFirstIn = settings.getBoolean("isFirstIn", true);
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent();
				if (isFirstIn) {
					intent.setClass(StartActivity.this, GuidePageAct.class);
				
				} else {
					intent.setClass(StartActivity.this, HomeActivity.class);
					
					
					
				}
				startActivity(intent);
			}
		};
		// Delays are in milliseconds: 5 ms before the guide and 1000 ms before the home screen.
		if (isFirstIn) {
			timer.schedule(task, 5);
		} else {
			timer.schedule(task, 1000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back keeps the user on the splash screen until the timer or the dialog moves
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		ExitManager.getInstance().exit();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstIn) {	
			bIsNeedCancel = true;
			showProgressDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					// Starts as failure (1) and becomes success (0) only if all three calls return
					// true; each call runs only after the previous one succeeds, so a failed login
					// skips getUserInfo and posts 1.
					msg.what = 1;

					if (HttpsHelpers.requestTempAccount(mContext)) {// 获取临时账户

						if (HttpsHelpers.tempAccountLogin(mContext)) {// 临时登录

							if (HttpsHelpers.getUserInfo(mContext)) {// 获取用户信息
								msg.what = 0;
							}

						}
					}

					// Posting to handler moves the result to the main thread, where the dialog and
					// the timer are set up.
					handler.sendMessage(msg);
				}
			}).start();

		} else {
			setIntent();
		}
	}

	@Override
	protected void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgressDialog();
			if (msg.what == 0) {
				setIntent();
			} else if (msg.what == 1) {
				// Its return value is not used; on failure, the dialog it shows is what the user
				// sees.
				isHaveWeb();
			}

		}
	};

	@Override
	protected void onStop() {
		// Cancelling here drops a pending jump if the activity stops before the delay ends; a
		// later onResume creates a fresh Timer.
		if (timer != null) {
			timer.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		clearImageViewMemory(logo_img);
		logo_img = null;
		logo_txt = null;

		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
		}
		System.gc();
		super.onDestroy();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().
                    equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                	// The push SDK is initialised again only on a change from offline to online,
                	// which mNetStatus tracks.
                	if (!mNetStatus) {
                		initGetui();
                	}
                	mNetStatus = true;
                    String name = info.getTypeName();
                    Log.d("ppp", "当前网络名称：" + name);
                } else {// 判断当前网络是否已经连接
                	// A network that exists but is unavailable leaves mNetStatus unchanged; only a
                	// missing network marks the app offline.
                	if (info != null && !info.isAvailable()) {
                    } else {
                    	mNetStatus = false;
                    }
                }
            }
        }
    };
}
