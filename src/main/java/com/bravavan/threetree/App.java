/*
 * Holds the single App reference set in onCreate, creates the LocationService there and starts
 * push registration, and keeps a list of opened activities so exit() can finish every one still
 * running.
 */
package com.bravavan.threetree;

import android.app.Activity;
import android.app.Application;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.bravavan.threetree.service.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，记录打开的Activity，持有定位服务，启动推送
 */
public class App extends Application {
	private static App instance;
	private List<Activity> activities = new ArrayList<Activity>();
	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locationService = new LocationService(getApplicationContext());
		// 通道号由 PushReceiver 收下；推送服务的 API Key 未给出
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, "");
	}

	public static App getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Walks backwards so removing finished entries does not shift indexes not yet visited;
		// pruning here keeps the list from filling with dead activities.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		activities.add(activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
