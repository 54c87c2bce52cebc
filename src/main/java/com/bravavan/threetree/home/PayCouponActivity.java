/*
 * Lets the user pay for a coupon order by splitting its price between account balance and Alipay.
 * onCreate reads the order code and price from the intent, then fetches the user's balance into
 * myMoney. The two checkboxes and the balance input then keep the deduction label, the visibility
 * of the Alipay section and alipayAmount in step. Submitting posts the split to the server. When
 * alipayAmount is positive, the returned order string is paid through the Alipay SDK on a
 * background thread, and the result is routed back through mHandler to the UI thread, which
 * finishes with RESULT_OK on success.
 */
package com.bravavan.threetree.home;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.alipay.PayResult;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetUserInfoResponse;
import com.bravavan.threetree.response.PayMoneyResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayCouponActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private TextView tvAmount, tvLeftTotalDK, tvLeftDK, tvAlipayDK, tvMyMoney,
			tvTotalAmount;
	private EditText etLeftInput;
	private String orderId, leftInputStr;
	/**
	 * amount is the coupon price from the intent and myMoney the balance loaded by getUserInfo.
	 * alipayAmount is the part left for Alipay; fillAlipayData rounds it with formatDouble1, and
	 * it is reset to 0 whenever Alipay is unchecked.
	 */
	private double amount, alipayAmount = 0, myMoney;
	private CheckBox cbLeft, cbAlipay;
	private Button btnSubmit;
	private LinearLayout llayoutAlipay;

	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功");
					setResult(RESULT_OK);
					finish();
				} else {
					showToast("支付失败");
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_pay_coupon);
		findViewsInit();
		getUserInfo();
	}

	private void findViewsInit() {
		setTitles("购买优惠券");
		tvAmount = (TextView) findViewById(R.id.tv_pay_coupon_amount);
		tvLeftTotalDK = (TextView) findViewById(R.id.tv_pay_coupon_left);
		tvLeftDK = (TextView) findViewById(R.id.tv_pay_coupon_left_match);
		tvAlipayDK = (TextView) findViewById(R.id.tv_pay_coupon_alipay);

		tvMyMoney = (TextView) findViewById(R.id.tv_pay_coupon_my_money);
		tvTotalAmount = (TextView) findViewById(R.id.tv_pay_coupon_total_amount);

		etLeftInput = (EditText) findViewById(R.id.et_pay_coupon_left);
		cbLeft = (CheckBox) findViewById(R.id.cb_pay_coupon_left);
		cbAlipay = (CheckBox) findViewById(R.id.cb_pay_coupon_alipay);
		btnSubmit = (Button) findViewById(R.id.btn_pay_coupon_submit);
		btnSubmit.setOnClickListener(this);
		cbLeft.setOnCheckedChangeListener(this);
		cbAlipay.setOnCheckedChangeListener(this);
		llayoutAlipay = (LinearLayout) findViewById(R.id.llayout_pay_coupon_alipay);
		orderId = getIntent().getStringExtra("code");
		amount = getIntent().getDoubleExtra("price", 0);
		tvAmount.setText("优惠券总价：￥" + amount);

		etLeftInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// A lone "." is skipped because Double.valueOf(".") would throw
				// NumberFormatException.
				if (!Utils.isEmpty(str) && !".".equals(str) && cbLeft.isChecked()) {
					double quanInput = Double.valueOf(str);
					if (quanInput > myMoney) {
						showToast("您的普通券不足");
						// Unchecking fires onCheckedChanged, which resets the deduction label and
						// recomputes Alipay visibility.
						cbLeft.setChecked(false);
					} else {
						tvLeftDK.setText("券抵扣：" + str);
						if (cbAlipay.isChecked()) {
							fillAlipayData();
						}
					}
				} else {
					// With empty input or the box unchecked, visibility here compares the whole
					// balance with the price rather than the typed value.
					tvLeftDK.setText("券抵扣：0.00");
					leftInputStr = "";
					cbLeft.setChecked(false);
					if (myMoney >= amount) {
						llayoutAlipay.setVisibility(View.GONE);
					} else {
						llayoutAlipay.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Loads the user's balance. With a balance of 30 and a price of 50, the deductible line shows
	 * 30.0 and the Alipay section stays visible. With a balance of 80, it shows 50.0 and the
	 * section is hidden.
	 */
	protected void getUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());

		AsynHttpRequest.httpPost(pd, this,
				"https://api.store.example/jsy/api/v1/user/showInfo.htm", map,
				GetUserInfoResponse.class,
				new JsonHttpRepSuccessListener<GetUserInfoResponse>() {
					@Override
					public void onRequsetSuccess(GetUserInfoResponse obj,
							String descript) {
						try {

							// Until this response arrives myMoney is 0, so any positive typed
							// amount is rejected as exceeding the balance.
							myMoney = Double.valueOf(Utils
									.formatDouble1(obj.user_money));
							tvMyMoney.setText("可用余额："
									+ Utils.formatDouble1(obj.user_money));
							tvLeftTotalDK.setText("余额可抵扣：￥"
									+ (myMoney >= amount ? amount : myMoney)
									+ "元");
							tvTotalAmount.setText("合计：￥"
									+ Utils.formatDouble2(amount) + "元");

							if (myMoney >= amount) {
								llayoutAlipay.setVisibility(View.GONE);
							} else {
								llayoutAlipay.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						// The error body is parsed as JSON and its RESON field is shown. A body
						// that is not JSON, or lacks that field, is only logged.
						if (rawData != null) {
							try {
								showToast(new JSONObject(new String(rawData))
										.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Both the title-bar back and the hardware back key (onKeyDown) ask for confirmation before
	 * finishing.
	 */
	@Override
	public void back(View v) {
		showAskDialog("确定要放弃支付该订单吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAskDialog("确定要放弃支付该订单吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Consuming the key keeps the activity open until the dialog is answered.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_pay_coupon_submit:
			// At least one deduction method must be checked before the confirmation dialog
			// appears.
			if (!cbLeft.isChecked() && !cbAlipay.isChecked()) {
				showToast("请选择抵扣方式");
			} else {
				showAskDialog("是否确认抵扣", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitPay();
					}
				});
			}
			break;
		}
	}

	/**
	 * Runs when the balance box is checked. An empty entry, ".", or an amount above myMoney
	 * unchecks the box, which re-enters onCheckedChanged with isChecked false.
	 */
	private void fillLeftData() {
		leftInputStr = etLeftInput.getText().toString();
		if (Utils.isEmpty(leftInputStr) || ".".equals(leftInputStr)) {
			showToast("请输入抵扣余额");
			cbLeft.setChecked(false);
		} else {
			double quanInput = Double.valueOf(leftInputStr);
			if (quanInput > myMoney) {
				showToast("您的余额不足");
				cbLeft.setChecked(false);
			} else {
				tvLeftDK.setText("余额抵扣：" + leftInputStr);
			}
		}
	}

	/**
	 * True when the checked balance input covers the whole price, so no Alipay part is needed.
	 * Empty input or an unchecked box counts as 0. For a price of 50, an input of 50 returns true
	 * and 49.9 returns false.
	 */
	private boolean checkAmountShowAlipay() {
		String yueInputStr = etLeftInput.getText().toString();
		if (Utils.isEmpty(yueInputStr) || !cbLeft.isChecked()) {
			yueInputStr = "0";
		}
		double yueInput = Double.valueOf(yueInputStr);
		return yueInput >= amount;
	}

	/**
	 * alipayAmount is max(amount − balance input, 0), rounded with formatDouble1. For a price of
	 * 50, an input of 20 gives 30.0, and an input of 60 gives 0.0.
	 */
	private void fillAlipayData() {
		String quanInputStr = etLeftInput.getText().toString();
		if (Utils.isEmpty(quanInputStr) || !cbLeft.isChecked()) {
			quanInputStr = "0";
		}
		double quanInput = Double.valueOf(quanInputStr);
		alipayAmount = Double.valueOf(Utils.formatDouble1(Math.max(amount - quanInput, 0)));
		tvAlipayDK.setText("您还需支付" + alipayAmount + "元");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == cbLeft) {
			if (isChecked) {
				fillLeftData();
			} else {
				tvLeftDK.setText("余额抵扣：0.00");
			}
			// Evaluated after fillLeftData, so a box it just unchecked counts as no balance
			// deduction.
			if (!checkAmountShowAlipay()) {
				llayoutAlipay.setVisibility(View.VISIBLE);
			} else {
				llayoutAlipay.setVisibility(View.GONE);
			}
			if (cbAlipay.isChecked()) {
				fillAlipayData();
			}
		} else if (buttonView == cbAlipay) {
			if (isChecked) {
				fillAlipayData();
			} else {
				tvAlipayDK.setText("您还需支付0.00元");
				alipayAmount = 0;
			}
		}
	}

	/**
	 * AMOUNT is the Alipay part. USERMONEY is amount − alipayAmount when Alipay is checked,
	 * otherwise min(typed balance, amount). TYPE is "1" if Alipay must pay something, else "2".
	 * Example: price 50 with Alipay 30.0 sends USERMONEY 20.0 and TYPE 1.
	 */
	public void submitPay() {
		if (!cbAlipay.isChecked()) {
			alipayAmount = 0;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("AMOUNT", String.valueOf(alipayAmount));
		map.put("USERMONEY", String.valueOf(cbAlipay.isChecked() ? amount - alipayAmount
				: Math.min(Double.valueOf(etLeftInput.getText().toString()), amount)));
		map.put("ORDERCODE", orderId);
		map.put("TYPE", alipayAmount > 0 ? "1" : "2");

		// the token is left out of the log
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("TOKEN");
		Utils.loge(logMap.toString());
		AsynHttpRequest.httpPost(pd, this, "https://api.store.example/jsy/api/v5/user/payMoney.htm",
				map, PayMoneyResponse.class, new JsonHttpRepSuccessListener<PayMoneyResponse>() {

					@Override
					public void onRequsetSuccess(PayMoneyResponse obj, String descript) {
						try {
							// A positive Alipay part means the response carries an order string to
							// pay. Otherwise the balance covered the price and the activity ends
							// here.
							if (alipayAmount > 0) {
								alipay(obj);
							} else {
								showToast(descript);
								setResult(RESULT_OK);
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						if (rawData != null) {
							try {
								showToast(new JSONObject(new String(rawData)).getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void alipay(final PayMoneyResponse obj) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 waits until the user leaves the Alipay payment screen, which is why it
				// runs on its own thread. The result is handed to mHandler rather than touching
				// views from this thread.
				PayTask alipay = new PayTask(PayCouponActivity.this);
				Map<String, String> result = alipay.payV2(obj.data.alipay, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
