/*
 * Lets a user reset a forgotten password through three chained server requests driven by two
 * clickable views. Tapping the get-code text first posts the phone number to the judge endpoint,
 * and only when the reply's TYPE is "3" does it request a verification code and hand the text view
 * to Utils.timerCount. Tapping submit checks all four fields locally, then posts phone, code and
 * new password to the reset endpoint and closes the screen on success. Every request passes the pd
 * dialog from BaseActivity and reports failures as toasts, taking the RESON field from a raw error
 * body when one is present.
 */
package com.bravavan.threetree.activity;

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
import com.bravavan.threetree.response.GetCodeResponse;
import com.bravavan.threetree.response.LoginResponse;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {

    private EditText etPhone, etCode, etPwd, etPwdAgain;
    private TextView tvGet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_forget);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("忘记密码");
        etPhone = (EditText) findViewById(R.id.et_forget_phone);
        etCode = (EditText) findViewById(R.id.et_forget_code);
        etPwd = (EditText) findViewById(R.id.et_forget_pwd);
        etPwdAgain = (EditText) findViewById(R.id.et_forget_pwd_again);
        tvGet = (TextView) findViewById(R.id.tv_forget_get);
        // The activity handles both clicks itself; onClick below dispatches on the view id.
        tvGet.setOnClickListener(this);
        findViewById(R.id.btn_forget_submit).setOnClickListener(this);
    }

    /**
     * An empty phone number stops here with a toast and no request is sent. Otherwise the code
     * request is only made from this method's success callback, so a click never calls getCode
     * directly.
     */
    protected void checkUser() {
        final String phoneStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            showToast("请输入手机号码");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("PHONE", phoneStr);
            AsynHttpRequest.httpPost(pd, this, "https://api.app.example/jsy/api/v1/user/judge.htm", map, JSONObject.class, new JsonHttpRepSuccessListener<JSONObject>() {
                @Override
                public void onRequsetSuccess(JSONObject obj, String descript) {
                    Utils.loge(obj.toString());
                    // TYPE "3" means the phone number belongs to an existing user
                    if (obj.has("TYPE") && obj.optString("TYPE").equals("3")) {
                        // phoneStr is final, so the code is requested for the number read at click
                        // time, even if the field is edited before the reply arrives.
                        getCode(phoneStr);
                    } else {
                        // Any reply without TYPE, or with any TYPE other than "3", ends up here.
                        showToast("该用户不存在");
                    }
                }

                @Override
                public void onRequestFail(int status, String descript) {
                    showToast(descript);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    // With no body, no message is shown. A body that is not JSON or has no RESON
                    // throws inside the try and is only printed, so the user sees nothing in those
                    // cases either.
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
    }

    /**
     * Reached only through checkUser's success path, after the number has been confirmed. On
     * success, tvGet is handed to Utils.timerCount before the server's message is shown.
     */
    protected void getCode(String phoneStr) {
        Map<String, String> map = new HashMap<>();
        map.put("PHONE", phoneStr);
        AsynHttpRequest.httpPost(pd, this, "https://api.app.example/jsy/api/v1/user/getCode.htm", map, GetCodeResponse.class, new JsonHttpRepSuccessListener<GetCodeResponse>() {
            @Override
            public void onRequsetSuccess(GetCodeResponse obj, String descript) {
                Utils.timerCount(ForgetActivity.this, tvGet);
                showToast(descript);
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

    /**
     * Fields are checked in the order phone, code, password, confirmation, and the first empty one
     * stops with its own toast. Every value is trimmed first, so a field holding only spaces
     * counts as empty, and the equality check compares the trimmed passwords.
     */
    protected void resetPwd() {
        final String phoneStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(phoneStr)) {
            showToast("请输入手机号码");
        } else {
            String codeStr = etCode.getText().toString().trim();
            if (Utils.isEmpty(codeStr)) {
                showToast("请输入验证码");
            } else {
                String pwdStr = etPwd.getText().toString().trim();
                if (Utils.isEmpty(pwdStr)) {
                    showToast("请输入密码");
                } else {
                    String pwdAgainStr = etPwdAgain.getText().toString().trim();
                    if (Utils.isEmpty(pwdAgainStr)) {
                        showToast("请确认密码");
                    } else if (!pwdStr.equals(pwdAgainStr)) {
                        showToast("两次输入的密码不一致");
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("PHONE", phoneStr);
                        map.put("CODE", codeStr);
                        // This sends the confirmation value; once the equality check has passed it
                        // is the same text as pwdStr.
                        map.put("PW", pwdAgainStr);
                        // The parsed LoginResponse is not read on success; the user only gets a
                        // toast and the screen closes, returning to whichever screen opened it.
                        AsynHttpRequest.httpPost(pd, this, "https://api.app.example/jsy/api/v1/user/backPw.htm", map, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                            @Override
                            public void onRequsetSuccess(LoginResponse obj, String descript) {
                                showToast("重置密码成功");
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
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first, then the ids that belong to this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_forget_get:
                checkUser();
                break;
            case R.id.btn_forget_submit:
                // The analytics event is recorded before validation, so it counts every tap,
                // including those the form rejects.
                MobclickAgent.onEvent(getApplicationContext(), "click_forget_pass");
                resetPwd();
                break;
        }
    }
}
