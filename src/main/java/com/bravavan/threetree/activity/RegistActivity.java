/*
 * Registration screen: the user fills in phone, verification code, name, password twice and an
 * optional invite code. Tapping the get-code text first posts the phone to a judge request, and
 * only when the reply's TYPE is not "3" does getCode post it again to request a code. The submit
 * button's enabled state follows the rule checkbox, and submit checks the fields in a fixed order
 * before posting the registration. All three requests handle a raw error body the same way: they
 * parse it as JSON and toast its RESON field.
 */
package com.bravavan.threetree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.home.HomeTextShowActivity;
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

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * etICode holds the invite code; regist sends it as ICODE without checking it, so it may be an
	 * empty string.
	 */
	private EditText etCode, etPhone, etName, etPwd, etPwdAgain, etICode;
	private TextView tvGet;
	private CheckBox cbRule;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_regist);
		// Must run after setContentView, because findViewById only finds views in the layout that
		// is already set; called earlier, every field would be null.
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("注册");

		etPhone = (EditText) findViewById(R.id.et_regist_phone);
		etCode = (EditText) findViewById(R.id.et_regist_code);
		etName = (EditText) findViewById(R.id.et_regist_name);
		etPwd = (EditText) findViewById(R.id.et_regist_pwd);
		etPwdAgain = (EditText) findViewById(R.id.et_regist_pwd_again);
		etICode = (EditText) findViewById(R.id.et_regist_invate_code);

		tvGet = (TextView) findViewById(R.id.tv_regist_get);
		cbRule = (CheckBox) findViewById(R.id.cb_regist_pwd_rule);
		btnSubmit = (Button) findViewById(R.id.btn_regist_submit);

		// Passing this compiles only because BaseActivity implements View.OnClickListener; these
		// three clicks are routed by id in onClick below.
		tvGet.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		findViewById(R.id.tv_regist_rule).setOnClickListener(this);

		cbRule.setOnCheckedChangeListener(this);
	}

	/**
	 * First step of getting a code: an empty phone shows a prompt and returns before any request
	 * is made, and the trimmed phone is captured for the success callback.
	 */
	protected void checkUser() {
		final String phoneStr = etPhone.getText().toString().trim();
		if (Utils.isEmpty(phoneStr)) {
			showToast("请输入手机号码");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("PHONE", phoneStr);
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v1/user/judge.htm", map, JSONObject.class,
				new JsonHttpRepSuccessListener<JSONObject>() {

					@Override
					public void onRequsetSuccess(JSONObject obj, String descript) {
						// Only TYPE "3" stops the flow as an existing user; a missing TYPE or any
						// other value, for example {"TYPE":"1"}, falls through to getCode.
						if (obj.has("TYPE") && obj.optString("TYPE").equals("3")) {
							showToast("该用户已存在");
						} else {
							getCode(phoneStr);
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
						// With a null body nothing is shown; a body that is not JSON or has no
						// RESON key throws inside the try and is only printed, so the user sees no
						// message.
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
	 * Reached only from checkUser's success path, so phoneStr is already trimmed and non-empty.
	 */
	protected void getCode(String phoneStr) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("PHONE", phoneStr);
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v1/user/getCode.htm", map, GetCodeResponse.class,
				new JsonHttpRepSuccessListener<GetCodeResponse>() {

					@Override
					public void onRequsetSuccess(GetCodeResponse obj, String descript) {
						// The countdown on tvGet starts only after the server accepts the code
						// request; on failure the text stays as it is.
						Utils.timerCount(RegistActivity.this, tvGet);
						showToast(descript);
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

	/**
	 * Validation stops at the first failing field, so only one prompt is shown per tap; phone,
	 * code, name, password and confirmation are checked in that order.
	 */
	protected void regist() {
		String phoneStr = etPhone.getText().toString().trim();
		if (Utils.isEmpty(phoneStr)) {
			showToast("请输入手机号码");
			return;
		}
		String codeStr = etCode.getText().toString().trim();
		if (Utils.isEmpty(codeStr)) {
			showToast("请输入验证码");
			return;
		}
		String nameStr = etName.getText().toString().trim();
		if (Utils.isEmpty(nameStr)) {
			showToast("请输入用户名");
			return;
		}
		String pwdStr = etPwd.getText().toString().trim();
		if (Utils.isEmpty(pwdStr)) {
			showToast("请输入密码");
			return;
		}
		String pwdAgainStr = etPwdAgain.getText().toString().trim();
		if (Utils.isEmpty(pwdAgainStr)) {
			showToast("请确认密码");
			return;
		}
		// Both values were trimmed above, so "abc " and "abc" count as equal.
		if (!pwdStr.equals(pwdAgainStr)) {
			showToast("两次输入的密码不一致");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("NAME", nameStr);
		map.put("PHONE", phoneStr);
		map.put("CODE", codeStr);
		// The confirmation value is sent; the check above guarantees it equals pwdStr.
		map.put("PW", pwdAgainStr);
		map.put("ICODE", etICode.getText().toString().trim());
		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v1/user/reg.htm", map, LoginResponse.class,
				new JsonHttpRepSuccessListener<LoginResponse>() {

					@Override
					public void onRequsetSuccess(LoginResponse obj, String descript) {
						showToast("注册成功");
						// The LoginResponse body is not read; success only shows a toast and
						// closes this screen.
						finish();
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The submit button is enabled exactly while the rule checkbox is checked.
		btnSubmit.setEnabled(isChecked);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the switch dispatches the ids registered in
		// findViewsInit.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tv_regist_get:
			checkUser();
			break;
		case R.id.tv_regist_rule:
			// Opens the rule text screen with index extra 4.
			startActivity(new Intent(RegistActivity.this, HomeTextShowActivity.class).putExtra("index", 4));
			break;
		case R.id.btn_regist_submit:
			// The analytics event is logged before validation, so it is counted even when regist
			// returns early on an empty field.
			MobclickAgent.onEvent(getApplicationContext(), "click_regist");
			regist();
			break;
		default:
			break;
		}
	}
}
