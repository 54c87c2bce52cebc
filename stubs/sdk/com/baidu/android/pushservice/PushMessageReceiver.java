// Stand-in for Baidu push (com.baidu.android.pushservice.PushMessageReceiver): hands the channel id that PushManager.startWork made to the app's onBind.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
			onBind(context, 0, intent.getStringExtra("appid"), null, intent.getStringExtra("channel_id"), null);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);
}
