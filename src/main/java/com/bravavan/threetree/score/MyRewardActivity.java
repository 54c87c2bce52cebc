/*
 * Shows the user's prizes as a paged pull-to-refresh list. getMyRewardList posts the token, the
 * user id, the page number and a page size of 20. Refresh resets the page to 1 and load-more
 * advances it before the same call. Rows from page 1 replace the list and later pages append,
 * while both failure handlers step the page back and call onLoad as not successful.
 */
package com.bravavan.threetree.score;

import android.os.Bundle;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterMyReward;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.MyRewardListResponse;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的奖品
 */
public class MyRewardActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xListView;
	/**
	 * Sent as CURRENTPAGE; the rollbacks in the failure handlers keep it at 1 or above.
	 */
	private int begin = 1; // 当前页

	private List<MyRewardListResponse.MyReward> list;
	private AdapterMyReward adapterMyReward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		// The list view is looked up below by the id xlv_order_details_list, so this layout must
		// contain that id.
		setContentView(R.layout.activity_order_details_list);
		findViewsInit();

		getMyRewardList();
	}

	/**
	 * 初始化控件
	 */
	private void findViewsInit() {
		setTitles("我的奖品");
		xListView = (XListView) findViewById(R.id.xlv_order_details_list);
		list = new ArrayList<MyRewardListResponse.MyReward>();
		// The adapter holds this same list; rows change in place and are then announced with
		// notifyDataSetChanged.
		adapterMyReward = new AdapterMyReward(this, list);
		xListView.setAdapter(adapterMyReward);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
	}

	/**
	 * 我的奖品列表
	 */
	protected void getMyRewardList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TOKEN", nationalSave.getToken());
		params.put("UID", nationalSave.getUserId());
		params.put("CURRENTPAGE", String.valueOf(begin));
		params.put("PERNUM", "20");

		AsynHttpRequest.httpPost(pd, this, "https://api.mall.example/jsy/api/v3/user/queryPrize.htm", params,
				MyRewardListResponse.class, new JsonHttpRepSuccessListener<MyRewardListResponse>() {

					@Override
					public void onRequsetSuccess(MyRewardListResponse obj, String descript) {
						try {
							// Page 1, e.g. after a refresh, replaces the rows; page 2 and beyond
							// append.
							if (begin == 1)
								list.clear();

							if (obj.data == null) {
								onLoad(false, 0, xListView);
							} else {
								// Reports success with the size of this page only.
								onLoad(true, obj.data.size(), xListView);
								list.addAll(obj.data);
							}
							adapterMyReward.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int statusCode, String descript) {
						if (begin > 1) begin--;
						onLoad(false, 0, xListView);
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean noNetWork, int statusCode, byte[] rawData,
							Map<String, String> headers) {
						// Step the page back so a later load-more repeats the page that failed.
						if (begin > 1) begin--;
						onLoad(false, 0, xListView);
						if (rawData != null) {
							try {
								String result = new String(rawData);
								JSONObject object = new JSONObject(result);
								// The message shown is the RESON field of a JSON error body; any
								// other body only prints a stack trace.
								showToast(object.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		Const.isFresh = true;
		begin = 1;
		getMyRewardList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		// The page is raised before the call because getMyRewardList reads begin when it builds
		// the parameters.
		begin++;
		getMyRewardList();
	}

}
