/*
 * Lists merchants or stores in a pull-to-refresh XListView, with the "type_id" extra (tid)
 * choosing the mode. "-1" searches merchants using the "type_name" extra as the keyword, "1" lists
 * stores through AdapterHomeStore, and any other value lists merchants of that service id. All
 * three requests share the page counter begin, ask for 20 rows per page and send the shared Const
 * coordinates, getting a location fix first when both are zero. Refresh resets to page 1 so that
 * success replaces the rows, load-more advances the page and appends, and any failure rolls back
 * the advance. Item clicks open a store or merchant details screen with the item's name and id.
 */
package com.bravavan.threetree.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterHomeStore;
import com.bravavan.threetree.adapter.AdapterMerchant;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetHomeStoreListResponse;
import com.bravavan.threetree.response.GetMerchantListResponse;
import com.bravavan.threetree.service.LocationService;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The item-click and refresh/load-more callbacks are attached to xListView in findViewsInit.
 */
public class MerchantListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView xListView;
    private List<GetMerchantListResponse.MerchantList> list;
    /**
     * Only one of the two lists is ever shown: listHomeStore when tid is "1", list otherwise.
     */
    private List<GetHomeStoreListResponse.HomeStore> listHomeStore;
    private AdapterMerchant adapterMerchant;
    private AdapterHomeStore adapterHomeStore;
    /**
     * 1-based page number sent as CURRENTPAGE; success handlers clear the shown rows only when it
     * is 1.
     */
    private int begin = 1;
    private String tid;// id
    private LocationService locationService;
    /*****
     * 定位结果回调
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {

                Const.LAT = location.getLatitude();
                Const.LON = location.getLongitude();
                // Same three-way choice as in onCreate, onRefresh and onLoadMore; a new mode has
                // to be added in all four places.
                if ("-1".equals(tid)) {
                    searchMerchantList(Const.LAT, Const.LON);
                } else if ("1".equals(tid)) {
                    getYJLMStoreList(Const.LAT, Const.LON);
                } else {
                    getMerchantList(Const.LAT, Const.LON);
                }
                // Stopping after the first accepted result sends the first page only once.
                locationService.stop();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_order_details_list);
        findViewsInit();
        // Zero coordinates mean no stored position, so the first page is requested only after the
        // listener receives a fix.
        if (Const.LAT == 0 && Const.LON == 0) {
            getLocation();
        } else if ("-1".equals(tid)) {
            searchMerchantList(Const.LAT, Const.LON);
        } else if ("1".equals(tid)) {
            getYJLMStoreList(Const.LAT, Const.LON);
        } else {
            getMerchantList(Const.LAT, Const.LON);
        }
    }

    private void findViewsInit() {
        // type_name is used both as the title and, in search mode, as the KEY sent by
        // searchMerchantList.
        setTitles(getIntent().getStringExtra("type_name"));
        tid = getIntent().getStringExtra("type_id");
        xListView = (XListView) findViewById(R.id.xlv_order_details_list);
        list = new ArrayList<>();
        listHomeStore = new ArrayList<>();
        adapterMerchant = new AdapterMerchant(this, list);
        adapterHomeStore = new AdapterHomeStore(this, listHomeStore);
        // The adapter is chosen once by the same tid test that onItemClick uses to cast items, so
        // the two tests must stay in step.
        if ("1".equals(tid)) {
            xListView.setAdapter(adapterHomeStore);
        } else {
            xListView.setAdapter(adapterMerchant);
        }
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts off; each response passes its outcome and row count to onLoad.
        xListView.setPullLoadEnable(false);
        xListView.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
        // Converts a 0.5dp divider into pixels for this screen's density.
        xListView.setDividerHeight(Utils.dip2px(this, 0.5f));
        xListView.setOnItemClickListener(this);
    }

    /**
     * 获取商家列表
     */

    protected void getMerchantList(double lat, double lon) {
        Map<String, String> map = new HashMap<>();
        map.put("LAT", String.valueOf(lat));
        map.put("LON", String.valueOf(lon));
        // The type id is sent as the service id SVID.
        map.put("SVID", tid);
        map.put("CURRENTPAGE", String.valueOf(begin));
        // Fixed page size of 20, paired with CURRENTPAGE = begin.
        map.put("PERNUM", "20");
        AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v4/user/shopsList.htm", map, GetMerchantListResponse.class, new JsonHttpRepSuccessListener<GetMerchantListResponse>() {

            @Override
            public void onRequsetSuccess(GetMerchantListResponse obj, String descript) {
                try {
                    // Page 1 replaces the rows and later pages append; for example, a refresh
                    // gives 20 rows and one load-more (begin 2) brings the total to 40.
                    if (begin == 1) {
                        list.clear();
                    }
                    // A null data list reports (false, 0) to onLoad and adds nothing, while a list
                    // of n items reports (true, n); a null obj is caught and only logged.
                    if (null == obj.data) {
                        onLoad(false, 0, xListView);
                    } else {
                        onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                    }
                    adapterMerchant.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int status, String descript) {
                // Undoes the increment from onLoadMore, so after a failed page 3 begin is back to
                // 2 and the next load-more asks for page 3 again; page 1 is never decremented.
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // Network or HTTP errors roll back the page the same way before the RESON message
                // from the body is toasted.
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                if (null != rawData) {
                    try {
                        showToast(new JSONObject(new String(rawData)).getString("RESON"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 搜索商家列表
     */

    protected void searchMerchantList(double lat, double lon) {
        Map<String, String> map = new HashMap<>();
        map.put("LAT", String.valueOf(lat));
        map.put("LON", String.valueOf(lon));
        // The search keyword comes from the same "type_name" extra that sets the title.
        map.put("KEY", getIntent().getStringExtra("type_name"));
        map.put("CURRENTPAGE", String.valueOf(begin));
        map.put("PERNUM", "20");
        AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v4/user/searchShops.htm", map, GetMerchantListResponse.class, new JsonHttpRepSuccessListener<GetMerchantListResponse>() {

            @Override
            public void onRequsetSuccess(GetMerchantListResponse obj, String descript) {
                try {
                    // Page 1 replaces the search results and later pages append to them.
                    if (begin == 1) {
                        list.clear();
                    }
                    if (null == obj.data) {
                        onLoad(false, 0, xListView);
                    } else {
                        onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                    }
                    adapterMerchant.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int status, String descript) {
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // Same page rollback as the other modes, so a failed search page can be retried.
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                if (null != rawData) {
                    try {
                        showToast(new JSONObject(new String(rawData)).getString("RESON"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取门店列表
     */

    protected void getYJLMStoreList(double lat, double lon) {
        Map<String, String> map = new HashMap<>();
        map.put("LAT", String.valueOf(lat));
        map.put("LON", String.valueOf(lon));
        // Store mode sends only position and paging, with no SVID or KEY.
        map.put("CURRENTPAGE", String.valueOf(begin));
        map.put("PERNUM", "20");
        AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v3/user/queryStores.htm", map, GetHomeStoreListResponse.class, new JsonHttpRepSuccessListener<GetHomeStoreListResponse>() {

            @Override
            public void onRequsetSuccess(GetHomeStoreListResponse obj, String descript) {
                try {
                    if (begin == 1) {
                        // Only listHomeStore is touched in this mode, so the merchant list keeps
                        // whatever it held.
                        listHomeStore.clear();
                    }
                    if (null == obj.data) {
                        onLoad(false, 0, xListView);
                    } else {
                        onLoad(true, obj.data.size(), xListView);
                        listHomeStore.addAll(obj.data);
                    }
                    adapterHomeStore.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int status, String descript) {
                // Rolling back keeps begin pointing at the last page that loaded.
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                if (begin > 1) begin--;
                onLoad(false, 0, xListView);
                if (null != rawData) {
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
    public void onStop() {
        // locationService is null when stored coordinates were used at create time, so there is
        // nothing to release.
        if (locationService != null) {
            locationService.unregisterListener(mListener); // 注销掉监听
            locationService.stop(); // 停止定位服务
        }
        super.onStop();
    }

    /**
     * 获取位置
     */
    private void getLocation() {
        locationService = ((App) getApplication()).locationService;
        locationService.registerListener(mListener); // 注册监听函数
        // Default client options are applied before start so that the fix uses them.
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    @Override
    public void onRefresh() {
        // The static Const.isFresh flag is set before each reload.
        Const.isFresh = true;
        // Resetting to 1 makes the success handler clear the rows before adding the new first
        // page.
        begin = 1;
        if ("-1".equals(tid)) {
            searchMerchantList(Const.LAT, Const.LON);
        } else if ("1".equals(tid)) {
            getYJLMStoreList(Const.LAT, Const.LON);
        } else {
            getMerchantList(Const.LAT, Const.LON);
        }
    }

    @Override
    public void onLoadMore() {
        Const.isFresh = true;
        // Advanced before the request goes out; the failure handlers undo it.
        begin++;
        if ("-1".equals(tid)) {
            searchMerchantList(Const.LAT, Const.LON);
        } else if ("1".equals(tid)) {
            getYJLMStoreList(Const.LAT, Const.LON);
        } else {
            getMerchantList(Const.LAT, Const.LON);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("1".equals(tid)) {
            // In store mode the items come from AdapterHomeStore, so the cast to HomeStore matches
            // the adapter chosen in findViewsInit.
            GetHomeStoreListResponse.HomeStore homeStore = (GetHomeStoreListResponse.HomeStore) parent.getItemAtPosition(position);
            startActivity(new Intent(this, StoreDetailsActivity.class).putExtra("name", homeStore.storename).putExtra("id", homeStore.id));
        } else {
            GetMerchantListResponse.MerchantList data = (GetMerchantListResponse.MerchantList) parent.getItemAtPosition(position);
            // A merchant whose serveid is 1 opens StoreDetailsActivity and any other merchant
            // opens MerchantDetailsActivity; both get shopsname as "name" and spid as "id".
            startActivity(new Intent(this, data.serveid == 1 ? StoreDetailsActivity.class : MerchantDetailsActivity.class).putExtra("name", data.shopsname).putExtra("id", data.spid));
        }
    }

}
