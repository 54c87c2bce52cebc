/*
 * Lists the user's orders for one order category, chosen by the launching intent's "prop" extra,
 * and filters them with a status tab. getMarketOrderList posts the token, user id, page, page size
 * 20, status type and prop. It then replaces the rows on page 1 or appends them on later pages,
 * and failures step the page number back. Tapping a row opens order confirmation for that order
 * number. A RESULT_OK return reloads from page 1, so status changes made there appear in the list.
 */
package com.bravavan.threetree.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterMarketOrder;
import com.bravavan.threetree.market.ConfirmOrderActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetMarketOrderListResponse;
import com.bravavan.threetree.view.DelSlideListView2;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单列表页
 * 
 */
public class MarketOrderActivity extends BaseActivity implements
		XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {

	/**
	 * Declared as the slide-to-delete list view but driven through the same XListView refresh and
	 * load-more calls as a plain XListView.
	 */
	private DelSlideListView2 xListView;

	private List<GetMarketOrderListResponse.MarketOrder> list;

	/**
	 * One-based page number; page 1 replaces the rows, higher pages append.
	 */
	private int begin = 1;

	private AdapterMarketOrder adapterMarketOrder;

	// 5 全部订单
	private String type = "5";

	/**
	 * Order category sent as PROP and forwarded to the confirmation screen. It also indexes the
	 * three-entry title array, so it must be 0, 1 or 2.
	 */
	private int prop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_market_order_list);
		findViewsInit();
		getMarketOrderList();
	}

	/**
	 * 初始化组件
	 */
	private void findViewsInit() {
		// A missing extra defaults to 0, which selects the first title.
		prop = getIntent().getIntExtra("prop", 0);
		String[] titles = new String[] { "壕客嘉订单", "一次性积分订单", "异界联盟订单" };
		setTitles(titles[prop]);
		
		xListView = (DelSlideListView2) findViewById(R.id.xlv_market_order_list);
		list = new ArrayList<GetMarketOrderListResponse.MarketOrder>();
		adapterMarketOrder = new AdapterMarketOrder(this, list);
		xListView.setAdapter(adapterMarketOrder);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_market_order_list);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 获取订单列表
	 */
	protected void getMarketOrderList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", begin + "");
		map.put("PERNUM", "20");
		map.put("TYPE", type);
		map.put("PROP", prop + "");
		AsynHttpRequest.httpPost(pd, this,
				"https://api.shop.example/jsy/api/v2/user/queryOrderList.htm",
				map, GetMarketOrderListResponse.class,
				new JsonHttpRepSuccessListener<GetMarketOrderListResponse>() {

					@Override
					public void onRequsetSuccess(
							GetMarketOrderListResponse obj, String descript) {
						try {
							// Clearing on success rather than at request time keeps the old rows
							// visible while page 1 loads.
							if (begin == 1) {
								list.clear();
							}
							if (obj.rows == null) {
								onLoad(false, 0, xListView);
							} else {
								// The rows field of the response carries the page; null rows count
								// as a page with nothing loaded.
								onLoad(true, obj.rows.size(), xListView);
								list.addAll(obj.rows);
							}
							adapterMarketOrder.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						// Rolls back the page that onLoadMore advanced, so the same page is asked
						// for again next time; page 1 stays at 1.
						if (begin > 1) begin--;
						onLoad(false, 0, xListView);
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						if (begin > 1) begin--;
						onLoad(false, 0, xListView);
						if (rawData != null) {
							try {
								// Shows the RESON field of a JSON error body; a body that cannot
								// be parsed only prints a stack trace.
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
	public void onRefresh() {
		Const.isFresh = true;
		begin = 1;
		getMarketOrderList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		begin++;
		getMarketOrderList();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each status button maps to one TYPE code (all 5, pay 0, payed 1, reply 2, done 3). An
		// unmatched id keeps the previous code but still clears and reloads page 1.
		list.clear();
		adapterMarketOrder.notifyDataSetChanged();
		switch (checkedId) {
		case R.id.rb_market_order_list_all:
			type = "5";
			break;
		case R.id.rb_market_order_list_pay:
			type = "0";
			break;
		case R.id.rb_market_order_list_payed:
			type = "1";
			break;
		case R.id.rb_market_order_list_reply:
			type = "2";
			break;
		case R.id.rb_market_order_list_done:
			type = "3";
			break;
		default:
			break;
		}
		begin = 1;
		getMarketOrderList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the one used in onItemClick. Only a RESULT_OK return reloads, and
		// the rows are emptied first so stale statuses vanish.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			list.clear();
			adapterMarketOrder.notifyDataSetChanged();
			begin = 1;
			getMarketOrderList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		GetMarketOrderListResponse.MarketOrder marketOrder = (GetMarketOrderListResponse.MarketOrder) parent
				.getItemAtPosition(pos);
		// The order number and the category, as a String, go to the confirmation screen; request
		// code 0 ties its result back to onActivityResult.
		startActivityForResult(
				new Intent(this, ConfirmOrderActivity.class).putExtra(
						"orderId", marketOrder.order_sn).putExtra("prop",
						String.valueOf(prop)), 0);
	}
}
