package cn.rentafen.kuaixiyiShop.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps the app's open activities in one list.
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Closed activities are dropped so the list holds only live screens.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing() || activityList.get(i).isDestroyed()) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}
}
