/*
 * Lists the user's store orders, 20 per page, in an XListView that supports pull-to-refresh.
 * onCreate wires the adapter to the activity's list and loads page 1, and the refresh and
 * load-more callbacks adjust begin and call getBuyOrderList again. On success the rows field of
 * the response is appended, after the list is cleared when the page is the first. On either kind
 * of failure begin is moved back one page, so a failed load-more can be retried.
 */
package com.bravavan.threetree.mine;

import android.os.Bundle;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterBuyOrder;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetBuyOrderListResponse;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 购买订单列表 */
public class OrderBuyListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    private List<GetBuyOrderListResponse.BuyOrder> list;
    private AdapterBuyOrder adapterBuyOrder;
    /**
     * 1-based page index sent as CURRENTPAGE alongside a page size of 20.
     */
    private int begin = 1;// 分页的开始下标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        // Shares the order-details layout with the other list screens, hence the list view id.
        setContentView(R.layout.activity_order_details_list);
        findViewsInit();
        getBuyOrderList();
    }

    private void findViewsInit() {
        setTitles("门店订单");
        xListView = (XListView) findViewById(R.id.xlv_order_details_list);
        list = new ArrayList<GetBuyOrderListResponse.BuyOrder>();
        // The adapter reads this same list, which is why later updates mutate it and call
        // notifyDataSetChanged.
        adapterBuyOrder = new AdapterBuyOrder(this, list);
        xListView.setAdapter(adapterBuyOrder);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
    }

    /** 获取门店订单列表  */
    protected void getBuyOrderList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("CURRENTPAGE", String.valueOf(begin));
        map.put("PERNUM", "20");
        AsynHttpRequest.httpPost(pd, this, "https://api.server.example/jsy/api/v1/user/storeOrder.htm", map, GetBuyOrderListResponse.class,
                new JsonHttpRepSuccessListener<GetBuyOrderListResponse>() {

                    @Override
                    public void onRequsetSuccess(GetBuyOrderListResponse obj, String descript) {
                        try {
                            // On page 1 the list is emptied before appending, so a refresh
                            // replaces the rows instead of duplicating them.
                            if (begin == 1) {
                                list.clear();
                            }
                            // No rows field means onLoad is told there is no data and nothing is
                            // appended.
                            if (obj.rows == null) {
                                onLoad(false, 0, xListView);
                            } else {
                                // onLoad is given this page's size before the rows are added; e.g.
                                // 12 rows on page 3 after two full pages leaves 52 items.
                                onLoad(true, obj.rows.size(), xListView);
                                list.addAll(obj.rows);
                            }
                            adapterBuyOrder.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        // Step back from the page that failed, e.g. 4 back to 3, so the next
                        // load-more asks for page 4 again; begin never goes below 1.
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
                        // Shows the RESON message from a JSON error body; a null body shows
                        // nothing, and a body that fails to parse only logs.
                        if (rawData != null) {
                            try {
                                showToast((new JSONObject(new String(rawData)).getString("RESON")));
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
        // Resetting to 1 makes the success callback clear the old rows when the new page arrives.
        begin = 1;
        getBuyOrderList();
    }

    @Override
    public void onLoadMore() {
        Const.isFresh = true;
        // Move to the next page before requesting; the failure callbacks undo this.
        begin++;
        getBuyOrderList();
    }
}
