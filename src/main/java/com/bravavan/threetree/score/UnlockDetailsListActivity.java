/*
 * Shows a paged list of unlock records. onCreate sets up the list view and adapter and then
 * requests page 1; pull-to-refresh goes back to page 1 and load-more moves to the next page, and
 * both call getUnlockDetailsList. The page counter begin is shared by the request and its
 * callbacks, which either replace or add to the rows the adapter reads and step the page back when
 * a request fails.
 */
package com.bravavan.threetree.score;

import android.os.Bundle;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterUnlockDetails;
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

import org.json.JSONObject;

/**
 * 解封明细
 * 
 */
public class UnlockDetailsListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xListView;
	/**
	 * One-based page number sent as CURRENTPAGE; onRefresh sets it to 1, onLoadMore adds one, and
	 * the failure callbacks subtract one while it is above 1.
	 */
	private int begin = 1;
	private AdapterUnlockDetails adapterUnlockDetails;
	/**
	 * The same list instance is handed to the adapter, so the callbacks change it in place and
	 * then notify the adapter instead of replacing it.
	 */
	private List<GetUnlockDetailsListResponse.UnlockDetails> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_order_details_list);
		findViewsInit();
		getUnlockDetailsList();
	}

	private void findViewsInit() {
		setTitles("解封明细");
		xListView = (XListView) findViewById(R.id.xlv_order_details_list);
		list = new ArrayList<GetUnlockDetailsListResponse.UnlockDetails>();
		adapterUnlockDetails = new AdapterUnlockDetails(this, list);
		xListView.setAdapter(adapterUnlockDetails);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more starts disabled, so only pull-to-refresh is on when the screen opens.
		xListView.setPullLoadEnable(false);
	}

	protected void getUnlockDetailsList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", String.valueOf(begin));
		// Fixed page size of 20 rows per request.
		map.put("PERNUM", "20");
		AsynHttpRequest.httpPost(pd, this, "https://api.app-backend.example/jsy/api/v1/user/getUnlockRecord.htm", map,
				GetUnlockDetailsListResponse.class,
				new JsonHttpRepSuccessListener<GetUnlockDetailsListResponse>() {

					@Override
					public void onRequsetSuccess(GetUnlockDetailsListResponse obj, String descript) {
						try {
							// Page 1 means a first load or a refresh, so old rows are dropped;
							// later pages are added after the existing rows.
							if (begin == 1) {
								list.clear();
							}
							// A null rows field counts as no data: zero rows are reported and
							// nothing is added.
							if (obj.rows == null) {
								onLoad(false, 0, xListView);
							} else {
								onLoad(true, obj.rows.size(), xListView);
								list.addAll(obj.rows);
							}
							adapterUnlockDetails.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						// Undoes the page step from onLoadMore so the next load-more asks for the
						// same page again; a failed page 3 sets begin back to 2, and the next
						// onLoadMore requests 3. Page 1 is never lowered.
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
						// Without a response body no toast is shown; with one, the RESON field of
						// its JSON is shown, and a body that is not JSON or lacks that field is
						// only logged.
						if (rawData != null) {
							try {
								JSONObject object = new JSONObject(new String(rawData));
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
		// Resetting to 1 makes the success callback clear the list before it adds the new first
		// page.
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
