/*
 * Shows one merchant's details and its coupon list, using the "id" and "name" extras from the
 * starting Intent. If the shared Const.LAT/Const.LON are both zero, onCreate starts a location fix
 * and the listener requests the details once a usable location arrives. Otherwise it requests the
 * details at once with the stored coordinates. The coupon request needs no coordinates and is sent
 * in both cases. Each success handler posts its view update through a Handler, and the first
 * detail record is kept in data, which the call and buy clicks read and ignore while it is null.
 */
package com.bravavan.threetree.home;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterCoupon;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetCouponListResponse;
import com.bravavan.threetree.response.GetMerchantDetailsResponse;
import com.bravavan.threetree.service.LocationService;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商家详情
 */
public class MerchantDetailsActivity extends BaseActivity {
    private ImageView ivHead;// 封面
    private TextView tvName;
    private TextView tvAddr;
    private TextView tvInfo;// 商家信息
    private TextView tvService;// 商家服务
    private MyListView myListView;// 优惠券列表
    private AdapterCoupon adapterCoupon;
    /**
     * Backing list handed to adapterCoupon in findViewsInit, so it is changed in place
     * (clear/addAll) rather than reassigned, or the adapter would keep showing the old instance.
     */
    private List<GetCouponListResponse.Data> list;
    /**
     * Stays null until a detail response with at least one record has been handled; onClick checks
     * it before using shopsname, phone or spid.
     */
    private GetMerchantDetailsResponse.MerchantDetails data;
    /**
     * Sent as SPID by both getMerchantDetails and getCouponList; null when the Intent has no "id"
     * extra.
     */
    private String mid;// 商家id
    /**
     * Assigned only in getLocation, so it is null whenever stored coordinates were used at create
     * time, which is why onStop checks it.
     */
    private LocationService locationService;
    /*****
     * 定位结果回调
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any result other than a null or TypeServerError is accepted, and its coordinates are
            // written to the static Const fields, so later screens that find them non-zero skip
            // their own fix.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {

                Const.LAT = location.getLatitude();
                Const.LON = location.getLongitude();
                getMerchantDetails(Const.LAT, Const.LON);
                // Stopping after the first accepted result keeps the detail request from being
                // repeated on later fixes; the listener stays registered until onStop.
                locationService.stop();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_details);
        findViewsInit();
        // Both zero is read as "no position yet"; a real position of exactly 0,0 would also
        // trigger a fresh fix.
        if (Const.LAT == 0 && Const.LON == 0) {
            getLocation();
        } else {
            getMerchantDetails(Const.LAT, Const.LON);
        }
        getCouponList();
        if (shouldAskPermissions()) {
            askPermissions();
        }
    }

    /////////////////////////////Android6.0////////////////////////////////
    protected boolean shouldAskPermissions() {
        // True on API 23 (M) and above, where CALL_PHONE must be granted at run time.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.CALL_PHONE",
        };
        // The grant result is not read here; onClick checks the permission again at dial time and
        // falls back to the dialer.
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

    private void findViewsInit() {
        setTitles(getIntent().getStringExtra("name"));
        // Must run before either request is built, since both send mid.
        mid = getIntent().getStringExtra("id");
        ivHead = (ImageView) findViewById(R.id.iv_merchant_details_pic);
        tvName = (TextView) findViewById(R.id.tv_merchant_details_name);
        tvAddr = (TextView) findViewById(R.id.tv_merchant_details_addr);
        tvInfo = (TextView) findViewById(R.id.tv_merchant_details_info);
        tvService = (TextView) findViewById(R.id.tv_merchant_details_service);
        // Both clicks are routed to onClick below, which switches on the view id.
        findViewById(R.id.iv_merchant_details_call).setOnClickListener(this);
        findViewById(R.id.btn_merchant_details_buy).setOnClickListener(this);
        myListView = (MyListView) findViewById(R.id.mlv_merchant_details_coupon_list);
        list = new ArrayList<>();
        adapterCoupon = new AdapterCoupon(this, list);
        myListView.setAdapter(adapterCoupon);
    }

    /**
     * 获取商家详情
     */
    protected void getMerchantDetails(double lat, double lon) {
        Map<String, String> map = new HashMap<>();
        map.put("SPID", mid);
        map.put("LAT", String.valueOf(lat));
        map.put("LON", String.valueOf(lon));
        AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v4/user/shopsDetail.htm", map, GetMerchantDetailsResponse.class, new JsonHttpRepSuccessListener<GetMerchantDetailsResponse>() {

            @Override
            public void onRequsetSuccess(final GetMerchantDetailsResponse obj, String descript) {
                if (null != obj) {
                    // Defers the view update to a later pass of the Looper of the thread running
                    // the callback, so the fields are set outside the callback itself.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Only the first record is used; a null or empty data list throws
                                // here, the catch logs it, and both data and the views keep their
                                // previous state.
                                data = obj.data.get(0);
                                // thumb is appended to a fixed host to form the image URL, with
                                // nopic_3x as the placeholder image.
                                Utils.showImage(getApplicationContext(), "http://api.shop.example" + data.thumb, R.drawable.nopic_3x, ivHead);
                                tvName.setText(data.shopsname);
                                tvInfo.setText(data.introduce);
                                tvAddr.setText(data.address);
                                tvService.setText(data.content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onRequestFail(int status, String descript) {
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // The error body is parsed as JSON and its RESON string is toasted; a body that is
                // not JSON or lacks that key is only logged, and a null body shows nothing.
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
     * 获取优惠券列表
     */
    protected void getCouponList() {
        Map<String, String> map = new HashMap<>();
        map.put("SPID", mid);
        AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v5/user/couponList.htm", map, GetCouponListResponse.class, new JsonHttpRepSuccessListener<GetCouponListResponse>() {

            @Override
            public void onRequsetSuccess(final GetCouponListResponse obj, String descript) {
                if (null != obj) {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Clearing first makes each response replace the rows instead of
                                // appending; for example, 3 coupons leave exactly 3 rows and show
                                // the coupon section.
                                list.clear();
                                if (null != obj.data && 0 != obj.data.size()) {
                                    findViewById(R.id.llayout_details_coupun).setVisibility(View.VISIBLE);
                                    list.addAll(obj.data);
                                    adapterCoupon.notifyDataSetChanged();
                                } else {
                                    // A null or empty coupon list hides the whole coupon section.
                                    findViewById(R.id.llayout_details_coupun).setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onRequestFail(int status, String descript) {
                showToast(descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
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
        // Unregistering before stopping ensures no late result reaches this activity after it is
        // no longer visible.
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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_merchant_details_call:
                // 详情尚未加载
                if (data == null) {
                    break;
                }
                // The confirmation shows the shop name and number; only the dialog's positive
                // action places the call.
                showAskDialog("是否立即拨打电话", "商家名称：" + data.shopsname + "\n电话：" + data.phone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 未获拨号权限时打开拨号盘
                        Intent intent = new Intent(ContextCompat.checkSelfPermission(MerchantDetailsActivity.this, "android.permission.CALL_PHONE")
                                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + data.phone));
                        startActivity(intent);
                    }
                });
                break;
            case R.id.btn_merchant_details_buy:
                if (data == null) {
                    break;
                }
                // Forwards shopsname and spid to BuyActivity under the same "name"/"id" keys this
                // screen reads.
                startActivity(new Intent(this, BuyActivity.class).putExtra("name", data.shopsname).putExtra("id", data.spid));
                break;
            default:
                break;
        }
    }

}
