/*
 * Shows a paged list of records fetched from the server, filtered by a radio group that picks one
 * of two types. The page counter begin and the type string vType are shared state: onRefresh,
 * onLoadMore and onCheckedChanged each set them and then call getQuanDetailsList, whose success
 * callback replaces the list on page 1 and appends to it otherwise. Failed requests step the page
 * counter back so the same page is requested again.
 */
package com.bravavan.threetree.mine;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.google.gson.Gson;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class QuanDetailsListActivity extends BaseActivity implements
		XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener {
	private XListView xListView;
	private AdapterOrderDetails adapterOrderDetails;
	private List<GetScoreDetailsListResponse.ScoreDetails> list;
	/**
	 * Page number sent as CURRENTPAGE, with 20 rows per page.
	 */
	private int begin = 1;
	/**
	 * Sent as TYPE; the radio group sets it to "0" or "1".
	 */
	private String vType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_quan_use_list);
		findViewsInit();
		getQuanDetailsList();
	}

	private void findViewsInit() {
		setTitles("用券明细");
		xListView = (XListView) findViewById(R.id.xlv_quan_use_list);
		list = new ArrayList<GetScoreDetailsListResponse.ScoreDetails>();
		// The adapter is given this list instance, and the callbacks change it in place and then
		// call notifyDataSetChanged.
		adapterOrderDetails = new AdapterOrderDetails(this, list);
		xListView.setAdapter(adapterOrderDetails);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_quan_use_list);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/*
	 * 获取用券明细列表
	 */
	protected void getQuanDetailsList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", String.valueOf(begin));
		map.put("PERNUM", "20");
		map.put("TYPE", vType);
		AsynHttpRequest.httpPost(pd, this,
				"https://api.shop.example/jsy/api/v2/user/showVRecords.htm", map,
				JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {
					@Override
					public void onRequsetSuccess(JSONArray obj, String descript) {
						try {
							if (begin == 1) {
								list.clear();
							}
							int size = obj.length();
							onLoad(true, size, xListView);
							for (int i = 0; i < size; i++) {
								// Each element is re-serialised and parsed by Gson; if one throws,
								// the items already added stay and notifyDataSetChanged is
								// skipped.
								GetScoreDetailsListResponse.ScoreDetails scoreDetails = new Gson()
										.fromJson(obj.get(i).toString(),
												GetScoreDetailsListResponse.ScoreDetails.class);
								list.add(scoreDetails);
							}
							adapterOrderDetails.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						// Undo onLoadMore's increment: if page 3 fails, begin returns to 2 and the
						// next load-more asks for page 3 again.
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
								// Non-JSON bodies or a missing RESON key are caught and show
								// nothing.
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
		getQuanDetailsList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		begin++;
		getQuanDetailsList();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing here empties the view at once instead of leaving rows of the old type visible
		// while the request runs.
		list.clear();
		adapterOrderDetails.notifyDataSetChanged();
		// An unknown id keeps vType unchanged but still reloads page 1.
		switch (checkedId) {
		case R.id.rb_quan_use_normal:
			vType = "0";
			break;
		case R.id.rb_quan_use_love:
			vType = "1";
			break;
		}
		begin = 1;
		getQuanDetailsList();
	}

}
