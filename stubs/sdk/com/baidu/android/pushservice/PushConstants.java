// Stand-in for Baidu push (com.baidu.android.pushservice.PushConstants): the login type that startWork takes.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
