package com.pelrevio.data;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open activities so that exit() can close them all.
 */
public class MyApplication {

	private static MyApplication instance = new MyApplication();
	private List<Activity> activities = new LinkedList<Activity>();

	public static MyApplication getInstance() {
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
	}
}
