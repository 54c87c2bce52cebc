/*
 * Shows the user's voucher-return records as a paged list in an XListView. onCreate builds the
 * list and adapter and then requests page 1. Pull-to-refresh resets the page counter to 1 and
 * load-more advances it; both then call getUnlockDetailsList. The success callback clears the
 * shared list only for page 1, appends each parsed record and notifies the adapter.
 */
package com.bravavan.threetree.leagues;

import android.os.Bundle;

import com.google.gson.Gson;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterFanQuanUnlockDetails;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetUnlockDetailsListResponse;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返券明细
 */
public class FanQuanDetailsActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xListView;
	/**
	 * Created once in findViewsInit and handed to the adapter; later code only clears it or
	 * appends to it, so reassigning it would detach the adapter from the data it shows.
	 */
	private List<GetUnlockDetailsListResponse.UnlockDetails> list;
	private AdapterFanQuanUnlockDetails adapterFanQuanUnlockDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_details_list);
		findViewsInit();
		getUnlockDetailsList();
	}

	private void findViewsInit() {
		setTitles("返券明细");
		xListView = (XListView) findViewById(R.id.xlv_order_details_list);
		list = new ArrayList<GetUnlockDetailsListResponse.UnlockDetails>();
		adapterFanQuanUnlockDetails = new AdapterFanQuanUnlockDetails(this, list);
		xListView.setAdapter(adapterFanQuanUnlockDetails);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
	}

	/**
	 * 1-based page number sent as CURRENTPAGE. onLoadMore increments it before the request and
	 * both failure handlers step it back, so a retried load-more asks for the same page: a failed
	 * request for page 3 leaves begin at 2.
	 */
	private int begin = 1;

	protected void getUnlockDetailsList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", String.valueOf(begin));
		map.put("PERNUM", "20");
		AsynHttpRequest.httpPost(pd, FanQuanDetailsActivity.this, "https://api.mall.example/jsy/api/v2/user/vouchFrecord.htm", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequsetSuccess(JSONArray obj, String descript) {
				try {
					// Page 1 replaces the list instead of appending to it, so a refresh does not
					// duplicate records already shown.
					if (begin == 1)
						list.clear();
					int length = obj.length();
					onLoad(true, length, xListView);
					for (int i = 0; i < length; i++) {
						GetUnlockDetailsListResponse.UnlockDetails unlockDetails = new Gson().fromJson(obj.getJSONObject(i).toString(), GetUnlockDetailsListResponse.UnlockDetails.class);
						list.add(unlockDetails);
					}
					adapterFanQuanUnlockDetails.notifyDataSetChanged();
				} catch (Exception e) {
					// A record that fails to parse ends the loop; records added before it stay in
					// the list, but the adapter is not notified on this path.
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
			public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
				if (begin > 1) begin--;
				onLoad(false, 0, xListView);
				if (responseBody != null) {
					try {
						// The error body is read as JSON and its RESON field is toasted; a null
						// body, a non-JSON body or one without that field shows no toast.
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
		Const.isFresh = true;
		begin = 1;
		getUnlockDetailsList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		begin++;
		getUnlockDetailsList();
	}

}
