/*
 * Builds the personal-center page: a cached view with the user's photo, name, certification mark,
 * consumer level and balances, plus entries that open the other account screens. User info is
 * fetched again on every resume and every time the fragment is shown, so values changed on other
 * screens appear on return. A version check runs silently once when the view is first built. It
 * runs again, with prompts, when the update row is tapped. Logout stops push work, clears the
 * saved session, opens login and calls App.exit.
 */
package com.bravavan.threetree.mine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseFragment;
import com.bravavan.threetree.R;
import com.bravavan.threetree.activity.LoginActivity;
import com.bravavan.threetree.home.HomeTextShowActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetUserInfoResponse;
import com.bravavan.threetree.response.UpdateVersionResponse;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
@SuppressLint("InflateParams")
public class MineFragment extends BaseFragment {
	private CircularImage ivHead;

	private TextView tvName, tvLevel, tvMoney;

	private TextView tvUpdate;

	/**
	 * The root view is kept across onCreateView calls, so the layout, listeners and the silent
	 * update check are set up only once per fragment instance.
	 */
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// Inflated with a null parent, so no layout params from the container are applied;
			// later calls return this same view.
			view = inflater.inflate(R.layout.activity_user_center, null);
			findViewsInit(view);
			// false keeps the startup check quiet: it only marks the update row when a newer
			// version exists.
			doCheckUpdate(false);
		}
		return view;
	}

	/**
	 * 初始化组件
	 */
	private void findViewsInit(View view) {
		setTitles(view, "壕客嘉");

		// The back arrow is hidden but keeps its space, since INVISIBLE is used rather than GONE.
		view.findViewById(R.id.iv_view_title_back).setVisibility(View.INVISIBLE);
		
		view.findViewById(R.id.tv_user_center_manage).setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_info).setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_feedback).setOnClickListener(
				this);
		view.findViewById(R.id.tv_user_center_store).setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_about).setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_logout).setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_market_order)
				.setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_collection)
				.setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_deal).setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_spend).setOnClickListener(this);
		view.findViewById(R.id.tv_user_center_coupon).setOnClickListener(this);

		ivHead = (CircularImage) view.findViewById(R.id.iv_user_center_head);
		tvName = (TextView) view.findViewById(R.id.tv_user_center_name);
		tvLevel = (TextView) view.findViewById(R.id.tv_user_center_level);
		tvMoney = (TextView) view.findViewById(R.id.tv_user_center_money);
		tvUpdate = (TextView) view.findViewById(R.id.tv_user_center_update);
		tvUpdate.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes only when the fragment becomes visible; hide events send no request.
		if (!hidden) {
			getUserInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
	}

	/**
	 * 获取用户信息
	 */
	protected void getUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		AsynHttpRequest.httpPost(pd, activity,
				"https://api.shop.example/jsy/api/v1/user/showInfo.htm", map,
				GetUserInfoResponse.class,
				new JsonHttpRepSuccessListener<GetUserInfoResponse>() {

					@Override
					public void onRequsetSuccess(GetUserInfoResponse obj,
							String descript) {
						try {
							// The photo path from the response is prefixed with the server host;
							// head_2x is the fallback image passed to Utils.showImage.
							Utils.showImage(activity,
									"http://api.shop.example" + obj.photo,
									R.drawable.head_2x, ivHead);
							tvName.setText(obj.realname);
							// The certification drawable goes in the right slot only when
							// iscertify is exactly "2"; an empty or any other value passes 0,
							// which shows no icon.
							tvName.setCompoundDrawablesWithIntrinsicBounds(0,
									0,
									Utils.isEmpty(obj.iscertify)
											|| !obj.iscertify.equals("2") ? 0
											: R.drawable.my_certify_2x, 0);
							tvLevel.setText("消费等级："
									+ getType(obj.user_rank));
							// Each of the four amounts goes through Utils.formatDouble1, and the
							// parts are separated by full-width spaces.
							tvMoney.setText("余额：" + Utils.formatDouble1(obj.user_money)
									+ "　可用积分：" + Utils.formatDouble1(obj.integral) + "　券：" + Utils.formatDouble1(obj.frozen_money)
									+ "　爱心券：" + Utils.formatDouble1(obj.love_coupons));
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

	/**
	 * Maps rank codes "0", "1" and "2" to the three level labels. Null or any other code gives an
	 * empty string, so the level prefix shows alone.
	 */
	private String getType(String str) {
		return "0".equals(str) ? "消费商" : ("1".equals(str) ? "创业商"
				: ("2".equals(str) ? "事业商" : ""));
	}

	/**
	 * Reads this package's versionName from PackageManager; a lookup failure propagates to the
	 * catch in doCheckUpdate.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				activity.getPackageName(), 0);
		return String.valueOf(packInfo.versionName);
	}

	/**
	 * 检查更新
	 */
	protected void doCheckUpdate(final boolean isShow) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("TYPE", "1");
		AsynHttpRequest.httpPost(pd, activity,
				"https://api.shop.example/jsy/api/v2/user/downloadUrl.htm", map,
				UpdateVersionResponse.class,
				new JsonHttpRepSuccessListener<UpdateVersionResponse>() {

					@Override
					public void onRequsetSuccess(
							final UpdateVersionResponse obj, String descript) {
						if (obj != null) {
							// The comparison and UI updates are posted to a Handler created on the
							// callback's thread, so they run later on that thread's looper.
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									try {
										// Both versions are parsed as doubles after removing 'v'
										// and 'V'. For example, "v1.3" gives 1.3, which is above
										// an installed "1.2", so the row is marked. Names with two
										// dots, such as "1.2.3", fail to parse and are caught,
										// which leaves the row unchanged.
										if (Double.valueOf(obj.version.replace(
												"v", "").replace("V", "")) > Double
												.valueOf(getVersionName())) {
											tvUpdate.setText(Html
													.fromHtml("<font color=\"#333333\">检查更新</font><font color=\"#E43A3D\">(有新版本)</font>"));
											// Only a user-started check (isShow true) asks to
											// update; confirming opens downloadurl with
											// ACTION_VIEW.
											if (isShow) {
												showAskDialog(
														"发现新版本，是否立即更新？",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Uri uri = Uri
																		.parse(obj.downloadurl);
																Intent intent = new Intent(
																		Intent.ACTION_VIEW,
																		uri);
																startActivity(intent);
															}
														});
											}
										} else {
											// When the server version is equal or lower, a manual
											// check reports that the app is current, while the
											// startup check says nothing.
											if (isShow) {
												showToast("当前为最新版本");
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_user_center_market_order:
			// Most entries record a MobclickAgent analytics event before starting their screen;
			// spend, coupon, store and update have none.
			MobclickAgent.onEvent(activity, "click_hkj_order");
			// prop 0 opens the order list for the first of its three categories.
			startActivity(new Intent(activity, MarketOrderActivity.class)
					.putExtra("prop", 0));
			break;
		case R.id.tv_user_center_manage:
			MobclickAgent.onEvent(activity, "click_money_management");
			startActivity(new Intent(activity, MoneyManageActivity.class));
			break;
		case R.id.tv_user_center_info:
			MobclickAgent.onEvent(activity, "click_my_info");
			startActivity(new Intent(activity, UserInfoActivity.class));
			break;
		case R.id.tv_user_center_collection:
			MobclickAgent.onEvent(activity, "click_my_collection");
			startActivity(new Intent(activity, CollectionActivity.class));
			break;
		case R.id.tv_user_center_deal:
			MobclickAgent.onEvent(activity, "click_my_trade_order");
			startActivity(new Intent(activity, DealOrderListActivity.class));
			break;
		case R.id.tv_user_center_spend:
			startActivity(new Intent(activity, OrderSpendListActivity.class));
			break;
		case R.id.tv_user_center_coupon:
			startActivity(new Intent(activity, MyCouponListActivity.class));
			break;
		case R.id.tv_user_center_feedback:
			MobclickAgent.onEvent(activity, "click_my_feedback");
			startActivity(new Intent(activity, FeedBackActivity.class));
			break;
		case R.id.tv_user_center_store:
			startActivity(new Intent(activity, StoresActivity.class));
			break;
		case R.id.tv_user_center_about:
			MobclickAgent.onEvent(activity, "click_my_about");
			startActivity(new Intent(activity, HomeTextShowActivity.class).putExtra("index", 5));
			break;
		case R.id.tv_user_center_update:
			doCheckUpdate(true);
			break;
		case R.id.tv_user_center_logout:
			MobclickAgent.onEvent(activity, "click_my_quit");
			showAskDialog("确定要退出登录吗？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Push work stops and saved data is cleared before login opens and App.exit
					// runs. setFirst(false) comes after clear(), so the first-run flag ends false
					// whatever clear() did to it.
					PushManager.stopWork(activity);
					nationalSave.clear();
					startActivity(new Intent(activity, LoginActivity.class));
					App.getInstance().exit();
					nationalSave.setFirst(false);
				}
			});
			break;
		default:
			break;
		}
	}
}
