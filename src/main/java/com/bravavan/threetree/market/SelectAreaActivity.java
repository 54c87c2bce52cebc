/*
 * First level of a three-step area picker that returns province, city and district names to its
 * caller. The full tree is fetched into the static Const.provinceList and reused on later
 * openings. Each level copies the chosen node's children into a shared static list that the next
 * activity reads when it builds its adapter. Results flow back through onActivityResult, each
 * level adding its own name, so picking province A, city B and district C returns province=A,
 * city=B, distr=C. A node without children ends the chain at that level, and the deeper extras are
 * then absent.
 */
package com.bravavan.threetree.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.bravavan.threetree.App;
import com.bravavan.threetree.BaseActivity;
import com.bravavan.threetree.R;
import com.bravavan.threetree.adapter.AdapterArea;
import com.bravavan.threetree.net.AsynHttpRequest;
import com.bravavan.threetree.net.Const;
import com.bravavan.threetree.net.JsonHttpRepFailListener;
import com.bravavan.threetree.net.JsonHttpRepSuccessListener;
import com.bravavan.threetree.response.GetCityResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省
 */
public class SelectAreaActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private AdapterArea adapterArea;
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_select_area);
		findViewsInit();

		// Skips the request when the static cache already holds provinces from an earlier visit.
		if (Const.provinceList.size() < 1)
			getCity();
	}

	private void findViewsInit() {
		setTitles("选择所在地区");

		listView = (ListView) findViewById(R.id.lv_select_area);
		// The adapter wraps the static list itself, so filling that list in getCity and then
		// notifying is enough to show the data.
		adapterArea = new AdapterArea(this, Const.provinceList);
		listView.setAdapter(adapterArea);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 获取省市区数据
	 */
	public void getCity() {
		// Sends TOKEN and UID. The expected response is a JSON array of province nodes, which
		// replaces the cached tree.
		Map<String, String> map = new HashMap<String, String>();
		map.put("TOKEN", nationalSave.getToken());
		map.put("UID", nationalSave.getUserId());

		AsynHttpRequest.httpPost(pd, this, "https://api.shop.example/jsy/api/v2/user/address.htm",
				map, JSONArray.class,
				new JsonHttpRepSuccessListener<JSONArray>() {

					@Override
					public void onRequsetSuccess(JSONArray obj, String descript) {
						try {
							// Cleared first so that a repeated call does not append duplicate
							// provinces.
							if (Const.provinceList.size() > 0)
								Const.provinceList.clear();

							int size = obj.length();
							for (int i = 0; i < size; i++) {
								// Each element is converted to GetCityResponse with Gson through
								// its JSON string, which includes its nested children as that
								// class maps them.
								GetCityResponse getCityResponse = new Gson()
										.fromJson(obj.getJSONObject(i)
												.toString(),
												GetCityResponse.class);

								Const.provinceList.add(getCityResponse);
							}

							// If any element fails to convert, the catch prints the error, and the
							// provinces added before it stay in the cache unnotified.
							adapterArea.notifyDataSetChanged();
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
						// 返回错误Msg
						if (rawData != null) {
							try {
								JSONObject rep = new JSONObject(new String(
										rawData));

								// The error body is expected to be JSON with a RESON field;
								// anything else is only printed.
								showToast(rep.getString("RESON"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// city or distr is null when a lower level returned without it; for example, a city
		// without districts leaves distr null.
		if (resultCode == RESULT_OK && requestCode == 0) {
			String city = data.getStringExtra("city");
			String distr = data.getStringExtra("distr");

			Intent intent = new Intent();
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("distr", distr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GetCityResponse data = (GetCityResponse) parent.getItemAtPosition(position);
		province = data.name;

		// Provinces with children open the city level with request code 0, and the final result is
		// sent from onActivityResult. Childless provinces return at once.
		if (null != data.children && data.children.size() > 0) {
			// 更新2级数据
			Const.selectProvinceList.clear();
			Const.selectProvinceList.addAll(data.children);

			startActivityForResult(
					new Intent(this, SelectArea2Activity.class).putExtra(
							"name", province), 0);
		} else {
			Intent intent = new Intent();
			intent.putExtra("province", province);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
