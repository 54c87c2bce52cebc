/*
 * Shows and edits the signed-in user's profile: photo, name, birthday, sex and phone. On start,
 * getUserInfo loads the values into the views. Tapping the photo, birthday or sex row logs an
 * analytics event and opens a picker. Each picker result goes through updateUserInfo, which posts
 * one field name and value. A new photo first goes through uploadPic, and only the server path
 * that it returns is written to the profile. Views are updated locally before the server answers,
 * so a failed update leaves the screen showing the new value.
 */
package com.bravavan.threetree.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.BaseResponse;
import com.bravavan.threetree.response.GetUserInfoResponse;
import com.bravavan.threetree.response.UploadPicResponse;
import com.bravavan.threetree.tools.BitmapUtil;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.CircularImage;
import com.bravavan.threetree.view.SelectBirthdayDialog;
import com.bravavan.threetree.view.SelectPhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
	private CircularImage ivHead;
	private TextView tvName, tvBirthday, tvSex, tvPhone;
	/**
	 * Captured once in findViewsInit, including the current time of day; isAfterToday compares
	 * against it.
	 */
	private Calendar todayCal;
	/**
	 * Order matters: the chosen index is sent as the sex value, and getUserInfo maps "0" to the
	 * first item and anything else to the second.
	 */
	private String[] sexItems = { "男", "女" };
	private AlertDialog sexDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_info);
		findViewsInit();
		getUserInfo();
	}

	private void findViewsInit() {
		setTitles("个人信息");
		ivHead = (CircularImage) findViewById(R.id.iv_user_info_head);
		tvName = (TextView) findViewById(R.id.tv_user_info_name);
		tvBirthday = (TextView) findViewById(R.id.tv_user_info_birthday);
		tvSex = (TextView) findViewById(R.id.tv_user_info_sex);
		tvPhone = (TextView) findViewById(R.id.tv_user_info_phone);
		findViewById(R.id.llayout_user_info_head).setOnClickListener(this);
		findViewById(R.id.llayout_user_info_birthday).setOnClickListener(this);
		findViewById(R.id.llayout_user_info_sex).setOnClickListener(this);
		todayCal = Calendar.getInstance();
	}

	/*
	 * 获取用户信息
	 */
	protected void getUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		AsynHttpRequest.httpPost(pd, this,
				"https://api.shop.example/jsy/api/v1/user/showInfo.htm", map,
				GetUserInfoResponse.class,
				new JsonHttpRepSuccessListener<GetUserInfoResponse>() {

					@Override
					public void onRequsetSuccess(GetUserInfoResponse obj,
							String descript) {
						try {
							// The photo field is appended to a fixed host prefix to form the URL,
							// and nopic_3x is the placeholder.
							Utils.showImage(UserInfoActivity.this,
									"http://api.shop.example" + obj.photo,
									R.drawable.nopic_3x, ivHead);
							tvName.setText(obj.realname);
							tvBirthday.setText(Utils.initTime(obj.birthday,
									"yyyy-MM-dd"));
							// Any value other than "0", including null, shows as the second item.
							tvSex.setText("0".equals(obj.sex) ? "男" : "女");
							tvPhone.setText(obj.phone);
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

	/*
	 * 显示选择性别
	 */
	private void showSexDialog() {
		// Built once and reused on later taps; the -1 means no item is preselected when it is
		// first created.
		if (sexDialog == null) {
			sexDialog = new AlertDialog.Builder(UserInfoActivity.this)
					.setTitle("请选择性别")
					.setSingleChoiceItems(sexItems, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the 0-based index into sexItems, so "0" or "1" is
									// sent.
									updateUserInfo("sex", String.valueOf(which));
									tvSex.setText(sexItems[which]);
									dialog.dismiss();
								}
							}).create();
		}
		sexDialog.show();
	}

	/**
	 * 设置的日期是否晚于今天
	 * 
	 * @param date
	 */
	private boolean isAfterToday(String date) {
		Calendar calendar = Calendar.getInstance();
		// Expects yyyy-MM-dd: characters 0-3 give the year, 5-6 the month and 8-9 the day, and a
		// shorter string throws. Calendar months are 0-based, hence the minus one.
		calendar.set(Integer.valueOf(date.substring(0, 4)),
				Integer.valueOf(date.substring(5, 7)) - 1,
				Integer.valueOf(date.substring(8, 10)), 0, 0, 0);
		// The date is set to midnight while todayCal keeps the time it was captured. So today's
		// date is before todayCal and returns false, which accepts it; tomorrow's midnight is not
		// before it and returns true, which rejects it.
		return !calendar.before(todayCal);
	}

	/*
	 * 显示选择出生日期
	 */
	private void showDateDialog() {
		// The current text is handed to the dialog as its starting value.
		String birthdayStr = tvBirthday.getText().toString();
		SelectBirthdayDialog selectBirthdayDialog = new SelectBirthdayDialog(
				this, birthdayStr);
		selectBirthdayDialog.getWindow().setWindowAnimations(R.style.mystyle);
		selectBirthdayDialog.show();
		selectBirthdayDialog
				.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
					@Override
					public void onGet(String date) {
						if (isAfterToday(date)) {
							showToast("设置的日期不能超过今日日期");
						} else {
							// The view is set before the update request and is not reverted if
							// that request fails.
							tvBirthday.setText(date);
							updateUserInfo("birthday", date);
						}
					}
				});
	}

	private void showPhotoDialog() {
		SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(
				UserInfoActivity.this);
		selectPhotoDialog.getWindow().setWindowAnimations(R.style.mystyle);
		selectPhotoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A requestCode of 0 is ignored, as are results other than RESULT_OK.
		if (resultCode == RESULT_OK && requestCode != 0) {
			String uploadFilePath = BitmapUtil.onActivityResult(
					UserInfoActivity.this, requestCode, resultCode, data, true);
			if (!Utils.isEmpty(uploadFilePath)) {
				// The picked image is shown in the head view at once, then sent as Base64 through
				// uploadPic.
				BitmapUtil.getImageViewBitmap(ivHead, uploadFilePath);
				String imageBase64 = Utils.FileToBase64Str(BitmapUtil
						.getBytes(new File(uploadFilePath)));
				uploadPic(imageBase64);
			}
		}
	}

	/*
	 * 上传头像
	 */
	protected void uploadPic(final String imageBase64) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("IMAGE", imageBase64);
		map.put("NAME", "jpg");
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		AsynHttpRequest
				.httpPost(pd, this,
						"https://api.shop.example/jsy/api/v1/user/upload.htm",
						map, UploadPicResponse.class,
						new JsonHttpRepSuccessListener<UploadPicResponse>() {
							@Override
							public void onRequsetSuccess(UploadPicResponse obj,
									String descript) {
								// Second step: the server path returned by the upload becomes the
								// photo field of the profile.
								updateUserInfo("photo", obj.PATH);
							}

							@Override
							public void onRequestFail(int status,
									String descript) {
								showToast(descript);
							}
						}, new JsonHttpRepFailListener() {
							@Override
							public void onError(boolean isNoNet,
									int httpStatusCode, byte[] rawData,
									Map<String, String> httpHeaders) {
								if (rawData != null) {
									try {
										showToast(new JSONObject(new String(
												rawData)).getString("RESON"));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
	}

	/*
	 * 
	 * 修改个人信息
	 */
	protected void updateUserInfo(String type, final String value) {
		Map<String, String> map = new HashMap<String, String>();
		// FIELD names the profile field ("sex", "birthday" or "photo" from the callers here), and
		// VALUE holds its new text.
		map.put("FIELD", type);
		map.put("VALUE", value);
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		AsynHttpRequest.httpPost(pd, this,
				"https://api.shop.example/jsy/api/v1/user/modifyINfo.htm", map,
				BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
					@Override
					public void onRequsetSuccess(BaseResponse obj,
							String descript) {
						// Success shows the response's RESON rather than descript, unlike the
						// other handlers.
						showToast(obj.RESON);
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						if (rawData != null) {
							// The error body is parsed as JSON for RESON; non-JSON bodies or a
							// missing key are caught silently.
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.llayout_user_info_head:
				// Each row click records a named analytics event before opening its picker.
				MobclickAgent.onEvent(this, "click_change_head_img");
				showPhotoDialog();
				break;
			case R.id.llayout_user_info_birthday:
				MobclickAgent.onEvent(this, "click_change_birthday");
				showDateDialog();
				break;
			case R.id.llayout_user_info_sex:
				MobclickAgent.onEvent(this, "click_change_sex");
				showSexDialog();
				break;
		}
	}
}
