/*
 * Collects two ID photos, one for each of the two image views, and uploads them together. A click
 * on an image stores which side it is for in flag and opens a photo dialog. onActivityResult later
 * reads flag to choose which view shows the picture and which Base64 field to fill. Submitting
 * checks that both fields are filled and sends them in one request; on success it returns
 * RESULT_OK and closes.
 */
package com.bravavan.threetree.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.BaseResponse;
import com.bravavan.threetree.tools.BitmapUtil;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.SelectPhotoDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadIDActivity extends BaseActivity {
	private ImageView ivZheng, ivFan;
	/**
	 * Either "z" or "f", set by showPhotoDialog before the dialog opens; a later dialog for the
	 * other side overwrites it, so onActivityResult follows the most recent click.
	 */
	private String flag;
	/**
	 * Base64 text of the chosen image file for each side; stays null until a picture is picked.
	 */
	private String zUrl;
	private String fUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_upload_id);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("身份认证");
		ivZheng = (ImageView) findViewById(R.id.iv_upload_zheng);
		ivFan = (ImageView) findViewById(R.id.iv_upload_fan);
		ivZheng.setOnClickListener(this);
		ivFan.setOnClickListener(this);
		findViewById(R.id.btn_upload_submit).setOnClickListener(this);
	}

	private void showPhotoDialog(String flag) {
		this.flag = flag;
		SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(
				UploadIDActivity.this);
		selectPhotoDialog.getWindow().setWindowAnimations(R.style.mystyle);
		selectPhotoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// BitmapUtil turns the result into a local file path; an empty result leaves both
			// views and strings unchanged.
			String uploadFilePath = BitmapUtil.onActivityResult(
					UploadIDActivity.this, requestCode, resultCode, data, true);
			if (!Utils.isEmpty(uploadFilePath)) {
				// Any flag other than "z", including null, is treated as the second side.
				BitmapUtil.getImageViewBitmap(
						"z".equals(flag) ? ivZheng : ivFan, uploadFilePath);
				if ("z".equals(flag))
					zUrl = Utils.FileToBase64Str(BitmapUtil.getBytes(new File(
							uploadFilePath)));
				else
					fUrl = Utils.FileToBase64Str(BitmapUtil.getBytes(new File(
							uploadFilePath)));
			}
		}
	}

	/*
	 * 上传身份证照片
	 */
	protected void uploadPic() {
		if (Utils.isEmpty(zUrl) || Utils.isEmpty(fUrl)) {
			showToast("请上传身份证正反面照片");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Both Base64 strings are joined with a full-width separator into one IMAGE value, and
		// NAME lists one extension per image in the same order.
		map.put("IMAGE", zUrl + "。" + fUrl);
		map.put("NAME", "jpg,jpg");
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		AsynHttpRequest
				.httpPost(pd, this,
						"https://api.shop.example/jsy/api/v3/user/uploadCertify.htm",
						map, BaseResponse.class,
						new JsonHttpRepSuccessListener<BaseResponse>() {
							@Override
							public void onRequsetSuccess(BaseResponse obj,
									String descript) {
								// RESULT_OK is set before finish so the starting activity can see
								// that the upload succeeded.
								showToast(descript);
								setResult(RESULT_OK);
								finish();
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

	@Override
	public void onClick(View v) {
		// Base-class click handling runs before this switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_upload_zheng:
			showPhotoDialog("z");
			break;
		case R.id.iv_upload_fan:
			showPhotoDialog("f");
			break;
		case R.id.btn_upload_submit:
			uploadPic();
			break;
		}
	}
}
