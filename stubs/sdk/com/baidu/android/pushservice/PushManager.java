// Stand-in for Baidu push (com.baidu.android.pushservice.PushManager): no push service here; startWork makes this device's channel id once, keeps it, and hands it to the app's PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences kept = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		String channelId = kept.getString("channel_id", null);
		if (channelId == null) {
			channelId = UUID.randomUUID().toString().replace("-", "");
			kept.edit().putString("channel_id", channelId).commit();
		}
		context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("appid", apiKey).putExtra("channel_id", channelId));
	}

	public static void stopWork(Context context) {
	}
}
