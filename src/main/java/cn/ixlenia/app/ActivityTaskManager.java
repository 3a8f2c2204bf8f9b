package cn.ixlenia.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the open screens by name, so a screen can be closed from anywhere (BaseApp.exitActivity,
 * BaseApp.backToHome). A name registered again replaces the earlier screen under that name.
 */
public class ActivityTaskManager {
	private static ActivityTaskManager instance;
	private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

	private ActivityTaskManager() {
	}

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public synchronized void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	/**
	 * Finishes the screen registered under name and forgets it.
	 */
	public synchronized void removeActivity(String name) {
		Activity activity = activities.remove(name);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public synchronized boolean containsName(String name) {
		return activities.containsKey(name);
	}

	/**
	 * Finishes every registered screen and forgets them all.
	 */
	public synchronized void closeAllActivity() {
		for (String name : new ArrayList<String>(activities.keySet())) {
			removeActivity(name);
		}
	}

	/**
	 * Finishes every registered screen except the one under name, which stays registered.
	 */
	public synchronized void closeAllActivityExceptOne(String name) {
		for (String key : new ArrayList<String>(activities.keySet())) {
			if (!key.equals(name)) {
				removeActivity(key);
			}
		}
	}

	public synchronized int size() {
		return activities.size();
	}

	@Override
	public synchronized String toString() {
		return "ActivityTaskManager " + activities.keySet();
	}
}
