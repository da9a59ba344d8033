/*
 * Android service that creates a WebServer on port 12790 with the application context when
 * created, starts it on each start command and closes it on destroy. It also registers
 * StartBroadcastReceiver for the per-minute time-tick broadcast.
 */
package com.qualaria.card.share.httpservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class WebService extends Service {
	/**
	 * 开放的端口号
	 */
	public static final int PORT = 12790;
	/**
	 * 服务器的路径
	 */
	public static final String WEBROOT = "/";
	private WebServer webServer;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		StartBroadcastReceiver mBroadcastReceiver = new StartBroadcastReceiver();
		// ACTION_TIME_TICK can only be received by a receiver registered in code, which is why it
		// is registered here.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(mBroadcastReceiver, filter);
		Context context = getApplicationContext();
		webServer = new WebServer(PORT, context);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			webServer.setDaemon(true);
			webServer.start();
			
		} catch (Exception e) {
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		 // 停止webServer
		webServer.close();
		super.onDestroy();
	}

}
