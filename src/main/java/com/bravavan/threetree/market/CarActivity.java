/*
 * Shopping cart page that loads cart items into a pull-to-refresh list and turns them into an
 * order. The page number begin is shared by getCarList and its callbacks. onResume and onRefresh
 * reset it to 1, onLoadMore raises it, and the failure paths step it back. Page 1 results replace
 * the list, while later pages append to it. The handler is given to AdapterCar, and messages with
 * what 10 carrying "total,count" update the summary line. Submit copies each cart row into a
 * GetOrderDetailsResponse.Goods and opens ConfirmOrderActivity with that list plus prop and hid.
 */
package com.bravavan.threetree.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterCar;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetCarListResponse;
import com.bravavan.threetree.response.GetOrderDetailsResponse;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @descrpition 购物车界面
 */
public class CarActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * 1-based page number sent as CURRENTPAGE; the value 1 also tells the success callback to
     * replace rather than append.
     */
    private int begin = 1;
    private XListView xListView;
    private TextView tvAll;
    private List<GetCarListResponse.Car> list;
    private AdapterCar adapterCar;
    /**
     * prop and hid come from the launching intent and are forwarded unchanged to
     * ConfirmOrderActivity. hid is added to the request only when it is not empty.
     */
    private String prop;
    private String hid;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may update views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 合计信息，格式为 "总价,件数"
                case 10:
                    String info = (String) msg.obj;
                    // The text is split into total then count. For example, "12.50,3" shows 3
                    // items at 12.50. Empty text, or text without a comma, hides the line and
                    // resets it to zero.
                    if (!Utils.isEmpty(info) && info.contains(",")) {
                        String[] array = info.split(",");
                        tvAll.setVisibility(View.VISIBLE);
                        tvAll.setText("共" + array[1] + "件商品，总价(不含运费)：" + array[0] + "元");
                    } else {
                        tvAll.setVisibility(View.GONE);
                        tvAll.setText("共0件商品，总价(不含运费)：0.00元");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_car_list);
        findViewsInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads from page 1.
        begin = 1;
        getCarList();
    }

    private void findViewsInit() {
        setTitles("购物车");
        prop = getIntent().getStringExtra("prop");
        hid = getIntent().getStringExtra("hid");
        tvAll = (TextView)findViewById(R.id.tv_car_tip);
        tvAll.setVisibility(View.GONE);
        xListView = (XListView)findViewById(R.id.xlv_car_list);
        list = new ArrayList<GetCarListResponse.Car>();
        adapterCar = new AdapterCar(CarActivity.this, list, handler);
        xListView.setAdapter(adapterCar);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; after each request onLoad receives a success flag and that
        // page's row count.
        xListView.setPullLoadEnable(false);
        findViewById(R.id.btn_car_submit).setOnClickListener(this);
    }

    // 购物车列表数据
    protected void
    getCarList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOKEN", nationalSave.getToken());
        map.put("UID", nationalSave.getUserId());
        map.put("CURRENTPAGE", String.valueOf(begin));
        if (!Utils.isEmpty(hid)) {
            map.put("HID", hid);
        }
        // Pages hold 20 rows.
        map.put("PERNUM", "20");
        map.put("PROP", prop);

        AsynHttpRequest.httpPost(pd, CarActivity.this, "https://api.shop.example/jsy/api/v2/user/queryCartList.htm", map, GetCarListResponse.class,
                new JsonHttpRepSuccessListener<GetCarListResponse>() {

                    @Override
                    public void onRequsetSuccess(GetCarListResponse obj, String descript) {
                        try {
                            // begin is read when the response arrives, so only a page-1 response
                            // clears the existing rows.
                            if (begin == 1) {
                                list.clear();
                            }
                            // A response with null rows is reported to onLoad as a failure with
                            // zero rows, and the list keeps whatever it already held.
                            if (obj.rows == null) {
                                onLoad(false, 0, xListView);
                            } else {
                                onLoad(true, obj.rows.size(), xListView);
                                list.addAll(obj.rows);
                            }
                            adapterCar.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse or update error still ends the loading state through onLoad.
                            onLoad(false, 0, xListView);
                        }
                    }

                    @Override
                    public void onRequestFail(int status, String descript) {
                        // Undoes the increment made by onLoadMore so a retry asks for the same
                        // page. For example, a failed page 3 sets begin back to 2, and the next
                        // load-more requests 3 again. Page 1 stays at 1.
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
        // Both refresh and load-more set the shared Const.isFresh flag before requesting.
        Const.isFresh = true;
        begin = 1;
        getCarList();
    }

    @Override
    public void onLoadMore() {
        Const.isFresh = true;
        begin++;
        getCarList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_car_submit:
                // With an empty cart the submit button does nothing.
                if (list.size() >= 1) {
                    List<GetOrderDetailsResponse.Goods> goodsList = new ArrayList<GetOrderDetailsResponse.Goods>();
                    GetOrderDetailsResponse.Goods goods;
                    for (GetCarListResponse.Car data : list) {
                        goods = new GetOrderDetailsResponse.Goods();
                        // The cart row's id is carried into the order as goods_sn.
                        goods.goods_sn = data.id;
                        goods.goods_img = data.goods_img;
                        goods.goods_name = data.goods_name;
                        goods.goods_number = data.goods_num;
                        goods.goods_standard = data.goods_standard;
                        goods.goods_weight = data.goods_weight;
                        goods.goodsproperty = data.goodsproperty;
                        goods.market_price = data.market_price;
                        goods.salenum = -1;
                        goodsList.add(goods);
                    }
                    Bundle bundle = new Bundle();
                    // The cast works because ArrayList is Serializable. Writing the bundle also
                    // needs every Goods element to be serializable.
                    bundle.putSerializable("goodsList", (Serializable) goodsList);
                    bundle.putString("prop", prop);
                    bundle.putString("hid", hid);
                    startActivity(new Intent(this, ConfirmOrderActivity.class).putExtras(bundle));
                }
                break;
            default:
                break;
        }
    }
}
