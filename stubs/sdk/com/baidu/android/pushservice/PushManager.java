// Stand-in for Baidu push (com.baidu.android.pushservice.PushManager): there is no push service here.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void stopWork(Context context) {
	}
}
