/*
 * Keeps one process-wide list of activities, created lazily on the first getInstance call, so that
 * exit can finish every registered activity at once. Adding and exiting both lock the instance, so
 * a registration cannot slip in while exit is running.
 */
package com.welnovo.cw;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity管理: keeps the open activities so that all of them can be closed at once.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 结束所有Activity */
	public synchronized void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is cleared after the loop, so a later exit finishes only the activities
		// registered after this one.
		activities.clear();
	}
}
