/*
 * Keeps WebService running: each time a broadcast arrives it scans the running services and starts
 * WebService only when none of them has WebService's class name.
 */
package com.qualaria.card.share.httpservice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 每分钟（ACTION_TIME_TICK）检查 WebService，没在运行就重新启动
 */
public class StartBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no count limit can hide WebService.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (WebService.class.getName().equals(info.service.getClassName())) {
				return;
			}
		}
		Intent i = new Intent("android.intent.action.RUN");
		// setClass makes this an explicit intent aimed at WebService.
		i.setClass(context, WebService.class);
		context.startService(i);
	}
}
