// Stand-in for Umeng social share (com.umeng.socialize.utils.Log): forwards to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
