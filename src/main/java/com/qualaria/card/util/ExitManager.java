/*
 * Tracks activities in one list so that exit can finish them all and kill the process. addActivity
 * records each activity. On the first call whose activity has an application, it also registers
 * lifecycle callbacks that remove an activity from the list once it is destroyed.
 */
package com.qualaria.card.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens so that exit() can close them all and end the app.
 */
public class ExitManager {
	private static final ExitManager instance = new ExitManager();
	private final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Keeps the callbacks from being registered more than once per process.
	 */
	private boolean callbacksRegistered = false;

	private ExitManager() {
	}

	public static ExitManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
		// If an activity has no application yet, registration waits for a later call.
		if (!callbacksRegistered && activity.getApplication() != null) {
			callbacksRegistered = true;
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityCreated(Activity a, Bundle b) { }
				public void onActivityStarted(Activity a) { }
				public void onActivityResumed(Activity a) { }
				public void onActivityPaused(Activity a) { }
				public void onActivityStopped(Activity a) { }
				public void onActivitySaveInstanceState(Activity a, Bundle b) { }
				public void onActivityDestroyed(Activity a) {
					activities.remove(a);
				}
			});
		}
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		// finish only asks each activity to close. killProcess then ends the process at once.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
