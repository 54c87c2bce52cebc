/*
 * Shows the user's money records in a pull-to-refresh list, split by a radio group into income
 * ("0") and expense ("1"). Every load goes through getHistoryList. It posts the token, user id,
 * page number, page size 20 and type, then replaces the list on page 1 or appends to it on later
 * pages. Refresh, load-more and tab changes only adjust begin and historyType before calling it.
 * Both failure paths roll begin back, so a failed page can be requested again.
 */
package com.bravavan.threetree.mine;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterHistory;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetHistoryListResponse;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 历史记录
 * 
 */
public class HistoryListActivity extends BaseActivity implements
		XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Static handle to the live screen, set in onCreate and reset to null in onDestroy, so other
	 * code finds null once the screen is gone.
	 */
	public static HistoryListActivity instance;

	private XListView xListView;

	private List<GetHistoryListResponse.HistoryList> list;

	/**
	 * One-based page number sent as CURRENTPAGE; 1 means the response replaces the list instead of
	 * being appended.
	 */
	private int begin = 1;

	private AdapterHistory adapterHistory;

	// 0：收入；1：支出
	public String historyType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_history_list);
		findViewsInit();
		getHistoryList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * 初始化组件
	 */
	private void findViewsInit() {
		setTitles("历史记录");

		xListView = (XListView) findViewById(R.id.xlv_history_list);
		list = new ArrayList<GetHistoryListResponse.HistoryList>();
		// The adapter holds this same list object, so the callbacks change it in place and then
		// only notify; reassigning list would detach it from the adapter.
		adapterHistory = new AdapterHistory(this, list);
		xListView.setAdapter(adapterHistory);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_history_list);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 获取历史记录列表
	 */
	protected void getHistoryList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("CURRENTPAGE", begin + "");
		map.put("PERNUM", "20");
		map.put("TYPE", historyType);
		AsynHttpRequest.httpPost(pd, this,
				"https://api.shop.example/jsy/api/v1/user/moneyRecord.htm", map,
				GetHistoryListResponse.class,
				new JsonHttpRepSuccessListener<GetHistoryListResponse>() {

					@Override
					public void onRequsetSuccess(GetHistoryListResponse obj,
							String descript) {
						try {
							// Page 1 is cleared here rather than before the request, so old rows
							// stay visible until the new page arrives.
							if (begin == 1) {
								list.clear();
							}
							if (obj.data == null) {
								onLoad(false, 0, xListView);
							} else {
								onLoad(true, obj.data.size(), xListView);
								list.addAll(obj.data);
							}
							adapterHistory.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						// Undoes the increment from onLoadMore: after a failed page 3, begin
						// returns to 2 and the next load-more asks for 3 again. Page 1 is never
						// decremented.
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
								// The error body is parsed as JSON and its RESON field is shown; a
								// body that is not JSON, or that lacks the field, only prints a
								// stack trace.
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
		getHistoryList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		begin++;
		getHistoryList();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clears at once so the other tab's rows never show while the new type loads. An unmatched
		// id keeps the current type but still reloads from page 1.
		list.clear();
		adapterHistory.notifyDataSetChanged();
		switch (checkedId) {
		case R.id.rb_history_list_income:
			historyType = "0";
			break;
		case R.id.rb_history_list_outcome:
			historyType = "1";
			break;
		default:
			break;
		}
		begin = 1;
		getHistoryList();
	}
}
