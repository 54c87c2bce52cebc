package com.bravavan.threetree.service;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.bravavan.threetree.tools.NationalSave;

/**
 * 推送绑定结果：保存本设备的推送通道号，登录时上报
 */
public class PushReceiver extends PushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			NationalSave.getInstance(context).setChannelId(channelId);
		}
	}
}
