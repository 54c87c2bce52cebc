/*
 * Lists the user's trade orders, either sales or purchases, in a pull-to-refresh list backed by a
 * shared list and adapter. getDealOrderList posts the token, user id, page number, a page size of
 * 20 and the current order type to the order-record endpoint. It then appends the returned data to
 * the list, clearing the list first when begin is 1. Refreshing and switching the radio tab reset
 * begin to 1, and load-more increments it. Any failed request steps begin back so the same page is
 * requested again.
 */
package com.bravavan.threetree.mine;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterDealOrder;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetDealOrderListResponse;
import com.bravavan.threetree.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的交易订单
 */
public class DealOrderListActivity extends BaseActivity implements XListView.IXListViewListener, RadioGroup.OnCheckedChangeListener {

    private XListView xListView;
    /**
     * One-based page number. It is public, so code outside this class can change which page the
     * next call to getDealOrderList requests.
     */
    public int begin = 1;
    private AdapterDealOrder adapterDealOrder;
    private List<GetDealOrderListResponse.DealOrder> list;

    /**
     * Order direction code: "1" for the sale tab (the initial value) and "0" for the buy tab.
     */
    private String orderType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_deal_order_list);
        findViewsInit();
        getDealOrderList();
    }

    private void findViewsInit() {
        setTitles("我的交易订单");

        xListView = (XListView) findViewById(R.id.xlv_deal_order_list);
        list = new ArrayList<GetDealOrderListResponse.DealOrder>();
        adapterDealOrder = new AdapterDealOrder(this, list);
        xListView.setAdapter(adapterDealOrder);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_deal_order_list);
        radioGroup.setOnCheckedChangeListener(this);
    }

    public void getDealOrderList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("CURRENTPAGE", String.valueOf(begin));
        map.put("PERNUM", "20");
        // The same order type value is sent under both DATE and TYPE.
        map.put("DATE", orderType);
        map.put("TYPE", orderType);
        AsynHttpRequest.httpPost(pd, DealOrderListActivity.this, "https://api.app.example/jsy/api/v3/user/checkMyOrderRecord.htm", map, GetDealOrderListResponse.class, new JsonHttpRepSuccessListener<GetDealOrderListResponse>() {

            @Override
            public void onRequsetSuccess(GetDealOrderListResponse obj, String descript) {
                try {
                    // Clearing is deferred to the page-1 response, so a refresh keeps the old rows
                    // visible until new ones arrive; later pages only append.
                    if (begin == 1) {
                        list.clear();
                    }

                    // A missing data array counts as an empty page; otherwise onLoad receives the
                    // number of orders returned, for instance 20 for a full page.
                    if (obj.data == null) {
                        onLoad(false, 0, xListView);
                    } else {
                        onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                    }
                    adapterDealOrder.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int status, String descript) {
                // Roll back the increment made by onLoadMore so a retry asks for the same page;
                // begin never drops below 1.
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                // The server's RESON message is shown only when a body came back and it parses as
                // JSON containing that field; in every other case nothing is shown.
                if (rawData != null) {
                    try {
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
        Const.isFresh = true;
        begin = 1;
        getDealOrderList();
    }

    @Override
    public void onLoadMore() {
        Const.isFresh = true;
        begin++;
        getDealOrderList();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Clearing before the switch makes the previous tab's orders disappear at once. Each tab
        // change also logs an analytics event and then reloads from page 1. An id that matches
        // neither button keeps the old type.
        list.clear();
        adapterDealOrder.notifyDataSetChanged();
        switch (checkedId) {
            case R.id.rb_deal_order_list_sale:
                MobclickAgent.onEvent(this, "click_my_sale_order");
                orderType = "1";
                break;
            case R.id.rb_deal_order_list_buy:
                MobclickAgent.onEvent(this, "click_my_buy_order");
                orderType = "0";
                break;
        }
        begin = 1;
        getDealOrderList();
    }

}
