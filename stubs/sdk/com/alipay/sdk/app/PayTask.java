// Stand-in for Alipay billing (com.alipay.sdk.app.PayTask): no payment is made, every order answers unpaid (6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	/** Only test code may set this, to make payV2 answer paid (9000). Main code never sets it. */
	public static boolean testPaid = false;

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", testPaid ? "9000" : "6001");
		result.put("result", "");
		result.put("memo", "");
		return result;
	}
}
