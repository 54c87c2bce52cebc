/*
 * Signs a user in with phone and password, then opens the main screen. login checks that both
 * fields are non-empty and posts them. On success it stores the returned id and TOKEN in
 * nationalSave, sends a push-binding request that reads that token back, starts MainActivity and
 * finishes. A server-reported failure or a request error clears the password field. The register
 * and forgot-password links open their screens on top of this one without finishing it.
 */
package com.bravavan.threetree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.LoginResponse;
import com.bravavan.threetree.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText etPhone, etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("登录");
        // The back arrow is hidden, so the title bar offers no way out of this screen.
        findViewById(R.id.iv_view_title_back).setVisibility(View.INVISIBLE);
        etPhone = (EditText) findViewById(R.id.et_login_name);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        findViewById(R.id.tv_login_regist).setOnClickListener(this);
        findViewById(R.id.tv_login_forget).setOnClickListener(this);
        findViewById(R.id.btn_login_submit).setOnClickListener(this);
    }

    protected void login() {
        String nameStr = etPhone.getText().toString().trim();
        if (Utils.isEmpty(nameStr)) {
            showToast("请输入您的用户名");
        } else {
            String pwdStr = etPwd.getText().toString().trim();
            if (Utils.isEmpty(pwdStr)) {
                showToast("请输入您的密码");
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("PHONE", nameStr);
                map.put("PW", pwdStr);
                AsynHttpRequest.httpPost(pd, this, "https://api.app.example/jsy/api/v1/user/login.htm", map, LoginResponse.class, new JsonHttpRepSuccessListener<LoginResponse>() {
                    @Override
                    public void onRequsetSuccess(LoginResponse obj, String descript) {
                        // If any step throws, the steps after it are skipped and only a stack
                        // trace is printed, so the user stays on this screen.
                        try {
                            showToast(descript);
                            nationalSave.setUserId(String.valueOf(obj.id));
                            // The token must be stored before bindDevice runs, because bindDevice
                            // reads it back from nationalSave as LOGIN_ID.
                            nationalSave.setToken(obj.TOKEN);
                            // Navigation does not wait for the binding request; MainActivity
                            // starts right after the request is issued.
                            bindDevice(String.valueOf(obj.id),nationalSave.getChannelId());
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        showToast(descript);
                        // The password is cleared but the phone number is kept, so the user only
                        // has to retype the password.
                        etPwd.setText("");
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
                        etPwd.setText("");
                    }
                });
            }
        }
    }


    // Registers the push channel of this device for the logged-in user
    private void bindDevice(String uid, String channelId) {

        // Skips the request when either value is empty, for example when no channel id has been
        // stored yet.
        if (Utils.isEmpty(channelId) || Utils.isEmpty(uid)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("UID", uid);
        map.put("CHANNEL_ID", channelId);
        map.put("DEVICE_TYPE", "3");
        map.put("VERSION", "1");
        map.put("LOGIN_ID", nationalSave.getToken());
        map.put("MESSAGE_TYPE", "1");
        // Null is passed where the other requests pass pd, and all three callbacks are empty, so
        // the user never sees the result of this request.
        AsynHttpRequest.httpPost(null, this, "https://api.app.example/jsy/api/v3/user/pushMsg.htm", map, String.class, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequsetSuccess(String obj, String descript) {
            }

            @Override
            public void onRequestFail(int status, String descript) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login_submit:
                // Tracked before validation, so taps with empty fields are counted as well.
                MobclickAgent.onEvent(getApplicationContext(), "click_log");
                login();
                break;
            case R.id.tv_login_regist:
                // This activity is not finished here, so pressing back on the register or forget
                // screen returns to login.
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                break;
            case R.id.tv_login_forget:
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
                break;
        }
    }
}
