/*
 * Shows one store's details and its goods grid. The store id and title come from the intent. The
 * details request needs a position, so onCreate uses the cached Const.LAT/LON, or, when both are
 * 0, starts Baidu location and requests the details from the listener once a fix arrives, caching
 * that fix in Const. The goods list is requested at the same time, independent of location.
 * Tapping a good opens DetailsActivity, the all-goods link opens ScoreMarketActivity, and onStop
 * detaches the location listener.
 */
package com.bravavan.threetree.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterStoreGoods;
import com.bravavan.threetree.market.DetailsActivity;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetStoreDetailsResponse;
import com.bravavan.threetree.response.GetStoreGoodsListResponse;
import com.bravavan.threetree.score.ScoreMarketActivity;
import com.bravavan.threetree.service.LocationService;
import com.bravavan.threetree.tools.Utils;
import com.bravavan.threetree.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoreDetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private String sid;
	private ImageView ivHead;
	private TextView tvName, tvType, tvAddr, tvDistance, tvTel;
	private MyGridView myGridView;
	private AdapterStoreGoods adapterStoreGoods;
	private List<GetStoreGoodsListResponse.StoreGoods> list;
	private LocationService locationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_store_details);
		findViewsInit();
		// A position of exactly 0,0 is treated as no cached location yet.
		if (Const.LAT == 0.0 && Const.LON == 0.0) {
			getLocation();
		} else {
			getStoreDetails(Const.LAT, Const.LON);
		}
		getStoreGoodsList();
	}

	private void findViewsInit() {
		setTitles(getIntent().getStringExtra("name"));
		sid = getIntent().getStringExtra("id");
		ivHead = (ImageView) findViewById(R.id.iv_store_details_head);
		tvName = (TextView) findViewById(R.id.tv_store_details_name);
		tvType = (TextView) findViewById(R.id.tv_store_details_type);
		tvAddr = (TextView) findViewById(R.id.tv_store_details_addr);
		tvDistance = (TextView) findViewById(R.id.tv_store_details_distance);
		tvTel = (TextView) findViewById(R.id.tv_store_details_tel);
		findViewById(R.id.tv_store_details_all_goods).setOnClickListener(this);
		myGridView = (MyGridView) findViewById(R.id.mgv_store_details_goods);
		// The adapter holds this same list, so responses refill it in place and then notify the
		// adapter.
		list = new ArrayList<GetStoreGoodsListResponse.StoreGoods>();
		adapterStoreGoods = new AdapterStoreGoods(this, list);
		myGridView.setAdapter(adapterStoreGoods);
		myGridView.setOnItemClickListener(this);
	}

	protected void getStoreDetails(double lat, double lon) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("SID", sid);
		map.put("LAT", String.valueOf(lat));
		map.put("LON", String.valueOf(lon));

		AsynHttpRequest.httpPost(pd, this,
				"https://api.store.example/jsy/api/v3/user/queryStoresDetail.htm", map,
				GetStoreDetailsResponse.class,
				new JsonHttpRepSuccessListener<GetStoreDetailsResponse>() {
					@Override
					public void onRequsetSuccess(
							final GetStoreDetailsResponse obj, String descript) {
						// Only the first element of data is shown. An empty or missing data list
						// throws inside the try and is only logged.
						if (obj != null) {
							// A Handler made here binds to the current thread's looper, so the
							// view updates run as a later message on that thread.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										GetStoreDetailsResponse.StoreDetails data = obj.data.get(0);
										Utils.showImage(
												getApplicationContext(),
												"http://api.store.example" + data.storeimg,
												R.drawable.nopic_3x, ivHead);
										tvName.setText(data.storename);
										tvType.setText("店铺类型："
												+ (Utils.isEmpty(data.saletype) ? ""
														: data.saletype));
										tvAddr.setText("地址：" + data.storearea);
										tvDistance.setText("距离："
												+ data.distance + "公里");
										tvTel.setText("电话：" + data.phone);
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
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						if (rawData != null) {
							try {
								showToast(new JSONObject(new String(rawData))
										.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	protected void getStoreGoodsList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());
		map.put("SID", sid);
		map.put("CURRENTPAGE", "1");
		// One page of up to 1000 items is used to fetch the whole list in a single request.
		map.put("PERNUM", "1000");

		AsynHttpRequest.httpPost(pd, this,
				"https://api.store.example/jsy/api/v3/user/queryStoresGoodsList.htm", map,
				GetStoreGoodsListResponse.class,
				new JsonHttpRepSuccessListener<GetStoreGoodsListResponse>() {

					@Override
					public void onRequsetSuccess(GetStoreGoodsListResponse obj,
							String descript) {
						try {
							// Clearing before addAll replaces rather than appends, so a repeated
							// load does not duplicate goods.
							if (list != null)
								list.clear();
							list.addAll(obj.data);
							adapterStoreGoods.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(int status, String descript) {
						showToast(descript);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						if (rawData != null) {
							try {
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
	public void onStop() {
		// locationService is set only when getLocation ran, that is, when no position was cached.
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
		}
		super.onStop();
	}

	private BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Any fix except a server error is accepted. Stopping the service after the first
				// one means the details are requested once per location start.
				if (location.getLocType() != BDLocation.TypeServerError) {
					Const.LAT = location.getLatitude();
					Const.LON = location.getLongitude();
					getStoreDetails(location.getLatitude(),
							location.getLongitude());
					locationService.stop();
				}
			}
		}
	};

	private void getLocation() {
		// Uses the App's shared LocationService with its default client options, and registers
		// mListener before starting.
		locationService = ((App) getApplication()).locationService;
		// 获取locationservice实例
		locationService.registerListener(mListener);
		// 注册监听
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		locationService.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(this, "click_home_shop_goods");
		// The tapped item comes from the adapter. gid is the good's id and hid the store id.
		GetStoreGoodsListResponse.StoreGoods data = (GetStoreGoodsListResponse.StoreGoods) parent.getItemAtPosition(position);
		startActivity(new Intent(this, DetailsActivity.class).putExtra("prop",
				"2").putExtra("gid", data.id).putExtra("hid", sid));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_store_details_all_goods:
			// Here prop is passed as the int 2, along with the store id under sid.
			startActivity(new Intent(this, ScoreMarketActivity.class)
					.putExtra("prop", 2).putExtra("sid", sid));
			break;
		}
	}
}
