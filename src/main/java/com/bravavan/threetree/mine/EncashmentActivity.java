/*
 * Lets the user withdraw money to a bank card. On creation it fetches the user's info to show the
 * withdrawable balance, and it keeps that balance, formatted, in amount. The user picks a bank
 * from a fixed list in a single-choice dialog, then types a name, a card number and an amount, or
 * copies the full balance into the amount field. submit checks that each field is filled and posts
 * them to the withdrawal endpoint. A successful withdrawal shows the server's reason text, returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.bravavan.threetree.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.BaseResponse;
import com.bravavan.threetree.response.GetUserInfoResponse;
import com.bravavan.threetree.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现
 */
public class EncashmentActivity extends BaseActivity {

    private TextView tvBank;
    private TextView tvMoney;
    private EditText etName, etCard, etAmount;

    /**
     * Built on first use and then kept, so later openings reuse the same dialog along with the
     * choice already marked in it.
     */
    private AlertDialog bankDialog;
    /**
     * Bank names offered in the dialog; the text of the chosen entry is what gets sent as
     * BANKNAME.
     */
    private String[] banks = {"光大银行", "广发银行", "华夏银行", "交通银行", "平安银行", "上海浦东发展银行", "兴业银行", "邮政储蓄银行", "招商银行", "中国工商银行", "中国建设银行", "中国民生银行",
            "中国农业银行", "中国银行", "中信银行"};

    /**
     * Formatted balance from the user-info response; it stays null until that request succeeds.
     */
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_enchashment);
        findViewsInit();
        getUserInfo();
    }

    private void findViewsInit() {
        setTitles("提现");

        // All three views report to this activity, which dispatches on the view id in onClick.
        findViewById(R.id.llayout_encashment_bank).setOnClickListener(this);
        findViewById(R.id.tv_encashment_all).setOnClickListener(this);
        findViewById(R.id.btn_encashment_submit).setOnClickListener(this);
        tvBank = (TextView) findViewById(R.id.tv_encashment_bank);
        tvMoney = (TextView) findViewById(R.id.tv_encashment_money);
        etName = (EditText) findViewById(R.id.et_encashment_name);
        etCard = (EditText) findViewById(R.id.et_encashment_card);
        etAmount = (EditText) findViewById(R.id.et_encashment_amount);
    }

    private void showBankDialog() {
        if (bankDialog == null) {
            // -1 means no bank is preselected the first time the dialog opens.
            bankDialog = new AlertDialog.Builder(this).setTitle("请选择银行").setSingleChoiceItems(banks, -1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Writing the name into tvBank is what lets submit pass its bank check.
                    tvBank.setText(banks[which]);
                    dialog.dismiss();
                }
            }).create();
        }
        bankDialog.show();
    }

    protected void getUserInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());

        AsynHttpRequest.httpPost(pd, EncashmentActivity.this, "https://api.app.example/jsy/api/v1/user/showInfo.htm", map, GetUserInfoResponse.class, new JsonHttpRepSuccessListener<GetUserInfoResponse>() {

            @Override
            public void onRequsetSuccess(GetUserInfoResponse obj, String descript) {
                try {
                    // Any exception while formatting or displaying, such as a missing field, is
                    // only logged and leaves the balance text unchanged.
                    amount = Utils.formatDouble2(obj.user_money);
                    tvMoney.setText("可提现金额：" + amount + "元");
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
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

    protected void submit() {
        // Fields are checked in screen order, and the first empty one stops the submit with its
        // own toast. Only the holder name is trimmed; the bank text, card number and amount are
        // sent as typed.
        final String bankStr = tvBank.getText().toString();
        if (Utils.isEmpty(bankStr)) {
            showToast("请选择提现银行");
            return;
        }
        final String nameStr = etName.getText().toString().trim();
        if (Utils.isEmpty(nameStr)) {
            showToast("请输入持卡人姓名");
            return;
        }
        final String cardStr = etCard.getText().toString();
        if (Utils.isEmpty(cardStr)) {
            showToast("请输入提现银行卡号");
            return;
        }
        final String amountStr = etAmount.getText().toString();
        if (Utils.isEmpty(amountStr)) {
            showToast("请输入提现金额");
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        // TYPE is fixed at 1 for every withdrawal posted from this screen.
        map.put("TYPE", "1");
        map.put("ACNAME", nameStr);
        map.put("BANKNAME", bankStr);
        map.put("MONEY", amountStr);
        map.put("ACCOUNT", cardStr);

        AsynHttpRequest.httpPost(pd, EncashmentActivity.this, "https://api.app.example/jsy/api/v1/user/withDraw.htm", map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {

            @Override
            public void onRequsetSuccess(BaseResponse obj, String descript) {
                showToast(obj.RESON);
                // RESULT_OK tells the calling screen that the withdrawal request succeeded.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(int status, String descript) {
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llayout_encashment_bank:
                showBankDialog();
                break;
            case R.id.tv_encashment_all:
                // Copies the whole withdrawable balance into the amount field. Before the user
                // info has loaded, amount is null and the field ends up empty.
                etAmount.setText(amount);
                break;
            case R.id.btn_encashment_submit:
                submit();
                break;
        }
    }

}
