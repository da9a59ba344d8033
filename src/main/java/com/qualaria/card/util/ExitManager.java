package com.qualaria.card.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens so that exit() can close them all and end the app.
 */
public class ExitManager {
	private static final ExitManager instance = new ExitManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	private ExitManager() {
	}

	public static ExitManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
