/*
 * Lists the user's points-exchange orders, paged and filtered by order type. A RadioGroup picks
 * the type code kept in orderType. Every type change, refresh or load-more sets the page in begin
 * and calls getOrderList, which posts the token, user id, page, a page size of 20 and the type.
 * Results land in the single list the adapter reads. While the activity exists, the static
 * instance points to it. Because getOrderList and begin are public, code holding instance can
 * reset the page and reload.
 */
package com.bravavan.threetree.score;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterOrder;
import com.bravavan.threetree.home.HomeTextShowActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetOrderListResponse;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 兑换订单列表
 */
public class OrderListActivity extends BaseActivity implements XListView.IXListViewListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no such activity is alive
	 * and must be checked before use.
	 */
	public static OrderListActivity instance;
	public int begin = 1;
	/**
	 * "3" is the code the all-orders button sets, so the first load asks for every type.
	 */
	private String orderType = "3";
	private XListView xListView;
	private List<GetOrderListResponse.Order> list;
	private AdapterOrder adapterOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_list);
		findViewsInit();
		getOrderList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void findViewsInit() {
		setTitles("积分订单");
		findViewById(R.id.iv_view_title_menu).setOnClickListener(OrderListActivity.this);

		xListView = (XListView) findViewById(R.id.xlv_order_list);
		list = new ArrayList<GetOrderListResponse.Order>();
		adapterOrder = new AdapterOrder(OrderListActivity.this, list);
		xListView.setAdapter(adapterOrder);
		xListView.setXListViewListener(OrderListActivity.this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_order_list);
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void getOrderList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", String.valueOf(begin));
		map.put("PERNUM", "20");
		map.put("TYPE", orderType);
		AsynHttpRequest.httpPost(pd, OrderListActivity.this,
				"https://api.shop.example/jsy/api/v1/user/getIntegralOrder.htm", map, GetOrderListResponse.class,
				new JsonHttpRepSuccessListener<GetOrderListResponse>() {
					@Override
					public void onRequsetSuccess(final GetOrderListResponse obj, String descript) {
						try {
							// A page-1 response replaces the list, and later pages append to it.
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
							adapterOrder.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						// Steps the page back after a failed load-more so the same page is
						// retried. For example, begin 4 falls back to 3.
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
								// Shows the RESON field of a JSON error body. Bodies that cannot
								// be parsed are only logged.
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
		getOrderList();
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		Const.isFresh = true;
		begin++;
		getOrderList();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_view_title_menu:
			startActivity(new Intent(OrderListActivity.this, HomeTextShowActivity.class).putExtra("index", 3));
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 切换订单类型
		list.clear();
		// Clearing and notifying before the request keeps orders of the old type off screen while
		// the new type loads.
		adapterOrder.notifyDataSetChanged();
		
		switch (checkedId) {
		case R.id.rb_order_list_all:
			//全部
			orderType = "3";
			break;
		case R.id.rb_order_list_cash:
			//待兑换
			orderType = "0";
			break;
		case R.id.rb_order_list_repeat:
			//待重兑
			orderType = "1";
			break;
		case R.id.rb_order_list_can:
			//已取消
			orderType = "2";
			break;
		// An unknown id keeps the previous orderType, but the list is still cleared and reloaded.
		default:
			break;
		}

		// A new type always starts from page 1, since the paging of the old type does not carry
		// over.
		begin = 1;
		getOrderList();
	}
}
