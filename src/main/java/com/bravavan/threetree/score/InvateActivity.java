/*
 * Invites friends by sharing a web link through the Umeng share library to two WeChat targets. On
 * start it fetches the user's profile only to keep the real name, which goes into the description
 * of the shared card. Both share buttons open the same share board listing both targets. The
 * outcome arrives in umShareListener and is shown as a toast, and onActivityResult passes activity
 * results on to the share library.
 */
package com.bravavan.threetree.score;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetUserInfoResponse;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InvateActivity extends BaseActivity {

	/**
	 * Filled in asynchronously by getUserInfo; it stays null if that request fails or a share
	 * starts before the reply.
	 */
	private String name; // 邀请者

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_invate);
		findViewsInit();

		getUserInfo();
	}

	protected void getUserInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TOKEN", nationalSave.getToken());
		params.put("UID", nationalSave.getUserId());

		AsynHttpRequest.httpPost(pd, this, "https://api.mall.example/jsy/api/v1/user/showInfo.htm", params,
				GetUserInfoResponse.class, new JsonHttpRepSuccessListener<GetUserInfoResponse>() {

					@Override
					public void onRequsetSuccess(GetUserInfoResponse obj, String descript) {
						try {
							// Only realname is kept from the profile response.
							name = obj.realname;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int statusCode, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean noNetWork, int statusCode, byte[] rawData,
							Map<String, String> headers) {
						if (rawData != null) {
							try {
								String result = new String(rawData);
								JSONObject object = new JSONObject(result);
								showToast(object.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void findViewsInit() {
		setTitles("邀请好友");
		// Both views are handled alike in onClick.
		findViewById(R.id.iv_invate_wechat).setOnClickListener(this);
		findViewById(R.id.iv_invate_circle).setOnClickListener(this);
	}

	/**
	 * 分享回调
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		// Nothing is shown when a share starts; only the end states give feedback.
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			showToast("分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showToast("分享失败");
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showToast("分享已取消");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the share library so it can report the outcome to umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 邀请微信好友
		case R.id.iv_invate_wechat:
			// 邀请微信朋友圈
		case R.id.iv_invate_circle:
			// Both buttons fall through to this code, and the share board offers both targets, so
			// which button was tapped does not change the share.
			UMImage image = new UMImage(InvateActivity.this, BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher)); // 分享卡片
			// The link carries the current user id as UID.
			String url = "https://api.mall.example/jsy/api/v1/user/inviteShare.htm?UID=" + nationalSave.getUserId();
			UMWeb web = new UMWeb(url);
			web.setTitle("示例商店"); // 标题
			web.setThumb(image); // 缩略图
			// Before the profile loads, name is null and the description ends right after the
			// greeting.
			web.setDescription("hi, 我是" + (name == null ? "" : name)); // 描述
			new ShareAction(InvateActivity.this)
					.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
					.withMedia(web).open();
			break;

		default:
			break;
		}
	}

}
