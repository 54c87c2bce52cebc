/*
 * Purchase-request screen: the user enters an amount, picks a payment way with radio buttons, then
 * submits. On creation it fetches the user's info to show the remaining balance. Submitting posts
 * the amount with the item id taken from the intent. The returned order code then goes to
 * payMoney, which posts it with the chosen way. For way "1" the Alipay SDK runs on a worker thread
 * and its result returns through mHandler to show the outcome; for way "2" the server message is
 * shown and the screen closes. wayStr is the state shared across these steps: onCheckedChanged
 * sets it, and submit, payMoney and payMoney's callback all read it.
 */
package com.bravavan.threetree.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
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
import com.bravavan.threetree.response.SubmitBuyResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 求购发布
 */
public class BuyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Message code that tells handleMessage its msg.obj is the result map from the Alipay worker
     * thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 商户APPID
     **/
    public static final String APPID = "";
    /**
     * 商户私钥
     **/
    public static final String RSA_PRIVATE = "";
    public static final String RSA2_PRIVATE = "";
    private TextView tvLeft;
    private EditText etAmount, etRemark;
    /**
     * Null until a radio button is checked, then "1" for the Alipay option or "2" for the
     * rb_buy_left option. submit refuses to proceed while it is empty.
     */
    private String wayStr = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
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
                        // Only a successful payment closes the screen; on failure it stays open,
                        // so the user can submit again.
                        finish();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_buy);
        findViewsInit();
        // The balance is loaded once here and is not refreshed after a payment.
        getUserInfo();
    }

    private void findViewsInit() {
        // The caller's intent must supply "name" for the title and "id", which submit sends as
        // SPID.
        setTitles(getIntent().getStringExtra("name"));
        etAmount = (EditText) findViewById(R.id.et_buy_amount);

        etRemark = (EditText) findViewById(R.id.et_buy_remark);
        tvLeft = (TextView) findViewById(R.id.tv_buy_left);
        // Clicks go to this activity's onClick, which handles only the submit button.
        findViewById(R.id.btn_buy_submit).setOnClickListener(this);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_buy);
        rg.setOnCheckedChangeListener(this);
    }

    protected void getUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("TOKEN", nationalSave.getToken());
        params.put("UID", nationalSave.getUserId());
        String url = "https://api.shop.example/jsy/api/v1/user/showInfo.htm";
        AsynHttpRequest.httpPost(pd, this, url, params,
                GetUserInfoResponse.class,
                new JsonHttpRepSuccessListener<GetUserInfoResponse>() {
                    @Override
                    public void onRequsetSuccess(GetUserInfoResponse obj,
                                                 String descript) {
                        // The try also covers a null response object, so a bad reply leaves the
                        // balance text unchanged.
                        try {
                            tvLeft.setText("剩余余额："
                                    + "￥"
                                    + Utils.formatDouble1(obj.user_money)
                                    + "元");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int responseCode,
                                              String descript) {
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError,
                                        int httpStatusCode, byte[] responseBody,
                                        Map<String, String> responseHeaders) {
                        // The error body is parsed as JSON and its RESON field is shown. A null
                        // body shows nothing, and a body that is not JSON or has no RESON only
                        // prints a stack trace. The two other requests handle errors the same way.
                        if (responseBody != null) {
                            try {
                                JSONObject jobj = new JSONObject(new String(responseBody));
                                showToast(jobj.getString("RESON"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    protected void submit() {
        String money = etAmount.getText().toString().trim();
        // Checks run in order: amount first, then payment way. A request goes out only when both
        // are present; the amount is not checked to be numeric here.
        if (Utils.isEmpty(money)) {
            showToast("请输入金额");
        } else if (Utils.isEmpty(wayStr)) {
            showToast("请选择支付方式");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("TOKEN", nationalSave.getToken());
            params.put("UID", nationalSave.getUserId());
            params.put("SPID", getIntent().getStringExtra("id"));
            params.put("MONEY", money);
            String url = "https://api.shop.example/jsy/api/v4/user/submitOrder.htm";
            AsynHttpRequest.httpPost(pd, this, url, params,
                    SubmitBuyResponse.class,
                    new JsonHttpRepSuccessListener<SubmitBuyResponse>() {
                        @Override
                        public void onRequsetSuccess(
                                final SubmitBuyResponse obj, String descript) {
                            if (obj != null) {
                                // payMoney is posted to a Handler on the callback thread's looper,
                                // so it runs after this callback returns. Any exception it throws
                                // is caught and printed.
                                new Handler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // The order code from this response becomes the
                                            // ORDERCODE parameter of the payment request.
                                            payMoney(obj.ordercode);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                });
                            }
                        }

                        @Override
                        public void onRequestFail(int responseCode,
                                                  String descript) {
                            showToast(descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNetworkError,
                                            int httpStatusCode, byte[] responseBody,
                                            Map<String, String> responseHeaders) {
                            if (responseBody != null) {
                                try {
                                    JSONObject jobj = new JSONObject(new String(
                                            responseBody));
                                    showToast(jobj.getString("RESON"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

    }

    protected void payMoney(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("TOKEN", nationalSave.getToken());
        params.put("UID", nationalSave.getUserId());
        params.put("ORDERCODE", id);
        // TYPE sends whatever wayStr holds when this request is built.
        params.put("TYPE", wayStr);
        String url = "https://api.shop.example/jsy/api/v4/user/payMoney.htm";
        AsynHttpRequest.httpPost(pd, this, url, params, PayMoneyResponse.class,
                new JsonHttpRepSuccessListener<PayMoneyResponse>() {
                    @Override
                    public void onRequsetSuccess(final PayMoneyResponse obj,
                                                 final String descript) {
                        if (obj != null) {
                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // wayStr is read again when this Runnable runs. Values
                                        // other than "1" and "2" do nothing, and a null wayStr
                                        // throws inside the try and is only printed.
                                        if (wayStr.equals("1")) {
                                            // obj.data.alipay is passed unchanged to payV2 in
                                            // alipay().
                                            alipay(obj);
                                        } else if (wayStr.equals("2")) {
                                            // For way "2" no SDK step follows; the server's
                                            // description is shown and the screen closes.
                                            showToast(descript);
                                            finish();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestFail(int responseCode,
                                              String descript) {
                        showToast(descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError,
                                        int httpStatusCode, byte[] responseBody,
                                        Map<String, String> responseHeaders) {
                        if (responseBody != null) {
                            try {
                                JSONObject jobj = new JSONObject(new String(
                                        responseBody));
                                showToast(jobj.getString("RESON"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * payV2 blocks until the payment flow returns, so it runs on a new thread. The result map goes
     * back through mHandler, which moves the result handling onto the main thread.
     */
    private void alipay(final PayMoneyResponse obj) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay
                        .payV2(obj.data.alipay, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The message is sent to mHandler, the handler bound to the main thread, so the
                // worker thread does no UI work.
                mHandler.sendMessage(msg);

            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view; only the submit button gets extra handling
        // here.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_buy_submit:
                submit();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves wayStr at its previous value.
        switch (checkedId) {
            case R.id.rb_buy_alipay:
                wayStr = "1";
                break;
            case R.id.rb_buy_left:
                wayStr = "2";
                break;

            default:
                break;
        }
    }

}
