/*
 * Reads an amount, rejects empty, unparsable or non-positive input as well as the WeChat option,
 * then runs an Alipay payV2 call on a background thread. The SDK's result map comes back through
 * mHandler on the main thread, where a success status finishes the screen with RESULT_OK and any
 * other status shows a failure toast.
 */
package com.bravavan.threetree.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.alipay.PayResult;
import com.bravavan.threetree.tools.Utils;

import java.util.Map;

/**
 * 余额充值（支付宝）
 */
public class RechargeActivity extends BaseActivity {

    /**
     * The what value that ties a pay-result message to its case in handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1;
    private EditText etAmount;
    private RadioGroup radioGroup;

    /**
     * Created during field initialisation on the main thread, so messages sent from the pay thread
     * are handled on the UI thread, where toasts and finish may run.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        showToast("充值成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_recharge);
        setTitles("充值");
        etAmount = (EditText) findViewById(R.id.et_recharge_amount);
        radioGroup = (RadioGroup) findViewById(R.id.rg_recharge);
        findViewById(R.id.btn_recharge_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_recharge_submit:
                submit();
                break;
        }
    }

    protected void submit() {
        String money = etAmount.getText().toString().trim();
        // Stays 0 when parsing fails, for example on the text 1.2.3, so the check below rejects it
        // as a missing amount.
        double amount = 0;
        try {
            amount = Double.valueOf(money);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty text and amounts such as 0 or -5 both end here.
        if (Utils.isEmpty(money) || amount <= 0) {
            showToast("请输入充值金额");
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_recharge_wechat) {
            showToast("暂不支持微信支付");
        } else {
            // The order string carries only the subject and a total_amount formatted by
            // Utils.formatDouble2, and alipay passes it to payV2 unchanged.
            alipay("subject=余额充值&total_amount=" + Utils.formatDouble2(amount));
        }
    }

    private void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                // payV2 blocks this worker thread until the payment flow returns its result map,
                // which is then posted to mHandler.
                Map<String, String> result = alipay.payV2(orderInfo, true);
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
