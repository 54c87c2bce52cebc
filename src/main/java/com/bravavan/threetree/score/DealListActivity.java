/*
 * Shows a paged list of on-sale orders from the server, filtered by an optional progress band and
 * an optional price range. Both filter paths store their bounds in fields, empty the list, reset
 * the page to 1 and call getDealList, which sends only the bounds that are set. Pull-to-refresh
 * and load-more change the page counter before that same call. The response handlers replace the
 * rows when the page is 1 and append them otherwise.
 */
package com.bravavan.threetree.score;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterDeal;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.DealListResponse;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 交易区
 */
public class DealListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView xListView;
	/**
	 * Sent as CURRENTPAGE; it starts at 1 and the failure handlers never lower it below 1.
	 */
	private int begin = 1; // 分页查询 开始页

	/**
	 * Backing list held by adapterDeal; each change to it is followed by notifyDataSetChanged.
	 */
	private List<DealListResponse.Deal> list;
	private AdapterDeal adapterDeal;

	private EditText etLow, etHigh; // 最低、最高价格
	/**
	 * Filter bounds kept as strings and null until set by the progress dialog or checkInput; while
	 * empty they are left out of the request, and once set they apply to later pages and refreshes
	 * too.
	 */
	private String MINPROG, MAXPROG, MINPRICE, MAXPRICE; // 传参

	private AlertDialog progressDialog;
	/**
	 * Shown as the dialog's choices and also parsed into MINPROG and MAXPROG, so each entry must
	 * keep the form low%-high%.
	 */
	private String[] progresses = new String[] { "0%-10%", "10%-20%", "20%-30%", "30%-40%", "40%-50%", "50%-60%",
			"60%-70%", "70%-80%", "80%-90%", "90%-100%" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_deal);
		findViewsInit();

		getDealList();
	}

	/**
	 * 初始化控件
	 */
	private void findViewsInit() {
		setTitles("交易区");
		etLow = (EditText) findViewById(R.id.et_deal_low);
		etHigh = (EditText) findViewById(R.id.et_deal_high);

		xListView = (XListView) findViewById(R.id.xlv_deal_list);
		list = new ArrayList<DealListResponse.Deal>();
		adapterDeal = new AdapterDeal(this, list);

		xListView.setAdapter(adapterDeal);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);

		// Both clicks arrive in this activity's onClick override.
		findViewById(R.id.tv_deal_progress).setOnClickListener(this);
		findViewById(R.id.tv_deal_filter).setOnClickListener(this);
	}

	private void showProgressDialog() {
		// The dialog is built on the first tap and reused after that.
		if (progressDialog == null) {
			progressDialog = new AlertDialog.Builder(this).setTitle("请选择进度")
					.setSingleChoiceItems(progresses, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String[] progress = progresses[which].split("-");

							// E.g. "20%-30%" splits into "20%" and "30%", the signs are stripped
							// and each is divided by 100, giving "0.2" and "0.3".
							MINPROG = String.valueOf(Double.valueOf(progress[0].replace("%", "")) / 100f);
							MAXPROG = String.valueOf(Double.valueOf(progress[1].replace("%", "")) / 100f);

							// The old rows are cleared first so they don't stay on screen while
							// the filtered first page loads.
							list.clear();
							adapterDeal.notifyDataSetChanged();

							begin = 1;
							getDealList();
						}
					}).create();
		}
		progressDialog.show();
	}

	/**
	 * 交易市场列表
	 */
	protected void getDealList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("CURRENTPAGE", String.valueOf(begin));
		params.put("PERNUM", "20");
		if (!Utils.isEmpty(MINPROG))
			params.put("MINPROG", MINPROG);
		if (!Utils.isEmpty(MAXPROG))
			params.put("MAXPROG", MAXPROG);
		if (!Utils.isEmpty(MINPRICE))
			params.put("MINPRICE", MINPRICE);
		if (!Utils.isEmpty(MAXPRICE))
			params.put("MAXPRICE", MAXPRICE);

		AsynHttpRequest.httpPost(pd, this, "https://api.mall.example/jsy/api/v3/user/showOnsaleOrder.htm", params,
				DealListResponse.class, new JsonHttpRepSuccessListener<DealListResponse>() {

					@Override
					public void onRequsetSuccess(DealListResponse obj, String descript) {
						try {
							// Page 1 (a refresh or a new filter) replaces the rows; later pages
							// append to them.
							if (begin == 1)
								list.clear();

							// A response without a data array is passed to onLoad as not
							// successful with zero rows.
							if (obj.data == null) {
								onLoad(false, 0, xListView);
							} else {
								onLoad(true, obj.data.size(), xListView);
								list.addAll(obj.data);
							}
							adapterDeal.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int statusCode, String descript) {
						// Undo the increment from onLoadMore so the next load-more asks for the
						// same page again.
						if (begin > 1) begin--;
						onLoad(false, 0, xListView);
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean noNetWork, int statusCode, byte[] rawData,
							Map<String, String> headers) {
						if (begin > 1) begin--;
						onLoad(false, 0, xListView);
						if (rawData != null) {
							try {
								String result = new String(rawData);
								JSONObject object = new JSONObject(result);
								// An error body is parsed as JSON and its RESON field is shown; a
								// body that isn't JSON or lacks that key only prints the stack
								// trace.
								showToast(object.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 输入检验
	 */
	private void checkInput() {
		String min = etLow.getText().toString().trim();
		String max = etHigh.getText().toString().trim();

		// A lone dot gets past the emptiness check but would not parse in Double.valueOf below, so
		// it is rejected here.
		if (Utils.isEmpty(min) || ".".equals(min)) {
			showToast("请输入最低价格");
			return;
		}
		if (Utils.isEmpty(max) || ".".equals(max)) {
			showToast("请输入最高价格");
			return;
		}
		// E.g. a minimum of 50 and a maximum of 30 stops here; equal values pass.
		if (Double.valueOf(min) > Double.valueOf(max)) {
			showToast("最高价格不能低于最低价格");
			return;
		}
		// The bounds are stored only after every check passes, so a rejected entry keeps the
		// previous price filter.
		MINPRICE = min;
		MAXPRICE = max;

		list.clear();
		adapterDeal.notifyDataSetChanged();
		begin = 1;
		getDealList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 选择进度
		case R.id.tv_deal_progress:
			showProgressDialog();
			break;
		// 筛选条件
		case R.id.tv_deal_filter:
			checkInput();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Sets the static flag in Const before each list request.
		Const.isFresh = true;
		begin = 1;
		getDealList();
	}

	@Override
	public void onLoadMore() {
		Const.isFresh = true;
		// Moves to the next page; the current filters are sent again.
		begin++;
		getDealList();
	}

}
