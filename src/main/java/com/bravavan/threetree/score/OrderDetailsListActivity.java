/*
 * Shows the user's available-points history as a paged, pull-to-refresh list. onCreate builds the
 * adapter over one shared ArrayList and then calls getScoreDetailsList. That method posts the
 * token, the user id, the page number held in begin and a page size of 20. Its success callback
 * appends the rows to that list and notifies the adapter. onRefresh and onLoadMore only move begin
 * and call the same request, so begin is the single paging value every path reads and writes.
 */
package com.bravavan.threetree.score;

import android.os.Bundle;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterOrderDetails;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetScoreDetailsListResponse;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 可用积分明细列表
 */
public class OrderDetailsListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Page number sent as CURRENTPAGE. It starts at 1, is reset to 1 by refresh, is raised by
	 * load-more and is lowered again when a request fails.
	 */
	private int begin = 1;
	private XListView xListView;
	private List<GetScoreDetailsListResponse.ScoreDetails> list;
	private AdapterOrderDetails adapterOrderDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);		
		setContentView(R.layout.activity_order_details_list);
		findViewsInit();
		getScoreDetailsList();
	}

	private void findViewsInit() {
		setTitles("可用积分明细");

		xListView = (XListView) findViewById(R.id.xlv_order_details_list);
		list = new ArrayList<GetScoreDetailsListResponse.ScoreDetails>();
		adapterOrderDetails = new AdapterOrderDetails(OrderDetailsListActivity.this, list);
		xListView.setAdapter(adapterOrderDetails);
		xListView.setXListViewListener(OrderDetailsListActivity.this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
	}

	protected void getScoreDetailsList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", String.valueOf(begin));
		map.put("PERNUM", "20");
		AsynHttpRequest.httpPost(pd, OrderDetailsListActivity.this,
				"https://api.shop.example/jsy/api/v1/user/getIntegralDetail.htm", map,
				GetScoreDetailsListResponse.class, new JsonHttpRepSuccessListener<GetScoreDetailsListResponse>() {
					@Override
					public void onRequsetSuccess(final GetScoreDetailsListResponse obj, String descript) {
						try {
							// Page 1 means a first load or a refresh, so the old rows are dropped
							// and the result replaces the list instead of extending it.
							if (begin == 1) {
								list.clear();
							}
							if (obj.rows == null) {
								// 加载更多空
								onLoad(false, 0, xListView);
							} else {
								// 加载更多有
								onLoad(true, obj.rows.size(), xListView);
								list.addAll(obj.rows);
							}
							adapterOrderDetails.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						// Steps back the page that onLoadMore added, so the next attempt asks for
						// the same page again. For example, a failed request for page 3 leaves
						// begin at 2, and the next load-more requests 3. Page 1 is never lowered.
						if (begin > 1) begin--;
						onLoad(false, 0, xListView);
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						if (begin > 1) begin--;
						onLoad(false, 0, xListView);
						if (rawData != null) {
							try {
								// The error body is read as JSON and its RESON field is shown. A
								// body that is not JSON or lacks the field is only logged, and a
								// null body shows nothing.
								showToast(new JSONObject(new String(rawData)).getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// 刷新
		Const.isFresh = true;
		begin = 1;
		getScoreDetailsList();
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		Const.isFresh = true;
		begin++;
		getScoreDetailsList();
	}
}
