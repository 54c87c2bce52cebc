/*
 * Shows a paged list of stores fetched from the server, using a page counter. begin starts at 1,
 * refresh resets it, load-more increments it, and a failed request steps it back. The success
 * callback clears the list on page 1 and otherwise appends the typed response's data list, then
 * refreshes the adapter.
 */
package com.bravavan.threetree.mine;

import android.os.Bundle;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterStore;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetStoresListResponse;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoresActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView xListView;
	private AdapterStore adapterStore;
	private List<GetStoresListResponse.StoresList> list;
	/**
	 * Page number sent as CURRENTPAGE, with 20 rows per page.
	 */
	private int begin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_details_list);
		findViewsInit();
		getStoresList();
	}

	private void findViewsInit() {
		setTitles("门店信息");
		xListView = (XListView) findViewById(R.id.xlv_order_details_list);
		list = new ArrayList<GetStoresListResponse.StoresList>();
		adapterStore = new AdapterStore(this, list);
		xListView.setAdapter(adapterStore);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
	}

	/*
	 * 查看门店信息
	 */
	protected void getStoresList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", String.valueOf(begin));
		map.put("PERNUM", "20");
		AsynHttpRequest.httpPost(pd, this,
				"https://api.shop.example/jsy/api/v1/user/storeMes.htm", map,
				GetStoresListResponse.class,
				new JsonHttpRepSuccessListener<GetStoresListResponse>() {
					@Override
					public void onRequsetSuccess(GetStoresListResponse obj,
							String descript) {
						try {
							// The clear happens before the null check, so a page-1 response with
							// null data still empties the list.
							if (begin == 1) {
								list.clear();
							}
							// With null data, onLoad gets false and zero, and begin is not stepped
							// back, unlike the failure paths.
							if (obj.data == null) {
								onLoad(false, 0, xListView);
							} else {
								onLoad(true, obj.data.size(), xListView);
								list.addAll(obj.data);
							}
							adapterStore.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						// Roll back a load-more that failed; begin never drops below 1.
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
								// The error body is parsed as JSON for its RESON message; parse
								// failures are caught and nothing is shown.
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
		// Const.isFresh is set before each request made from refresh and load-more.
		Const.isFresh = true;
		begin = 1;
		getStoresList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		begin++;
		getStoresList();
	}
}
