/*
 * Lists the user's orders that are in the voucher-return process, paged 20 at a time in an
 * XListView, and lets the title menu icon open a text page. begin is the page sent to the server:
 * refresh resets it to 1, load-more increments it, and failures roll it back. Page 1 responses
 * replace the list, while later pages are appended before the adapter is notified.
 */
package com.bravavan.threetree.leagues;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterOrderFanQuan;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返券进程
 */
public class FanQuanProgressActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xListView;
	private List<GetOrderListResponse.Order> list;
	private AdapterOrderFanQuan adapterOrderFanQuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_fan_quan_progress);
		findViewsInit();
		getOrderList();
	}

	private void findViewsInit() {
		setTitles("返券进程");
		// Registers the activity itself as the click listener; onClick below handles this id and
		// passes every click to BaseActivity first.
		findViewById(R.id.iv_view_title_menu).setOnClickListener(this);
		xListView = (XListView) findViewById(R.id.xlv_fan_quan_progress);
		list = new ArrayList<GetOrderListResponse.Order>();
		adapterOrderFanQuan = new AdapterOrderFanQuan(this, list);
		xListView.setAdapter(adapterOrderFanQuan);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
	}

	/**
	 * Current 1-based page. On failure it is decremented only while above 1, so a failed request
	 * for page 2 returns it to 1 and it never drops below 1.
	 */
	public int begin = 1;

	public void getOrderList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", String.valueOf(begin));
		map.put("PERNUM", "20");
		AsynHttpRequest.httpPost(pd, FanQuanProgressActivity.this, "https://api.mall.example/jsy/api/v2/user/getVouchOrder.htm", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequsetSuccess(JSONArray obj, String descript) {
				try {
					if (begin == 1)
						list.clear();
					int length = obj.length();
					onLoad(true, length, xListView);
					for (int i = 0; i < length; i++) {
						// A new Gson instance converts each JSON object into an Order. A row that
						// does not match makes the catch below skip the rest of the page and the
						// adapter refresh.
						GetOrderListResponse.Order order = new Gson().fromJson(obj.getJSONObject(i).toString(), GetOrderListResponse.Order.class);
						list.add(order);
					}
					adapterOrderFanQuan.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(int statusCode, String descript) {
				// On a server-reported failure the page is stepped back so the next load-more
				// retries it, and the server's description is shown.
				if (begin > 1) begin--;
				onLoad(false, 0, xListView);
				showToast(descript);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
				if (begin > 1) begin--;
				onLoad(false, 0, xListView);
				if (responseBody != null) {
					try {
						showToast(new JSONObject(new String(responseBody)).getString("RESON"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// The static Const.isFresh flag is set before each reload, so it is visible outside this
		// screen.
		Const.isFresh = true;
		begin = 1;
		getOrderList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		begin++;
		getOrderList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_view_title_menu:
			// Passes 3 as the int extra "index".
			startActivity(new Intent(this, HomeTextShowActivity.class).putExtra("index", 3));
			break;
		default:
			break;
		}
	}
}
